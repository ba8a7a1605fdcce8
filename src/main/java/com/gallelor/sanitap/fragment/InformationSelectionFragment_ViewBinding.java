/*
 * Binds each `@BindView` field of `InformationSelectionFragment` to its view in the inflated
 * layout, and clears those fields again in `unbind`. Lookup fails at bind time if an id is missing
 * or has the wrong view type. The quoted field name goes into that error message.
 */
package com.gallelor.sanitap.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallelor.sanitap.R;

public class InformationSelectionFragment_ViewBinding implements Unbinder
{
    private InformationSelectionFragment target;

    /**
     * Called through `ButterKnife.bind(this, fragmentLayout)`; `source` is the inflated fragment
     * layout.
     */
    @UiThread
    public InformationSelectionFragment_ViewBinding(InformationSelectionFragment target, View source)
    {
        this.target = target;

        target.imgMenuDoctors = Utils.findRequiredViewAsType(source, R.id.icon_menu_doctors, "field 'imgMenuDoctors'", ImageView.class);
        target.imgMenuPharmacies = Utils.findRequiredViewAsType(source, R.id.icon_menu_pharmacies, "field 'imgMenuPharmacies'", ImageView.class);
        target.imgMenuEmergencyRoom = Utils.findRequiredViewAsType(source, R.id.icon_menu_emergency_room, "field 'imgMenuEmergencyRoom'", ImageView.class);
        target.imgMenuEmergencyMedical = Utils.findRequiredViewAsType(source, R.id.icon_menu_emergency_medicals, "field 'imgMenuEmergencyMedical'", ImageView.class);
        target.imgMenuRetirement = Utils.findRequiredViewAsType(source, R.id.icon_menu_retirement, "field 'imgMenuRetirement'", ImageView.class);
        target.imgRegionalMarker = Utils.findRequiredViewAsType(source, R.id.icon_menu_emergency_regional_marker, "field 'imgRegionalMarker'", ImageView.class);
    }

    /**
     * Clears the stored target before nulling the fields, so a second call finds it null and
     * throws.
     */
    @Override
    @CallSuper
    public void unbind()
    {
        InformationSelectionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgMenuDoctors = null;
        target.imgMenuPharmacies = null;
        target.imgMenuEmergencyRoom = null;
        target.imgMenuEmergencyMedical = null;
        target.imgMenuRetirement = null;
        target.imgRegionalMarker = null;
    }
}
