package com.gallelor.sanitap.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public abstract class SelectionFragment extends Fragment {
    public static final String KEY_IS_IN_GALLELOR = "is_in_gallelor";
    public static final String KEY_ENABLE_SERVICE_OUTSIDE_ULSS = "enable_service_outside_ulss";

    public SelectionFragmentDelegate delegate;

    boolean isInGALLELOR;
    boolean enableServiceOutsideULSS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both flags stay false, so restricted menus show as disabled. With
        // arguments but a missing key, isInGALLELOR defaults to true and enableServiceOutsideULSS to
        // false.
        if (getArguments() != null) {
            isInGALLELOR = getArguments().getBoolean(KEY_IS_IN_GALLELOR, true);
            enableServiceOutsideULSS = getArguments().getBoolean(KEY_ENABLE_SERVICE_OUTSIDE_ULSS, false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity does not implement SelectionFragmentDelegate, delegate stays null
        // and subclasses must ignore clicks.
        if (activity instanceof SelectionFragmentDelegate) {
            delegate = (SelectionFragmentDelegate) activity;
        }
    }

    public interface SelectionFragmentDelegate {
        void selectedMenu(int resourceID, boolean enable);
    }
}
