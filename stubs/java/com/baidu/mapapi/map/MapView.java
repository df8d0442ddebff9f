// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a plain in-process map view, marker overlays and a reverse geocoder.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A plain map: a solid ground with the markers drawn at their places around the centre
 * (Web Mercator, 256 px tiles at the zoom level). A tap hits a marker or the map, a long press
 * and a double tap give the point under the finger.
 */
public class MapView extends View {
    private static final int GROUND = Color.rgb(0xE8, 0xEE, 0xE0);
    private static final int MARKER = Color.rgb(0xE5, 0x39, 0x35);

    private final BaiduMap map = new BaiduMap(this);
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only taps, double taps and long presses are handled, so unlike the Baidu MapView the map
        // cannot be dragged or pinched, and its centre and zoom change only through
        // BaiduMap.setMapStatus.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null && map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick(marker);
                } else if (map.mapClickListener != null) {
                    map.mapClickListener.onMapClick(pointAt(e.getX(), e.getY()));
                }
                return true;
            }

            // A double tap only reports the point to the listener, unlike the Baidu map, which
            // also zooms in by default.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (map.mapDoubleClickListener != null) {
                    map.mapDoubleClickListener.onMapDoubleClick(pointAt(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(pointAt(e.getX(), e.getY()));
                }
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing runs in the background, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing runs in the background, so there is nothing to pause. */
    public void onPause() {
    }

    /**
     * Only the overlays are cleared; the view keeps its controller and can still draw and take
     * taps afterwards.
     */
    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(GROUND);
        for (Overlay overlay : map.overlays) {
            Marker marker = (Marker) overlay;
            Rect bounds = boundsOf(marker);
            if (marker.icon != null) {
                marker.icon.setBounds(bounds);
                marker.icon.draw(canvas);
            } else {
                paint.setColor(MARKER);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, paint);
            }
        }
    }

    private Marker markerAt(float x, float y) {
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            Marker marker = (Marker) map.overlays.get(i);
            if (boundsOf(marker).contains((int) x, (int) y)) {
                return marker;
            }
        }
        return null;
    }

    private Rect boundsOf(Marker marker) {
        Drawable icon = marker.icon;
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : size;
        int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : size;
        int x = (int) Math.round(worldX(marker.position.longitude) - worldX(map.center.longitude) + getWidth() / 2.0);
        int y = (int) Math.round(worldY(marker.position.latitude) - worldY(map.center.latitude) + getHeight() / 2.0);
        return new Rect(x - w / 2, y - h, x - w / 2 + w, y);
    }

    private LatLng pointAt(float x, float y) {
        double size = worldSize();
        double wx = worldX(map.center.longitude) + x - getWidth() / 2.0;
        double wy = worldY(map.center.latitude) + y - getHeight() / 2.0;
        double n = Math.PI - 2 * Math.PI * wy / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), wx / size * 360 - 180);
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }
}
