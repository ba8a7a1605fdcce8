/*
 * RecyclerView holder for a single image. The inflater constructor inflates the image layout, and
 * the View constructor binds its ImageView through Butter Knife.
 */
package com.gallelor.sanitap.view.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;

public class ImageViewViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.img_image) ImageView _image;

    public ImageViewViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing false keeps the row detached from the parent, so RecyclerView can attach it
        // itself.
        this(inflater.inflate(R.layout.vh_image_view,parent,false));
    }

    public ImageViewViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }

    public void setImageURL(String imgUrl){

    }
}
