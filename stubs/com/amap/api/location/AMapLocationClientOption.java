// Stand-in for the AMap location SDK (com.amap.api:location, com.amap.api.location.AMapLocationClientOption):
// the client's settings that the app uses (single fix or continuous, and the interval).
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean onceLocation;
    private long interval = 2000;

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
