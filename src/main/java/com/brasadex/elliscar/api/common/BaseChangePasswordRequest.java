/*
 * Builds the form parameters for a password-change request to a fixed endpoint. It adds the
 * account identifier, under a key chosen by the Authorize value, and the old and new passwords to
 * the parent's parameters. Callers set the id and both passwords through the setters before the
 * parameters are read, or those values are put as null.
 */
package com.brasadex.elliscar.api.common;

import com.android.volley.Response;
import com.brasadex.elliscar.api.objects.Authorize;
import com.brasadex.elliscar.common.LogUtils;

import java.util.Map;

public abstract class BaseChangePasswordRequest extends BaseStringRequest {

    /**
     * Chooses the key the id is sent under: "id" for ID, "contractNumber" for CONTRACT_NUMBER.
     */
    private Authorize authorize;

    private static final String NEW_VALUE_KEY = "newPassword";
    private static final String OLD_VALUE_KEY = "oldPassword";

    private String newPassword;
    private String oldPassword;
    private String id;

    protected BaseChangePasswordRequest(Authorize authorize, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.carservice.example/users/changePassword", listener, errorListener);
        this.authorize = authorize;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected Map<String, String> getParams() {
        // The three entries below are added to whatever map the parent returns, replacing any
        // entries with the same keys.
        Map<String, String> params = super.getParams();

        params.put(authorize.toString(), id);
        params.put(NEW_VALUE_KEY, newPassword);
        params.put(OLD_VALUE_KEY, oldPassword);

        // Only the keys are logged so the passwords stay out of the log
        LogUtils.LOGV(getClass().getSimpleName(), "the params sent are: "+params.keySet());

        return params;
    }
}
