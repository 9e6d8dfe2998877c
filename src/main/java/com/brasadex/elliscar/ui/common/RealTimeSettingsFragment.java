package com.brasadex.elliscar.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

/**
 * Settings of the real-time speed alert, opened from the settings screen. Each control writes its
 * REAL_TIME_SETTINGS preference at once; the beacon service reads them on every alert, and the
 * home page the dash camera's to show its camera button.
 */
public class RealTimeSettingsFragment extends BaseMainFragment {

    /**
     * The alert type values the beacon service compares with: "Voice" plays the spoken clips, any
     * other value the plain tone.
     */
    private static final String ALERT_TYPE_VOICE = "Voice";
    private static final String ALERT_TYPE_TONE = "Tone";

    /**
     * Radio button ids and the values (ms) stored for them. The defaults the service uses when
     * nothing is stored are 600000 for the sound frequency and 5000 for the request frequency.
     */
    private static final int[] SOUND_FREQUENCY_IDS = {R.id.real_time_sound_frequency_1_min,
            R.id.real_time_sound_frequency_10_min, R.id.real_time_sound_frequency_1_hour};
    private static final long[] SOUND_FREQUENCY_VALUES = {60000L, 600000L, 3600000L};
    private static final int[] REQUEST_FREQUENCY_IDS = {R.id.real_time_request_frequency_5_sec,
            R.id.real_time_request_frequency_10_sec, R.id.real_time_request_frequency_30_sec};
    private static final long[] REQUEST_FREQUENCY_VALUES = {5000L, 10000L, 30000L};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_real_time_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindSwitch(view, R.id.real_time_speed_alert_switch, BaseConstants.REAL_TIME_SETTINGS.SPEED_ALERT_ACTIVATED, false);
        bindSwitch(view, R.id.real_time_sound_alert_switch, BaseConstants.REAL_TIME_SETTINGS.SPEED_ALERT_SOUND_ACTIVATED, true);
        bindSwitch(view, R.id.real_time_widget_switch, BaseConstants.REAL_TIME_SETTINGS.REAL_TIME_WIDGET, true);
        bindSwitch(view, R.id.real_time_camera_switch, BaseConstants.REAL_TIME_SETTINGS.BETA_REAL_TIME_CAMERA, false);

        RadioGroup alertType = view.findViewById(R.id.real_time_alert_type_group);
        boolean voice = ALERT_TYPE_VOICE.equals(SharedPreferencesUtils.getStringPrefs(BaseConstants.REAL_TIME_SETTINGS.SPEED_ALERT_TYPE, ALERT_TYPE_VOICE));
        alertType.check(voice ? R.id.real_time_alert_type_voice : R.id.real_time_alert_type_tone);
        alertType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferencesUtils.updateStringPrefs(BaseConstants.REAL_TIME_SETTINGS.SPEED_ALERT_TYPE,
                        checkedId == R.id.real_time_alert_type_voice ? ALERT_TYPE_VOICE : ALERT_TYPE_TONE);
            }
        });

        bindFrequency(view, R.id.real_time_sound_frequency_group, BaseConstants.REAL_TIME_SETTINGS.SPEED_ALERT_SOUND_FREQUENCY,
                SOUND_FREQUENCY_IDS, SOUND_FREQUENCY_VALUES, 600000L);
        bindFrequency(view, R.id.real_time_request_frequency_group, BaseConstants.REAL_TIME_SETTINGS.SPEED_ALERT_REQUEST_FREQUENCY,
                REQUEST_FREQUENCY_IDS, REQUEST_FREQUENCY_VALUES, BaseConstants.TIME.TIME_BETWEEN_REQUEST_OF_SPEED_ALERTS);
    }

    @Override
    public int getTitleId() {
        return R.string.real_time_settings_title;
    }

    private void bindSwitch(View view, int id, final String key, boolean defValue) {
        Switch aSwitch = view.findViewById(id);
        aSwitch.setChecked(SharedPreferencesUtils.getBoolPrefs(key, defValue));
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtils.updateBoolPrefs(key, isChecked);
            }
        });
    }

    /**
     * Checks the button of the stored value (a value not offered checks none) and stores the
     * value of the button the user checks.
     */
    private void bindFrequency(View view, int groupId, final String key, final int[] ids, final long[] values, long defValue) {
        RadioGroup group = view.findViewById(groupId);
        long stored = SharedPreferencesUtils.getLongPrefs(key, defValue);
        for (int i = 0; i < ids.length; i++) {
            if (values[i] == stored) {
                group.check(ids[i]);
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == checkedId) {
                        SharedPreferencesUtils.updateLongPrefs(key, values[i]);
                    }
                }
            }
        });
    }
}
