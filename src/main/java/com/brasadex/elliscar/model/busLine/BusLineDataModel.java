/*
 * Storage contract for bus route points grouped by bus name and direction: insert points, count a
 * bus's points, delete a line's points, list the distinct lines and read one line's ordered
 * points.
 */
package com.brasadex.elliscar.model.busLine;

import com.brasadex.elliscar.model.common.IBaseDBModel;

public interface BusLineDataModel extends IBaseDBModel {
    boolean insert(Object object);
    boolean insertRouteCoordinates(RouteCoordinates routeCoordinates);
    boolean deleteRouteCoordinates(RouteCoordinates[] routeCoordinates);
    int getRouteCoordinatesCount(String busName);
    BusLineInfo[] readBusLines();
    RouteCoordinates[] readRouteCoordinates(String busName, String busDirection);
}
