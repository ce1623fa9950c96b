/*
 * Lists the vines of one match, fetched as JSON with a Volley GET for the match id given to
 * newInstance. loadData backs both onCreateView and onRefreshFragment: it shows the progress bar,
 * queues the request on a queue made once, and fills the list from the response's "vines" array.
 * Responses that arrive after the fragment is detached are dropped. onStop cancels pending
 * requests by tag, and onDestroy stops the queue.
 */
package com.briberex.co.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briberex.co.R;
import com.briberex.co.adapters.VineAdapter;
import com.briberex.co.model.Vine;
import com.briberex.co.views.VideoActivity;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vines tab of the match screen. A tap on a vine plays it in VideoActivity.
 */
public class VineFragment extends RefreshableFragment {

	/**
	 * Every request of this fragment carries this tag, so onStop cancels them all at once.
	 */
	private static final String REQUEST_TAG = "req_vines";
	private View rootView;
	private RequestQueue mRequestQueue;
	/**
	 * The click listener indexes this list, and each parsed response replaces it.
	 */
	private ArrayList<Vine> vines = new ArrayList<>();

	/**
	 * The match id is kept in the arguments so it survives the system recreating the fragment.
	 */
	public static VineFragment newInstance(int idPartido) {
		VineFragment fragment = new VineFragment();
		Bundle args = new Bundle();
		args.putInt("id_partido", idPartido);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vines, container, false);

		ListView list = (ListView) rootView.findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(getActivity(), VideoActivity.class);
				// Index i maps straight into vines because the adapter is built from that same
				// list.
				intent.putExtra("vine", vines.get(i));
				startActivity(intent);
			}
		});

		loadData();

		return rootView;
	}

	private void loadData() {
		rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

		// Short name of the device's time zone without daylight time, sent as the gtm parameter.
		String zonaTiempo = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				"http://www.partidos-api.example/auto/getJSonFutbol.php?app=briberex_co&zona=detalle&id_partido="
						+ getArguments().getInt("id_partido") + "&tipo=vines&gtm=" + zonaTiempo, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// getActivity and getString need an attached fragment, hence the isAdded
						// check.
						if (!isAdded())
							return;
						rootView.findViewById(R.id.progress).setVisibility(View.GONE);
						try {
							// A fresh list per response, so a refresh never keeps old rows.
							vines = new ArrayList<>();
							// A missing key or a wrongly typed field throws JSONException and
							// shows the error toast. The adapter is only set after the loop, so
							// that response adds no rows.
							JSONArray jArray = response.getJSONArray("vines");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject obj = jArray.getJSONObject(i);
								vines.add(new Vine(obj.getInt("id"), obj.getString("description"),
										obj.getString("id_video"), obj.getString("thumb")));
							}
							ListView list = (ListView) rootView.findViewById(R.id.list);
							list.setAdapter(new VineAdapter(getActivity(), R.layout.row_vine, vines));
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), getString(R.string.partido_msg_error), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded())
							return;
						rootView.findViewById(R.id.progress).setVisibility(View.GONE);
						Toast.makeText(getActivity(), getString(R.string.partido_msg_error), Toast.LENGTH_SHORT).show();
					}
				});

		jsObjRequest.setTag(REQUEST_TAG);
		// Made on the first load, kept for later ones and stopped in onDestroy.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getActivity());
		mRequestQueue.add(jsObjRequest);
	}

	@Override
	public void onRefreshFragment() {
		// rootView stays null until onCreateView has run, so a refresh before that is ignored.
		if (isAdded() && rootView != null) {
			loadData();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(REQUEST_TAG);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}
}
