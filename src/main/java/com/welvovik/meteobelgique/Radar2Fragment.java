/*
 * Plays a looping satellite image animation for Belgium. refresh downloads a JSON description of
 * the frames with Ion, shows the first picture and its date, then starts a Timer that fires every
 * second. Each tick loads the frame at index loop and, when that load completes, shows it with its
 * date and advances loop. loop is shared by the timer thread and the Ion callbacks, so both change
 * it only while holding the fragment's monitor. onPause cancels the task and the timer, and
 * onResume starts them again through refresh.
 */
package com.welvovik.meteobelgique;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvovik.meteobelgique.utils.ApiResponseSat;
import com.welvovik.meteobelgique.utils.TouchImageView;
import com.welvovik.meteobelgique.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class Radar2Fragment extends Fragment {
	private Timer timer;
	public boolean refreshFromMenu = false;
	TimerTask imageTask;
	/**
	 * Frame index into the picture list. A negative value counts pause ticks: after the last frame
	 * it becomes -4, and four ticks pass before it reaches 0 again.
	 */
	int loop = 0;
	TextView tvTitle = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_radar_2, container, false);
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView title = (TextView) getView().findViewById(R.id.title);
		title.setText(R.string.sattitle);

		ImageButton refreshButton = (ImageButton) getView().findViewById(R.id.refresh);
		if (refreshButton != null)
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
		// Empty block: refreshFromMenu has no effect, and the animation starts in every case.
		if (refreshFromMenu) {
		}
		refresh();
	}

	public void refresh() {

		try {
			String url = "http://www.meteobelgium.be/jsonservice/sat_be_map_v2.json.php?hashcode=" + Utils.md5();
			Ion.with(this).load(url).as(new TypeToken<ApiResponseSat>() {
			}).setCallback(new FutureCallback<ApiResponseSat>() {
				@Override
				public void onCompleted(Exception e, final ApiResponseSat response) {
					// On an error, a null response or no animation data, the current image and any
					// running timer stay as they are.
					if (e == null && response != null && response.sat_be_anim != null) {
						final TouchImageView iv = (TouchImageView) getView().findViewById(R.id.iv);
						final TextView tv = (TextView) getView().findViewById(R.id.title);
						Log.e("CVE", "LOAD " + response.sat_be_anim.pictures.get(0));
						Ion.with(getActivity()).load(response.sat_be_anim.pictures.get(0)).intoImageView(iv);
						tv.setText(response.sat_be_anim.date.get(0));
						// Cancels the previous task so that frames from an older response stop
						// being scheduled before the new ones start.
						if (imageTask != null)
							imageTask.cancel();
						imageTask = new TimerTask() {
							@Override
							public void run() {
								try {
									synchronized (Radar2Fragment.this) {
										if (loop >= 0) {
											// current captures the index used for this request, so
											// the date shown matches the picture even if loop has
											// moved on when the callback runs.
											final int current = loop;
											Ion.with(getActivity()).load(response.sat_be_anim.pictures.get(loop)).setTimeout(500).asBitmap().setCallback(new FutureCallback<Bitmap>() {
												@Override
												public void onCompleted(Exception e, Bitmap result) {
													synchronized (Radar2Fragment.this) {
														// loop advances whether or not the bitmap loaded, so
														// a failed frame is skipped rather than retried.
														loop++;
														try {
															iv.setImageBitmap(result);
															tv.setText(response.sat_be_anim.date.get(current));
														} catch (Exception e1) {
															e1.printStackTrace();
														}
														// Example with 8 pictures: after index 7 completes,
														// loop is 8 and becomes -4. The ticks at -4, -3, -2
														// and -1 only increment, and the tick at 0 restarts
														// the loop, so the last frame stays on screen for
														// about four seconds.
														if (loop >= response.sat_be_anim.pictures.size()) {
															loop = -4;
														}
													}
												}
											});
										} else {
											// Pause tick: no picture is requested, and the count
											// only moves toward 0.
											loop++;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						if (timer != null)
							timer.cancel();
						timer = new Timer();
						// The first tick runs at once, then one runs every 1000 ms. This gives the
						// 500 ms load timeout above room to finish within a period.
						timer.scheduleAtFixedRate(imageTask, 0, 1000);

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// imageTask is set only after a successful refresh. The first display is therefore started
		// by onActivityCreated, and this call restarts an animation that onPause stopped.
		if (imageTask != null)
			refresh();
	}

	/**
	 * Looks up the title view once and caches it in tvTitle. It does nothing if the view is not
	 * found.
	 */
	private void setTitle(String date) {
		if (tvTitle == null)
			tvTitle = (TextView) getView().findViewById(R.id.title);
		if (tvTitle != null)
			tvTitle.setText(date);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both the task and the timer are cancelled. A cancelled Timer cannot be reused, which is
		// why refresh always creates a new one.
		if (imageTask != null)
			imageTask.cancel();
		if (timer != null)
			timer.cancel();
	}
}
