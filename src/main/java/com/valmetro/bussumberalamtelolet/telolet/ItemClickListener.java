/*
 * Opens the Gallery79483 context menu for whichever cell is tapped. Position and id are ignored,
 * so the menu works from the tapped view.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final Gallery79483 activity;

    ItemClickListener(Gallery79483 activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.openContextMenu(view);
    }
}
