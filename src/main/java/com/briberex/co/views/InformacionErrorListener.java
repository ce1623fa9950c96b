/*
 * Volley error listener bound to one InformacionFragment. On any failed request it shows a short
 * partido_msg_error toast in the fragment's activity and changes nothing else.
 */
package com.briberex.co.views;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briberex.co.R;

class InformacionErrorListener implements Response.ErrorListener {
    private final PartidoActivity.InformacionFragment fragment;

    InformacionErrorListener(PartidoActivity.InformacionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.partido_msg_error), Toast.LENGTH_SHORT).show();
    }
}
