/*
 * Shows one animal's details, all taken from the launching Intent: its image in a one-page pager,
 * a list of labelled field values, and the contact data of an office. Buttons can phone or email
 * that office, and another opens the image in a full-screen overlay. onCreate reads the three
 * extras before it binds views and sets the adapters, because both adapters and the click handler
 * read those fields directly. The overlay has two states, GONE with alpha 0 and VISIBLE with alpha
 * 1, and the click handler fades between them.
 */
package com.gallelor.sanitap.activity.animals;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidquery.AQuery;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.support.utils.TextFitTextView;
import com.gallelor.sanitap.wrapper.Animal;
import com.gallelor.sanitap.wrapper.VeterinaryConfiguration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AnimalDetailActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate: the animal and the office are single parcelables, and
     * the fields extra is a parcelable ArrayList.
     */
    public static final String EXTRA_ANIMAL = "animal";
    public static final String EXTRA_AVAILABLE_FIELDS = "fields";
    public static final String EXTRA_OFFICE = "office";

    @BindView(R.id.vp_images)
    ViewPager vpImages;
    @BindView(R.id.lst_details)
    ListView lstDetails;
    @BindView(R.id.txt_office_name)
    TextView txtOfficeName;
    @BindView(R.id.txt_office_address)
    TextView txtOfficeAddress;
    @BindView(R.id.btn_animal_detail_call)
    Button btnRequestInfo;
    @BindView(R.id.lay_full_screen)
    ViewGroup layFullScreen;
    @BindView(R.id.img_full_screen)
    ImageView imgFullScreen;

    /**
     * Set once in onCreate and then only read. onCreate dereferences the animal and the office,
     * and getCount dereferences the field list, so the launching Intent must carry all three
     * extras.
     */
    Animal _selectedAnimal;
    ArrayList<VeterinaryConfiguration.Field> _availableFields;
    VeterinaryConfiguration.VeterinaryOffice _office;


    /**
     * One handler serves four buttons and dispatches on the clicked view's id.
     */
    @OnClick({R.id.btn_animal_detail_call, R.id.btn_animal_detail_email, R.id.btn_go_fullscreen, R.id.btn_dismiss_full_screen})
    void OnClick(View sender) {
        switch (sender.getId()) {
            case R.id.btn_animal_detail_call:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Vuoi chiamare per ulteriori informazioni?");
                builder.setNegativeButton("NO", null);
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button only asks PermissionUtils for CALL_PHONE, and the
                        // call starts inside the listener only when it reports the permission as
                        // held. Choosing NO closes the dialog and does nothing else.
                        PermissionUtils.checkPermissions(
                                AnimalDetailActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                new PermissionUtils.PermissionListener() {
                                    @Override
                                    public void permissionGranted(boolean hasPermission) {
                                        if (hasPermission) {
                                            // The office's phoneNumber is prefixed with the tel:
                                            // scheme. ACTION_CALL places the call directly instead
                                            // of opening the dialer, which is why the permission
                                            // is required.
                                            String uri = "tel:" + _office.phoneNumber;
                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            intent.setData(Uri.parse(uri));
                                            startActivity(intent);
                                        }
                                    }
                                }
                        );
                    }
                });
                builder.show();
                break;
            case R.id.btn_animal_detail_email:
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                // EXTRA_EMAIL takes a String array, so the single office address is wrapped in a
                // one-element array.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{_office.email});
                i.putExtra(Intent.EXTRA_SUBJECT, "Richiesta informazioni");
                // If starting the chooser throws ActivityNotFoundException, a short toast is shown
                // and nothing else happens.
                try {
                    startActivity(Intent.createChooser(i, "Scrivi messaggio..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "Impossibile mandare email.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_go_fullscreen:
                AQuery aQuery = new AQuery(this);
                // AQuery loads the animal's image URL into the overlay image. Both cache flags are
                // on, the target width is 0, and the dog placeholder is the fallback drawable.
                aQuery.id(imgFullScreen).image(_selectedAnimal.imageURL, true, true, 0, R.drawable.ic_dog_placeholder);
                // The overlay starts GONE at alpha 0, so it has to be made visible before the
                // fade-in can be seen. The end listener pins alpha at 1. Each animation sets its
                // own listener, which replaces the previous one on the view's animator.
                layFullScreen.setVisibility(View.VISIBLE);
                layFullScreen.animate().setDuration(250).alpha(1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        layFullScreen.setAlpha(1);
                    }
                }).start();
                break;
            case R.id.btn_dismiss_full_screen:
                // The fade-out mirrors the fade-in. Alpha drops to 0 over 250 ms and the overlay
                // becomes GONE only when the animation ends, so it stays visible while fading and
                // is left in the state the go-fullscreen case starts from.
                layFullScreen.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layFullScreen.setVisibility(View.GONE);
                        layFullScreen.setAlpha(0);
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_detail);

        // These extras must be read before the adapters are created below, because
        // ImagesAdapter.getItem and DetailsAdapter read these fields rather than taking arguments.
        _selectedAnimal = getIntent().getParcelableExtra(EXTRA_ANIMAL);
        _availableFields = getIntent().getParcelableArrayListExtra(EXTRA_AVAILABLE_FIELDS);
        _office = getIntent().getParcelableExtra(EXTRA_OFFICE);


        ButterKnife.bind(this);

        // Replaces the default title with a custom view. getSupportActionBar is used without a
        // null check, so the activity's theme must supply an action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.other_color_1)));

        // The bar title shows the animal's race, and the TextFitTextView flag lets the text shrink
        // to fit its box.
        TextFitTextView barTitle = (TextFitTextView) mActionBarView.findViewById(R.id.txt_title);
        barTitle.setFitTextToBox(true);
        barTitle.setText(_selectedAnimal.race);

        txtOfficeName.setText(_office.description);
        txtOfficeAddress.setText(_office.getFullAddress());

        vpImages.setAdapter(new ImagesAdapter(getFragmentManager()));
        lstDetails.setAdapter(new DetailsAdapter(this));

        // This is the hidden starting state that the go-fullscreen case animates from and the
        // dismiss case returns to.
        layFullScreen.setVisibility(View.GONE);
        layFullScreen.setAlpha(0);
    }

    /**
     * getCount returns 1, so getItem is only asked for position 0. It ignores the position and
     * builds a fragment from the animal's single image URL.
     */
    private class ImagesAdapter extends FragmentPagerAdapter {

        public ImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            String imageUrl = _selectedAnimal.imageURL;
            return AnimalImageFragment.newInstance(imageUrl);
        }

        @Override
        public int getCount() {
            return 1;
        }

    }

    /**
     * Builds one row per configured field, in the order of _availableFields. Each row shows the
     * field's value text as its label and the matching entry from the animal's data object as its
     * value.
     */
    private class DetailsAdapter extends BaseAdapter {

        LayoutInflater layoutInflater;
        SimpleDateFormat inputDateFormat;
        DateFormat outputDateFormat;

        public DetailsAdapter(Context context) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The trailing z in the input pattern accepts a time-zone designator. The output is a
            // long-style date in the Italian locale, so the time of day is dropped.
            inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
            outputDateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.ITALY);
        }

        @Override
        public int getCount() {
            return _availableFields.size();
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
            VeterinaryConfiguration.Field currentField = _availableFields.get(position);

            // The key is lowercased before lookup, so a configured key of DATA_INGRESSO reads the
            // data entry data_ingresso. The lowercased key is also what the date and layout checks
            // below compare against.
            String currentKey = currentField.key.toLowerCase();
            // The placeholder stays when the key is absent, when its value is JSON null, or when
            // getString throws.
            String currentValue = "--";
            if (_selectedAnimal.data.has(currentKey) && !_selectedAnimal.data.isNull(currentKey)) {
                try {
                    currentValue = _selectedAnimal.data.getString(currentKey);
                } catch (Exception e) {
                }
            }

            // Only the two date keys are reformatted, and only when the value is longer than two
            // characters, which skips the two-character placeholder. If parsing fails, the raw
            // string is shown unchanged.
            if ((currentKey.equalsIgnoreCase("data_ingresso") || currentKey.equalsIgnoreCase("data_adottabile")) && currentValue.length() > 2) {
                try {
                    currentValue = outputDateFormat.format(inputDateFormat.parse(currentValue));
                } catch (ParseException e) {
                }
            }

            View rowView;
            // Only valut_comportamentale uses the extendible row layout. Both layouts must contain
            // the key and value TextViews looked up below.
            if (currentKey.equals("valut_comportamentale")) {
                rowView = layoutInflater.inflate(R.layout.row_animal_detail_extendible, parent, false);
            } else
                rowView = layoutInflater.inflate(R.layout.row_animal_detail, parent, false);

            TextView txtKey = (TextView) rowView.findViewById(R.id.txt_row_animal_detail_key);
            txtKey.setText(currentField.value);
            TextView txtValue = (TextView) rowView.findViewById(R.id.txt_row_animal_detail_value);
            txtValue.setText(currentValue);

            return rowView;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After the default handling, the result is passed to
        // PermissionUtils.managePermissionsResult, the same utility whose listener decides whether
        // the office is called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }
}
