/*
 * Shows a caption and a static Google map of one coordinate, and posts the shown entry on the
 * default EventBus when the map is tapped. setInfo stores the entry and builds the map URL from
 * its first value for AQuery to load. It must therefore run before a tap carries any data.
 */
package com.gallelor.sanitap.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidquery.AQuery;
import com.google.android.gms.maps.model.LatLng;
import com.mypopsy.maps.StaticMap;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;

import org.greenrobot.eventbus.EventBus;

public class GeoLocationInfoView extends FrameLayout
{
    @BindView(R.id.txt_caption)
    TextView _txtCaption;

    @BindView(R.id.img_image)
    ImageView _imgImage;

    private RetirementStructureInfo.InfoGroup.Info _info;

    @OnClick(R.id.img_image)
    public void OnClick(View sender)
    {
        // Subscribers to the Info type receive the whole stored entry, not only its coordinates.
        EventBus.getDefault().post(_info);
    }

    public GeoLocationInfoView(Context context)
    {
        super(context);

        init();
    }

    public GeoLocationInfoView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public GeoLocationInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    public GeoLocationInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init()
    {
        View view = inflate(getContext(), R.layout.view_geo_location, this);
        ButterKnife.bind(this, view);
    }

    public void setInfo(RetirementStructureInfo.InfoGroup.Info info)
    {
        _info = info;

        _txtCaption.setText(info.caption);

        if (info.values.size() > 0)
        {
            AQuery aq = new AQuery(getContext());

            // The first value must be a LatLng; the cast sits outside the try, so any other type
            // makes setInfo throw a ClassCastException.
            LatLng coordinates = (LatLng)info.values.get(0);

            String key = getResources().getString(R.string.google_maps_api_key);
            // A 320 by 320 request at scale 2 yields a 640 by 640 pixel image at zoom 15, with a
            // marker on the centre point.
            StaticMap map = new StaticMap().center(coordinates.latitude, coordinates.longitude).size(320, 320).zoom(15).marker(coordinates.latitude, coordinates.longitude).key(key).scale(2);
            try
            {
                // Both AQuery caching flags are on; any exception from building the URL or
                // starting the load is logged rather than thrown.
                aq.id(_imgImage).image(map.toURL().toString(), true, true);
            }
            catch (Exception ex)
            {
                Log.e("", "", ex);
            }
        }
    }
}
