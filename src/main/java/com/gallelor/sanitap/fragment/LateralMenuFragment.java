/*
 * Side menu fragment on the platform `Fragment`. It shows the current user's name and picture, a
 * five-row options list, a version label and links to the terms and privacy pages. Profile taps
 * and list choices go to the host activity through `LateralMenuDelegate`, which is captured in
 * `onAttach` only when the host implements it. The terms and privacy links open
 * `ToSViewerActivity` directly. The host can call `refrestUsersView` and `refreshUserOption` to
 * redraw the user block or the rows.
 */
package com.gallelor.sanitap.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.ToSViewerActivity;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.db.User;

import de.hdodenhof.circleimageview.CircleImageView;

public class LateralMenuFragment extends Fragment
{
    @BindView(R.id.img_profile_thumb) CircleImageView imgProfileThumb;
    @BindView(R.id.lst_options) ListView lstOptions;
    @BindView(R.id.txt_username) TextView txtUsername;
    @BindView(R.id.txt_app_version) TextView txtVersion;

    /**
     * The value count sets the row count. Rows map to values by explicit switches, not by ordinal,
     * so row 1 is `OPTION_DIARY` even though that value is declared fourth.
     */
    public enum LateralMenuOption
    {
        OPTION_PROFILE,
        OPTION_FAVORITE,
        OPTION_INFO,
        OPTION_DIARY,
        OPTION_TOGGLE_GEOLOCALIZATION
    }

    public interface LateralMenuDelegate
    {
        /**
         * `value` is null for plain choices and a `Boolean` checkbox state for
         * `OPTION_TOGGLE_GEOLOCALIZATION`.
         */
        void optionSelected(LateralMenuFragment sender, LateralMenuOption option, Object value);
    }
    private LateralMenuDelegate delegate;

