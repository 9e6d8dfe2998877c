/*
 * Store record with public fields for a company id, a store name and description, and ten numbered
 * slots each for item name, icon, description, price and quantity. The constructor fills only four
 * of these fields and stores its price argument as price1. Every other slot stays null unless it
 * is written directly through the public fields. getPrice reads the same price1 slot.
 */
package com.brasadex.elliscar.ui.Experience.Utils;

public class StoreObject {
    public String companyId;
    public String storeName;

    public String storeDescription;

    public String item1;

    public String item2;

    public String item3;

    public String item4;

    public String item5;

    public String item6;

    public String item7;

    public String item8;

    public String item9;

    public String item10;

    public String icon1;

    public String icon2;

    public String icon3;

    public String icon4;

    public String icon5;

    public String icon6;

    public String icon7;

    public String icon8;

    public String icon9;

    public String icon10;

    public String description1;

    public String description2;

    public String description3;

    public String description4;

    public String description5;

    public String description6;

    public String description7;

    public String description8;

    public String description9;

    public String description10;

    public String price1;

    public String price2;

    public String price3;

    public String price4;

    public String price5;

    public String price6;

    public String price7;

    public String price8;

    public String price9;

    public String price10;

    public String quantity1;

    public String quantity2;

    public String quantity3;

    public String quantity4;

    public String quantity5;

    public String quantity6;

    public String quantity7;

    public String quantity8;

    public String quantity9;

    public String quantity10;

    /**
     * The description argument goes into storeDescription, not into description1.
     */
    public StoreObject(String companyId, String storeName, String description, String price){
        this.companyId = companyId;
        this.storeName = storeName;
        this.storeDescription = description;
        this.price1 = price;
    }

    public String getCompanyId(){return companyId;}

    public String getStoreName(){return storeName;}

    public String getStoreDescription(){return storeDescription;}

    public String getPrice(){return price1;}

    /**
     * Apart from price1 through getPrice, quantity1 is the only numbered slot with a getter; the
     * rest are read as public fields.
     */
    public String getQuantity1(){
        return quantity1;
    }




}
