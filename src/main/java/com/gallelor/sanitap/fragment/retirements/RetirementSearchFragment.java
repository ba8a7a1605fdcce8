/*
 * Presents a filter form for retirement structures, with an availability choice, minimum and
 * maximum price fields and a checkbox list of services. newInstance packs the service names and an
 * optional current filter into the arguments. onViewCreated reads them back, builds the list
 * adapter and prefills the form from that filter. When the menu's OK action is chosen,
 * onOptionsItemSelected reads the form into a new RetirementsFilter and hands it to the delegate
 * set through setDelegate, if there is one. The adapter's set of ticked names is shared state: row
 * checkboxes write it and the OK handler copies it.
 */
package com.gallelor.sanitap.fragment.retirements;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.utils.Utils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class RetirementSearchFragment extends Fragment {
    public static final String TAG = RetirementSearchFragment.class.getSimpleName();

    /**
     * Receives the filter built when the user confirms the form with the OK menu action.
     */
    public interface RetirementSearchDelegate
    {
        void didSelectFilter(RetirementsFilter res);
    }

    @BindView(R.id.sg_availability) SegmentedGroup _sgAvailability;
    @BindView(R.id.til_min_price) TextInputLayout _tilMinPrice;
    @BindView(R.id.til_max_price) TextInputLayout _tilMaxPrice;
    @BindView(R.id.lst_available_services) ListView _lstServices;

    private ServicesAdapter _serviceAdapter;
    private RetirementSearchDelegate _delegate;
    /**
     * Service names shown as rows. The inner adapter reads this outer field directly, so the list
     * stays empty until onViewCreated fills it.
     */
    private String[] _availableServices;

    /**
     * The filter is stored only when non-null, so a null filter makes getParcelable in
     * onViewCreated return null and the form starts blank.
     */
    public static RetirementSearchFragment newInstance(String[] availableServices, RetirementsFilter currentFilter) {
        RetirementSearchFragment ret = new RetirementSearchFragment();
        Bundle args = new Bundle(2);
        args.putStringArray("available_services", availableServices);
        if (currentFilter != null)
            args.putParcelable("filter", currentFilter);
        ret.setArguments(args);
        return ret;
    }

    public void setDelegate(RetirementSearchDelegate delegate)
    {
        _delegate = delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked, and
        // the OK action is the only way to deliver a filter.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_retirement_search, container, false);
        // Fills the @BindView fields through RetirementSearchFragment_ViewBinding; they are null
        // before this call.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before the adapter is attached, because getCount and getView read this
        // array.
        _availableServices = getArguments().getStringArray("available_services");
        _serviceAdapter = new ServicesAdapter(getContext());
        _lstServices.setAdapter(_serviceAdapter);

        RetirementsFilter f = getArguments().getParcelable("filter");
        if (f != null) {
            if (f.seatAvailable != null)
                _sgAvailability.check(f.seatAvailable ? R.id.rb_availability_available : R.id.rb_availability_not_available);
            // These checks compare against the defaults from RetirementsFilter's constructor, so
            // only a bound that was actually set gets shown. "%.0f" rounds to a whole number, so a
            // minimum of 1250.6 is shown as "1251" and is read back as 1251 on the next OK.
            if (f.minPrice > Double.NEGATIVE_INFINITY)
                _tilMinPrice.getEditText().setText(String.format(Locale.getDefault(), "%.0f", f.minPrice));
            if (f.maxPrice < Double.MAX_VALUE)
                _tilMaxPrice.getEditText().setText(String.format(Locale.getDefault(), "%.0f", f.maxPrice));

            // Ticks the saved services and refreshes the rows. This runs right after the adapter
            // is built, so the ticked set ends up equal to the filter's set.
            _serviceAdapter.setSelectedServices(f.services);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_retirements_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes straight to super without building or delivering a filter.
        if (item.getItemId() == R.id.action_ok) {
            Utils.hideKeyboard(getActivity());

            RetirementsFilter res = new RetirementsFilter();

            // If neither button is checked, seatAvailable stays null, which means no availability
            // preference.
            if (_sgAvailability.getCheckedRadioButtonId() == R.id.rb_availability_available)
                res.seatAvailable = true;
            else if (_sgAvailability.getCheckedRadioButtonId() == R.id.rb_availability_not_available)
                res.seatAvailable = false;

            // An empty field keeps the open default. Each parse has its own try, so a bad minimum
            // leaves that bound open but still applies the maximum. The error is only logged.
            try {
                String strPrice = _tilMinPrice.getEditText().getText().toString();
                if (strPrice.length() > 0)
                    res.minPrice = Double.parseDouble(strPrice);
            }catch(Exception e){ Log.e(TAG, e.getLocalizedMessage()); }
            try {
                String strPrice = _tilMaxPrice.getEditText().getText().toString();
                if (strPrice.length() > 0)
                    res.maxPrice = Double.parseDouble(strPrice);
            }catch(Exception e){ Log.e(TAG, e.getLocalizedMessage()); }

            // A copy of the adapter's set, so later checkbox changes leave the filter already
            // delivered unchanged.
            res.services = new HashSet<>(_serviceAdapter._selectedServices);

            if (_delegate != null)
                _delegate.didSelectFilter(res);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one CheckBox row per service name and keeps the ticked names in _selectedServices,
     * keyed by each checkbox's label.
     */
    private class ServicesAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        LayoutInflater _inflater;
        HashSet<String> _selectedServices;

        public ServicesAdapter(Context context){
            _inflater = LayoutInflater.from(context);
            _selectedServices = new HashSet<>();
        }

        @Override
        public int getCount() {
            return _availableServices != null ? _availableServices.length : 0;
        }

        @Override
        public Object getItem(int i) {
            return _availableServices[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; nothing shown here reads the ids.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            // The listener is attached only when a row is first inflated. Recycled rows keep the
            // listener they already have.
            if (convertView == null)
            {
                convertView = _inflater.inflate(R.layout.row_retirement_service, viewGroup, false);
                CheckBox chk = (CheckBox)convertView;
                chk.setOnCheckedChangeListener(this);
            }

            CheckBox chk = (CheckBox)convertView;
            chk.setText(_availableServices[i]);
            // setText must come before setChecked. On a recycled row, setChecked fires
            // onCheckedChanged, which then reads the new label and keeps that name's membership as
            // it is. In the reverse order, the previous row's name would be added or removed.
            chk.setChecked(_selectedServices.contains(_availableServices[i]));

            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The label is the key, so two services with the same text share a single entry in the
            // set.
            String service = compoundButton.getText().toString();
            if (b)
                _selectedServices.add(service);
            else _selectedServices.remove(service);
        }

        void setSelectedServices(Set<String> services)
        {
            // Adds to the current set without clearing it first, then redraws the rows so their
            // checkboxes match.
            _selectedServices.addAll(services);
            notifyDataSetChanged();
        }
    }
}
