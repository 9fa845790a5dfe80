// Stand-in for the AMap location SDK (com.amap.api:location, com.amap.api.location.AMapLocation): a fix (an
// android.location.Location, as in the SDK) with AMap's error code and address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    /** AMap: 缺少定位权限 (no location permission). */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** AMap: 定位失败，由于未获得WIFI列表和可用的基站信息，且GPS当前不可用 (no position source). */
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;

    private int errorCode = LOCATION_SUCCESS;
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
