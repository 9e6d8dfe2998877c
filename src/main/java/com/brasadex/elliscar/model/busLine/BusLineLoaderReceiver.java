/*
 * Sends route point inserts and line deletions as broadcasts into the bus line data model. The
 * static helpers build intents with an action string and a serialized RouteCoordinates extra, and
 * send them only to this app's package. action reads the action string and inserts or deletes
 * through the model from getDataModel(). uploadIfNeed returns null, so no upload request is
 * produced.
 */
package com.brasadex.elliscar.model.busLine;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.brasadex.elliscar.common.BaseBroadcastReceiver;
import com.brasadex.elliscar.common.LogUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class BusLineLoaderReceiver extends BaseBroadcastReceiver<BusLineDataModel> {
    private static final String TAG = BusLineLoaderReceiver.class.getSimpleName();
    public static final String ROUTE_COORDINATES_EVENT_KEY = "route_coordinates_event";
    public static final String DELETE_ROUTE_COORDINATES_EVENT_KEY = "validate_route_coordinates_event";
    public static final String BUS_NAME_KEY = "bus_name";

    public static void putRouteCoordinatesEvent(Context context, RouteCoordinates routeCoordinates) {
        sendIntent(context, getRouteCoordinatesIntent(routeCoordinates));
    }

    /**
     * busName is put into the intent, but the delete handler never reads it; the line is chosen by
     * the point's own name and direction.
     */
    public static void deleteRouteCoordinatesEvent(Context context, RouteCoordinates routeCoordinates, String busName) {
        sendIntent(context, deleteRouteCoordinatesEventIntent(routeCoordinates, busName));
    }

    public static Intent getRouteCoordinatesIntent(RouteCoordinates routeCoordinates) {
        return new Intent("com.brasadex.elliscar.model.busLine.BusLineLoaderReceiver.ADD_ROUTE_COORDINATES_EVENT")
                .putExtra(ROUTE_COORDINATES_EVENT_KEY, routeCoordinates);
    }

    public static Intent deleteRouteCoordinatesEventIntent(RouteCoordinates routeCoordinates, String busName) {
        return new Intent("com.brasadex.elliscar.model.busLine.BusLineLoaderReceiver.DELETE_ROUTE_COORDINATES_EVENT")
                .putExtra(DELETE_ROUTE_COORDINATES_EVENT_KEY, routeCoordinates)
                .putExtra(BUS_NAME_KEY, busName);
    }

    @Override
    public BusLineDataModel getDataModel(Context context) {
        return new BusLineDataModelImpl(context);
    }

    @Override
    public Request uploadIfNeed(WeakReference<Context> context, WeakReference<BusLineDataModel> sDataModel) {
        // Returning null means this receiver produces no upload request.
        return null;
    }

    @Override
    public void action(Intent intent, WeakReference<Context> context, WeakReference<BusLineDataModel> sDataModel) {
        String action = intent.getAction();
        LogUtils.LOGD(TAG, "action = " + action);

        // Actions other than these two are logged and ignored.
        switch (action) {
            case "com.brasadex.elliscar.model.busLine.BusLineLoaderReceiver.ADD_ROUTE_COORDINATES_EVENT":
                // The model comes from the no-argument getDataModel(), not from the sDataModel
                // argument.
                addRouteCoordinates(getDataModel(), intent);
                break;
            case "com.brasadex.elliscar.model.busLine.BusLineLoaderReceiver.DELETE_ROUTE_COORDINATES_EVENT":
                deleteRouteCoordinatesEvent(getDataModel(), intent);
                break;
        }
    }

    private void addRouteCoordinates(WeakReference<BusLineDataModel> sDataModel, Intent intent) {
        // A missing extra, or a model whose reference has been cleared, skips the insert and does
        // nothing else.
        RouteCoordinates routeCoordinates = (RouteCoordinates) intent.getSerializableExtra(ROUTE_COORDINATES_EVENT_KEY);
        BusLineDataModel dataModel = sDataModel.get();
        if(routeCoordinates != null && dataModel != null) {
           dataModel.insert(routeCoordinates);
        }
    }

    private void deleteRouteCoordinatesEvent(WeakReference<BusLineDataModel> sDataModel, Intent intent) {
        Serializable extra = intent.getSerializableExtra(DELETE_ROUTE_COORDINATES_EVENT_KEY);
        // The delete intent carries a single RouteCoordinates; accept an array as well
        RouteCoordinates[] routeCoordinates = extra instanceof RouteCoordinates
                ? new RouteCoordinates[]{(RouteCoordinates) extra}
                : (RouteCoordinates[]) extra;
        // A missing extra leaves the array null, so the null check skips the delete.
        BusLineDataModel dataModel = sDataModel.get();
        if(routeCoordinates != null && dataModel != null) {
            dataModel.deleteRouteCoordinates(routeCoordinates);
        }
    }

    private static void sendIntent(Context context, Intent intent) {
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
