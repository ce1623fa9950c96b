/*
 * Plays one short video described by a Vine. The Vine is either passed whole in the Intent or
 * fetched by numeric id with a Volley JSON request whose success callback builds it. In both cases
 * loadUI sets the description, points the VideoView at the video URI, starts playback once it is
 * prepared and lets taps toggle between pause and play. The loaded and playing flags are shared by
 * the prepared listener and the touch listener.
 */
package com.briberex.co.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briberex.co.R;
import com.briberex.co.helpers.CustomTypefaceSpan2;
import com.briberex.co.model.Vine;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONObject;

public class VideoActivity extends ActionBarActivity {
	Vine vine;
	Context context;
	/**
	 * loaded becomes true only in onPrepared, so taps before that are ignored. playing tracks the
	 * current toggle state.
	 */
	boolean loaded = false, playing = false;

	private static final String REQUEST = "req_vine";
	/**
	 * Static, so the queue and the last request are shared by all instances.
	 */
	private static RequestQueue mRequestQueue;
	private static JsonObjectRequest jsObjRequest;

	final void loadUI() {
		TextView description = (TextView) findViewById(R.id.description);
		description.setText(vine.getDescription());

		final VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setVideoURI(Uri.parse(vine.getId_video()));
		// The progress indicator is hidden on error as well. Returning false leaves the error to
		// VideoView's own default handling.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				findViewById(R.id.progreso).setVisibility(View.GONE);
				return false;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				findViewById(R.id.progreso).setVisibility(View.GONE);
				loaded = true;
				playing = true;
				mediaPlayer.start();
			}
		});

		// Tapping the video toggles between pause and play
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				// Only ACTION_DOWN toggles playback, and the event is consumed only when the video
				// has loaded.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (loaded) {
						handled = true;

						if (playing) {
							videoView.pause();
							playing = false;
						} else {
							videoView.start();
							playing = true;
						}

					}
				}

				return handled;
			}
		});
	}

	private void loadVine(int id) {
		// A GET request. The success callback reads the keys id, description, id_video and thumb
		// from the JSON object.
		jsObjRequest = new JsonObjectRequest(Request.Method.GET, "" + id, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int id = response.getInt("id");
					String descripcion = response.getString("description");
					String id_video = response.getString("id_video");
					String thumb = response.getString("thumb");

					vine = new Vine(id, descripcion, id_video, thumb);
					// A missing or wrongly typed key throws and is told as a server error.
					loadUI();
				} catch (Exception e) {
					Toast.makeText(context, VideoActivity.this.getString(R.string.error_servidor), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, VideoActivity.this.getString(R.string.error_servidor), Toast.LENGTH_SHORT)
						.show();
			}
		});

		// Adding request to request queue
		jsObjRequest.setTag(REQUEST);
		// The tag groups this request under REQUEST so Volley can cancel it by tag.
		mRequestQueue.add(jsObjRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// Removes the window's background drawable, so it is not painted behind the layout.
		getWindow().setBackgroundDrawable(null);

		context = getApplicationContext();
		// The queue is static, created by the first onCreate and reused by every later one.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(context);

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setElevation(0);
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/campton_light.ttf");
		SpannableString s = new SpannableString(getString(R.string.titulo_videos));
		// The span covers the whole title, from 0 to its length, with the light typeface.
		s.setSpan(new CustomTypefaceSpan2("", tf), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ab.setTitle(s);

		vine = (Vine) getIntent().getSerializableExtra("vine");
		if (vine != null) {
			loadUI();
		} else {
			// The id defaults to 0, so a missing id or one of 0 or below loads nothing and the
			// screen stays without a video.
			int id = getIntent().getIntExtra("id", 0);
			if (id > 0)
				loadVine(id);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Only the home button is handled. Any other item returns false.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
