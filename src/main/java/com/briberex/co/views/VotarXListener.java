/*
 * Click listener that passes "x" and the clicked view to the owning fragment's votar, which does
 * all the voting work.
 */
package com.briberex.co.views;

import android.view.View;

class VotarXListener implements View.OnClickListener {
    private final PartidoActivity.InformacionFragment owner;

    VotarXListener(PartidoActivity.InformacionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.votar("x", view);
    }
}
