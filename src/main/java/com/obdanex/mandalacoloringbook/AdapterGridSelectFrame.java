/*
 * Feeds a grid with frame images given as drawable resource ids. It reuses recycled cells through
 * a holder stored as the view tag and loads each id into the cell's image with Picasso.
 */
package com.obdanex.mandalacoloringbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class AdapterGridSelectFrame extends BaseAdapter {

    Holder holder;
    Integer[] Frame_id;
    LayoutInflater inflater = null;
    Context context;


    public class Holder {
        ImageView img;
    }

    public AdapterGridSelectFrame(Context context, Integer[] imageId) {
        Frame_id = imageId;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return Frame_id.length;
    }

    public Object getItem(int index) {
        // Returns the boxed resource id itself, not a view or bitmap.
        return Frame_id[index];
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View viewConvert, ViewGroup vg) {

        // Inflates a cell and tags it with a holder only when no recycled cell is handed back;
        // otherwise the stored holder is read back.
        if (viewConvert == null) {
            holder = new Holder();
            viewConvert = inflater.inflate(R.layout.activity_grid_element,
                    null);
            holder.img = (ImageView) viewConvert.findViewById(R.id.grid_picture);
            viewConvert.setTag(holder);
        } else {
            holder = (Holder) viewConvert.getTag();
        }


        // The Integer is unboxed for Picasso's resource-id load, so a null entry in the array
        // throws NullPointerException here.
        Picasso.with(context)
                .load(Frame_id[index])
                .fit()
                .noFade()
                .skipMemoryCache()
                .placeholder(R.drawable.loading)
                .into(holder.img);


        return viewConvert;
    }
}
