/*
 * Shows a list of retirement homes and opens a detail screen for the one the user picks.
 * `launchInstance` passes the summaries in as an intent extra, and `onCreate` rebuilds them as a
 * typed array. `onCreate` also loads the detailed infos from `SharedPreferenceHelper` and shows
 * the index fragment in `lay_content`. When the index fragment reports a choice through
 * `selectedStructure`, the activity finds the summary's position by id and pushes an info
 * fragment. That fragment gets the info at the same position, so the two arrays are paired by
 * index. A back-stack listener sets the custom title text from whichever fragment is on top.
 */
package com.gallelor.sanitap.activity.retirements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.fragment.retirements.RetirementSearchFragment;
import com.gallelor.sanitap.fragment.retirements.RetirementStructureInfoFragment;
import com.gallelor.sanitap.fragment.retirements.RetirementsIndexFragment;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureSummary;

/**
 * Acts as the index fragment's delegate, so `selectedStructure` is called when a row is chosen.
 */
public class RetirementsActivity extends AppCompatActivity implements RetirementsIndexFragment.RetirementsIndexFragmentDelegate
{
    @BindView(R.id.toolbar) Toolbar _toolbar;
    @BindView(R.id.txt_title) TextView _txtTitle;

    /**
     * Summaries read from the launching intent, in the order they were passed.
     */
    private RetirementStructureSummary[] _structuresSummary;
    /**
     * Detailed infos from preferences; `selectedStructure` reads entry i as the details of
     * `_structuresSummary[i]`.
     */
    private RetirementStructureInfo[] _structuresInfo;

    /**
     * Packs the array as a parcelable array extra under "structures_summary", the same key
     * `onCreate` reads back.
     */
    public static void launchInstance(Context sender, RetirementStructureSummary[] structuresSummary)
    {
        Intent intent = new Intent(sender, RetirementsActivity.class);
        intent.putExtra("structures_summary", structuresSummary);
        sender.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retirements);
        ButterKnife.bind(this);

        // ************ Activity Settings ************
        _toolbar.setTitle("");
        setSupportActionBar(_toolbar);

        // ************ TxtTitle Settings ************
        _txtTitle.setText("Case di Riposo");

        // ************ Fragments Settings ************

        //Entities Settings
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra("structures_summary");
        // `getParcelableArrayExtra` returns a plain `Parcelable[]`, which cannot be cast as a
        // whole to `RetirementStructureSummary[]`, so each element is cast on its own into a new
        // array.
        _structuresSummary = new RetirementStructureSummary[parcelables.length];
        for(int i = 0; i < parcelables.length; i++)
            _structuresSummary[i] = (RetirementStructureSummary)parcelables[i];
        _structuresInfo = SharedPreferenceHelper.getInstance().getRetirementStructures();

        // Add index fragment to activity fragment manager, unless the saved state brings it back
        RetirementsIndexFragment fragment = RetirementsIndexFragment.newInstance(_structuresSummary);
        // After recreation the fragment manager restores the index fragment itself, so adding it
        // again would stack a second copy in `lay_content`.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.lay_content, fragment, RetirementsIndexFragment.TAG)
                    .commit();

        // Runs after every push or pop. `findFragmentById` returns the fragment most recently
        // added to `lay_content`, and its exact class picks the title: a fixed title for the
        // index, the structure name for the info screen, and a fixed text for the search screen.
        // Any other class leaves the title unchanged.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.lay_content);
                if (fragment.getClass() == RetirementsIndexFragment.class)
                    _txtTitle.setText("Case di Riposo");
                else if (fragment.getClass() == RetirementStructureInfoFragment.class)
                    _txtTitle.setText(((RetirementStructureInfoFragment) fragment).getStructureSummary().name);
                else if (fragment.getClass() == RetirementSearchFragment.class)
                    _txtTitle.setText("Ricerca Avanzata");
            }
        });
    }

    /**
     * Returns true without adding items, so the options menu is allowed but stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    /**
     * The base call lets the support library route the result to fragments, then `PermissionUtils`
     * handles it for the app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Writes to the custom title view rather than the toolbar title, which `onCreate` blanks.
     */
    public void setTitle(String title)
    {
        _txtTitle.setText(title);
    }

    /**
     * Does a linear search by id with `equals`, so `index` ends equal to the array length when
     * nothing matches. For ids [a, b, c] and a selected b, the loop breaks at 1 and
     * `_structuresInfo[1]` is used. The info fragment is added on top of the index, not in place
     * of it, and goes on the back stack. Back then pops it and the listener restores "Case di
     * Riposo".
     */
    @Override
    public void selectedStructure(RetirementStructureSummary structureSummary)
    {
        // Find struct index
        int index = 0;
        for(RetirementStructureSummary s : _structuresSummary)
        {
            if(s.id.equals(structureSummary.id))
                break;
            index++;
        }
        // No match means no fragment is pushed and the click is ignored.
        if(index < _structuresSummary.length)
        {
            // Add structure info fragment with given structure and show it to user
            RetirementStructureInfoFragment fragment = RetirementStructureInfoFragment.newInstance(structureSummary, _structuresInfo[index]);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.lay_content, fragment, RetirementStructureInfoFragment.TAG)
                    .addToBackStack(RetirementStructureInfoFragment.TAG)
                    .commit();
        }
    }
}
