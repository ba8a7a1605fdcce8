/*
 * Shows the details of one retirement structure: a picture carousel, a list of info entries, and
 * website, phone and map buttons. newInstance stores the summary and info parcelables.
 * onViewCreated reads them, hides the website button when there is no URL, requests the gallery by
 * the summary's id, fills the RecyclerView and registers on the default EventBus. The gallery
 * callback sets _picturesURL and the carousel page count, and the carousel's image listener then
 * loads each page's URL. Info events from the bus can trigger the map action until onDestroyView
 * unregisters.
 */
package com.gallelor.sanitap.fragment.retirements;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.maps.model.LatLng;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.adapter.RetirementStructureInfoAdapter;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureSummary;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RetirementStructureInfoFragment extends Fragment {
    public static final String TAG = RetirementStructureInfoFragment.class.getSimpleName();

    @BindView(R.id.btn_website) Button _btnWebSite;
    @BindView(R.id.carousel) CarouselView _carousel;
    @BindView(R.id.txt_no_image) TextView _txtNoImage;
    @BindView(R.id.pb_image) ProgressBar _pbImage;
    @BindView(R.id.rv_info) RecyclerView _rvInfo;

    RetirementStructureSummary _structureSummary;
    RetirementStructureInfo _structureInfo;
    RetirementStructureInfoAdapter _adapter;
    /**
     * Stays null until the gallery callback runs. The carousel indexes it only after its page
     * count has been set from this array's length.
     */
    String[] _picturesURL;

    public static RetirementStructureInfoFragment newInstance(RetirementStructureSummary structureSummary, RetirementStructureInfo structureInfo)
    {
        RetirementStructureInfoFragment ret = new RetirementStructureInfoFragment();
        Bundle arg = new Bundle(2);
        arg.putParcelable("structure_summary", structureSummary);
        arg.putParcelable("structure_info", structureInfo);
        ret.setArguments(arg);
        return ret;
    }

    /**
     * One handler for all three buttons. infoSelected also calls it, passing the map button.
     */
    @OnClick({R.id.btn_website, R.id.btn_phone, R.id.btn_map })
    public void OnClick(View sender)
    {
        switch(sender.getId())
        {
            case (R.id.btn_website): {
                String url = _structureInfo.getSiteURL();
                if (url != null) {
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
                break;
            }
            case (R.id.btn_phone): {
                String phoneNumber = _structureInfo.getPhoneNumber();
                if (phoneNumber != null) {
                    // trim drops surrounding spaces. ACTION_DIAL opens the dialer with the number
                    // filled in; it does not place the call.
                    String uri = "tel:" + phoneNumber.trim() ;
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }
                break;
            }

            case (R.id.btn_map): {
                LatLng position = _structureInfo.getPosition();
                if (position != null) {
                    // Builds a navigation URI from the coordinates; for example, latitude 45.07
                    // and longitude 7.68 give "google.navigation:q=45.07,7.68".
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q=" + position.latitude + "," + position.longitude));
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Runs on the main thread for every posted Info. Only entries named "mapPosition", in any
     * letter case, act, by going through OnClick so the position null check still applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void infoSelected(RetirementStructureInfo.InfoGroup.Info info)
    {
        if (info.name.equalsIgnoreCase("mapPosition"))
            OnClick(getView().findViewById(R.id.btn_map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_retirement_structure_info, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _structureSummary = getArguments().getParcelable("structure_summary");
        _structureInfo = getArguments().getParcelable("structure_info");

        if (_structureInfo.getSiteURL() == null)
            _btnWebSite.setVisibility(View.GONE);

        // Zero pages until the gallery arrives, so the image listener is not asked for a position
        // before _picturesURL exists.
        _carousel.setPageCount(0);
        _carousel.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                // Every "https" substring in the URL is replaced with "http", including the one in
                // the scheme. The callback hides the shared spinner once any image request
                // completes.
                SaniTapClient.getInstance().getClient().id(imageView).image(_picturesURL[position].replace("https", "http"), true, true, 0, 0, new BitmapAjaxCallback(){
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        super.callback(url, iv, bm, status);
                        _pbImage.setVisibility(View.GONE);
                    }
                });
            }
        });

        // An empty or null result shows the no-image text and hides the spinner. Otherwise,
        // setting the page count makes the carousel start loading images.
        SaniTapClient.getInstance().getRetirementGallery(_structureSummary.id, new AjaxCallback<String[]>(){
            @Override
            public void callback(String url, String[] object, AjaxStatus status) {
                _picturesURL = object;
                if (_picturesURL != null && _picturesURL.length > 0)
                    _carousel.setPageCount(_picturesURL.length);
                else {
                    _txtNoImage.setVisibility(View.VISIBLE);
                    _pbImage.setVisibility(View.GONE);
                }
            }
        });

        _adapter = new RetirementStructureInfoAdapter(getContext(), _structureInfo);
        _rvInfo.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        _rvInfo.setAdapter(_adapter);

        // Subscribes infoSelected. The matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onViewCreated, so no events reach this fragment after its
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the summary read in onViewCreated; it is null before that runs.
     */
    public RetirementStructureSummary getStructureSummary() {
        return _structureSummary;
    }
}
