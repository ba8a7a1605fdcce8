/*
 * Lets the user edit a profile (first and last name, fiscal code, email, photo), prefilled from
 * VariableStore's current user, and save it through SaniTapDBHelper. Tapping the photo opens a
 * dialog that starts the camera, writing into tempFile, or a gallery picker. onActivityResult then
 * decodes the result, downsampled by getSampleSize, into tmpImageProfile, which Save later scales
 * and stores. Saving runs isDataValid first, and on success replaces the current user, returns
 * RESULT_OK and finishes. On first open a ShowcaseView walks through the photo and the fields, one
 * tap at a time.
 */
package com.gallelor.sanitap.activity.later_menu;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.db.User;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;
import com.gallelor.sanitap.support.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileActivity extends Activity {

    /**
     * Public request code for starting this screen; it has the same value as REQUEST_CAMERA.
     */
    public static final int REQUEST_USER_PROFILE = 0;
    private static final int SELECT_FILE = 1;
    private static final int REQUEST_CAMERA = 0;
    /**
     * Size limit handed to Utils.getScaleBitmap when the photo is saved.
     */
    private static final int MAX_BITMAP_RES = 1024;
    /**
     * Current tutorial highlight: 0 is the photo, 1 to 3 are the fields, and 4 closes the overlay.
     */
    private int tutorialStep;

    EditText edtFirstName, edtLastName, edtFiscalCode, edtEmail;
    CircleImageView imgProfile;
    /**
     * Photo shown but not yet saved. It is set from the stored user, the camera or the gallery,
     * and cleared by the remove option; null at save time stores no image.
     */
    Bitmap tmpImageProfile;
    /**
     * Target of the camera capture. It must still be known in onActivityResult, so
     * onSaveInstanceState also stores its path.
     */
    File tempFile;
    /**
     * Tutorial overlay; it stays null when the tutorial was already shown and is set back to null
     * after the last step.
     */
    ShowcaseView showcaseView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The camera may outlive this instance, so the path it writes to comes back from the saved
        // state for onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getString("temp_file") != null)
            tempFile = new File(savedInstanceState.getString("temp_file"));

        // Setup Action Bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));

        TextView txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
        txtTitle.setText("Profilo");

        // The shared title layout's right button serves as Save; its clicks reach
        // SharedClickListener under the id btn_right_option.
        Button btnSalve = (Button) mActionBarView.findViewById(R.id.btn_right_option);
        btnSalve.setText("Salva");

        // Shared Listener
        SharedClickListener sharedClickListener = new SharedClickListener();
        mActionBarView.findViewById(R.id.btn_right_option).setOnClickListener(sharedClickListener);

        imgProfile = (CircleImageView) findViewById(R.id.img_profile);
        imgProfile.setOnClickListener(sharedClickListener);

        edtFirstName = (EditText) findViewById(R.id.edt_profile_firstname);
        edtLastName = (EditText) findViewById(R.id.edt_profile_lastname);
        edtFiscalCode = (EditText) findViewById(R.id.edt_profile_fiscal_code);
        edtEmail = (EditText) findViewById(R.id.edt_profile_email);

        // Fields stay empty when no user is loaded. The stored photo is copied into
        // tmpImageProfile so that saving without picking a new one keeps it.
        User tmpUser = VariableStore.getInstance().currentUser;
        if (tmpUser != null) {
            edtFirstName.setText(tmpUser.firstName);
            edtLastName.setText(tmpUser.lastName);
            edtFiscalCode.setText(tmpUser.fiscalCode);
            edtEmail.setText(tmpUser.email);
            if (tmpUser.profileImage != null) {
                imgProfile.setImageBitmap(tmpUser.profileImage);
                tmpImageProfile = tmpUser.profileImage;
            }
        }


        // The flag is set before the tutorial starts, so it shows only once even if the user
        // leaves before the last step.
        if (!SharedPreferenceHelper.getInstance().isProfileTutorialShown()) {
            SharedPreferenceHelper.getInstance().setProfileTutorialShown(true);

            tutorialStep = 0;

            // The first highlight is the photo. hideButton removes the library's dismiss button,
            // so the overlay advances only through the click listener below.
            showcaseView = new ShowcaseView.Builder(this).build();
            showcaseView.hideButton();
            showcaseView.setBlocksTouches(false);

            ViewTarget target = new ViewTarget(imgProfile);
            showcaseView.setShowcase(target, true);
            showcaseView.setContentText("Premi per impostare la tua foto");
            showcaseView.setBlocksTouches(true);

            showcaseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int xPos = -1, yPos = -1;
                    String text = null;
                    // Each tap on the overlay advances one step. Steps 1 to 3 move the highlight
                    // to a field, step 4 hides and drops the overlay, and later values change
                    // nothing.
                    tutorialStep++;
                    switch (tutorialStep) {
                        case 1:
                            xPos = (int) edtFirstName.getX();
                            yPos = (int) edtFirstName.getY();
                            text = "Inserisci il tuo nome e cognome";
                            break;
                        case 2:
                            xPos = (int) edtFiscalCode.getX();
                            yPos = (int) edtFiscalCode.getY();
                            text = "Inserisci il tuo CF per l'autocompletamento";
                            break;
                        case 3:
                            xPos = (int) edtEmail.getX();
                            yPos = (int) edtEmail.getY();
                            text = "Inserisci il tua mail per inviarti i referti";
                            break;
                        case 4:
                            showcaseView.hide();
                            showcaseView = null;
                            SharedPreferenceHelper.getInstance().setProfileTutorialShown(true);
                            break;
                        default:
                            break;
                    }

                    // Only steps 1 to 3 set a position. getX and getY are relative to the field's
                    // parent, and the highlight is shifted 50dp right and 100dp down from that
                    // corner; at density 2 that is 100 and 200 pixels.
                    if (xPos >= 0) {
                        int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics());
                        int offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());

                        showcaseView.setShowcaseX(xPos + offsetX);
                        showcaseView.setShowcaseY(yPos + offsetY);
                        showcaseView.setContentText(text);

                    }
                }
            });
        }
    }

    /**
     * Serves both the photo and the Save button, told apart by view id.
     */
    private class SharedClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bitmap scaledImage = null;
            switch (v.getId()) {
                case R.id.img_profile:
                    // Dialog indices follow this array: 0 camera, 1 gallery, 2 remove, 3 cancel.
                    final CharSequence[] items = {"Scatta foto", "Scegli dalla libreria", "Rimuovi immagine", "Annulla"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setTitle("Scegli una foto per il profilo");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (item == 0) {
                                // The camera path needs both storage-write and camera permissions;
                                // when they are refused, nothing happens.
                                PermissionUtils.checkPermissions(ProfileActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                        new PermissionUtils.PermissionListener() {
                                            @Override
                                            public void permissionGranted(boolean granted) {
                                                if(granted) {
                                                    try {
                                                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                                        // The timestamp is only the name prefix;
                                                        // createTempFile adds a unique part before .jpg,
                                                        // inside the shared Pictures folder.
                                                        tempFile = File.createTempFile(timeStamp, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                                                        // The file goes through the FileProvider authority
                                                        // so the camera app gets a content URI instead of a
                                                        // raw path; this string must match the provider's
                                                        // declared authority.
                                                        Uri uriTmp = FileProvider.getUriForFile(ProfileActivity.this, "com.gallelor.sanitap.fileprovider", tempFile);
                                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTmp);
                                                        // With EXTRA_OUTPUT set, the photo is read back from
                                                        // tempFile rather than from the result intent.
                                                        startActivityForResult(intent, REQUEST_CAMERA);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        RapidAlertDialog.AlertDialogWithMessage(ProfileActivity.this, null, "Impossibile salvare la foto");
                                                    }
                                                }
                                            }
                                        });

                            } else if (item == 1) {
                                Intent intent = new Intent(
                                        Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                startActivityForResult(
                                        Intent.createChooser(intent, "Select File"), SELECT_FILE);
                            } else if (item == 2) {
                                // Removal only clears the pending photo and shows the placeholder;
                                // it is persisted as a null image only when Save is pressed.
                                tmpImageProfile = null;
                                imgProfile.setImageResource(R.drawable.ic_profile_placeholder);
                            } else if (item == 3) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                    break;
                case R.id.btn_right_option:
                    if (isDataValid()) {
                        // Scaling happens only at save time and leaves the preview bitmap
                        // untouched. With no photo, the user is saved with a null image.
                        if (tmpImageProfile != null)
                            scaledImage = Utils.getScaleBitmap(tmpImageProfile, MAX_BITMAP_RES);
                        User newUser = new User();
                        newUser.firstName = edtFirstName.getText().toString();
                        newUser.lastName = edtLastName.getText().toString();
                        newUser.fiscalCode = edtFiscalCode.getText().toString();
                        newUser.email = edtEmail.getText().toString();
                        newUser.profileImage = scaledImage;

                        // The in-memory current user is replaced only when the database write
                        // reports success; otherwise the screen stays open and shows an error.
                        boolean result = SaniTapDBHelper.getInstance().setUser(newUser);
                        if (result) {
                            VariableStore.getInstance().currentUser = newUser;
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            RapidAlertDialog.AlertDialogWithMessage(ProfileActivity.this, null, "Errore nel salvataggio dell'utente");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The path is stored under the same key that onCreate reads back.
        super.onSaveInstanceState(outState);
        if (tempFile != null)
            outState.putString("temp_file", tempFile.getAbsolutePath());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes every permission outcome to PermissionUtils, the helper the camera option used to
        // request its permissions.
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled camera or picker leaves the current
        // photo as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                int sampleSize;
                BitmapFactory.Options btmpOptions = new BitmapFactory.Options();
                // The first pass reads only the image dimensions without allocating pixels, so the
                // sample size is known before the real decode.
                btmpOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tempFile.getAbsolutePath(), btmpOptions);

                // The target area is 640x640 pixels, so the preview is decoded reduced rather than
                // at camera resolution.
                sampleSize = getSampleSize(btmpOptions.outWidth, btmpOptions.outHeight, 640, 640);
                btmpOptions.inJustDecodeBounds = false;
                btmpOptions.inSampleSize = sampleSize;
                tmpImageProfile = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), btmpOptions);
                imgProfile.setImageBitmap(tmpImageProfile);
            } else if (requestCode == SELECT_FILE) {
                // The picker returns the chosen image's URI in the result intent, unlike the
                // camera path.
                Uri selectedImageUri = data.getData();
                InputStream imageInputStream;
                try {
                    int sampleSize;
                    imageInputStream = getContentResolver().openInputStream(selectedImageUri);
                    BitmapFactory.Options btmpOptions = new BitmapFactory.Options();
                    btmpOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(imageInputStream, null, btmpOptions);
                    imageInputStream.close();

                    sampleSize = getSampleSize(btmpOptions.outWidth, btmpOptions.outHeight, 640, 640);
                    btmpOptions.inJustDecodeBounds = false;
                    btmpOptions.inSampleSize = sampleSize;
                    // The stream is reopened because the bounds-only pass has already consumed the
                    // first one.
                    imageInputStream = getContentResolver().openInputStream(selectedImageUri);

                    tmpImageProfile = BitmapFactory.decodeStream(imageInputStream, null, btmpOptions);
                    imgProfile.setImageBitmap(tmpImageProfile);
                    imageInputStream.close();
                } catch (IOException e) {
                    // An image that cannot be opened or closed shows a message and leaves the
                    // previous photo in place.
                    RapidAlertDialog.AlertDialogWithMessage(ProfileActivity.this, null, "Impossibile aprire l'immagine");
                }
            }
        }
    }

    /**
     * Both names are required. Fiscal code and email are optional, but when filled, the code must
     * be exactly 16 characters and the email must match Patterns.EMAIL_ADDRESS. Only the first
     * failing check shows its message: a 15-character code together with a bad email reports only
     * the code.
     */
    private boolean isDataValid() {
        boolean output = false;
        if (edtFirstName.getText().length() > 0 && edtLastName.getText().length() > 0) {
            if (!(edtFiscalCode.getText().length() > 0) || edtFiscalCode.getText().length() == 16) {
                if (!(edtEmail.getText().length() > 0) || Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText()).matches()){
                    output = true;
                } else {
                    RapidAlertDialog.AlertDialogWithMessage(ProfileActivity.this, null, "Inserisci un indirizzo email valido");
                }
            } else {
                RapidAlertDialog.AlertDialogWithMessage(ProfileActivity.this, null, "Inserisci un codice fiscale valido");
            }
        } else {
            RapidAlertDialog.AlertDialogWithMessage(ProfileActivity.this, null, "Inserisci nome e cognome");
        }
        return output;
    }

    // Halves the dimensions until the pixel count fits the requested area
    private int getSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        // Starts at 1, so an image already within the area is decoded at full size. For 3000x2000
        // against 640x640 (409600 pixels), 6000000 is halved to 1500x1000, then 1500000 to 750x500
        // = 375000, which fits, giving 4.
        int inSampleSize = 1;

        int requiredSize = reqWidth * reqHeight;
        int inputSize = outWidth * outHeight;
        while (inputSize > requiredSize) {
            inSampleSize = inSampleSize * 2;
            outWidth = outWidth / 2;
            outHeight = outHeight / 2;
            inputSize = outWidth * outHeight;
        }

        // The result is always a power of two, since it only ever doubles from 1.
        return inSampleSize;
    }
}
