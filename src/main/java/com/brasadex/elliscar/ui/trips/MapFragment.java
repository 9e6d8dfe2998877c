package com.brasadex.elliscar.ui.trips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.trips.Trip;
import com.brasadex.elliscar.model.trips.TripAlert;
import com.brasadex.elliscar.model.trips.TripsModel;
import com.brasadex.elliscar.ui.main.adapters.MarkerAdapter;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.tripsDataResponse.TripsDataResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Google map of one trip (argument "trip_key", the trip as JSON). The trip's alerts and start and
 * end flags are shown as markers, and the trip data segments are drawn as a line whose parts take
 * the colour each segment was given (TripsDataResponse.getSpeedColor). The listener is told once
 * the map is ready.
 */
public class MapFragment extends BaseMainFragment implements OnMapReadyCallback, MarkerAdapter.Callback {

    private static final String TRIP_KEY = "trip_key";
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");
    private static final float LINE_WIDTH = 12f;

    private GoogleMap map;
    private OnMapClickedListener listener;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private List<TripAlert> tripAlerts = new ArrayList<>();
    private final List<SpeedDataModel> segments = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    /**
     * Arguments for a MapFragment showing the trip.
     */
    public static Bundle getDataBundle(Trip trip) {
        Bundle bundle = new Bundle();
        bundle.putString(TRIP_KEY, new Gson().toJson(trip));
        return bundle;
    }

    public void setListener(OnMapClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trip_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null && getArguments().getString(TRIP_KEY) != null) {
            Trip trip = new Gson().fromJson(getArguments().getString(TRIP_KEY), Trip.class);
            tripAlerts = new TripsModel().getTripPath(trip);
        }
        SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.trip_map_container, supportMapFragment).commitNow();
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(mapType);
        map.setInfoWindowAdapter(new MarkerAdapter(this, getContext()));
        for (TripAlert alert : tripAlerts) {
            map.addMarker(new MarkerOptions()
                    .position(alert.getCoordinates())
                    .title(alert.getTitleId() != 0 ? getString(alert.getTitleId()) : null)
                    .icon(BitmapDescriptorFactory.fromResource(alert.getIconId())));
        }
        drawSegments();
        if (listener != null) {
            listener.onMapClicked();
        }
    }

    /**
     * @param type 1 normal, 2 satellite, 3 terrain, 4 hybrid (the GoogleMap MAP_TYPE values)
     */
    public void changeMapType(int type) {
        mapType = type;
        if (map != null) {
            map.setMapType(type);
        }
    }

    /**
     * Splits the trip data into runs of consecutive segments of one colour and draws them. Each
     * segment's "miniways" holds its points as latitude, longitude pairs, in order (any separators,
     * e.g. "48.85,2.35;48.86,2.36" or [[48.85,2.35],[48.86,2.36]]). A run starts at the last point
     * of the one before it, so the line has no gaps.
     */
    public void generateColorsAndPoints(List<TripsDataResponse> tripData) {
        segments.clear();
        LatLng last = null;
        List<LatLng> current = null;
        int currentColor = 0;
        for (TripsDataResponse data : tripData) {
            List<LatLng> points = parsePoints(data.getMiniways());
            if (points.isEmpty()) {
                continue;
            }
            if (current == null || data.getSpeedColor() != currentColor) {
                current = new ArrayList<>();
                if (last != null) {
                    current.add(last);
                }
                currentColor = data.getSpeedColor();
                segments.add(new SpeedDataModel(current, currentColor));
            }
            current.addAll(points);
            last = points.get(points.size() - 1);
        }
        drawSegments();
    }

    public void setSpeedData(List<TripsDataResponse> tripData) {
        generateColorsAndPoints(tripData);
    }

    public void setTurningData(List<TripsDataResponse> tripData) {
        generateColorsAndPoints(tripData);
    }

    public void setAccelerationData(List<TripsDataResponse> tripData) {
        generateColorsAndPoints(tripData);
    }

    public void setBreakingData(List<TripsDataResponse> tripData) {
        generateColorsAndPoints(tripData);
    }

    public void setRelativeData(List<TripsDataResponse> tripData) {
        generateColorsAndPoints(tripData);
    }

    @Override
    public TripAlert getTripAlert(LatLng point) {
        for (TripAlert alert : tripAlerts) {
            if (alert.getCoordinates().equals(point)) {
                return alert;
            }
        }
        return null;
    }

    private void drawSegments() {
        if (map == null) {
            return;
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        boolean hasPoints = false;
        for (SpeedDataModel segment : segments) {
            polylines.add(map.addPolyline(new PolylineOptions()
                    .addAll(segment.getCoordinates())
                    .color(segment.getColor())
                    .width(LINE_WIDTH)));
            for (LatLng point : segment.getCoordinates()) {
                bounds.include(point);
                hasPoints = true;
            }
        }
        if (hasPoints) {
            try {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
            } catch (Exception e) {
                // The map may not be laid out yet; the line is drawn all the same.
                LogUtils.LOGD(TAG, "moveCamera: " + e);
            }
        }
    }

    private static List<LatLng> parsePoints(String miniways) {
        List<LatLng> points = new ArrayList<>();
        if (miniways == null) {
            return points;
        }
        List<Double> numbers = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(miniways);
        while (matcher.find()) {
            numbers.add(Double.parseDouble(matcher.group()));
        }
        for (int i = 0; i + 1 < numbers.size(); i += 2) {
            points.add(new LatLng(numbers.get(i), numbers.get(i + 1)));
        }
        return points;
    }
}
