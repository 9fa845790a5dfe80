// Stand-in for the AMap 2D map SDK (com.amap.api:map2d, com.amap.api.maps2d.CameraUpdate): a camera move
// (new zoom level and/or new centre).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {
    final Float zoom;
    final LatLng target;

    CameraUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
