// Stand-in for the AMap 2D map SDK (com.amap.api:map2d, com.amap.api.maps2d.AMap): the map controller of a
// MapView. It keeps the markers it is given and the camera (centre and zoom) that MapView draws.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {
    private final MapView mapView;
    final List<Marker> markers = new CopyOnWriteArrayList<>();
    /** Until the app moves it, the camera looks at the middle of China from far out. */
    volatile LatLng target = new LatLng(35, 105);
    volatile float zoom = 4;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mapView, options);
        markers.add(marker);
        mapView.postInvalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.target != null) {
            target = update.target;
        }
        mapView.postInvalidate();
    }
}
