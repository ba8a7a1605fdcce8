/*
 * Shows an office timetable, passed in as a string array, in eleven fixed text views under a
 * custom action bar titled "Orari".
 */
package com.gallelor.sanitap.activity.doctors;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallelor.sanitap.R;

public class DoctorOfficeTimetableActivity extends Activity {

    public static final String EXTRA_TIMETABLE = "EXTRA_TIMETABLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_office_timetable);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setText("Orari");

        // The array must hold at least eleven entries; entry i fills the view at position i of
        // textViewIds, and any later entries are ignored.
        String[] timetable = getIntent().getStringArrayExtra(EXTRA_TIMETABLE);

        int[] textViewIds = new int[]{
                R.id.txt_timetable_0,
                R.id.txt_timetable_1,
                R.id.txt_timetable_2,
                R.id.txt_timetable_3,
                R.id.txt_timetable_4,
                R.id.txt_timetable_5,
                R.id.txt_timetable_6,
                R.id.txt_timetable_7,
                R.id.txt_timetable_8,
                R.id.txt_timetable_9,
                R.id.txt_timetable_10
        };

        for (int i = 0; i < textViewIds.length; i++) {
            TextView txt = (TextView) findViewById(textViewIds[i]);
            String timetableValue = timetable[i];

            if (timetableValue != null) {
                // Every occurrence of "APP.TO" in a slot is shown as "*".
                if (timetableValue.contains("APP.TO"))
                    timetableValue = timetableValue.replace("APP.TO", "*");

                txt.setText(timetableValue);
                // Only filled slots get the timetable background; null slots show "--" with the
                // layout's default background.
                txt.setBackgroundResource(R.drawable.timetable_time_bg);
            } else {
                txt.setText("--");
            }
        }


    }
}
