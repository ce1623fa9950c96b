/*
 * Click listener that passes "1" and the clicked view to the owning fragment's votar, which does
 * all the voting work.
 */
package com.briberex.co.views;

import android.view.View;

class VotarUnoListener implements View.OnClickListener {
    private final PartidoActivity.InformacionFragment owner;

    VotarUnoListener(PartidoActivity.InformacionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.votar("1", view);
    }
}
