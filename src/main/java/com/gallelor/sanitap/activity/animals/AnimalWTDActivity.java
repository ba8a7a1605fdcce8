/*
 * Shows a list of "what to do in case of..." titles read from a string array resource. When one is
 * tapped, it opens AnimalWTDTextActivity with that title and the text at the same index of a
 * parallel array. launchActivity is the entry point. onCreate binds the list view, replaces the
 * action bar with a title-only custom view, fills the list and attaches the tap handler.
 */
package com.gallelor.sanitap.activity.animals;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;

public class AnimalWTDActivity extends AppCompatActivity {

    /**
     * Needs only a Context; no extras are passed because the content comes entirely from
     * resources.
     */
    public static void launchActivity(Context c) {
        Intent i = new Intent(c, AnimalWTDActivity.class);
        c.startActivity(i);
    }

    @BindView(R.id.lst_animals_wtd) ListView lstWTD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_wtd);
        ButterKnife.bind(this);

        // Assumes the theme provides a support action bar. Otherwise actionBar is null and the next line
        // throws.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.other_color_1)));

        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setText("Cosa fare in caso di...");

        final String[] titles = getResources().getStringArray(R.array.animals_wtd_titles);
        lstWTD.setAdapter(new ArrayAdapter(this, R.layout.row_wtd_item, R.id.txt_title, titles));

        lstWTD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i must be valid in both arrays, so animals_wtd_titles and
                // animals_wtd_texts have to hold their entries in the same order and count; a
                // shorter texts array throws ArrayIndexOutOfBoundsException here.
                AnimalWTDTextActivity.launchActivity(AnimalWTDActivity.this, titles[i], getResources().getStringArray(R.array.animals_wtd_texts)[i]);
            }
        });
    }
}
