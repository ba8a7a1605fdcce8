/*
 * Binds the same animal row views as a RecyclerView holder and turns taps and long presses on the
 * whole row into callbacks that carry the row index. The constructor binds the views and registers
 * the holder as both click listener and long-click listener. The caller then sets position and, if
 * it wants callbacks, interationListener.
 */
package com.gallelor.sanitap.view.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.ViewHolderInterationListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class AnimalViewHolderRV extends RecyclerView.ViewHolder implements
        View.OnClickListener,
        View.OnLongClickListener
{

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

    public ViewHolderInterationListener interationListener;

    /**
     * Read on every click, so it must be updated whenever the holder is rebound to another row;
     * until then it is 0.
     */
    public int position;

    public AnimalViewHolderRV(View v) {
        super(v);
        ButterKnife.bind(this,v);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(interationListener != null){
            interationListener.onItemClick(position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(interationListener != null){
            return interationListener.onItemLongClick(position);
        }
        // Without a listener, the long press is not consumed.
        return false;
    }
}
