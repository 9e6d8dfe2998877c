/*
 * Login flow shared by the welcome fragments. checkLoginValidity rejects empty credentials through
 * onLoginError; otherwise it keeps the credentials and queues a LoginRequest. On success,
 * parseResponse stores the account type and credentials in the session and registers the Firebase
 * token. It then queues the beacon-list and stolen-vehicle requests from a background thread, and
 * both results are saved to shared preferences as JSON. autoLogin replays the session credentials
 * and also sends the user's language. Errors reported through showError call onLoginError and
 * clear the session.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import android.os.Process;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.brasadex.elliscar.FirebaseNotificationService;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.LanguageSetRequest;
import com.brasadex.elliscar.api.LanguageSetResponse;
import com.brasadex.elliscar.api.LoginRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.beaconModel.BeaconListRequest;
import com.brasadex.elliscar.model.beaconModel.BeaconListResponse;
import com.brasadex.elliscar.model.beaconModel.StolenVehicleRequest;
import com.brasadex.elliscar.model.beaconModel.StolenVehiclesResponse;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLoginFragment extends BasePagerFragment {

    private static final String ACCOUNT_TYPE = "Account Type";

    private String contractNumber;
    private String password;

    protected void autoLogin() {
        SessionManager session = getSession();
        // This call fills the contractNumber and password fields that setUserLanguage reads. With
        // empty credentials the fields are not set here, and setUserLanguage returns early if they
        // are still empty.
        checkLoginValidity(session.getId(), session.getPassword());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Lowers this thread's priority so the language request setup does not compete
                // with the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                setUserLanguage();
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    protected void checkLoginValidity(String contractNumber, String password) {
        if (TextUtils.isEmpty(contractNumber) || TextUtils.isEmpty(password)) {
            onLoginError();
            return;
        }

        this.contractNumber = contractNumber;
        this.password = password;

        LogUtils.LOGV(TAG, "Starting the login with contract number = " + contractNumber);

        LoginRequest request = new LoginRequest(new ResponseListener(), new ErrorListener());
        request.setUser(contractNumber, password);
        // The login-type flag is the inverse of the session's service-enabled flag.
        request.setLoginType(!getSession().isServiceEnable());
        addRequest(request);

        getBaseActivity().hideKeyboard();
    }

    public abstract void onLoginError();

    @Override
    public void showError(String message) {
        onLoginError();
        // onLoginError runs first, then all session data is cleared, so a failed auto-login does
        // not retry with the same stored credentials.
        getSession().clear();
    }

    private void setUserLanguage() {
        if (TextUtils.isEmpty(contractNumber) || TextUtils.isEmpty(password)) {
            return;
        }

        // Only an English device locale sends "EN"; every other language falls back to "FR".
        String language = Locale.getDefault().getLanguage().equals("en") ? "EN" : "FR";
        // The result is only logged and errors are ignored, so a language failure never blocks
        // login.
        addRequestWithoutAnimation(new LanguageSetRequest(contractNumber, password, language,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        LanguageSetResponse languageSetResponse = gson.fromJson(response, LanguageSetResponse.class);
                        LogUtils.LOGD(TAG, languageSetResponse.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }


    public void loadBeaconsList(String userId, String password) {
        addRequestWithoutAnimation(new BeaconListRequest(userId, password, new VehicleListListener(), new ErrorListener()));
    }

    public void loadLostVehicles(String userId, String password) {
        addRequestWithoutAnimation(new StolenVehicleRequest(userId, password, new StolenVehiclesListener(), new ErrorListener()));
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        LogUtils.LOGD("BaseLoginFragmentRes", response.toString());

        if (response.has(ACCOUNT_TYPE)) {
            LogUtils.LOGD("BaseLoginFragmentAccT", response.getString(ACCOUNT_TYPE));
            getSession().setAccountType(response.getString(ACCOUNT_TYPE));
        }
        LogUtils.LOGD("BaseLoginFragment", contractNumber);
        // Saves the credentials captured in checkLoginValidity, so this method depends on that
        // call having run first.
        getSession().setLogin(contractNumber, password);
        FirebaseNotificationService.sendRegistrationToken(getSession());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Both requests read the user ID and password back from the session just after
                // setLogin stored them.
                loadBeaconsList(getSession().getUserID(), getSession().getPassword());
                loadLostVehicles(getSession().getUserID(), getSession().getPassword());
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    public String getPassword() {
        return password;
    }

    private class StolenVehiclesListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                Gson gson = new Gson();
                StolenVehiclesResponse stolenVehiclesResponse = gson.fromJson(jsonObject.toString(), StolenVehiclesResponse.class);

                // Copying into a HashSet drops duplicate entries. The result then replaces
                // whatever was stored before under "list_of_lost_vehicles".
                HashSet<?> stolenVehicles = new HashSet<>(stolenVehiclesResponse.getStolenVehicles());
                SharedPreferencesUtils.updateStringPrefs("list_of_lost_vehicles",
                        new Gson().toJson(stolenVehicles));

            } catch (Exception e) {
                // Any failure, including malformed JSON, is logged and recorded in Crashlytics,
                // and the stored list is left unchanged.
                LogUtils.LOGD("BaseLoginFragment", "StolenVehicles Error: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private class VehicleListListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                LogUtils.LOGD("BaseLoginFragment" ,"Logging in..." + response);

                JSONObject jsonObject = new JSONObject(response);

                Gson gson = new Gson();
                BeaconListResponse beaconListResponse = gson.fromJson(jsonObject.toString(), BeaconListResponse.class);

                // When the response has its error flag set, the saved beacon list is left
                // untouched.
                if (!beaconListResponse.isError()) {

                    HashSet<ECBeacon> beacons = new HashSet<>(beaconListResponse.getDriverVehicles());

                    HashSet<ECBeacon> savedBeaconList = SharedPreferencesUtils.getSavedBeacons();

                    LogUtils.LOGD("BaseLoginFragment", "savedBeacon before cleaning = " + savedBeaconList);
                    //clean old preferred beacons
                    HashSet<ECBeacon> oldSavedBeaconList = new HashSet<>(savedBeaconList);
                    // Iterates over a copy so entries can be removed from savedBeaconList without
                    // breaking the loop. A personal beacon is kept unless the server list contains
                    // it, in which case it is replaced by the server copy. A non-personal beacon
                    // is always removed and returns only if the server lists it. For example,
                    // saved {P1 personal, B1 business} with server {P1, B2} ends as {P1 from the
                    // server, B2}.
                    for (ECBeacon oldBeacon : oldSavedBeaconList) {
                        if (oldBeacon.isPersonal() || beacons.contains(oldBeacon)) { // if type = business --> will be removed !
                            if (oldBeacon.isPersonal() && beacons.contains(oldBeacon)) {
                                savedBeaconList.remove(oldBeacon);
                                LogUtils.LOGD("BeaconFragment", "savedBeacon removed !" + oldBeacon);
                            }
                        } else {
                            savedBeaconList.remove(oldBeacon);
                            LogUtils.LOGD("BeaconFragment", "savedBeacon removed !" + oldBeacon);
                        }

                    }
                    LogUtils.LOGD("BeaconFragment", "1 listOfSaved =" + savedBeaconList);
                    // Set semantics, using ECBeacon equality, keep a beacon that was already saved
                    // from appearing twice.
                    savedBeaconList.addAll(beacons);
                    LogUtils.LOGD("BeaconFragment", "2 listOfSaved =" + savedBeaconList);

                    // Overwrites the stored list with the merged result.
                    SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons",
                            new Gson().toJson(savedBeaconList));
                } else {
                    LogUtils.LOGD("BaseLoginFragment", "User has no beacons!");
                }
            } catch (Exception e) {
                LogUtils.LOGD("BaseLoginFragment", "VehiclesList Error: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
