package com.briberex.co.views;

import android.app.Activity;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briberex.co.R;

import org.json.JSONObject;

/**
 * Posts to the backend outside the plain GETs of the tabs.
 */
public class ApiClient {

	private static final String REQUEST_VOTO = "req_voto";
	private static RequestQueue mRequestQueue;

	/**
	 * Posts a vote ({"id", "opcion", "deviceRegId"}). A vote the backend takes marks
	 * "pronostico-<id>" in PartidoActivity.prefs, so the boxes stay off for that match.
	 */
	public static void postVoto(Activity activity, final View rootView, final JSONObject data,
			final VotoResponseCallback callback) {
		rootView.findViewById(R.id.pb_informacion).setVisibility(View.VISIBLE);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				"http://www.partidos-api.example/auto/votar.php?app=briberex_co", data,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						boolean voto = response.optBoolean("voto", false);
						if (voto) {
							PartidoActivity.edit.putBoolean("pronostico-" + data.optInt("id"), true);
							PartidoActivity.edit.commit();
						}
						callback.response(voto);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.response(false);
					}
				});

		jsObjRequest.setTag(REQUEST_VOTO);
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(activity);
		mRequestQueue.add(jsObjRequest);
	}
}
