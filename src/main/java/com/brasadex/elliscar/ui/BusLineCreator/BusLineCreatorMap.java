package com.brasadex.elliscar.ui.BusLineCreator;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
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
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.InsertBusRouteRequest;
import com.brasadex.elliscar.api.common.BaseResponseListener;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.busLine.BusLineDataModel;
import com.brasadex.elliscar.model.busLine.BusLineDataModelImpl;
import com.brasadex.elliscar.model.busLine.BusLineLoaderReceiver;
import com.brasadex.elliscar.model.busLine.RouteCoordinates;
import com.brasadex.elliscar.model.common.objects.DBObject;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BusLineCreatorMap extends BaseMainFragment {

    private String busLine;
    private String direction;
    private final String TAG = this.getClass().getSimpleName();

    /*
     * URL of the arrow image (PNG) for the direction of movement
     */
    private static final String DIRECTION_ARROW = "https://arrow-images.example/wp-content/uploads/2018/03/arrow-icon-300x300.png";
    private static final String PLACE_HOLDER = "https://station-images.example/images/station.png";
    public BusLineCreatorMap() {
    }

    public BusLineCreatorMap(String busLine, String direction) {
        this.busLine = busLine;
        this.direction = direction;
        // Also kept in the arguments, which a fragment that the system recreates gets back.
        Bundle arguments = new Bundle();
        arguments.putString("busLine", busLine);
        arguments.putString("direction", direction);
        setArguments(arguments);
    }

    /**
     * Views and UI
     */

    private View view;

    /**
     * LayoutInflater and ViewGroup passed to onCreateView
     */
    private LayoutInflater mLayoutInflater;
    private ViewGroup mContainer;


    /*
     * mMapView: The main MapView that contains the map data
     * mGraphicsOverlay: The GraphicsOverlay with all the map's graphics
     */
    private GraphicsOverlay mGraphicsOverlay;
    private MapView mMapView;

    private TextToSpeech textToSpeech;
    private ArrayList<Point> route = new ArrayList<>();
    private List<Integer> stationsIndexes = new ArrayList<>();

    /**
     * Time of the last auto pan mode change
     */
    private long lastMapMovement = (long) 0;

    /**
     * Button to add a station at this place
     */
    private Button addStation;
    /**
     * varaiable to set when adding a station
     */
    private boolean newStation = false;

    private Context context;

    private PictureMarkerSymbol pointSymbol;

    /*
     * LocationDisplay: LocationDisplay class that obtains the device position data
     */
    private LocationDisplay mLocationDisplay;

    /**
     * Listener for AutoPanModeChanges events
     */
    private LocationDisplay.AutoPanModeChangedListener autoPanModeListener;
    /**
     * Listener for DataSourceStatusChanged events
     */
    private LocationDisplay.DataSourceStatusChangedListener dataSourceStatusListener;

    private LocationDisplay.LocationChangedListener locationChangedListener;

    private PictureMarkerSymbol directionSymbol;

    private Button quitTracking;

    private BusLineDataModelImpl model;
    BusLineLoaderReceiver busLineLoaderReceiver;
    private Point lastAddedPoint;

    String[] reqPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    private int requestCode = 2;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        if (getArguments() != null) {
            busLine = getArguments().getString("busLine");
            direction = getArguments().getString("direction");
        }
        mLayoutInflater = layoutInflater;
        mContainer = container;
        view = layoutInflater.inflate(com.brasadex.elliscar.R.layout.fragment_bus_line_creator_map, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an attached activity, no map is set up and every later step that uses mMapView
        // finds it null.
        if (getActivity() == null) {
            return;
        }

        context = getContext();

        mMapView = view.findViewById(R.id.mapView);
        setupMap();

    }

    @Override
    public void onPause() {
        if (mMapView !=null)
            mMapView.pause();
        // The engine is shut down on pause and a new one is made on every resume.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // The model is dropped here and rebuilt in onResume, so the click handlers use the one
        // created on the latest resume.
        if (model != null)
            model = null;
        // The receiver is unregistered and nulled, so onResume registers a new one and
        // pause/resume never registers it twice.
        if (busLineLoaderReceiver != null) {
            getBaseActivity().unregisterReceiver(busLineLoaderReceiver);
            LogUtils.LOGD(TAG, "unregisterReceiver busLineLoaderReceiver");
            busLineLoaderReceiver = null;
        }



        // deregister from Location Display events, also when it failed to start, as every resume
        // registers them anew
        if (mLocationDisplay != null) {
            mLocationDisplay.removeDataSourceStatusChangedListener(dataSourceStatusListener);
            mLocationDisplay.removeLocationChangedListener(locationChangedListener);
            mLocationDisplay.removeAutoPanModeChangedListener(autoPanModeListener);
            mLocationDisplay.stop();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.resume();
        model = new BusLineDataModelImpl(FacebookSdk.getApplicationContext());

        if (busLineLoaderReceiver == null) {
            // add a broadcast receiver event to insert in the database each coordinate record when it is picked up with gps
            String intentAction = "com.brasadex.elliscar.model.busLine.BusLineLoaderReceiver.ADD_ROUTE_COORDINATES_EVENT";
            IntentFilter intentActionFilter = new IntentFilter(intentAction);
            busLineLoaderReceiver = new BusLineLoaderReceiver();
            getBaseActivity().registerReceiver(busLineLoaderReceiver, intentActionFilter);
        }

        // This runs on every resume. Each call adds a new overlay, points mGraphicsOverlay at it,
        // and registers fresh listeners, matching the removals done in onPause.
        createGraphics();

        quitTracking = view.findViewById(R.id.quit_tracking);

        Button.OnClickListener uploadClickListener = new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Upload sends what was stored locally for this line and direction, not the
                // in-memory route list.
                RouteCoordinates[] coordinates = model.readRouteCoordinates(String.valueOf(busLine), String.valueOf(direction));
                // Local rows are deleted only on a successful response, in parseResponse. On error
                // they stay in the database.
                addRequest(InsertBusRouteRequest.newInstance(coordinates, new UploadListener<>(coordinates, model),
                        new ErrorListener(model, coordinates)));
                // The overlay is cleared and redrawn from the in-memory route. The point symbol
                // must be created before createPointGraphics uses it.
                mGraphicsOverlay.getGraphics().clear();
                createPointSymbol();
                // Lines are added before the station markers and labels, so those come later in
                // the overlay's graphics list.
                createPolylineGraphics();
                createPointGraphics();
                addDepartureAndArrival();
            }

        };

        quitTracking.setOnClickListener(uploadClickListener);
        addStation = view.findViewById(R.id.add_station);
        Button.OnClickListener addStationClickListener = new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationDisplay != null && mLocationDisplay.isStarted()) {
                    newStation = true;
                }
            }
        };
        addStation.setOnClickListener(addStationClickListener);

        textToSpeech = new TextToSpeech(FacebookSdk.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language is set only when the engine did not report an error.
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.US);
                }
            }
        });

    }

    /**
     * Disposes the MapView instance when the fragment is destroyed
     */
    @Override
    public void onDestroy() {
        if (mMapView != null)
            mMapView.dispose();
        super.onDestroy();
    }
    /*
     * setupMap: To create a new map
     */
    private void setupMap() {
        if (mMapView != null) {
            // create a map with the BasemapType streets with relief
            ArcGISMap map = new ArcGISMap(Basemap.Type.STREETS_WITH_RELIEF_VECTOR, 48.877229, 2.341443, 16);
            // set the map to be displayed in the mapview
            mMapView.setMap(map);
        }

    }

    /*
     * createGraphicsOverlay: To create Graphics Layer
     */
    private void createGraphicsOverlay()
    {
        // create a graphics overlay
        mGraphicsOverlay = new GraphicsOverlay();
        // add it to the mapview
        mMapView.getGraphicsOverlays().add(mGraphicsOverlay);

    }

    /*
     * createGraphics: To invoke every time the graphics are created Layer.
     */
    private void createGraphics() {
        // create the different graphics overlays for the mapview
        createGraphicsOverlay();
        // setup user determined access to arcgis resources
        setupOAuthManager();
        // setup the location display and its listeners
        setupLocationDisplay();


    }

    /*
     * setupLocationDisplay: To create a new locationDisplay on the map.
     */

    private void setupLocationDisplay()
    {
        mLocationDisplay = mMapView.getLocationDisplay();
        initLocation();
        // Display the current location on the map
        mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.COMPASS_NAVIGATION);

        ////////////////////////////////////// add tracking listeners/////////////////////////////////////////////
        /*
         * AutoPan Mode changed listener restores the compass navigation mode after the map was left alone
         */
        autoPanModeListener =  new LocationDisplay.AutoPanModeChangedListener() {
            @Override
            public void onAutoPanModeChanged(LocationDisplay.AutoPanModeChangedEvent autoPanModeChangedEvent) {

                // Each pan-mode change stamps the time and schedules its own check. A check 4000
                // ms later restores compass mode only if no newer change came in the last 3500 ms.
                // So a change at t=0 followed by one at t=2000 makes the first check (at 4000,
                // 2000 ms old) do nothing, and the second (at 6000) restore it.
                lastMapMovement = System.currentTimeMillis();
                // Check after 4 seconds whether the last change is more than 3.5 seconds old
                Handler waitHandler = new Handler();
                waitHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis()-lastMapMovement > 3500) {
                            // Set auto pan mode back to COMPASS_NAVIGATION mode
                            mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.COMPASS_NAVIGATION);
                        }
                    }
                }, 4000);
            }

        };
        mLocationDisplay.addAutoPanModeChangedListener(autoPanModeListener);
        if (!mLocationDisplay.isStarted()) {
            mLocationDisplay.startAsync();
        }

        /*
         * DataSourceStatusChangedListener: handles a failure to start the location data source
         */
        dataSourceStatusListener = new LocationDisplay.DataSourceStatusChangedListener() {
            @Override
            public void onStatusChanged(LocationDisplay.DataSourceStatusChangedEvent dataSourceStatusChangedEvent) {

                // If LocationDisplay started OK, then continue.
                if (dataSourceStatusChangedEvent.isStarted()) {
                    // A started source or a status change without an error needs no handling.
                    return;
                }

                // No error is reported, then continue.
                if (dataSourceStatusChangedEvent.getError() == null) {
                    return;
                }
                // If an error is found, handle the failure to start.
                // Check permissions to see if failure may be due to lack of permissions.
                boolean permissionCheck1 = ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), reqPermissions[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                boolean permissionCheck2 = ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), reqPermissions[1]) ==
                        PackageManager.PERMISSION_GRANTED;

                // Both fine and coarse location must be granted; if either is missing, both are
                // requested again with request code 2.
                if (!(permissionCheck1 && permissionCheck2)) {
                    // If permissions are not already granted, request permission from the user.
                    ActivityCompat.requestPermissions(BusLineCreatorMap.this.getBaseActivity(), reqPermissions, requestCode);
                } else {
                    // Report other unknown failure types to the user - for example, location services may not
                    // be enabled on the device.
                    String message = "error in program";
                    Toast.makeText(FacebookSdk.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }

            }
        };

        mLocationDisplay.addDataSourceStatusChangedListener(dataSourceStatusListener);

        ////////////////// add locationchanged listener/////////////////////////////////////////////////

        /*
         * LocationChangedListener records route points and stations when the location changes.
         */

        locationChangedListener = new LocationDisplay.LocationChangedListener(){

            @Override
            public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {

                // Returns a point projected on the coordinate system of the supplied spatial reference or null.
                Point newPoint = (Point) GeometryEngine.project(locationChangedEvent.getLocation().getPosition(), SpatialReferences.getWgs84());
                // Turn turn on the newStation boolean, when add station button is clicked
                if (newStation) {
                    Log.d(TAG, "New Station Lat: " + String.format("%.4f", newPoint.getY()) + ", Lon: " + String.format("%.4f", newPoint.getX()));
                    // When the receiver is not registered, the point still goes into the in-memory
                    // route but is not sent for storage. The drawn route and the uploaded one can
                    // then differ.
                    if (busLineLoaderReceiver != null) {
                        RouteCoordinates coordinates = new RouteCoordinates();
                        coordinates.setBusName(busLine);
                        coordinates.setBusDirection(direction);
                        // route.size() is read before route.add, so the stored index is the
                        // zero-based position the point is about to take. For example, with 7
                        // points already recorded it stores 7.
                        coordinates.setPointIndex(route.size());
                        coordinates.setLatitude(newPoint.getY());
                        coordinates.setLongitude(newPoint.getX());
                        coordinates.setStation(1);
                        BusLineLoaderReceiver.putRouteCoordinatesEvent(BusLineCreatorMap.this.getBaseActivity(), coordinates);
                    }
                    // The station index is taken before the add below, so it equals the position
                    // the point will have in route. createPointGraphics depends on that match to
                    // find station markers.
                    stationsIndexes.add(route.size());
                    // The station becomes the reference for the distance check, so ordinary points
                    // within 5 m of it are then skipped.
                    lastAddedPoint = newPoint;
                    route.add(newPoint);
                    newStation = false;
                }
                // Tracking starts, while location display starts with returning the location change.
                else if (mLocationDisplay != null && mLocationDisplay.isStarted()) {
                    if (lastAddedPoint != null) {
                        // A fix is kept only when it lies 5 m or more from the last kept point.
                        // Fixes arrive every second with no minimum distance, so this check is the
                        // only thing that drops near-duplicates while the bus stands still or
                        // crawls.
                        if (!checkPoint(newPoint.getY(), newPoint.getX(), lastAddedPoint.getY(), lastAddedPoint.getX())) {
                            if (busLineLoaderReceiver != null) {
                                RouteCoordinates coordinates = new RouteCoordinates();
                                coordinates.setBusName(busLine);
                                coordinates.setBusDirection(direction);
                                coordinates.setPointIndex(route.size());
                                coordinates.setLatitude(newPoint.getY());
                                coordinates.setLongitude(newPoint.getX());
                                coordinates.setStation(0);
                                BusLineLoaderReceiver.putRouteCoordinatesEvent(BusLineCreatorMap.this.getBaseActivity(), coordinates);
                            }
                            Log.d(TAG, "New Point Lat: " + String.format("%.4f", newPoint.getY()) + ", Lon: " + String.format("%.4f", newPoint.getX()));
                            lastAddedPoint = newPoint;
                            route.add(newPoint);
                        }
                    } else {
                        if (busLineLoaderReceiver != null) {
                            RouteCoordinates coordinates = new RouteCoordinates();
                            coordinates.setBusName(busLine);
                            coordinates.setBusDirection(direction);
                            coordinates.setPointIndex(route.size());
                            coordinates.setLatitude(newPoint.getY());
                            coordinates.setLongitude(newPoint.getX());
                            coordinates.setStation(0);
                            BusLineLoaderReceiver.putRouteCoordinatesEvent(BusLineCreatorMap.this.getBaseActivity(), coordinates);
                        }
                        lastAddedPoint = newPoint;
                        route.add(newPoint);
                    }
                }
            }
        };

        mLocationDisplay.addLocationChangedListener(locationChangedListener);

    }

    /*
     * initLocation: To get a connection to the location infrastructure of the device or platform,
     */
    private void initLocation() {
        // Use an AndroidLocationDataSource with the best available provider
        AndroidLocationDataSource myLocationDataSource = new AndroidLocationDataSource(FacebookSdk.getApplicationContext());
        // If anything here throws, the exception is dropped and setLocationDataSource may be
        // skipped, leaving the display on its previous source.
        try {
            Criteria myCriteria = new Criteria();
            myCriteria.setAccuracy(Criteria.ACCURACY_HIGH);
            myCriteria.setAltitudeRequired(false);
            myCriteria.setBearingRequired(false);
            myCriteria.setCostAllowed(true);
            myCriteria.setPowerRequirement(Criteria.POWER_LOW);

            LocationManager mLocationManager = (LocationManager) FacebookSdk.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // The second argument limits the choice to enabled providers.
            String mBestProvider = mLocationManager.getBestProvider(myCriteria, true);

            myLocationDataSource.startAsync();
            // 1000 ms minimum interval and 0 m minimum distance: updates come every second even
            // without movement.
            myLocationDataSource.requestLocationUpdates(mBestProvider, 1000, 0); // Get Location change every 1.0 sec
            mLocationDisplay.setLocationDataSource(myLocationDataSource); // set to the custom built LocationDataSource
        } catch (Exception exI) {

        }
    }

    /**
     * The distance between the last data point in the list and the incoming data point is compared.
     * This measure is to check not to add any duplicate datapoint.
     * @return true, if the incoming point is less than 5 meters from the preceding data point
     */
    private boolean checkPoint(double proxLat, double proxLon, double currentLat, double currentLon) {

        // Location.distanceBetween writes the distance in metres into result[0]. A one-element
        // array is enough because the bearings are not asked for.
        float result[] = new float[1];
        Location.distanceBetween(proxLat, proxLon, currentLat, currentLon, result);

        // distance in meters
        if (result[0] < 5) {
            return true;
        }
        return false;
    }

    /*
     * setupOAuthManager: To set up user access to arcgis resources, according to developer instructions
     */

    private void setupOAuthManager() {

        String clientId = getResources().getString(R.string.client_id);
        String redirectUrl = getResources().getString(R.string.redirect_url);
        // create OAuth Configuration
        OAuthConfiguration oAuthConfiguration;

        try {
            oAuthConfiguration = new OAuthConfiguration("https://www.arcgis.com", clientId, redirectUrl);
            // Set OAuth handler
            AuthenticationManager.setAuthenticationChallengeHandler(
                    new DefaultAuthenticationChallengeHandler(getActivity()));

            // Add OAuth configuration to the authentication manager
            AuthenticationManager.addOAuthConfiguration(oAuthConfiguration);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void createPointSymbol(){
        pointSymbol = new PictureMarkerSymbol(PLACE_HOLDER);
        pointSymbol.setHeight(40f);
        pointSymbol.setWidth(40f);
        pointSymbol.setOffsetY(11f);
    }

    private void createPointGraphics() {

        if (route.size() > 0) {
            ArrayList<Graphic> graphics = new ArrayList<>();
            for (int i = 0; i < route.size(); i++) {
                // Only route positions listed in stationsIndexes get a marker; plain track points
                // get none.
                if (stationsIndexes.contains(i))
                    graphics.add(new Graphic(route.get(i), pointSymbol));
            }
            mGraphicsOverlay.getGraphics().addAll(graphics);
        }

    }
    /**
     * This method is used to create polyline symbol and polyline graphics to display the route on the map
     */
    private void createPolylineGraphics(){
        if (route.size() > 0) {
            // One two-point segment per consecutive pair: n points give n-1 graphics, so 3 points
            // give 2 segments, and a single point gives none.
            for (int index = 1; index < route.size(); index++) {
                PointCollection polylinePoints = new PointCollection(SpatialReferences.getWgs84());
                polylinePoints.add(route.get(index - 1));
                polylinePoints.add(route.get(index));
                Polyline routeLine;
                routeLine = new Polyline(polylinePoints);
                SimpleLineSymbol simpleLineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID,
                        this.getBaseActivity().getResources().getColor(R.color.barge_title_text), 3.0f);
                Graphic lineGraphic = new Graphic(routeLine, simpleLineSymbol);
                mGraphicsOverlay.getGraphics().add(lineGraphic);
            }
        }
    }

    /**
     * add departure and arrival text labels to the route
     */
    private void addDepartureAndArrival(){
        if (route.size() > 0) {
            TextSymbol depart = new TextSymbol(20f, "Départ", getResources().getColor(R.color.green),
                    TextSymbol.HorizontalAlignment.RIGHT, TextSymbol.VerticalAlignment.TOP);
            TextSymbol arrived = new TextSymbol(20f, "Arrivée", getResources().getColor(R.color.red),
                    TextSymbol.HorizontalAlignment.RIGHT, TextSymbol.VerticalAlignment.TOP);
            Graphic departGraphic = new Graphic(route.get(0), depart);
            // With only one point, both labels sit on the same location.
            Graphic arrivedGraphic = new Graphic(route.get(route.size() - 1), arrived);
            mGraphicsOverlay.getGraphics().add(departGraphic);
            mGraphicsOverlay.getGraphics().add(arrivedGraphic);
        }
    }

    @Override
    public void showError(String errorString) {
        Log.d("FindRoute", errorString);
        Toast.makeText(FacebookSdk.getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
    }


    private class ErrorListener implements Response.ErrorListener {
        private BusLineDataModel dbModel;
        private DBObject[] objects;

        public ErrorListener (BusLineDataModel busLineDataModel, DBObject[] items) {
            dbModel = busLineDataModel;
            objects = items;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.LOGD(TAG, "ErrorListener The BusLine data could not be sent so back to status 0 ! Error = " + error.getMessage());

        }
    }


    private class UploadListener<E> extends BaseResponseListener<E> {

        private DBObject[] dbObjects;
        private BusLineDataModel busLineDataModel;

        private UploadListener (DBObject[] items, BusLineDataModel dbModel) {
            dbObjects = items;
            busLineDataModel = dbModel;

        }

        @Override
        public boolean isActive() {
            // A null context means the fragment is detached, so the response is treated as no
            // longer wanted.
            return BusLineCreatorMap.this.getContext() != null;
        }

        @Override
        public void logout() {

        }

        /**
         * After a successful upload, tracking listeners are removed and the screen is closed with
         * a back press. The location display itself is not stopped here.
         */
        @Override
        public void stopLoading() {
            BusLineCreatorMap.this.stopLoadingAnimation();

            // deregister from Location Display events
            if (mLocationDisplay != null && mLocationDisplay.isStarted()) {
                mLocationDisplay.removeDataSourceStatusChangedListener(dataSourceStatusListener);
                mLocationDisplay.removeLocationChangedListener(locationChangedListener);
                mLocationDisplay.removeAutoPanModeChangedListener(autoPanModeListener);
            }
            BusLineCreatorMap.this.getBaseActivity().onBackPressed();
        }

        @Override
        public void onError(String error) {
            LogUtils.LOGD(TAG, "ERROR !! UploadListener ! Could not upload busLine data !! onError = " + error);
        }

        @Override
        public void parseResponse(JSONObject response) throws JSONException {
            // The objects were uploaded with success, so delete them from the local database
            busLineDataModel.deleteRouteCoordinates((RouteCoordinates[]) dbObjects);

        }

    }
}
