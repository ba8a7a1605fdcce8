/*
 * Shows an information screen with a custom title-only action bar and a fixed five-row list of
 * options, each row built by OptionsAdapter from two parallel arrays. A click is handled by row
 * position alone: row 0 shares a store link through a chooser, row 1 opens the app's store page,
 * row 2 starts a support email, and rows 3 and 4 clear preference flags through
 * SharedPreferenceHelper so tutorials or presentations appear again. The row order in the adapter
 * arrays and in the click switch must stay aligned.
 */
package com.gallelor.sanitap.activity.later_menu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.SharedPreferenceHelper;

public class InformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);


        // Setup Action Bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);

        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title is
        // hidden and only the inflated title view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));

        TextView txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
        txtTitle.setText("Informazioni");

        ListView lstOptions = (ListView) findViewById(R.id.lst_options);
        lstOptions.setAdapter(new OptionsAdapter());
        lstOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The link is built from the running package name, so it follows whatever
                        // application id the build uses.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Prova SaniTap: http://play.google.com/store/apps/details?id=" + getPackageName());
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent, "Condividi con..."));
                        break;
                    case 1:
                        // The market: scheme opens the store app's page for this same package.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                        break;
                    case 2:
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/html");
                        // EXTRA_EMAIL takes an array of recipients; one support address is
                        // prefilled together with the subject.
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"helpdesk@mail.example"});
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Supporto per SaniTap");
                        startActivity(Intent.createChooser(sendIntent, ""));
                        break;
                    // There is no break before case 4, so resetting the tutorials also clears both
                    // presentation flags, while row 4 alone clears only those two flags.
                    case 3:
                        SharedPreferenceHelper.getInstance().setMainTutorialShown(false);
                        SharedPreferenceHelper.getInstance().setProfileTutorialShown(false);
                    case 4:
                        SharedPreferenceHelper.getInstance().setValue("showed_er_presentation", false);
                        SharedPreferenceHelper.getInstance().setValue("showed_service_geo_presentation", false);
                        break;
                    default: break;
                }
            }
        });
    }

    /**
     * getCount is fixed at 5, matching the length of both arrays, so positions 0 to 4 index them
     * directly. getItem and getItemId carry no data because the click handler works from the
     * position alone.
     */
    private class OptionsAdapter extends BaseAdapter {

        String optionName[] = {"Dillo ad un amico", "Valuta l'app", "Supporto", "Reimposta Tutorial", "Reimposta Video"};
        /**
         * Icons line up index by index with optionName; the two reset rows share one drawable.
         */
        int optionIcon[] = {R.drawable.ic_share, R.drawable.ic_rate, R.drawable.ic_support, R.drawable.ic_reset_tutorial, R.drawable.ic_reset_tutorial};

        public OptionsAdapter() {
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the list has no recycled view to reuse. Text and icon
            // are set on every call because a recycled row still shows its previous position's
            // content.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_option_item, parent, false);
            }
            TextView txtName = (TextView) convertView.findViewById(R.id.txt_row_option_item);
            txtName.setText(optionName[position]);
            ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img_row_option_item);
            imgIcon.setImageResource(optionIcon[position]);
            return convertView;
        }
    }
}
