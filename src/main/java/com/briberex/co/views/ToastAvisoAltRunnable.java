/*
 * Runnable that shows a long info_reportar_mensaje_error toast on PartidoActivity.activity,
 * reading the text through the owning fragment. Toast needs a Looper thread, such as the main
 * thread.
 */
package com.briberex.co.views;

import android.widget.Toast;

import com.briberex.co.R;

class ToastAvisoAltRunnable implements Runnable {
    private final PartidoActivity.InformacionFragment owner;

    ToastAvisoAltRunnable(PartidoActivity.InformacionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(PartidoActivity.activity, owner.getString(R.string.info_reportar_mensaje_error), Toast.LENGTH_LONG).show();
    }
}
