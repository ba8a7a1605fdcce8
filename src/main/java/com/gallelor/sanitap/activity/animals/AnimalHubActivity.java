/*
 * A hub screen with three buttons. The adopt and lost buttons fetch the veterinary configuration
 * from the shared client behind a progress overlay, then open the animal selection screen in the
 * matching mode; the what-to-do button opens its screen directly. The response callback removes
 * the overlay before checking the result, so the overlay is cleared on both success and failure.
 */
package com.gallelor.sanitap.activity.animals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;
import com.gallelor.sanitap.wrapper.VeterinaryConfiguration;

import java.net.HttpURLConnection;

public class AnimalHubActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar _toolbar;
    @BindView(R.id.txt_title) TextView _txtTitle;

    @OnClick({R.id.btn_animal_adopt, R.id.btn_animal_lost, R.id.btn_animal_what_to_do})
    public void onClick(final View sender) {
        switch (sender.getId()) {
            case R.id.btn_animal_adopt:
            case R.id.btn_animal_lost:
                // The mode follows the clicked id: the lost button gives AnimalLost and the adopt
                // button gives AnimalAdopt. It is final so the anonymous callback can capture it.
                final AnimalSelectionActivity.ActivityMode activityMode =
                        (sender.getId() == R.id.btn_animal_lost) ?
                                AnimalSelectionActivity.ActivityMode.AnimalLost :
                                AnimalSelectionActivity.ActivityMode.AnimalAdopt;

                MMProgressDialog.showInActivity(this, R.drawable.dark_dialog_mask);
                SaniTapClient.getInstance().getVeterinatyConfigurations(new AjaxCallback<VeterinaryConfiguration>() {
                    @Override
                    public void callback(String url, VeterinaryConfiguration configuration, AjaxStatus status) {
                        MMProgressDialog.removeFromActivity(AnimalHubActivity.this);

                        // The app navigates only when a configuration object came back and the
                        // status is HTTP 200. A null body or any other code shows the network
                        // error dialog instead.
                        if (configuration != null && status.getCode() == HttpURLConnection.HTTP_OK) {
                            AnimalSelectionActivity.launchActivity(AnimalHubActivity.this, configuration, activityMode);
                            // The push animations are set right after the launch call so they
                            // apply to that transition.
                            AnimalHubActivity.this.overridePendingTransition(R.anim.enter_push, R.anim.exit_push);
                        } else
                            RapidAlertDialog.AlertDialogWithMessage(AnimalHubActivity.this, 0, R.string.network_error);

                    }
                });
                break;
            case R.id.btn_animal_what_to_do:
                AnimalWTDActivity.launchActivity(this);
                break;
        }
    }




    /**
     * Opens the hub from any context. The Intent carries no extras, so onCreate reads nothing from
     * it.
     */
    public static void launchActivity(Context startingContext) {
        Intent intent = new Intent(startingContext, AnimalHubActivity.class);
        startingContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_hub);
        ButterKnife.bind(this);
        setSupportActionBar(_toolbar);
        // The toolbar's own title is emptied so that only the custom title TextView shows the
        // fixed label.
        getSupportActionBar().setTitle("");
        _txtTitle.setText("4 Zampe");
    }
}
