package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps library's map (the renderer is not rebuilt here): it keeps the camera, the
 * ground overlays and the markers, and its view draws them on a plain background, the overlays
 * stretched over their bounds.
 */
public class GoogleMap {
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    final View view;
    private final Context context;
    private final List<GroundOverlay> overlays = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapLoadedCallback loadedCallback;
    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener locationListener;

    GoogleMap(Context context) {
        this.context = context;
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(222, 230, 210));
                for (GroundOverlay o : new ArrayList<>(overlays)) {
                    canvas.drawBitmap(o.getImage().getBitmap(context), null, toScreen(o.getBounds().southwest, o.getBounds().northeast), null);
                }
                for (Marker m : markers) {
                    Bitmap icon = m.getIcon().getBitmap(context);
                    RectF at = toScreen(m.getPosition(), m.getPosition());
                    canvas.drawBitmap(icon, at.left - icon.getWidth() * m.getAnchorU(), at.top - icon.getHeight() * m.getAnchorV(), null);
                }
            }
        };
    }

    /** Maps a south-west and a north-east corner to the view, in a plain equirectangular frame. */
    private RectF toScreen(LatLng sw, LatLng ne) {
        float w = view.getWidth(), h = view.getHeight();
        // Positions follow a flat equirectangular frame rather than the maps library's Mercator
        // projection: at zoom 2 the view spans 90 degrees of longitude, and on a 900 by 1800 view
        // it spans 180 degrees of latitude.
        double lngSpan = 360 / Math.pow(2, camera.zoom);
        double latSpan = w == 0 ? lngSpan : lngSpan * h / w;
        double west = camera.target.longitude - lngSpan / 2, north = camera.target.latitude + latSpan / 2;
        return new RectF((float) ((sw.longitude - west) / lngSpan * w), (float) ((north - ne.latitude) / latSpan * h),
                (float) ((ne.longitude - west) / lngSpan * w), (float) ((north - sw.latitude) / latSpan * h));
    }

    void reportLoaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public UiSettings getUiSettings() {
        return new UiSettings();
    }

    /**
     * The type is ignored, unlike the maps library, which switches the kind of map it draws.
     */
    public void setMapType(int type) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        locationListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            // Zoom comes from the longitude span alone, without the view's size: a 45 degree span
            // gives log2(360 / 45) = log2(8), which is zoom 3.
            camera = new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2),
                    (float) (Math.log(360 / (ne.longitude - sw.longitude)) / Math.log(2)));
        } else {
            camera = new CameraPosition(update.target, update.zoom != null ? update.zoom : camera.zoom);
        }
        view.invalidate();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    /** Reports the device's last known location, as the map's location layer does. */
    public void setMyLocationEnabled(boolean enabled) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires a location permission");
        }
        // Only one last known location is reported, at the time of this call, and only to a
        // listener set before it; the maps library keeps reporting each change.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (enabled && location != null && locationListener != null) {
                locationListener.onMyLocationChange(location);
                return;
            }
        }
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, this);
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void removeGroundOverlay(GroundOverlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(overlays);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }
}
