/*
 * Feeds a grid with thumbnails of image files named by filesystem paths. getView reuses recycled
 * cells through a holder stored as the view tag, then asks Picasso to load the file at that
 * position into the cell's image.
 */
package com.obdanex.mandalacoloringbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterGridGallery extends BaseAdapter {

    Holder holder;
    ArrayList<String> pathArray = new ArrayList<String>();
    LayoutInflater inflater = null;
    private Context mContext;


    public class Holder {
        ImageView img;
    }

    public AdapterGridGallery(ArrayList<String> pathArray, Context mContext) {
        this.mContext = mContext;
        this.pathArray = pathArray;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return pathArray.size();
    }

    public Object getItem(int index) {
        return pathArray.get(index);
    }

    public long getItemId(int index) {
        // The position doubles as the item id, so ids shift if the list is reordered.
        return index;
    }

    public View getView(int index, View viewConvert, ViewGroup vg) {

        // A null viewConvert means no recycled cell is available, so a new one is inflated and its
        // holder is stored as the tag for later reuse.
        if (viewConvert == null) {
            holder = new Holder();
            viewConvert = inflater.inflate(R.layout.activity_grid_element_gallery,
                    null);
            holder.img = (ImageView) viewConvert.findViewById(R.id.grid_picture);
            viewConvert.setTag(holder);
        } else {
            holder = (Holder) viewConvert.getTag();
        }


        Picasso.with(mContext)
                .load("file://" + pathArray.get(index))
                .fit()
                .noFade()
                .skipMemoryCache()
                .placeholder(R.drawable.loading)
                .into(holder.img);


        return viewConvert;
    }
}
