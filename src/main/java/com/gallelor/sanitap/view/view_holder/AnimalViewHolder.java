/*
 * Holds the icon and four text views of one animal row, found in the row view by Butter Knife when
 * the holder is built, plus a row index that the caller sets.
 */
package com.gallelor.sanitap.view.view_holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AnimalViewHolder {

    @BindView(R.id.img_row_animal_icon)
    public CircleImageView icon;

    @BindView(R.id.txt_row_animal_label)
    public TextView txtTitle;
    @BindView(R.id.txt_row_animal_finddate)
    public TextView txtFindDate;
    @BindView(R.id.txt_row_animal_address)
    public TextView txtAddress;
    @BindView(R.id.txt_row_animal_location_distance)
    public TextView txtDistance;

    /**
     * The caller stores this index, and nothing in this class reads it.
     */
    public int position;

    public AnimalViewHolder(View v) {
        ButterKnife.bind(this,v);
    }
}
