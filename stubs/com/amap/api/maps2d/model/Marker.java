// Stand-in for the AMap 2D map SDK (com.amap.api:map2d, com.amap.api.maps2d.model.Marker): a marker on the
// map; a change redraws the map view.
package com.amap.api.maps2d.model;

import android.view.View;

public final class Marker {
    private final View mapView;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;

    /** Made by AMap.addMarker. */
    public Marker(View mapView, MarkerOptions options) {
        this.mapView = mapView;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        mapView.postInvalidate();
    }
}
