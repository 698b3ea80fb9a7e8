/*
 * Feeds a Playlist to an Android list view, one two-line row per track. Each row shows the title,
 * bold when its position is the playlist's current index, with a download-done icon when the item
 * is cacheable and already cached, and the description below it. A new playlist is swapped in
 * through setPlaylist, which tells the view to redraw its rows.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class PlaylistAdapter extends BaseAdapter {
    final Audio111657 activity;
    private Playlist playlist;

    PlaylistAdapter(Audio111657 activity, Playlist playlist) {
        this.activity = activity;
        this.playlist = playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null playlist counts as empty, so the list shows no rows.
        return this.playlist == null ? 0 : this.playlist.size();
    }

    @Override
    public final AudioItem getItem(int position) {
        return this.playlist.getItem(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; a new one uses the platform two-line layout, whose text1 and text2
        // views are filled below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(this.activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        AudioItem item = this.playlist.getItem(position);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        title.setText(item.getTitle());
        title.setTypeface(this.playlist.isCurrentIndex(position) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                item.isCacheable() && Audio111657.isCached(this.activity, item.getUri()) ? android.R.drawable.stat_sys_download_done : 0, 0);
        TextView description = (TextView) view.findViewById(android.R.id.text2);
        String text = item.getDescription();
        description.setText(text);
        // GONE rather than INVISIBLE, so an empty description takes no space and the title sits
        // alone.
        description.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
