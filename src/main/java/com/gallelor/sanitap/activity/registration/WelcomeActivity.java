/*
 * Acts as the entry screen of registration. It shows the terms of service or the privacy policy on
 * request, and starts RegistrationActivity when the user accepts the conditions. One listener
 * instance serves all three buttons and picks its action from the clicked view's id. The two
 * document buttons open the same viewer activity and differ only in the title and HTML file name
 * passed as extras.
 */
package com.gallelor.sanitap.activity.registration;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.ToSViewerActivity;

public class WelcomeActivity extends Activity {

    /**
     * Dispatches by view id, so a view registered with this listener whose id matches no case does
     * nothing.
     */
    private class SharedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_show_tos:
                    Intent intentToS = new Intent(WelcomeActivity.this, ToSViewerActivity.class);
                    intentToS.putExtra("ACTIVITY_TITLE", "Termini e Condizioni");
                    intentToS.putExtra("FILE_NAME", "SaniTap_ToS.htm");
                    startActivity(intentToS);
                    break;
                case R.id.btn_show_privacy:
                    Intent intentPrivacy = new Intent(WelcomeActivity.this, ToSViewerActivity.class);
                    intentPrivacy.putExtra("ACTIVITY_TITLE", "Informativa sulla privacy");
                    intentPrivacy.putExtra("FILE_NAME", "SaniTap_Privacy.htm");
                    startActivity(intentPrivacy);
                    break;
                case R.id.btn_accept_condition:
                    // This activity is not finished here, so it stays below RegistrationActivity
                    // in the back stack until MainActivity clears the task.
                    Intent intent = new Intent(WelcomeActivity.this, RegistrationActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        TextView tv = mActionBarView.findViewById(R.id.txt_title);
        tv.setText("Benvenuto");

        // Created after setContentView so the findViewById calls below can find the three buttons
        // in this layout.
        SharedClickListener sharedClickListener = new SharedClickListener();

        findViewById(R.id.btn_show_tos).setOnClickListener(sharedClickListener);
        findViewById(R.id.btn_show_privacy).setOnClickListener(sharedClickListener);
        findViewById(R.id.btn_accept_condition).setOnClickListener(sharedClickListener);
    }

    // Back navigation is disabled until the conditions are accepted
    @Override
    public void onBackPressed() {

    }
}
