package com.brasadex.elliscar.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.batteryOptimizationTutorial.BatteryOptimizationTutorialLinkRequest;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Explains why trips can go missing when the system stops the app to save battery. It shows the
 * server's tutorial page (the last link received is kept and shown at once) and opens the
 * battery optimisation settings.
 */
public class BatteryOptimizationTutorial extends BaseMainFragment {

    private static final String TUTO_KEY = "tuto";

    private WebView tutorialWebView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_optimization_tutorial, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tutorialWebView = view.findViewById(R.id.battery_optimization_web_view);
        tutorialWebView.setWebViewClient(new WebViewClient());
        tutorialWebView.getSettings().setJavaScriptEnabled(true);

        view.findViewById(R.id.battery_optimization_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            }
        });

        showLink(SharedPreferencesUtils.getStringPrefs(BaseConstants.POWER_MANAGER.BATTERY_OPTIMIZATION_LINK, ""));
        addRequest(new BatteryOptimizationTutorialLinkRequest(getSession().getUserID(), getSession().getPassword(),
                new ResponseListener(), new ErrorListener()));
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        super.parseResponse(response);
        String link = response.optString(TUTO_KEY, "");
        if (!TextUtils.isEmpty(link)) {
            SharedPreferencesUtils.updateStringPrefs(BaseConstants.POWER_MANAGER.BATTERY_OPTIMIZATION_LINK, link);
            showLink(link);
        }
    }

    private void showLink(String link) {
        if (!TextUtils.isEmpty(link) && !link.equals(tutorialWebView.getUrl())) {
            tutorialWebView.setVisibility(View.VISIBLE);
            tutorialWebView.loadUrl(link);
        }
    }
}
