/*
 * List adapter that shows the photo files named in a string resource as square, centre-cropped
 * image cells for Gallery79483, loading each bitmap through BitmapLoader. Cell size comes from the
 * activity's galleryItemSize. Each cell's tag records the asset path it should show, so a late
 * load cannot land in a reused cell.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

final class GalleryAdapter extends BaseAdapter {
    final Gallery79483 activity;
    final Context context;
    private final String[] files;
    private final BitmapLoader loader;

    GalleryAdapter(Gallery79483 activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.files = context.getResources().getStringArray(R.array.Gallery79483_photo_files);
        this.loader = BitmapLoader.create(context);
    }

    @Override
    public final int getCount() {
        return this.files.length;
    }

    @Override
    public final Object getItem(int position) {
        return this.files[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ImageView view;
        // Only new cells get layout and scale settings; recycled cells keep theirs.
        if (convertView == null) {
            view = new ImageView(this.context);
            view.setLayoutParams(new AbsListView.LayoutParams(this.activity.galleryItemSize, this.activity.galleryItemSize));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            view = (ImageView) convertView;
        }
        // For example, file "a.jpg" becomes "Gallery79483/gallery_563409_450419_79483/a.jpg". The
        // tag is set before loading, so the callback check sees it.
        final String path = "Gallery79483/gallery_563409_450419_79483/" + this.files[position];
        view.setTag(path);
        // Whatever load returns is shown at once, and the callback may replace it later.
        view.setImageDrawable(this.loader.load(path, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(BitmapDrawable drawable) {
                // a recycled cell may show another photo by now
                if (path.equals(view.getTag())) {
                    view.setImageDrawable(drawable);
                }
            }
        }));
        return view;
    }
}
