/*
 * Holds the views of one location row, filled in by ButterKnife when the holder is built from the
 * row's root view. Adapters can then set the icon, title, subtitle, distance and the two optional
 * images directly.
 */
package com.gallelor.sanitap.support.utils;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;

public class GenericLocationViewHolder {
    @BindView(R.id.img_row_generic_location_icon)
    public ImageView icon;
    @BindView(R.id.txt_row_generic_location_title)
    public TextView txtTitle;
    @BindView(R.id.txt_row_generic_location_subtitle)
    public TextView txtSubtitle;
    @BindView(R.id.txt_row_generic_location_distance)
    public TextView txtDistance;
    /**
     * A row layout may lack these option images; the fields then stay null and must be checked
     * before use.
     */
    @Nullable
    @BindView(R.id.img_row_generic_location_option1)
    public ImageView imgOption1;
    @Nullable
    @BindView(R.id.img_row_generic_location_option2)
    public ImageView imgOption2;

    /**
     * Binding happens here, so the holder is usable as soon as it is constructed.
     */
    public GenericLocationViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
