/*
 * Click listener that passes "2" and the clicked view to the owning fragment's votar, which does
 * all the voting work.
 */
package com.briberex.co.views;

import android.view.View;

class VotarDosListener implements View.OnClickListener {
    private final PartidoActivity.InformacionFragment owner;

    VotarDosListener(PartidoActivity.InformacionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.votar("2", view);
    }
}
