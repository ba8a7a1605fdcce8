/*
 * Inflates the service menu, binds its lucky and reports icons, and routes taps on five menu rows
 * through one shared listener to the hosting activity's delegate. The two flags that the
 * superclass reads from the arguments in onCreate decide whether the lucky and reports entries are
 * enabled, both for the icon drawable and for the flag sent with each tap. The reservation,
 * payments and steward rows are always reported as enabled.
 */
package com.gallelor.sanitap.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;

public class ServiceSelectionFragment extends SelectionFragment {

    @BindView(R.id.icon_menu_lucky)
    ImageView imgMenuLucky;

    @BindView(R.id.icon_menu_reports)
    ImageView imgMenuReports;

    private SharedClickListener sharedClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Layout
        View fragmentLayout = inflater.inflate(R.layout.fragment_service, container, false);
        // Binding has to come before the setImageResource calls below, because it is what assigns
        // imgMenuLucky and imgMenuReports.
        ButterKnife.bind(this, fragmentLayout);

        // Listener
        sharedClickListener = new SharedClickListener();
        // One listener instance serves all five rows and tells them apart by view id in onClick.
        fragmentLayout.findViewById(R.id.lay_menu_lucky).setOnClickListener(sharedClickListener);
        fragmentLayout.findViewById(R.id.lay_menu_reservation).setOnClickListener(sharedClickListener);
        fragmentLayout.findViewById(R.id.lay_menu_reports).setOnClickListener(sharedClickListener);
        fragmentLayout.findViewById(R.id.lay_menu_payments).setOnClickListener(sharedClickListener);
        fragmentLayout.findViewById(R.id.lay_menu_steward).setOnClickListener(sharedClickListener);

        // Lucky and reports are enabled inside GALLELOR, or anywhere once service outside ULSS is
        // allowed. Only these two icons switch to their disabled drawable.
        boolean isEnable = enableServiceOutsideULSS || isInGALLELOR;
        // With both flags false, isEnable is false and both icons show their disabled drawable. If
        // either flag is true, the normal icons are shown.
        imgMenuLucky.setImageResource(isEnable ? R.drawable.ic_lucky_icon : R.drawable.ic_lucky_icon_disabled);
        imgMenuReports.setImageResource(isEnable ? R.drawable.ic_reports_icon : R.drawable.ic_reports_icon_disabled);

        return fragmentLayout;
    }

    /**
     * Inner, non-static class, so it reads the fragment's current delegate and flags on each tap
     * rather than copies taken at creation.
     */
    private class SharedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When the hosting activity does not implement SelectionFragmentDelegate, delegate
            // stays null and taps on every row are ignored.
            if (delegate != null) {
                // These three rows are not restricted, so they always pass true and the flags play
                // no part.
                if(v.getId() == R.id.lay_menu_reservation || v.getId() == R.id.lay_menu_payments || v.getId() == R.id.lay_menu_steward)
                {
                    delegate.selectedMenu(v.getId(),true);
                }
                else
                {
                    // Lucky and reports get the same expression as the icons. A disabled row still
                    // reports the tap, with false, so the delegate decides what a tap on a
                    // disabled entry does.
                    delegate.selectedMenu(v.getId(), enableServiceOutsideULSS || isInGALLELOR);
                }

            }
        }
    }
}
