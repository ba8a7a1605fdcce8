/*
 * Holds the icon, title and distance views of one row, bound from the row view, plus two option
 * images that the layout may lack.
 */
package com.gallelor.sanitap.view.view_holder;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;

public class ErViewHolder {
    @BindView(R.id.img_row_er) public ImageView icon;
    @BindView(R.id.txt_row_er_label) public TextView txtTitle;
    @BindView(R.id.txt_row_er_distance) public TextView txtDistance;

    /**
     * Either of these views may be missing from the row layout; the field is then null, so callers
     * must check it before use.
     */
    @Nullable @BindView(R.id.img_row_er_option1) public ImageView imgOption1;
    @Nullable @BindView(R.id.img_row_er_option2) public ImageView imgOption2;

    public ErViewHolder(View v) {
        ButterKnife.bind(this,v);
    }
}
