/*
 * Displays a bundled asset file in a WebView under a custom title bar; the caller passes the title
 * and the asset file name as intent extras, both read in onCreate.
 */
package com.gallelor.sanitap.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallelor.sanitap.R;

public class ToSViewerActivity extends Activity {


    public static final String EXTRA_ACTIVITY_TITLE = "ACTIVITY_TITLE";
    public static final String EXTRA_FILE_NAME = "FILE_NAME";

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_sviewer);

        /* Initialize toolbar */
        /* ActionBar CustomObejctDisplay */
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        // Taken straight from the extra; if it is absent getStringExtra returns null and the title
        // view shows nothing.
        String activityTitle = getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);
        TextView _txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
        _txtTitle.setText(activityTitle);


        WebView wv = (WebView)findViewById(R.id.wv_tos);
        String fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        // The file name is relative to the assets folder, e.g. "terms.html" loads
        // assets/terms.html, and a subfolder can be included in the name.
        wv.loadUrl("file:///android_asset/"+fileName);
    }
}
