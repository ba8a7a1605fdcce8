/*
 * Builds one image page that inflates a layout and loads a remote image into it through AQuery.
 * The URL travels in the argument bundle, so a fragment the system recreates still has it.
 */
package com.gallelor.sanitap.activity.animals;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.gallelor.sanitap.R;

/**
 * One page of the detail's image pager: shows the image at the URL it was created with.
 */
public class AnimalImageFragment extends Fragment {

    private static final String ARG_IMAGE_URL = "image_url";

    public static AnimalImageFragment newInstance(String imageUrl) {
        AnimalImageFragment fragment = new AnimalImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vh_image_view, container, false);
        // The two true flags turn on AQuery's memory and file caches, a target width of 0 leaves
        // the image unscaled, and the drawable is the fallback when loading fails.
        new AQuery(root).id(R.id.img_image).image(getArguments().getString(ARG_IMAGE_URL), true, true, 0, R.drawable.ic_dog_placeholder);
        return root;
    }
}
