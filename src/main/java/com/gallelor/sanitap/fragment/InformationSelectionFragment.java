/*
 * Builds the information menu screen from `fragment_information`, with rows for doctors,
 * pharmacies, emergency medicals, emergency rooms, retirement homes and two more entries. All
 * seven rows share one click listener that passes the clicked view id and an enabled flag to the
 * inherited delegate. The same two inherited flags decide at creation time whether four of the
 * icons use their normal or disabled image.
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

/**
 * delegate, enableServiceOutsideULSS and isInGALLELOR are inherited, not declared here.
 */
public class InformationSelectionFragment extends SelectionFragment
{
    /**
     * Filled by the generated `InformationSelectionFragment_ViewBinding` when `ButterKnife.bind`
     * runs in `onCreateView`.
     */
    @BindView(R.id.icon_menu_doctors) ImageView imgMenuDoctors;
    @BindView(R.id.icon_menu_emergency_medicals) ImageView imgMenuEmergencyMedical;
    @BindView(R.id.icon_menu_emergency_room) ImageView imgMenuEmergencyRoom;
    @BindView(R.id.icon_menu_pharmacies) ImageView imgMenuPharmacies;
    @BindView(R.id.icon_menu_retirement) ImageView imgMenuRetirement;
    @BindView(R.id.icon_menu_emergency_regional_marker) ImageView imgRegionalMarker;

    /**
     * A single instance serves every row and tells them apart by view id. It reads the flags when
     * the click happens, not when the listener is made.
     */
    private class SharedClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Without a delegate the click is dropped.
            if(delegate != null)
            {
                // Emergency rooms are always reported as enabled. Every other entry is enabled
                // only when service outside ULSS is allowed or the user is inside GALLELOR. The
                // click is delivered either way, together with the flag.
                if(view.getId() == R.id.lay_menu_emergency_rooms)
                    delegate.selectedMenu(view.getId(), true);
                else
                    delegate.selectedMenu(view.getId(), (enableServiceOutsideULSS || isInGALLELOR));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentLayout = inflater.inflate(R.layout.fragment_information, container, false);
        // Binding has to run right after inflation, because the image fields below are null until
        // then.
        ButterKnife.bind(this, fragmentLayout);

        // ************ Button Click Events ************
        SharedClickListener sharedClickListener = new SharedClickListener();
        // Listeners go on the row layouts rather than the icons, so the delegate receives layout
        // ids such as `lay_menu_doctors`.
        fragmentLayout.findViewById(R.id.lay_menu_doctors).setOnClickListener(sharedClickListener);
        fragmentLayout.findViewById(R.id.lay_menu_pharmacies).setOnClickListener(sharedClickListener);
        fragmentLayout.findViewById(R.id.lay_menu_emergency_medicals).setOnClickListener(sharedClickListener);
        fragmentLayout.findViewById(R.id.lay_menu_emergency_rooms).setOnClickListener(sharedClickListener);
        fragmentLayout.findViewById(R.id.lay_retirements).setOnClickListener(sharedClickListener);
        fragmentLayout.findViewById(R.id.layGameDependency).setOnClickListener(sharedClickListener);
        fragmentLayout.findViewById(R.id.lay_menu_animals).setOnClickListener(sharedClickListener);

        // ************* Images Settings ************
        boolean isEnable = (enableServiceOutsideULSS || isInGALLELOR);
        // Icons are chosen once per view creation. A later change of the flags shows only in the
        // enabled value passed on click, until the view is rebuilt.
        imgMenuDoctors.setImageResource((isEnable) ? R.drawable.ic_doctor_icon : R.drawable.ic_medics_icon_disabled);
        imgMenuPharmacies.setImageResource((isEnable) ? R.drawable.ic_pharmacy_icon : R.drawable.ic_pharmacy_icon_disabled);
        imgMenuEmergencyMedical.setImageResource((isEnable) ? R.drawable.ic_emergency_medics_icon : R.drawable.ic_emergency_medics_icon_disabled);
        imgMenuRetirement.setImageResource((isEnable) ? R.drawable.ic_retirement_home : R.drawable.ic_retirement_home_disabled);
        // The regional marker is shown whatever the flags.
        imgRegionalMarker.setVisibility(View.VISIBLE);

        return fragmentLayout;
    }
}
