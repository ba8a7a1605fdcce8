/*
 * Shows the sub-services of one Lucky service at a chosen location, reusing the main service list
 * layout. Both the location and the sub-service list come from the starting intent. Tapping a
 * sub-service blocks the screen with a progress dialog and asks the server for that service's
 * available hours. If at least one date comes back, it opens LuckyDateSelectionActivity with the
 * service, location and dates; if none do, it shows a message and stays put.
 */
package com.gallelor.sanitap.activity.lucky;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.LuckyDateController;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.wrapper.LuckyLocation;
import com.gallelor.sanitap.wrapper.LuckyService;

import java.util.ArrayList;

public class LuckySubServiceActivity extends Activity {
    public static final String EXTRA_LOCATION = "location";
    public static final String EXTRA_SERVICES = "services";

    private static final String LOG_TAG = LuckySubServiceActivity.class.getSimpleName();

    /**
     * Both fields are set once in onCreate from the intent; the click callback reads
     * selectedLocation to forward it.
     */
    public LuckyLocation selectedLocation;
    public ArrayList<LuckyService> subServices;

    private ListView lstServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_service);

        // Both extras must be present, because the title and the adapter dereference them without
        // null checks.
        selectedLocation = getIntent().getParcelableExtra(EXTRA_LOCATION);
        subServices = getIntent().getParcelableArrayListExtra(EXTRA_SERVICES);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.service_color_1)));

        TextView txtTitle = (TextView)mActionBarView.findViewById(R.id.txt_title);
        txtTitle.setText(selectedLocation.getFriendlyName());

        lstServices = (ListView)findViewById(R.id.lst_lucky_services);

        // toArray() without an argument yields Object[], which is why the adapter holds Object and
        // getView casts each item back to LuckyService.
        LuckyServicesAdapter serviceAdapter = new LuckyServicesAdapter(this,0,subServices.toArray());

        lstServices.setAdapter(serviceAdapter);
        lstServices.setOnItemClickListener(new ServiceOnItemClickListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_pop,R.anim.exit_pop);
    }

    private class ServiceOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            final LuckyService selectedService = ((LuckyService)adapterView.getAdapter().getItem(i));

            // A non-cancelable dialog blocks further taps until the server callback dismisses it,
            // so one tap cannot start two requests.
            final ProgressDialog progressDialog = new ProgressDialog(LuckySubServiceActivity.this,R.style.TransparentDialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.show();

            SaniTapClient.getInstance().getAvailableHoursForService(selectedService.getId(),
                    new AjaxCallback<LuckyDateController>() {
                        @Override
                        public void callback(String url, LuckyDateController object, AjaxStatus status) {
                            // A null result, such as from a failed request, neither navigates nor
                            // shows any message; it only dismisses the progress dialog.
                            if (object!=null) {
                                // Only a positive date count moves on to date selection; zero
                                // shows the no-dates alert instead.
                                if(object.getAvailableDateCount()>0){
                                    Intent intent = new Intent(LuckySubServiceActivity.this, LuckyDateSelectionActivity.class);
                                    // The keys "service", "location" and "dates" are literals
                                    // here, and the date screen must read them under these same
                                    // names; "dates" carries the whole controller returned by the
                                    // server.
                                    intent.putExtra("service",selectedService);
                                    intent.putExtra("location",selectedLocation);
                                    intent.putExtra("dates",object);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter_push,R.anim.exit_push);
                                } else {
                                    Log.i(LOG_TAG,"No available date");

                                    AlertDialog.Builder builder = new AlertDialog.Builder(LuckySubServiceActivity.this);
                                    builder.setMessage("Non ci sono date disponibili per questo servizio");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("OK", null);
                                    builder.show();
                                }
                            }
                            // Reached on every path, after either branch or a null result, so the
                            // blocking dialog never stays up once the callback runs.
                            progressDialog.dismiss();
                        }
                    });
        }
    }


    /**
     * Typed on Object because it is fed the untyped array from onCreate.
     */
    private class LuckyServicesAdapter extends ArrayAdapter<Object> {

        private LayoutInflater inflater;

        public LuckyServicesAdapter(Context context, int resource, Object[] objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LuckyService service = (LuckyService)getItem(position);

            // A new row is inflated on every call and convertView is ignored.
            View rowView = inflater.inflate(R.layout.row_lucky_service,parent,false);
            TextView txtServiceName = (TextView)rowView.findViewById(R.id.txt_row_lucky_service_name);
            txtServiceName.setText(service.getFriendlyName());

            // Matching ignores case, and "cup" is tested before "prelievo"; a family containing
            // neither word keeps the layout's default icon.
            String sFamily = service.getServiceFamily().toLowerCase();

            if(sFamily.contains("cup")) {
                ImageView imgIcon = (ImageView)rowView.findViewById(R.id.img_row_lucky_service_icon);
                imgIcon.setImageResource(R.drawable.lucky_cup_icon);
            } else if (sFamily.contains("prelievo")){
                ImageView imgIcon = (ImageView)rowView.findViewById(R.id.img_row_lucky_service_icon);
                imgIcon.setImageResource(R.drawable.lucky_blood_icon);
            }
            return rowView;
        }
    }
}
