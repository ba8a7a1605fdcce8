/*
 * Shows one "what to do" entry. launchActivity packs a title and a body text into the Intent, and
 * onCreate reads them back. The title goes into a title-only custom action bar at 16sp, and the
 * text into a scrollable TextView. Both strings travel only as extras, so starting this screen
 * without them leaves the title and text empty.
 */
package com.gallelor.sanitap.activity.animals;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;

public class AnimalWTDTextActivity extends AppCompatActivity {
    /**
     * Keys shared by launchActivity and onCreate; changing one side without the other loses the
     * value.
     */
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_TITLE = "title";

    public static void launchActivity(Context c, String title, String text) {
        Intent i = new Intent(c, AnimalWTDTextActivity.class);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_TEXT, text);
        c.startActivity(i);
    }

    @BindView(R.id.txt_text) TextView txtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_wtdtext);
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.other_color_1)));

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String text = getIntent().getStringExtra(EXTRA_TEXT);

        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setText(title);
        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP,  16.f);

        txtView.setText(text);
        // ScrollingMovementMethod lets the TextView scroll its own content when the text is taller
        // than the view.
        txtView.setMovementMethod(new ScrollingMovementMethod());
    }
}
