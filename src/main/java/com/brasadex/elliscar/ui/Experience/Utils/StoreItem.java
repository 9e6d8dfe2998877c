/*
 * Immutable row model for StoreAdapter. It holds a numeric position that is sent as the purchase
 * item number, and strings for name, icon data, description, price and quantity; of these, the
 * adapter parses only the price as an integer.
 */
package com.brasadex.elliscar.ui.Experience.Utils;

public class StoreItem {
    private int position;
    private String item;
    private String icon;
    private String description;
    private String price;

    private String quantity;

    public StoreItem(int position,String i, String ic, String d, String p, String q){
        this.position = position;
        this.item=i;
        this.icon=ic;
        this.description = d;
        this.price=p;
        this.quantity = q;
    }

    public int getPosition(){
        return this.position;
    }

    public String getItem(){
        return this.item;
    }

    public String getIcon(){
        return this.icon;
    }

    public String getDescription(){
        return this.description;
    }

    public String getPrice(){
        return this.price;
    }

    public String getQuantity(){
        return this.quantity;
    }

    @Override
    public String toString() {
        // Space-separated name, price and quantity, used in the adapter's not-enough-coins log
        // line.
        return this.item+" "+this.price+" "+this.quantity;
    }
}
