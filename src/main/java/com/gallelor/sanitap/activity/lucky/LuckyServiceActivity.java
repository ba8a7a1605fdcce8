/*
 * Lists the Lucky services, one per service family, sorted by display name, and opens
 * LuckyLocationActivity with the service the user taps. When the client marks Lucky as
 * unavailable, the screen also shows top and bottom warnings and a button that opens a web page in
 * the browser. The list is filled and made clickable in both cases. A private ArrayAdapter builds
 * each row with the service name and an icon chosen from its family.
 */
package com.gallelor.sanitap.activity.lucky;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.LuckyServiceController;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.wrapper.LuckyService;

import java.util.Arrays;
import java.util.Comparator;

public class LuckyServiceActivity extends Activity {

    /**
     * Shared by the list setup in onCreate; the row click listener reads items back from its
     * adapter.
     */
    private ListView lstServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_service);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.service_color_1)));

        TextView txtTitle = (TextView)mActionBarView.findViewById(R.id.txt_title);
        txtTitle.setText("Lucky");

        lstServices = (ListView)findViewById(R.id.lst_lucky_services);

        // The availability flag is a static value on the client; the list below is built whether
        // or not it is set.
        if (!SaniTapClient.LUCKY_AVAILABILITY) {
            setWarningText(SaniTapClient.LUCKY_UNAVAILABLE_MESSAGE);
            findViewById(R.id.txt_top_warning_lucky).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_bottom_warning_lucky).setVisibility(View.VISIBLE);

            Button buttonLucky = (Button)findViewById(R.id.button_lucky_unavailable);
            buttonLucky.setVisibility(View.VISIBLE);
            buttonLucky.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = SaniTapClient.URL_PRELIEVO_SENZA_CODA;

                    // When the configured address is empty, a fixed fallback address is opened
                    // instead, so the button always has a target.
                    if (url.isEmpty()) url = "https://www.aulss6.veneto.it/index.cfm?action=mys.page&content_id=498";

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }


        // The array is sized by one call and filled by a second, so both calls must return a
        // collection of the same size for every slot to be filled.
        LuckyService[] services = new LuckyService[
                LuckyServiceController.getInstance().getServiceDistinctByFamily().size()];

        LuckyServiceController.getInstance().getServiceDistinctByFamily().toArray(services);
        // String.compareTo is case-sensitive, so a name starting with an uppercase letter sorts
        // before one starting lowercase, for example "Zeta" before "alfa".
        Arrays.sort(services,new Comparator<LuckyService>() {
            @Override
            public int compare(LuckyService luckyService, LuckyService luckyService2) {
                return luckyService.getFriendlyName().compareTo(luckyService2.getFriendlyName());
            }
        });

        // The resource ID is 0 because getView inflates its own row layout and never uses the one
        // ArrayAdapter would.
        LuckyServicesAdapter serviceAdapter = new LuckyServicesAdapter(this,0,services);

        lstServices.setAdapter(serviceAdapter);
        lstServices.setOnItemClickListener(new ServiceOnItemClickListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_pop,R.anim.exit_pop);
    }

    /**
     * Only the top warning gets the message; the bottom warning keeps whatever text its layout
     * defines.
     */
    private void setWarningText(String s) {

        TextView txtWarning = (TextView)findViewById(R.id.txt_top_warning_lucky);
        txtWarning.setText(s);
    }

    private class ServiceOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            LuckyService selectedService = ((LuckyService)adapterView.getAdapter().getItem(i));
            Intent intent = new Intent(LuckyServiceActivity.this, LuckyLocationActivity.class);
            // The chosen service travels as an extra under the key "service", which the location
            // screen reads.
            intent.putExtra("service",selectedService);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_push,R.anim.exit_push);
        }
    }

    /**
     * Renders each service as a row with its display name and a family-based icon.
     */
    private class LuckyServicesAdapter extends ArrayAdapter<LuckyService> {

        private LayoutInflater inflater;

        public LuckyServicesAdapter(Context context, int resource, LuckyService[] objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LuckyService service = getItem(position);

            // A new row is inflated on every call and convertView is ignored, so rows are never
            // reused.
            View rowView = inflater.inflate(R.layout.row_lucky_service,parent,false);
            TextView txtServiceName = (TextView)rowView.findViewById(R.id.txt_row_lucky_service_name);
            txtServiceName.setText(service.getFriendlyName());

            // Lowercasing makes the family match case-insensitive: "Prelievo Sangue" becomes
            // "prelievo sangue" and gets the blood icon. Because "cup" is checked first, a family
            // containing both words gets the cup icon, and one containing neither keeps the
            // layout's default icon.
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
