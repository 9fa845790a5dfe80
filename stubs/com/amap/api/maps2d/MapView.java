// Stand-in for the AMap 2D map SDK (com.amap.api:map2d, com.amap.api.maps2d.MapView). The SDK renders map
// tiles from AMap's servers; this is a plain View that keeps its AMap's markers and draws them (icon or
// dot, with the title) in Web-Mercator position around the camera centre on a plain background.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * The lifecycle methods below have empty bodies, so calling or skipping them changes nothing here,
 * whereas the AMap SDK's MapView needs onCreate before it shows a map and uses the other calls to
 * pause, resume, save and release its rendering.
 */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        double world = 256 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density;
        double cx = mercatorX(map.target, world);
        double cy = mercatorY(map.target, world);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        for (Marker shown : map.markers) {
            MarkerOptions marker = shown.options;
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            float x = (float) (getWidth() / 2.0 + mercatorX(p, world) - cx);
            float y = (float) (getHeight() / 2.0 + mercatorY(p, world) - cy);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 6 * getResources().getDisplayMetrics().density, paint);
            }
            if (marker.getTitle() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(marker.getTitle(), x, y + paint.getTextSize(), paint);
            }
        }
    }

    private static double mercatorX(LatLng p, double world) {
        return (p.longitude + 180) / 360 * world;
    }

    private static double mercatorY(LatLng p, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }
}
