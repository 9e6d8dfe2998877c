/*
 * Shows a bus route on a map and speaks driver alerts as the device's reported location reaches
 * points along that route. Each onResume adds an overlay, sets up ArcGIS OAuth and the station
 * marker symbol, queues a route request and starts the location display. The server response, or
 * any request error (which falls back to a built-in route), goes through createRoute, which fills
 * route, stationsIndexes, driverAlerts and nextAlertPoint. The drawing methods then read those
 * fields, so they must run after createRoute. The location listener removes alerts from the head
 * of driverAlerts, one for each arrival within 20 m of nextAlertPoint, while onPause removes the
 * listeners, stops speech and drops the model, and the next onResume builds them again.
 */
package com.brasadex.elliscar.ui.Navigation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.location.AndroidLocationDataSource;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.security.AuthenticationManager;
import com.esri.arcgisruntime.security.DefaultAuthenticationChallengeHandler;
import com.esri.arcgisruntime.security.OAuthConfiguration;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.common.BaseResponseListener;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.busLine.BusLineDataModelImpl;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that draws one bus line's route and drives spoken alerts from location updates; which
 * route it shows is chosen by busLine and direction.
 */
public class NavigationMap extends BaseMainFragment {

    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private View view;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ViewGroup mContainer;
    private static final String PLACE_HOLDER ="https://busapp.example/images/station.png";
    private static final String DIRECTION_ARROW ="https://arrows.example/images/arrow-icon-300x300.png";
    private Button quitTracking;
    private BusLineDataModelImpl model;
    /**
     * Placeholder values used only when the no-argument constructor runs and no arguments bundle
     * is set; onCreateView overwrites both whenever arguments exist.
     */
    private String busLine = "555";
    private String direction = "555";
    private MapView mMapView;
    private LocationDisplay mLocationDisplay;
    /**
     * Gate for the location listener: only while true does it compare the position with
     * nextAlertPoint, and it turns false once the last alert has been spoken.
     */
    private boolean driverAlertExist = false;
    /**
     * Pending alerts as (route index, spoken text), ordered by route index; index 0 is always the
     * next alert to fire and is removed once spoken.
     */
    private List<Pair<Integer,String>> driverAlerts;
    private LocationDisplay.AutoPanModeChangedListener autoPanModeListener;
    private LocationDisplay.DataSourceStatusChangedListener dataSourceStatusListener;
    private LocationDisplay.LocationChangedListener locationChangedListener;
    String[] reqPermissions = { Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Code passed to the permission request when the location display fails to start without both
     * location permissions.
     */
    private int requestCode = 2;
    private GraphicsOverlay mGraphicsOverlay;
    private PictureMarkerSymbol pointSymbol;
    private PictureMarkerSymbol directionSymbol;
    /**
     * Ordered route points in WGS84, with x as longitude and y as latitude; alert and station
     * indexes are positions in this list.
     */
    private ArrayList<Point> route;
    /**
     * Positions in route that are stops; createPointGraphics puts a marker on each, and
     * createRoute builds the stop alerts from consecutive pairs of them.
     */
    private List<Integer> stationsIndexes;
    /**
     * The route point of the head alert in driverAlerts, recomputed each time an alert is removed.
     */
    private Point nextAlertPoint;
    private TextToSpeech textToSpeech;

    public NavigationMap() {
    }

    /**
     * Stores the line and direction at once and also in the arguments, so onCreateView reads the
     * same values back.
     */
    public NavigationMap(String busLine, String direction) {
        this.busLine = busLine;
        this.direction = direction;
        // Also kept in the arguments, which a fragment that the system recreates gets back.
        Bundle arguments = new Bundle();
        arguments.putString("busLine", busLine);
        arguments.putString("direction", direction);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments win over the field defaults; with no bundle the constructor's values or the
        // placeholders stay.
        if (getArguments() != null) {
            busLine = getArguments().getString("busLine");
            direction = getArguments().getString("direction");
        }
        this.mLayoutInflater = inflater;
        this.mContainer = container;
        // Not attached to container here; the fragment machinery adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_navigation_map, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Map setup runs only while attached to an activity; otherwise mMapView stays null and the
        // null checks in the lifecycle methods skip it.
        if (getActivity() != null) {
            context = getContext();
            mMapView = view.findViewById(R.id.mapView);
            setupMap();
        }
    }


    @Override
    public void onPause() {
        // Pause work mirrors onResume: everything created there is stopped or released here so a
        // later resume can create it again.
        if (mMapView != null) {
            mMapView.pause();
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // Dropping the model leaves onResume to build a new one before the next route request.
        if (model != null) {
            model = null;
        }
        if (mLocationDisplay != null) {
            // Listeners are removed also when the display failed to start, as every resume
            // registers them anew.
            mLocationDisplay.removeDataSourceStatusChangedListener(dataSourceStatusListener);
            mLocationDisplay.removeLocationChangedListener(locationChangedListener);
            mLocationDisplay.removeAutoPanModeChangedListener(autoPanModeListener);
            // Stopping the display ends location updates until setupLocationDisplay starts it
            // again on resume.
            mLocationDisplay.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.resume();
        }

        // A new model on every resume, since onPause sets it to null.
        model = new BusLineDataModelImpl(FacebookSdk.getApplicationContext());

        // Rebuilds overlay, symbols, route request and location display on every resume, so each
        // resume adds a new overlay to the map and sends a new request.
        createGraphics();

        quitTracking = view.findViewById(R.id.quit_tracking);
        // The quit button behaves like the system back button of the hosting activity.
        View.OnClickListener goBack = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().onBackPressed();
            }
        };
        quitTracking.setOnClickListener(goBack);

        // A new engine each resume, because onPause shuts the old one down.
        textToSpeech = new TextToSpeech(FacebookSdk.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // US English is only the starting language; the location listener sets French
                // before each alert it speaks.
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.US);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.dispose();
        }
        super.onDestroy();
    }

    private void setupMap() {
        // create a map with the streets-with-relief basemap
        if (mMapView != null) {
            // Initial map at a fixed center with zoom level 18; createRoute replaces it with a map
            // centered on the route's first point when the server route has one.
            ArcGISMap arGisMap = new ArcGISMap(
                    Basemap.Type.STREETS_WITH_RELIEF_VECTOR,48.877229, 2.341443, 18);
            mMapView.setMap(arGisMap);
            mMapView.setMagnifierEnabled(false);
        }
    }

    /**
     * Same map as setupMap() but centered on the given coordinates; setMap replaces the map
     * object, while the view's graphics overlays are kept on the view.
     */
    private void setupMap(double latitude, double longitude) {
        // create a map with the streets-with-relief basemap
        if (mMapView != null) {
            ArcGISMap arGisMap = new ArcGISMap(
                    Basemap.Type.STREETS_WITH_RELIEF_VECTOR, latitude, longitude, 18);
            mMapView.setMap(arGisMap);
            mMapView.setMagnifierEnabled(false);
        }
    }

    /**
     * Fills route, stationsIndexes, driverAlerts and nextAlertPoint from the server's route, or
     * from a built-in route chosen by busLine when the list is null or empty.
     */
    private void createRoute(ArrayList<BusRouteModel> busRoute) {
        // A non-empty server list takes this branch; null or empty falls through to the built-in
        // routes.
        if (busRoute != null && busRoute.size() > 0) {
            route = new ArrayList<>();
            stationsIndexes = new ArrayList<>();
            // Points are added in list order, so each station's getPointIndex is expected to match
            // its position in route for the alert lookups below.
            for (BusRouteModel station : busRoute) {
                route.add(new Point(station.getLongitude(), station.getLatitude(), SpatialReferences.getWgs84()));
                // The station whose point index is 0 recenters the map there, at zoom 18.
                if (station.getPointIndex() == 0) {
                    setupMap(station.getLatitude(), station.getLongitude());
                }
                // Only entries with station flag 1 become stops; other points are just part of the
                // line.
                if (station.getStation() == 1) {
                    stationsIndexes.add(station.getPointIndex());
                }
            }
            // Built in ascending route order by walking consecutive stop pairs, so the listener
            // can consume it from the head.
            driverAlerts = new ArrayList<>();
            // For stops [0, 6, 10]: i=0 adds the opening announcement at route index 0 and scans
            // points 0..5 against point 6; i=1 scans 6..9 against 10; i=2 is the last stop and
            // adds the arrival alert at 10.
            for (int i = 0; i<stationsIndexes.size();i++) {
                if (i != stationsIndexes.size() - 1) {
                    // The loop counter i is 0 here, so the opening announcement is tied to route
                    // index 0.
                    if (i == 0) {
                        driverAlerts.add(new Pair(i, "Buss " + busLine + ", Direction " + direction));
                        driverAlertExist = true;
                    }
                    // Alert at the first route point lying within 50 m of the next station
                    for (int j = stationsIndexes.get(i); j < stationsIndexes.get(i+1); j ++) {
                        // checkPoint takes latitude before longitude, so each Point passes getY
                        // before getX.
                        boolean closePoint = checkPoint(route.get(j).getY(),route.get(j).getX(), route.get(stationsIndexes.get(i+1)).getY(),route.get(stationsIndexes.get(i+1)).getX());
                        if (closePoint) {
                            driverAlerts.add(new Pair(j, "Arrêt dans 50m."));
                            driverAlertExist = true;
                            break;
                        }
                    }
                } else {
                    // The arrival alert, and with it the flag, is added only when the line is not
                    // SAVAC and the direction is not Nanterre.
                    if (!busLine.equals("SAVAC") && !direction.equals("Nanterre")) {
                        driverAlerts.add(new Pair(stationsIndexes.get(stationsIndexes.size() - 1), "Vous êtes arrivé à votre destination."));
                        driverAlertExist = true;
                    }
                }
            }
            // With no alerts, nextAlertPoint stays as it was and driverAlertExist is never set to
            // true in this call.
            if (driverAlerts.size() > 0) {
                    // The head alert's route point becomes the first target; the points are
                    // already WGS84, so the projection keeps their coordinates.
                    nextAlertPoint = (Point) GeometryEngine.project(route.get(driverAlerts.get(0).first),
                            SpatialReferences.getWgs84());
            }

        } else {
            if (busLine.equals("181")) {
                route = new ArrayList<>(Arrays.asList(
                        new Point(2.437515,48.787746, SpatialReferences.getWgs84()),
                        new Point(2.43953,48.788014, SpatialReferences.getWgs84()),
                        new Point(2.440941,48.788186, SpatialReferences.getWgs84()),
                        new Point(2.441010,48.788897, SpatialReferences.getWgs84()),
                        new Point(2.441275,48.789236, SpatialReferences.getWgs84()),
                        new Point(2.441949,48.789374, SpatialReferences.getWgs84()),
                        new Point(2.443083,48.789364, SpatialReferences.getWgs84()),
                        new Point(2.444537,48.789323, SpatialReferences.getWgs84()),
                        new Point(2.445156,48.789209, SpatialReferences.getWgs84()),
                        new Point(2.445685,48.788576, SpatialReferences.getWgs84()),
                        new Point(2.446242,48.787939, SpatialReferences.getWgs84()),
                        new Point(2.447000,48.787114, SpatialReferences.getWgs84()),
                        new Point(2.447376,48.786646, SpatialReferences.getWgs84()),
                        new Point(2.447877,48.786275, SpatialReferences.getWgs84()),
                        new Point(2.448544,48.785996, SpatialReferences.getWgs84()),
                        new Point(2.449553,48.785606, SpatialReferences.getWgs84()),
                        new Point(2.450611,48.785175, SpatialReferences.getWgs84()),
                        new Point(2.451146,48.784717, SpatialReferences.getWgs84()),
                        new Point(2.451550,48.784249, SpatialReferences.getWgs84()),
                        new Point(2.452213,48.783456, SpatialReferences.getWgs84()),
                        new Point(2.453168,48.782438, SpatialReferences.getWgs84()),
                        new Point(2.453650,48.782254, SpatialReferences.getWgs84()),
                        new Point(2.454616,48.782233, SpatialReferences.getWgs84()),
                        new Point(2.456601,48.782310, SpatialReferences.getWgs84()),
                        new Point(2.457556,48.782374, SpatialReferences.getWgs84()),
                        new Point(2.458124,48.782395, SpatialReferences.getWgs84()),
                        new Point(2.458563,48.782385, SpatialReferences.getWgs84()),
                        new Point(2.458682,48.781998, SpatialReferences.getWgs84()),
                        new Point(2.458811,48.781424, SpatialReferences.getWgs84()),
                        new Point(2.459002,48.780574, SpatialReferences.getWgs84()),
                        new Point(2.459074,48.780294, SpatialReferences.getWgs84()),
                        new Point(2.459079,48.779988, SpatialReferences.getWgs84()),
                        new Point(2.459178,48.779325, SpatialReferences.getWgs84()),
                        new Point(2.459264,48.778301, SpatialReferences.getWgs84()),
                        new Point(2.459422,48.777395, SpatialReferences.getWgs84()),
                        new Point(2.459278,48.777041, SpatialReferences.getWgs84()),
                        new Point(2.458971,48.776862, SpatialReferences.getWgs84()),
                        new Point(2.458562,48.776900, SpatialReferences.getWgs84()),
                        new Point(2.458362,48.777070, SpatialReferences.getWgs84()),
                        new Point(2.458348,48.777301, SpatialReferences.getWgs84()),
                        new Point(2.458598,48.777504, SpatialReferences.getWgs84()),
                        new Point(2.458956,48.777612, SpatialReferences.getWgs84()),
                        new Point(2.459529,48.777612, SpatialReferences.getWgs84()),
                        new Point(2.459873,48.777622, SpatialReferences.getWgs84()),
                        new Point(2.460037,48.777792, SpatialReferences.getWgs84()),
                        new Point(2.460052,48.777952, SpatialReferences.getWgs84()),
                        new Point(2.460002,48.778226, SpatialReferences.getWgs84()),
                        new Point(2.459901,48.778594, SpatialReferences.getWgs84()),
                        new Point(2.459866,48.779037, SpatialReferences.getWgs84()),
                        new Point(2.459794,48.779613, SpatialReferences.getWgs84()),
                        new Point(2.459815,48.779811, SpatialReferences.getWgs84()),
                        new Point(2.460231,48.779972, SpatialReferences.getWgs84()),
                        new Point(2.461240,48.779976, SpatialReferences.getWgs84()),
                        new Point(2.462608,48.780005, SpatialReferences.getWgs84()),
                        new Point(2.463596,48.780047, SpatialReferences.getWgs84()),
                        new Point(2.464699,48.780080, SpatialReferences.getWgs84()),
                        new Point(2.465974,48.780080, SpatialReferences.getWgs84()),
                        new Point(2.467126,48.780108, SpatialReferences.getWgs84()),
                        new Point(2.468396,48.780159, SpatialReferences.getWgs84()),
                        new Point(2.470096,48.780222, SpatialReferences.getWgs84()),
                        new Point(2.471516,48.780257, SpatialReferences.getWgs84()),
                        new Point(2.472226,48.780355, SpatialReferences.getWgs84()),
                        new Point(2.472892,48.780678, SpatialReferences.getWgs84()),
                        new Point(2.473857,48.781065, SpatialReferences.getWgs84())
                ));
                // Stop positions within the 64 points above.
                stationsIndexes = Arrays.asList(0,6,10,15,19,25,31,52,57,63);
                // Alerts in ascending route index: 0, 10 and 50.
                driverAlerts = new ArrayList<>(Arrays.asList(
                        new Pair<>(0,"Bus 181 direction Créteil la Gaité"),
                        new Pair<>(10,"Au deuxième feu de signalisation, tournez à gauche"),
                        new Pair<>(50,"vous êtes arrivé à votre destination")));
                // Each built-in branch sets the first target and enables alerts, as the server
                // branch does.
                nextAlertPoint = (Point) GeometryEngine.project(route.get(driverAlerts.get(0).first),
                        SpatialReferences.getWgs84());
                driverAlertExist = true;
            } else if (busLine.equals("85")) {
                route = new ArrayList<>(Arrays.asList(
                        new Point(2.349886,48.858005, SpatialReferences.getWgs84()),
                        new Point(2.348878,48.858266, SpatialReferences.getWgs84()),
                        new Point(2.348213,48.858499, SpatialReferences.getWgs84()),
                        new Point(2.348771,48.859551, SpatialReferences.getWgs84()),
                        new Point(2.349597,48.860871, SpatialReferences.getWgs84()),
                        new Point(2.350102,48.861845, SpatialReferences.getWgs84()),
                        new Point(2.350938,48.863355, SpatialReferences.getWgs84()),
                        new Point(2.351861,48.865035, SpatialReferences.getWgs84()),
                        new Point(2.353727,48.868402, SpatialReferences.getWgs84()),
                        new Point(2.354200,48.869298, SpatialReferences.getWgs84()),
                        new Point(2.355776,48.868945, SpatialReferences.getWgs84()),
                        new Point(2.359305,48.868387, SpatialReferences.getWgs84()),
                        new Point(2.362104,48.867978, SpatialReferences.getWgs84()),
                        new Point(2.362350,48.867922, SpatialReferences.getWgs84()),
                        new Point(2.363015,48.868493, SpatialReferences.getWgs84()),
                        new Point(2.362072,48.869580, SpatialReferences.getWgs84()),
                        new Point(2.360563,48.871217, SpatialReferences.getWgs84()),
                        new Point(2.359125,48.872819, SpatialReferences.getWgs84()),
                        new Point(2.357517,48.874647, SpatialReferences.getWgs84()),
                        new Point(2.356637,48.875663, SpatialReferences.getWgs84()),
                        new Point(2.355533,48.876856, SpatialReferences.getWgs84()),
                        new Point(2.354866,48.877603, SpatialReferences.getWgs84()),
                        new Point(2.353611,48.879015, SpatialReferences.getWgs84()),
                        new Point(2.351799,48.881040, SpatialReferences.getWgs84())
                ));
                stationsIndexes = Arrays.asList(0,8,16,23);
                driverAlerts = new ArrayList<>(Arrays.asList(
                        new Pair<>(0,"Bus 85 direction Magenta"),
                        new Pair<>(2,"Tournez à Droite au carrefour"),
                        new Pair<>(6,"Arret dans 50m"),
                        new Pair<>(9,"Tournez à Droite au carrefour, Boulevard Saint-Martin"),
                        new Pair<>(12,"Au prochain feu rouge tournez à gauche puis " +
                                "continuez tout droit sur boulevard Magenta"),
                        new Pair<>(14,"Arret dans 50m"),
                        new Pair<>(21,"Arret dans 50m"),
                        new Pair<>(23,"vous êtes arrivé à votre destination")));
                nextAlertPoint = (Point) GeometryEngine.project(route.get(driverAlerts.get(0).first),
                        SpatialReferences.getWgs84());
                driverAlertExist = true;
            } else {
                    // Route for any line other than 181 and 85, with 11 points; its last alert
                    // sits on the last point, index 10.
                    route = new ArrayList<>(Arrays.asList(
                        new Point(2.342384, 48.877573, SpatialReferences.getWgs84()),
                        new Point(2.342293, 48.877326, SpatialReferences.getWgs84()),
                        new Point(2.341614, 48.877443, SpatialReferences.getWgs84()),
                        new Point(2.341056, 48.877543, SpatialReferences.getWgs84()),
                        new Point(2.340756, 48.877591, SpatialReferences.getWgs84()),
                        new Point(2.340677, 48.877364, SpatialReferences.getWgs84()),
                        new Point(2.340605, 48.877102, SpatialReferences.getWgs84()),
                        new Point(2.341010, 48.877032, SpatialReferences.getWgs84()),
                        new Point(2.341724, 48.876919, SpatialReferences.getWgs84()),
                        new Point(2.341944, 48.876870, SpatialReferences.getWgs84()),
                        new Point(2.342239, 48.877022, SpatialReferences.getWgs84())
                ));
                // Stops at positions 2, 6 and 9; the first point, index 0, is not a stop, so it
                // gets no marker.
                stationsIndexes = Arrays.asList(2, 6, 9);
                driverAlerts = new ArrayList<>(Arrays.asList(
                        new Pair<>(0, "Bus 24 direction Sud"),
                        new Pair<>(4, "Au deuxième feu de signalisation, tournez à gauche"),
                        new Pair<>(10, "vous êtes arrivé à votre destination")));
                nextAlertPoint = (Point) GeometryEngine.project(route.get(driverAlerts.get(0).first),
                        SpatialReferences.getWgs84());
                driverAlertExist = true;
            }
        }

        // Appends turn-by-turn alerts to the server's route, then re-sorts them. Every position
        // here, up to 570, is a point of that route; a built-in route is far shorter.
        if (busRoute != null && busRoute.size() > 0 && busLine.equals("SAVAC") && direction.equals("Nanterre")) {
            // The added pairs are not tied to stops, so they are merged into the stop alerts and
            // sorted below.
            driverAlerts.addAll(new ArrayList<>(Arrays.asList(
                    new Pair<>(5,"A la prochaine intersection," +
                            " tournez à gauche puis prenez la prochaine à gauche"),
                    new Pair<>(8,"Dans 50 mètres, tournez à droite, puis prenez légèrement à gauche"),
                    new Pair<>(28,"A la prochaine intersection," +
                            " tournez à gauche"),
                    new Pair<>(36,"Dans 50 mètres, tournez à droite"),
                    new Pair<>(48,"A la prochaine intersection" +
                            " tournez à droite"),
                    new Pair<>(53,"Continuez tout droit jusqu'au rond-point, puis prenez la première sortie"),
                    new Pair<>(81,"Continuez tout droit pendant 350 mètres," +
                            " puis tournez à gauche"),
                    new Pair<>(110,"A la prochaine intersection" +
                            " tournez à droite"),
                    new Pair<>(127,"Continuez tt droit pendant 200m" +
                            " puis tournez à gauche"),
                    new Pair<>(169,"A la prochaine intersection" +
                            " tournez à droite " +
                            "Puis prenez la troisième sortie à gauche"),
                    new Pair<>(202,"Serrez à droite"),
                    new Pair<>(265, "Continuez tt droit pendant 1km"),
                    new Pair<>(313, "Dans 250 m tournez à gauche sur Avenue Hoche"),
                    new Pair<>(352, "Dans 700m prenez la troisième sortie au rond-point"),
                    new Pair<>(475, "A la prochaine intersection" +
                            " tournez à droite"),
                    new Pair<>(491, "Dans 500m tournez à droite"),
                    new Pair<>(524,"A la prochaine intersection" +
                            " tournez à gauche"),
                    new Pair<>(539, "Tournez à gauche"),
                    new Pair<>(546, "A la prochaine intersection" +
                            " tournez à droite puis directement à gauche"),
                    new Pair<>(560, "Tournez à droite"),
                    new Pair<>(570, "Votre destination se trouve à droite")
            )));

            // Sorting driver alerts by its index
            Collections.sort(driverAlerts,
                    new Comparator<Pair<Integer,String>>() {
                // Orders pairs by route index alone; Collections.sort is stable, so pairs with
                // equal indexes keep the order in which they were added.
                @Override
                public int compare(Pair<Integer, String> lhs,
                                   Pair<Integer, String> rhs) {
                    // Integer values are compared with < and equals rather than ==, which for
                    // boxed Integer would compare references.
                    if (lhs.first < rhs.first) {
                        return -1;
                    } else if (lhs.first.equals(rhs.first)) {
                        return 0;
                    }
                    return 1;
                }
            });
            // Logs the merged, sorted alert list for the special line and direction only.
            LogUtils.LOGD(TAG, "driverAlerts = " + driverAlerts);
        }
    }

    /**
     * Each call adds a further overlay to the map; the drawing methods use the most recent one
     * through mGraphicsOverlay.
     */
    private void createGraphicsOverlay() {
        mGraphicsOverlay = new GraphicsOverlay();
        mMapView.getGraphicsOverlays().add(mGraphicsOverlay);
    }

    /**
     * Adds one marker at each route position listed in stationsIndexes; positions beyond the
     * route's size are ignored because only existing indexes are checked.
     */
    private void createPointGraphics() {
        ArrayList<Graphic> pointGraphics = new ArrayList<>();
        for(int j = 0;j<route.size();j++) {
            // contains scans the list for every point, so the work grows with route size times
            // stop count.
            if (stationsIndexes.contains(j))
                pointGraphics.add(new Graphic(route.get(j), pointSymbol));
        }
        mGraphicsOverlay.getGraphics().addAll(pointGraphics);
    }

    /**
     * Draws the route as separate two-point segments: n points give n - 1 line graphics, and a
     * single point gives none.
     */
    private void createPolylineGraphics() {
        Polyline polyline;
        Graphic lineGraphic;
        // Starts at 1 so each segment joins point k - 1 to point k.
        for(int k = 1;k<route.size();k++) {
            PointCollection polylinePoints = new PointCollection(SpatialReferences.getWgs84());
            polylinePoints.add(route.get(k - 1));
            polylinePoints.add(route.get(k));

            polyline = new Polyline(polylinePoints);

            // Each segment gets its own solid symbol, 3 wide, in the title text color resource.
            SimpleLineSymbol polylineSymbol = new SimpleLineSymbol(
                    SimpleLineSymbol.Style.SOLID, getBaseActivity().getResources().getColor(R.color.barge_title_text), 3);

            lineGraphic = new Graphic(polyline, polylineSymbol);

            mGraphicsOverlay.getGraphics().add(lineGraphic);
        }
    }

    /**
     * Order matters: the overlay and pointSymbol must exist before the route response arrives,
     * because parseResponse draws into them.
     */
    private void createGraphics() {
        // Must run first, as every drawing method adds graphics to mGraphicsOverlay.
        createGraphicsOverlay();
        setupOAuthManager();
        createPointSymbol();
        // Asynchronous; the route is drawn later from parseResponse or ErrorListener.
        loadBusRoute(busLine, direction);
        // Runs before any route arrives; until createRoute sets driverAlertExist, the location
        // listener only logs positions.
        setupLocationDisplay();
    }

    /**
     * Station marker loaded from a remote image, 40 by 40, shifted 11 on the y axis relative to
     * the point.
     */
    private void createPointSymbol() {
        pointSymbol = new PictureMarkerSymbol(PLACE_HOLDER);
        pointSymbol.setHeight(40);
        pointSymbol.setWidth(40);
        pointSymbol.setOffsetY(11);
    }

    /**
     * Takes the map view's location display, gives it a device location source, keeps compass
     * navigation, and registers the listeners that onPause removes.
     */
    private void setupLocationDisplay() {

        mLocationDisplay = mMapView.getLocationDisplay();

        // Must follow the assignment above, because initLocation sets the data source on
        // mLocationDisplay.
        initLocation();

        // Compass navigation keeps the map following the position and rotating with the heading.
        mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.COMPASS_NAVIGATION);

        // Any change of auto-pan mode, such as the user panning the map, schedules compass
        // navigation to be restored 4000 ms later.
        autoPanModeListener = new LocationDisplay.AutoPanModeChangedListener() {
            @Override
            public void onAutoPanModeChanged(LocationDisplay.AutoPanModeChangedEvent autoPanModeChangedEvent) {
                // The Handler is created on the thread that calls the listener and needs that
                // thread's Looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.COMPASS_NAVIGATION);
                    }

                }, 4000);
            }
        };
        mLocationDisplay.addAutoPanModeChangedListener(autoPanModeListener);

        // startAsync only when the display is not running yet; results arrive through the status
        // listener below.
        if (!mLocationDisplay.isStarted())
            mLocationDisplay.startAsync();

        // Only failures are acted on: a started event or an event without an error returns at
        // once.
        dataSourceStatusListener =
                new LocationDisplay.DataSourceStatusChangedListener() {
                    @Override
                    public void onStatusChanged(LocationDisplay.DataSourceStatusChangedEvent dataSourceStatusChangedEvent) {

                        // If LocationDisplay started OK, then continue.
                        if (dataSourceStatusChangedEvent.isStarted())
                            return;

                        // No error is reported, then continue.
                        if (dataSourceStatusChangedEvent.getError() == null)
                            return;

                        // If an error is found, handle the failure to start.
                        // Check permissions to see if failure may be due to lack of permissions.
                        boolean permissionCheck1 = ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), reqPermissions[0]) ==
                                PackageManager.PERMISSION_GRANTED;
                        boolean permissionCheck2 = ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), reqPermissions[1]) ==
                                PackageManager.PERMISSION_GRANTED;

                        // Both fine and coarse location must be granted; if either is missing,
                        // both are requested together with requestCode.
                        if (!(permissionCheck1 && permissionCheck2)) {
                            // If permissions are not already granted, request permission from the user.
                            ActivityCompat.requestPermissions(getBaseActivity(), reqPermissions, requestCode);
                        } else {
                            // Report other unknown failure types to the user - for example, location services may not
                            // be enabled on the device.
                            String message = "error in program";
                            Toast.makeText(FacebookSdk.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                };

        mLocationDisplay.addDataSourceStatusChangedListener(dataSourceStatusListener);

        // On each started fix, converts the position to WGS84, speaks the head alert when within
        // 20 m of nextAlertPoint, then logs the coordinates.
        locationChangedListener = new LocationDisplay.LocationChangedListener() {
            @Override
            public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
                // Fixes that arrive after the display stops are ignored.
                if (mLocationDisplay != null) {
                    if (mLocationDisplay.isStarted()) {
                        // Projected to WGS84 so getY and getX are latitude and longitude in
                        // degrees, the units checkPointForAlert expects.
                        Point location = (Point) GeometryEngine.project(locationChangedEvent.getLocation().
                                getPosition(), SpatialReferences.getWgs84());
                        if (driverAlertExist) {
                            // Only the head alert is tested, so alerts fire strictly in order and
                            // a later one waits until this point has been reached within 20 m.
                            if (checkPointForAlert(location.getY(), location.getX(),
                                    nextAlertPoint.getY(), nextAlertPoint.getX())) {
                                textToSpeech.setLanguage(Locale.FRENCH);
                                // QUEUE_FLUSH makes a new alert cut off one still being spoken.
                                textToSpeech.speak(driverAlerts.get(0).second, TextToSpeech.QUEUE_FLUSH, null, null);
                                // Removes the spoken alert so the next call tests the following
                                // one.
                                driverAlerts.remove(0);
                                // For a list [(0, a), (10, b)]: after a is spoken the head is (10,
                                // b) and the target moves to route point 10; after b the list is
                                // empty and alerts stop.
                                if (driverAlerts.size() > 0) {
                                    nextAlertPoint = (Point) GeometryEngine.project(route.get(driverAlerts.get(0).first),
                                            SpatialReferences.getWgs84());
                                } else {
                                    driverAlertExist = false;
                                }
                            }
                        }
                        // Coordinates are logged with four decimal places whether or not an alert
                        // fired.
                        Log.d(TAG, "Lat: " + String.format("%.4f",
                                location.getY()) + ", Lon: " + String.format("%.4f", location.getX()));
                    }
                }
            }
        };

        mLocationDisplay.addLocationChangedListener(locationChangedListener);
    }

    /**
     * Builds a device location source using the best enabled provider for the criteria and
     * installs it on the display; if any step throws, setLocationDataSource is skipped.
     */
    private void initLocation() {
        // Uses the application context, so the source does not hold on to the fragment's activity.
        AndroidLocationDataSource locationDataSource = new AndroidLocationDataSource(FacebookSdk.getApplicationContext());

        try {
            // High accuracy with low power and cost allowed; getBestProvider picks the closest
            // enabled match to these.
            Criteria mLocationCriteria = new Criteria();
            mLocationCriteria.setAccuracy(Criteria.ACCURACY_HIGH);
            mLocationCriteria.setAltitudeRequired(false);
            mLocationCriteria.setBearingRequired(false);
            mLocationCriteria.setCostAllowed(true);
            mLocationCriteria.setPowerRequirement(Criteria.POWER_LOW);

            LocationManager mLocationManager = (LocationManager) FacebookSdk.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            // true limits the choice to providers currently enabled.
            String mLocationProvider = mLocationManager.getBestProvider(mLocationCriteria, true);

            locationDataSource.startAsync();
            // Updates at most every 1000 ms with a minimum distance of 0, so fixes arrive even
            // while stationary; the 20 m alert radius relies on this rate.
            locationDataSource.requestLocationUpdates(mLocationProvider, 1000, 0);

            mLocationDisplay.setLocationDataSource(locationDataSource);
        } catch (Exception e) {

        }
    }

    /**
     * Labels the first route point with a green departure text and the last with a red arrival
     * text; requires a non-empty route, which createRoute always leaves.
     */
    private void addDepartureAndArrival() {
        TextSymbol departureTextSymbol = new TextSymbol(20, "Départ", getResources().getColor(R.color.green),
                TextSymbol.HorizontalAlignment.RIGHT, TextSymbol.VerticalAlignment.TOP);
        TextSymbol arrivalTextSymbol = new TextSymbol(20, "Arrivée", getResources().getColor(R.color.red),
                TextSymbol.HorizontalAlignment.RIGHT, TextSymbol.VerticalAlignment.TOP);
        // Creating a graphic with the type TextSymbol
        Graphic departureGraphic = new Graphic(route.get(0),
                departureTextSymbol);
        // With a one-point route both labels sit on the same point.
        Graphic arrivalGraphic = new Graphic(route.get(route.size() - 1),
                arrivalTextSymbol);

        mGraphicsOverlay.getGraphics().add(departureGraphic);
        mGraphicsOverlay.getGraphics().add(arrivalGraphic);
    }

    /**
     * Geodesic distance in meters between two latitude/longitude pairs, true when strictly under
     * 50; used to place the stop-approach alerts.
     */
    private boolean checkPoint(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);

        // distanceBetween writes the distance in meters into results[0].
        return results[0] < 50.0;
    }

    /**
     * 20 m radius, a circle 40 m across. With fixes about 1 s apart, a fix lands inside while the
     * vehicle moves less than about 40 m per second, so at any city speed.
     */
    private boolean checkPointForAlert(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);

        return results[0] < 20.0;
    }

    /**
     * Registers OAuth settings and a challenge handler with the process-wide
     * AuthenticationManager, using the client id and redirect URL from string resources.
     */
    private void setupOAuthManager() {
        // Set up an OAuth Manager to authenticate with an ArcGIS Online account
        String clientId = getResources().getString(R.string.client_id);
        String redirectUrl = getResources().getString(R.string.redirect_url);
        try {
            // The portal URL is a literal, so MalformedURLException can only come from this
            // constructor's checks; it is printed and setup continues without OAuth.
            OAuthConfiguration oAuthConfiguration = new OAuthConfiguration("https://www.arcgis.com", clientId, redirectUrl);
            DefaultAuthenticationChallengeHandler authenticationChallengeHandler = new DefaultAuthenticationChallengeHandler(getActivity());
            // Static registration, so it applies to every ArcGIS request in the process, not only
            // this fragment's.
            AuthenticationManager.setAuthenticationChallengeHandler(authenticationChallengeHandler);
            AuthenticationManager.addOAuthConfiguration(oAuthConfiguration);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs under a fixed tag and shows the message as a long toast.
     */
    @Override
    public void showError(String message) {
        Log.d("FindRoute", message);
        Toast.makeText(FacebookSdk.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds and draws the route only when the response has a bus_route key; other responses go
     * only to the base class.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        super.parseResponse(response);
        if (response.has("bus_route")) {
            // Gson maps the whole response object into BusRouteResponse.
            BusRouteResponse busRouteResponse = new Gson().fromJson(response.toString(), BusRouteResponse.class);
            createRoute(busRouteResponse.getBusRoute());
            // Drawing must follow createRoute, since these methods read route and stationsIndexes.
            createPolylineGraphics();
            createPointGraphics();
            addDepartureAndArrival();
        }
    }

    /**
     * Queues a route request with the session's credentials; the outcome arrives on
     * ResponseListener or ErrorListener.
     */
    private void loadBusRoute(String busLine, String direction) {
        // Parameters shadow the fields, so the values passed in are the ones sent, though
        // createGraphics passes the fields anyway.
        addRequest(new BusRouteRequest(getSession().getUserID(), getSession().getPassword(), busLine, direction, new ResponseListener(), new ErrorListener()));
    }


    /**
     * Routes request callbacks to the enclosing fragment.
     */
    public class ResponseListener extends BaseResponseListener<String> {

        @Override
        public boolean isActive() {
            // Treated as active only while the fragment has an activity with an application
            // context.
            return getActivity() != null && getActivity().getApplicationContext() != null;
        }

        @Override
        public void stopLoading() {
            stopLoadingAnimation();
        }

        @Override
        public void onError(String message) {
            showError(message);
        }

        @Override
        public void logout() {
            NavigationMap.this.logout();
        }

        @Override
        public void parseResponse(JSONObject response) throws JSONException {
           NavigationMap.this.parseResponse(response);
        }

    }

    /**
     * Handles any request failure by stopping the loading animation when attached and then drawing
     * a built-in route.
     */
    public class ErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.LOGE(TAG, "ErrorListener = " + error);
            LogUtils.LOGE(TAG, "Log- Error: " + error.getMessage());
            // The animation is stopped on every path when attached.
            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                if (error.getCause() instanceof ConnectException || error.getCause() instanceof UnknownHostException) {
                    stopLoadingAnimation();
                } else {
                    if (error.getMessage() != null) {
                        stopLoadingAnimation();
                    } else {
                        stopLoadingAnimation();
                    }
                }
            }

            // Fall back to the built-in demo routes
            createRoute(null);
            // Runs even when detached, after createRoute(null) has filled route and
            // stationsIndexes from the built-in data.
            createPolylineGraphics();
            createPointGraphics();
            addDepartureAndArrival();
        }
    }
}
