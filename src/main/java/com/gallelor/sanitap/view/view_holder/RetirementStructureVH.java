/*
 * Holds the distance, name, address and availability views of one structure row, all required and
 * bound by Butter Knife from the view passed to the constructor; callers fill the public fields
 * directly.
 */
package com.gallelor.sanitap.view.view_holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;

public class RetirementStructureVH {

    @BindView(R.id.txt_distance) public TextView txtDistance;
    @BindView(R.id.txt_name) public TextView txtName;
    @BindView(R.id.txt_address) public TextView txtAddress;
    @BindView(R.id.img_availability) public ImageView imgAvailability;
    @BindView(R.id.txt_availability) public TextView txtAvailability;

    public RetirementStructureVH(View v) {
        ButterKnife.bind(this,v);
    }

}
