/*
 * Runnable that shows a long info_reportar_mensaje_enviado toast on PartidoActivity.activity, with
 * the text read through the owning fragment. It must run on a Looper thread.
 */
package com.briberex.co.views;

import android.widget.Toast;

import com.briberex.co.R;

class ToastMensajeRunnable implements Runnable {
    private final PartidoActivity.InformacionFragment owner;

    ToastMensajeRunnable(PartidoActivity.InformacionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(PartidoActivity.activity, owner.getString(R.string.info_reportar_mensaje_enviado), Toast.LENGTH_LONG).show();
    }
}
