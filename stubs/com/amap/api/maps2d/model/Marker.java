// Stand-in for the AMap 2D map SDK (com.amap.api:map2d, com.amap.api.maps2d.model.Marker): a marker on the
// map, shown as its options say; a change redraws the map view.
package com.amap.api.maps2d.model;

import android.view.View;

public final class Marker {
    private final View mapView;
    /** What the map view draws for this marker. */
    public final MarkerOptions options;

    /** Made by AMap.addMarker. */
    public Marker(View mapView, MarkerOptions options) {
        this.mapView = mapView;
        this.options = options;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        mapView.postInvalidate();
    }
}
