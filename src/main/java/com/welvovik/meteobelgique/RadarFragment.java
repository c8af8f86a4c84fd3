/*
 * Shows an animated rain radar over a Google Map of Belgium, with an optional lightning layer. The
 * map arrives asynchronously: onActivityCreated requests it, onMapReady stores it, and onMapLoaded
 * configures the camera and location marker before the first refresh. refresh fetches frame lists
 * for the user's location or stored postal code, then runs a one-second Timer that cycles through
 * them. Each tick downloads a radar bitmap and swaps the ground overlay on the UI thread, then, if
 * enabled, adds the matching lightning overlay. loop is shared between the timer thread and Ion
 * callbacks and is guarded by the fragment's monitor. onCameraChange keeps the view over Belgium
 * and no wider than the initial zoom.
 */
package com.welvovik.meteobelgique;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvovik.meteobelgique.utils.ApiResponseRadar;
import com.welvovik.meteobelgique.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RadarFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLoadedCallback {
	Marker mPositionMarker;
	GoogleMap map;
	private Timer timer;
	/**
	 * Frame index. Negative values are pause ticks after the last frame (-4 means four ticks pass
	 * before frame 0 is shown).
	 */
	int loop = 0;

	ArrayList<ApiResponseRadar.Radar.Picture> pictures_transparent;
	ArrayList<ApiResponseRadar.Radar.Picture> blitz_transparent;
	/**
	 * Area the radar image is stretched over. It is also the region the camera is kept within in
	 * onCameraChange.
	 */
	LatLngBounds BELGIUM = new LatLngBounds(new LatLng(49.24, 2.17), new LatLng(51.8, 6.86));
	/**
	 * Area for the lightning image. It matches the coordinates noted inside the timer task.
	 */
	LatLngBounds BELGIUMBlitz = new LatLngBounds(new LatLng(49.012549, 2.011267), new LatLng(51.99493, 6.982581));

	GroundOverlay overlay;
	GroundOverlay overlayBlitz;
	/**
	 * Zoom level after fitting BELGIUM in onMapLoaded. onCameraChange treats it as the smallest
	 * zoom allowed.
	 */
	float zoom;
	/**
	 * Last camera target seen inside BELGIUM. The camera is moved back here when it leaves the
	 * area.
	 */
	LatLng lastCenter;
	boolean first = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_radar, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googlemap);
		// onMapReady is called with the map once it is available.
		mapFragment.getMapAsync(this);

		getView().findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// The first refresh waits for onMapLoaded, so overlays are added only after the map and
		// camera are set up.
		map.setOnMapLoadedCallback(this);
		this.map = map;
		this.map.getUiSettings().setRotateGesturesEnabled(false);
	}

	TextView tvTitle = null;

	private void refresh() {
		if (getActivity() != null) {
			String url = "";
			// Relies on the host activity being MainActivity and on its last known location, which
			// may be null.
			Location mLastLocation = ((MainActivity) getActivity()).mLastLocation;
			if (mLastLocation != null) {
				url = "http://www.meteobelgium.be/jsonservice/radar_be_map_v2.json.php?hashcode=" + Utils.md5() + "&lat=" + mLastLocation.getLatitude() + "&lng=" + mLastLocation.getLongitude();
			} else {
				String postal = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pos", getString(R.string.defPos));
				// Keeps the first four characters of the stored value. A value shorter than four
				// characters throws StringIndexOutOfBoundsException here.
				postal = postal.substring(0, 4);
				url = "http://www.meteobelgium.be/jsonservice/radar_be_map_v2.json.php?hashcode=" + Utils.md5() + "&cp=" + postal;
			}
			// Clears the current frame and restarts at index 0 while the new request is pending.
			if (overlayBlitz != null)
				overlayBlitz.remove();
			if (overlay != null)
				overlay.remove();
			loop = 0;
			Ion.with(this).load(url).as(new TypeToken<ApiResponseRadar>() {
			}).setCallback(new FutureCallback<ApiResponseRadar>() {
				@Override
				public void onCompleted(Exception e, final ApiResponseRadar response) {
					if (e == null && response != null && response.radar_be_anim != null) {
						ImageView legend = (ImageView) getView().findViewById(R.id.legend);

						// Only one timer may advance loop, so the old one is stopped and dropped
						// before a new one is created.
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						// Removed again because the old timer may have drawn an overlay between
						// the request and this response.
						if (overlayBlitz != null)
							overlayBlitz.remove();
						if (overlay != null)
							overlay.remove();

						// Stored in fields because the timer task reads them on every tick.
						pictures_transparent = response.radar_be_anim.pictures_transparent;
						blitz_transparent = response.radar_be_anim.blitz_transparent;
						TimerTask imageTask = new TimerTask() {
							@Override
							public void run() {
								try {
									// Ticks while the fragment is detached do nothing and do not
									// advance loop.
									if (getActivity() != null) {
										Log.e("CVE", "task" + Thread.currentThread().getName());
										synchronized (RadarFragment.this) {
											if (loop >= 0) {
												final ApiResponseRadar.Radar.Picture p = pictures_transparent.get(loop);
												final ApiResponseRadar.Radar.Picture p2;
												// The lightning list may be shorter than the radar
												// list. Frames past its end get no lightning
												// overlay.
												if (loop < blitz_transparent.size())
													p2 = blitz_transparent.get(loop);
												else
													p2 = null;
												// COORDINATES
												// {
												// "north": 51.99493,
												// "east": 6.982581,
												// "south": 49.012549,
												// "west": 2.011267
												// }

												Ion.with(getActivity()).load(p.url).setTimeout(500).asBitmap().setCallback(new FutureCallback<Bitmap>() {
													@Override
													public void onCompleted(Exception e, final Bitmap result) {
														// Returning here also skips the loop advance below.
														if (getActivity() == null)
															return;
														// Map overlays are changed only on the main thread,
														// so the drawing is posted there.
														getActivity().runOnUiThread(new Runnable() {
															@Override
															public void run() {
																// A failed load leaves the previous overlay in
																// place, although loop still advances below.
																if (result == null)
																	return;
																final GroundOverlayOptions radarOptions = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(result)).positionFromBounds(BELGIUM);
																// Both layers are removed so that the previous
																// frame's lightning does not sit on top of the new
																// radar image.
																if (overlayBlitz != null) {
																	overlayBlitz.remove();
																}
																if (overlay != null)
																	overlay.remove();
																try {
																	overlay = map.addGroundOverlay(radarOptions);
																} catch (Exception e1) {
																	e1.printStackTrace();
																}
																setTitle(p.date);
																try {
																	// The lightning image is requested only after the
																	// radar overlay is placed. The blitz preference
																	// defaults to on.
																	if (p2 != null && PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("blitz", true)) {
																		Ion.with(getActivity()).load(p2.url).setTimeout(500).asBitmap().setCallback(new FutureCallback<Bitmap>() {

																			@Override
																			public void onCompleted(Exception e, final Bitmap result) {
																				if (getActivity() == null)
																					return;
																				getActivity().runOnUiThread(new Runnable() {
																					@Override
																					public void run() {
																						if (result == null)
																							return;
																						final GroundOverlayOptions blitzOptions = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(result)).positionFromBounds(BELGIUMBlitz);
																						try {
																							overlayBlitz = map.addGroundOverlay(blitzOptions);
																						} catch (Exception e1) {
																							e1.printStackTrace();
																						}
																					}
																				});
																			}
																		});
																	}
																} catch (Exception e1) {
																	e1.printStackTrace();
																}
															}
														});

														// Runs when the radar download completes, success or
														// failure, independent of the posted drawing. For
														// example, with 12 frames, index 11 completing sets
														// loop to 12, which wraps to -4.
														synchronized (RadarFragment.this) {
															loop++;
															if (loop >= pictures_transparent.size()) {
																loop = -4;
															}
														}
													}
												});

											} else {
												loop++;
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						timer = new Timer();
						// Ticks run every 1000 ms, and each image download has a 500 ms timeout.
						timer.scheduleAtFixedRate(imageTask, 0, 1000);
						// The French legend is used when the lang string resource is "fr", and the
						// Dutch one otherwise.
						if (getResources().getString(R.string.lang).contentEquals("fr")) {
							Ion.with(getActivity()).load(response.radar_be_anim.legend_png_fr).intoImageView(legend);
						} else {
							Ion.with(getActivity()).load(response.radar_be_anim.legend_png_nl).intoImageView(legend);
						}

					}
				}
			});
		}
	}

	/**
	 * Caches the title view lookup. onDestroyView clears the cache because a recreated view has a
	 * new TextView.
	 */
	private void setTitle(String date) {
		if (tvTitle == null)
			tvTitle = (TextView) getView().findViewById(R.id.title);
		if (tvTitle != null)
			tvTitle.setText(date);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops frame ticks once the view, and with it the overlays' map, is gone.
		if (timer != null)
			timer.cancel();
		tvTitle = null;
		// The layout adds the map again when the view comes back from the back stack.
		getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.googlemap)).commitAllowingStateLoss();
	}

	/**
	 * Clamps the camera. A target outside BELGIUM is moved back to lastCenter, and a zoom below
	 * the initial fit is restored. The resulting moveCamera calls this listener again with an
	 * allowed position. Nothing is done before the camera has first been inside the area.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		if (BELGIUM.contains(cameraPosition.target)) {
			lastCenter = cameraPosition.target;
		} else {
			if (lastCenter != null) {
				map.moveCamera(CameraUpdateFactory.newLatLng(lastCenter));
			}
		}

		if (cameraPosition.zoom < zoom && lastCenter != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastCenter.latitude, lastCenter.longitude), zoom));
		}
	}

	@Override
	public void onMapLoaded() {
		map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		map.setOnCameraChangeListener(this);
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				// The marker is created on the first location fix and only repositioned after
				// that.
				if (location != null) {
					if (mPositionMarker == null) {
						mPositionMarker = map.addMarker(new MarkerOptions().flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.target)).anchor(0.5f, 0.5f).position(new LatLng(location.getLatitude(), location.getLongitude())));
					}
					mPositionMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
				}
			}
		});
		// Fits BELGIUM with no padding. The zoom this yields becomes the minimum enforced in
		// onCameraChange.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(BELGIUM, 0));
		zoom = map.getCameraPosition().zoom;
		try {
			// Throws SecurityException without location permission. The user is then asked to
			// enable location, and the rest of the setup continues.
			map.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			Toast.makeText(getActivity(), R.string.enableloc, Toast.LENGTH_LONG).show();

			e.printStackTrace();
		}
		// First data load, run only after the map is fully configured.
		refresh();
		
	}
}
