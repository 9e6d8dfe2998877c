package com.brasadex.elliscar.ui.main.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.trips.TripAlert;

/**
 * Custom information window adapter for google map markers
 */
public class MarkerAdapter implements GoogleMap.InfoWindowAdapter {

    private ViewGroup infoWindow;
    private Callback callback;

    /**
     * The information text view
     */
    private TextView title;
    /**
     * The penalty view
     */
    private View[] severityViews;
    /**
     * Information max speed text view
     */
    private TextView maxSpeed;

    /**
     * Ids of severity views
     */
    private static final int[] viewIds = {R.id.severity_1, R.id.severity_2, R.id.severity_3};

    /**
     * Custom information window adapter for google map markers
     *
     * @param callback the callback
     * @param context  current context
     */
    public MarkerAdapter(Callback callback, Context context) {
        this.callback = callback;
        // One view is inflated once and reused for every marker. Each getInfoContents call
        // overwrites its fields.
        infoWindow = (ViewGroup) View.inflate(context, R.layout.fragment_map_dialog, null);
        title = (TextView) infoWindow.findViewById(R.id.title);
        maxSpeed = (TextView) infoWindow.findViewById(R.id.max_speed_value);
        severityViews = new View[viewIds.length];
        for (int i = severityViews.length - 1; i >= 0; i--) {
            severityViews[i] = infoWindow.findViewById(viewIds[i]);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, and getInfoContents supplies only
        // what goes inside it.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        TripAlert alert = callback.getTripAlert(marker.getPosition());
        // Positions with no alert, and flag alerts, return null so the map shows its default
        // contents.
        if (alert != null && alert.getIconId() != R.drawable.ic_flag) {
            title.setText(alert.getTitleId());
            // -1 marks an alert with no speed limit. Any other limit is shown truncated to a whole
            // number.
            if (alert.getSpeedLimit() != -1) {
                maxSpeed.setText(String.valueOf((int) alert.getSpeedLimit()));
                maxSpeed.setVisibility(View.VISIBLE);
            } else {
                maxSpeed.setVisibility(View.GONE);
            }
            int severityLevel = getSeverityLevel(alert.getPenalty());
            // Bars above the severity level are reset to the background color, because the shared
            // view keeps the colors from the previous marker.
            for (int i = severityLevel + 1; i < severityViews.length; i++) {
                severityViews[i].setBackgroundResource(R.color.ptr_background);
            }
            // Level 0 colors one bar green, 1 colors two bars orange, and 2 colors all three red.
            if (severityLevel == 0)
                severityViews[0].setBackgroundColor(Color.parseColor("#00c100"));
            if (severityLevel == 1){
                severityViews[0].setBackgroundColor(Color.parseColor("#FFA500"));
                severityViews[1].setBackgroundColor(Color.parseColor("#FFA500"));
            }
            if (severityLevel == 2){
                severityViews[0].setBackgroundResource(R.color.red);
                severityViews[1].setBackgroundResource(R.color.red);
                severityViews[2].setBackgroundResource(R.color.red);
            }
            return infoWindow;
        } else {
            return null;
        }
    }

    /**
     * Returns the views sate depending of alert penalty.
     *
     * @param penalty the penalty of event
     * @return the views sate
     */
    private int getSeverityLevel(double penalty) {
        // The penalty is rounded, then bucketed: up to 33 gives 0, 34 to 66 gives 1, 67 and above
        // gives 2. For example, 66.4 rounds to 66 and gives 1.
        int value = (int) Math.round(penalty);
        if (value > 66) {
            return 2;
        } else if (value > 33) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A callback for return Trip data
     */
    public interface Callback {
        /**
         * Returns the trip alert at the given marker position
         *
         * @param point geographical coordinates of marker
         * @return the current trip placemark info, or <code>null</code> if this is not the trip alert
         */
        TripAlert getTripAlert(LatLng point);
    }
}
