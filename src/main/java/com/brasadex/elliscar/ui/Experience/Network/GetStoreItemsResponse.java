/*
 * Store list reply: an error flag, a message and a list of StoreObject records, readable both
 * through the public field and through its getter.
 */
package com.brasadex.elliscar.ui.Experience.Network;

import com.brasadex.elliscar.ui.Experience.Utils.StoreObject;

import java.io.Serializable;
import java.util.ArrayList;

public class GetStoreItemsResponse implements Serializable {
    boolean Error;

    String Message;

    public ArrayList<StoreObject> storeNames;

    public ArrayList<StoreObject> getStoreNames() {
        return storeNames;
    }

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }
}
