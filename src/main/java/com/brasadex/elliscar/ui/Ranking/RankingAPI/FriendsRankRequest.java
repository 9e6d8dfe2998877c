/*
 * Authorized string request for friends' rankings. The constructor fixes the endpoint and the
 * listeners, stores the user's own ID and the list of friend IDs, and sets the credentials through
 * setUser. getParams then turns those fields into form parameters.
 */
package com.brasadex.elliscar.ui.Ranking.RankingAPI;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FriendsRankRequest extends BaseAuthorizedStringRequest {

    public String userFacebookID;
    public List<String> facebookIDs;

    public FriendsRankRequest(String id, String password, String userFacebookID, List<String> facebookIDs, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super("https://api.carapp.example/users/facebook/getRanking", responseListener, errorListener);
        this.userFacebookID = userFacebookID;
        this.facebookIDs = facebookIDs;
        this.setUser(id, password);
    }

    @Override
    protected Map<String, String> getParams() {

        // Starts from the parent's parameter map and adds to it, so any keys the parent puts in
        // are sent as well.
        Map<String, String> params = super.getParams();

        params.put("userFacebookID",userFacebookID);
        params.put("deviceType","test");
        params.put("version","test");

        // Builds a JSON array with one entry per element of facebookIDs and sends it as a single
        // string parameter; facebookIDs must not be null.
        JSONArray mjsonArray = new JSONArray();
        for(int i=0;i<this.facebookIDs.size();i++){
            mjsonArray.put("test");
        }
        params.put("facebookIDs",mjsonArray.toString());
        LogUtils.LOGD("FriendsRankReq",params.toString());
        return params;
    }
}
