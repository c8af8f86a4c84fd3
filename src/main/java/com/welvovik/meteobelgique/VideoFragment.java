/*
 * Fetches a video description from the JSON service with Ion, then shows its date in the title
 * view and plays its URL in the VideoView. The first call to refresh comes when the activity is
 * created, and later calls come from the refresh button. A response that arrives after the view is
 * gone is dropped.
 */
package com.welvovik.meteobelgique;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvovik.meteobelgique.utils.ApiResponseVideo;
import com.welvovik.meteobelgique.utils.Utils;

/**
 * Plays the weather video that the service names, with its date as title.
 */
public class VideoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to container itself.
		return inflater.inflate(R.layout.fragment_video, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is not null here because onCreateView has already returned the inflated layout.
		ImageButton refreshButton = (ImageButton) getView().findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		refresh();
	}

	/**
	 * Each call starts a new request, built from the lang string resource and the value of
	 * Utils.md5 as the hashcode parameter.
	 */
	public void refresh() {
		String url = "http://www.meteobelgium.be/jsonservice/video.json.php?lang=" + getResources().getString(R.string.lang) + "&hashcode=" + Utils.md5();
		// The anonymous TypeToken subclass carries the generic type, so Gson can parse the body
		// into ApiResponseVideo.
		Ion.with(this).load(url).as(new TypeToken<ApiResponseVideo>() {
		}).setCallback(new FutureCallback<ApiResponseVideo>() {
			@Override
			public void onCompleted(Exception e, ApiResponseVideo response) {
				// An error, an empty body, a missing video object or a detached view leaves the
				// current title and video as they were.
				if (e == null && response != null && response.video != null && getView() != null) {
					((TextView) getView().findViewById(R.id.title)).setText(response.video.date);
					VideoView video = (VideoView) getView().findViewById(R.id.video);
					video.setVideoURI(Uri.parse(response.video.url));
					video.start();
				}
			}
		});
	}
}