    @OnClick({R.id.lay_profile_info, R.id.txt_view_tos, R.id.txt_view_privacy}) public void OnClick(View sender)
    {
        // The profile header sends the same option as list row 0.
        if(sender.getId() == R.id.lay_profile_info)
        {
            if(delegate != null)
                delegate.optionSelected(this, LateralMenuOption.OPTION_PROFILE, null);
        }
        else if(sender.getId() == R.id.txt_view_tos)
        {
            // The viewer reads the screen title and a document file name from these two extras.
            Intent intent = new Intent(getActivity(), ToSViewerActivity.class);
            intent.putExtra("ACTIVITY_TITLE", "Termini e Condizioni");
            intent.putExtra("FILE_NAME", "SaniTap_ToS.htm");
            startActivity(intent);
        }
        else if(sender.getId() == R.id.txt_view_privacy)
        {
            Intent intent = new Intent(getActivity(), ToSViewerActivity.class);
            intent.putExtra("ACTIVITY_TITLE", "Informativa sulla privacy");
            intent.putExtra("FILE_NAME", "SaniTap_Privacy.htm");
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View content = inflater.inflate(R.layout.fragment_lateral_menu, container, false);
        ButterKnife.bind(this, content);

        // ************ Utente ************
        refrestUsersView(VariableStore.getInstance().currentUser);

        // ************ Options ************
        lstOptions.setAdapter(new OptionsListAdapter(getActivity()));
        // Row clicks go through `OptionClickListener`; the geolocation row reports through its
        // checkbox instead.
        lstOptions.setOnItemClickListener(new OptionClickListener());

        // ************ Version ************
        txtVersion.setText(getString(R.string.app_name)+" 1.7.14 (49)");

        // The version label is built from the app name plus a fixed version string.
        return content;
    }

    /**
     * If the host is not a `LateralMenuDelegate`, `delegate` stays null and every delegate
     * callback in this class is skipped.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if(activity instanceof LateralMenuDelegate)
            delegate = (LateralMenuDelegate) activity;
    }

    /**
     * Name and surname go on separate lines. A null user, or a user without a picture, gets the
     * placeholder image; a null user also gets an empty name.
     */
    public void refrestUsersView(User user)
    {
        if(user != null)
        {
            txtUsername.setText(user.firstName + "\n" + user.lastName);
            if (user.profileImage != null)
                imgProfileThumb.setImageBitmap(user.profileImage);
            else
                imgProfileThumb.setImageResource(R.drawable.ic_profile_placeholder_small);
        }
        else
        {
            txtUsername.setText("");
            imgProfileThumb.setImageResource(R.drawable.ic_profile_placeholder_small);
        }
    }

    /**
     * The argument is not read. Redrawing the rows makes `getView` read the geolocation setting
     * again from preferences.
     */
    public void refreshUserOption(Object options)
    {
        ((BaseAdapter)lstOptions.getAdapter()).notifyDataSetChanged();
    }

    /**
     * `getItem` and `getItemId` carry no data, so the click listener works from the row position
     * only.
     */
    private class OptionsListAdapter extends BaseAdapter
    {
        LayoutInflater layoutInflater;

        public OptionsListAdapter(Context context)
        {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return LateralMenuOption.values().length;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            // A new row is inflated on every call, so each checkbox gets its state and listener
            // set up fresh.
            View view = layoutInflater.inflate(R.layout.row_option_item, viewGroup, false);
            ImageView imgOptionLogo = (ImageView)view.findViewById(R.id.img_row_option_item);
            TextView txtOptionName = (TextView)view.findViewById(R.id.txt_row_option_item);
            CheckBox chkOption = (CheckBox) view.findViewById(R.id.txt_row_option_check);

            switch (position)
            {
                case 0:
                {
                    imgOptionLogo.setImageResource(R.drawable.ic_profile);
                    txtOptionName.setText("Profilo");
                    break;
                }

                case 1:
                {
                    imgOptionLogo.setImageResource(R.drawable.ic_diary);
                    txtOptionName.setText("Diario");
                    break;
                }

                case 2:
                {
                    imgOptionLogo.setImageResource(R.drawable.ic_favorite);
                    txtOptionName.setText("Preferiti");
                    break;
                }

                case 3:
                {
                    imgOptionLogo.setImageResource(R.drawable.ic_info);
                    txtOptionName.setText("Informazioni");
                    break;
                }

                case 4:
                {
                    imgOptionLogo.setImageResource(R.drawable.ic_location_outline);
                    txtOptionName.setText("Geolocalizzazione");

                    // The checkbox is inverted against the setting: when service outside ULSS is
                    // enabled it shows unchecked.
                    chkOption.setChecked(!SharedPreferenceHelper.getInstance().isEnableServiceOutsideULSS());
                    chkOption.setVisibility(View.VISIBLE);

                    // The listener is attached after `setChecked`, so setting the initial state
                    // does not report a toggle to the delegate.
                    chkOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                        {
                            if(delegate != null)
                                delegate.optionSelected(LateralMenuFragment.this, LateralMenuOption.OPTION_TOGGLE_GEOLOCALIZATION, isChecked);
                        }
                    });
                    break;
                }
            }

            return view;
        }
    }

    /**
     * Maps rows 0 to 3 to their options. Row 4 has no case here, so tapping that row itself sends
     * nothing.
     */
    private class OptionClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if(delegate != null)
            {
                switch (position)
                {
                    case 0:
                        delegate.optionSelected(LateralMenuFragment.this, LateralMenuOption.OPTION_PROFILE, null);
                        break;

                    case 1:
                        delegate.optionSelected(LateralMenuFragment.this, LateralMenuOption.OPTION_DIARY, null);
                        break;

                    case 2:
                        delegate.optionSelected(LateralMenuFragment.this, LateralMenuOption.OPTION_FAVORITE, null);
                        break;

                    case 3:
                        delegate.optionSelected(LateralMenuFragment.this, LateralMenuOption.OPTION_INFO, null);
                        break;
                }
            }
        }
    }
}
