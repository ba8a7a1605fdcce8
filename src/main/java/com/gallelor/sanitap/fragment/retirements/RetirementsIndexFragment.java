/*
 * Shows retirement structures as a list next to a map of markers, narrowed by a text query and an
 * optional filter chosen in a search fragment. Structure summaries arrive as a parcelable array
 * argument, while per-structure details such as prices and services come from
 * SharedPreferenceHelper and are looked up by name. Every trigger (typing, a new filter, the map
 * finishing its load, the first accurate location fix) ends in updateListAndMap. That method
 * rebuilds the filtered list, sorts it by distance when a location is known, redraws the markers,
 * moves the camera and refreshes the adapter. List and marker selection are kept in step through
 * selectMarker and the list's checked item, and the fragment's lifecycle callbacks are forwarded
 * to the MapView.
 */
package com.gallelor.sanitap.fragment.retirements;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.utils.ListEventListener;
import com.gallelor.sanitap.support.utils.MapEventListener;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.support.utils.Utils;
import com.gallelor.sanitap.view.view_holder.RetirementStructureVH;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Implements RetirementSearchDelegate so that the search fragment opened from the filter button
 * reports its choice back through didSelectFilter.
 */
public class RetirementsIndexFragment extends Fragment implements RetirementSearchFragment.RetirementSearchDelegate {

    public static String TAG = RetirementsIndexFragment.class.getSimpleName();

    /*
    Views
     */

    @BindView(R.id.lst_structures)
    ListView _lstStructures;

    @BindView(R.id.map_view)
    MapView _mapView;

    @BindView(R.id.txt_no_structures)
    TextView _txtNoStructures;

    @BindView(R.id.edt_retirements_search)
    EditText _edtNameSearch;

    /*
    Data
     */

    private RetirementStructureSummary[] _structures;
    /**
     * Details for every structure: prices and services, which the summaries do not carry.
     */
    private RetirementStructureInfo[] _structuresInfo;
    /**
     * Index of _structuresInfo by name, so updateListAndMap can find a summary's details; if two
     * entries share a name, the later one wins.
     */
    private Map<String, RetirementStructureInfo> _nameToStructuresInfo;

    private RetirementsIndexFragmentDelegate _delegate;
    private GoogleMap _googleMap;
    private RetirementStructuresAdapter _adapter;
    /**
     * Rows the adapter shows and the order of the markers, replaced on every updateListAndMap
     * call; it is null only before the first call, which getCount treats as zero rows.
     */
    private List<RetirementStructureSummary> _filteredStructures;
    /**
     * Markers in the same order as _filteredStructures; it stays null until the map is ready, and
     * until then selectMarker does nothing.
     */
    private List<Marker> _currentMarkers;
    /**
     * Set once, from the first location fix better than 100 m; later fixes are ignored, so
     * distances come from that first point.
     */
    private LatLng _lastUserLocation;
    private BitmapDescriptor _mapIcon;

    /**
     * When null, only the text query narrows the list.
     */
    private RetirementsFilter _filter = null;

    /*
    Initialization
     */

    public static RetirementsIndexFragment newInstance(RetirementStructureSummary[] structures) {
        // The array is stored under the "structures" key, which onViewCreated reads back.
        RetirementsIndexFragment ret = new RetirementsIndexFragment();
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArray("structures", structures);
        ret.setArguments(bundle);
        return ret;
    }

    @OnClick(R.id.btn_filter)
    public void onClick(View sender) {
        // Collects the union of services offered by all structures, with duplicates dropped by the
        // set and the result sorted, so the search fragment offers each service once in
        // alphabetical order.
        HashSet<String> servicesSet = new HashSet<>();
        for (RetirementStructureInfo structureInfo : _structuresInfo) {
            servicesSet.addAll(structureInfo.services());
        }
        String[] allServices = new String[servicesSet.size()];
        servicesSet.toArray(allServices);
        Arrays.sort(allServices);

        // Passing the current filter lets the search screen start from the previous choice; the
        // transaction is added to the back stack, and didSelectFilter pops it.
        RetirementSearchFragment searchFragment = RetirementSearchFragment.newInstance(allServices, _filter);
        searchFragment.setDelegate(this);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.lay_content, searchFragment, RetirementSearchFragment.TAG).addToBackStack(null).commit();
    }


    @OnTextChanged(R.id.edt_retirements_search)
    void onTextChange(CharSequence text, int start, int before, int count) {
        // Each keystroke reruns the whole filtering on the full text, so deleting characters
        // widens the list again.
        updateListAndMap(text.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_retirements_index, container, false);
        ButterKnife.bind(this, root);
        // The MapView must receive onCreate with the saved state before it is used; the other
        // lifecycle calls are forwarded further down.
        _mapView.onCreate(savedInstanceState);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Arguments restored from a parcel hold a Parcelable[], so the elements are copied
            // into a RetirementStructureSummary[] instead of casting the array.
            Parcelable[] structures = getArguments().getParcelableArray("structures");
            _structures = Arrays.copyOf(structures, structures.length, RetirementStructureSummary[].class);
            _structuresInfo = SharedPreferenceHelper.getInstance().getRetirementStructures();
        } catch (Exception e) {
            // The error is reported here, and setup continues after the toast with no structures.
            Toast.makeText(getContext(), "Errore nel caricamento delle strutture, riprova", Toast.LENGTH_LONG).show();
            // Both arrays are reset together so every later loop runs over empty arrays instead of
            // null, even if only the second read failed.
            _structures = new RetirementStructureSummary[0];
            _structuresInfo = new RetirementStructureInfo[0];
        }

        _nameToStructuresInfo = new HashMap<>(_structuresInfo.length);
        for (RetirementStructureInfo info : _structuresInfo) {
            _nameToStructuresInfo.put(info.getName(), info);
        }

        _mapIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_retirement_map);

        // The map arrives asynchronously, and until onMapReady runs _googleMap stays null, so
        // updateListAndMap refreshes only the list.
        _mapView.getMapAsync(_mapEventListener);

        _adapter = new RetirementStructuresAdapter(getContext());
        _lstStructures.setAdapter(_adapter);
        _lstStructures.setOnScrollListener(_listEventListener);
        _lstStructures.setOnItemClickListener(_listEventListener);
        _lstStructures.setOnItemLongClickListener(_listEventListener);

        // First fill with no text query, showing every structure; the map is usually not ready
        // yet.
        updateListAndMap(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The delegate is only set when the hosting activity implements the interface; otherwise
        // an item click only clears the marker highlight.
        if (context instanceof RetirementsIndexFragmentDelegate) {
            _delegate = (RetirementsIndexFragmentDelegate) context;
        }
    }

    /*
    Map and List delegates
     */

    private MapEventListener _mapEventListener = new MapEventListener() {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            // Restores every marker to full opacity before the list is synced to the tapped
            // marker.
            selectMarker(null);

            // The structure is found by exact LatLng equality, which holds because each marker was
            // created from that structure's mapPosition; if two structures share a position, the
            // first in list order wins.
            RetirementStructureSummary structureSummary = IterableUtils.find(_filteredStructures, new Predicate<RetirementStructureSummary>() {
                @Override
                public boolean evaluate(RetirementStructureSummary object) {
                    return object.mapPosition.equals(marker.getPosition());
                }
            });

            if (structureSummary != null) {
                int index = _filteredStructures.indexOf(structureSummary);
                _lstStructures.setItemChecked(index, true);
                // In this case we want the marker to be selected, so we scroll the list view to its position
                // and select that position, so the list view item will be in selected state.
                _lstStructures.setSelectionFromTop(index, 0);
            }

            Utils.hideKeyboard(getActivity());
            // Returning false keeps the map's default marker behaviour, which shows the info
            // window and centres the camera on the marker.
            return false;
        }

        @Override
        public void onMyLocationChange(Location location) {
            // Example: a fix with 250 m accuracy is skipped and one with 40 m is stored; the list
            // is then re-sorted by distance using the text currently in the search box.
            if (_lastUserLocation == null && location.getAccuracy() < 100) {
                _lastUserLocation = new LatLng(location.getLatitude(), location.getLongitude());
                updateListAndMap(_edtNameSearch.getText().toString());
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            _googleMap = googleMap;
            // The same listener object handles load, location and marker events, so onMapLoaded
            // below runs once the map has rendered.
            googleMap.setOnMapLoadedCallback(this);
            _googleMap.setOnMyLocationChangeListener(this);
            _googleMap.setOnMarkerClickListener(this);
        }

        @Override
        public void onMapLoaded() {
            // Passing null ignores any text already typed in the search box, though a chosen
            // filter still applies.
            updateListAndMap(null);

            final String fineLocation = Manifest.permission.ACCESS_FINE_LOCATION;
            // The location layer is enabled only when permission is granted; it is what triggers
            // onMyLocationChange.
            PermissionUtils.checkPermissions(getActivity(), new String[]{fineLocation}, new PermissionUtils.PermissionListener() {
                @Override
                public void permissionGranted(boolean granted) {
                    if (granted) {
                        _googleMap.setMyLocationEnabled(true);
                    }
                }
            });
        }
    };

    private ListEventListener _listEventListener = new ListEventListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // deselects all item when a list scroll event happens
            if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                selectMarker(null);
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // deselects markers selection
            selectMarker(null);

            // The item comes from the adapter, which is _filteredStructures at the same position.
            RetirementStructureSummary summary = (RetirementStructureSummary) adapterView.getAdapter().getItem(position);
            if (_delegate != null)
                _delegate.selectedStructure(summary);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Padding is half the map's smaller side, capped at 150 px: a 400x800 map gives
            // min(150, 200) = 150, and a 200x300 map gives 100.
            int padding = Math.min(_mapView.getMeasuredHeight(), _mapView.getMeasuredWidth());
            final RetirementStructureSummary structureSummary = (RetirementStructureSummary) _adapter.getItem(position);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // With a known location the camera frames both the user and the structure; otherwise
            // the bounds cover only the structure's point.
            if (_lastUserLocation != null) {
                builder.include(_lastUserLocation);
            }
            builder.include(structureSummary.mapPosition);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), Math.min(150, padding / 2));
            _googleMap.animateCamera(cameraUpdate);

            // selects the corresponding marker
            Marker marker = IterableUtils.find(_currentMarkers, new Predicate<Marker>() {
                @Override
                public boolean evaluate(Marker object) {
                    return object.getPosition().equals(structureSummary.mapPosition);
                }
            });
            if (marker != null)
                selectMarker(marker);

            _lstStructures.setItemChecked(position, true);

            // Returning true consumes the long press, so onItemClick does not also fire.
            return true;
        }
    };

    /*
     Utility methods
     */

    public synchronized void updateListAndMap(String nameFilter) {
        // A new list is built each time so the adapter never sees a half-filtered list; text
        // matching is a case-insensitive substring test on name, municipality or province, so "mi"
        // keeps a structure in "Milano".
        _filteredStructures = new ArrayList<>(_structures.length);
        if (nameFilter != null && !nameFilter.isEmpty()) {
            final String nameExpr = nameFilter.toLowerCase();
            for (RetirementStructureSummary summary : _structures) {
                if (summary.name.toLowerCase().contains(nameExpr) ||
                        summary.municipality.toLowerCase().contains(nameExpr) ||
                        summary.province.toLowerCase().contains(nameExpr)) {
                    _filteredStructures.add(summary);
                }
            }
        } else {
            Collections.addAll(_filteredStructures, _structures);
        }

        // add filters
        if (_filter != null) {
            List<RetirementStructureSummary> toRemove = new ArrayList<>();
            // we already have the seats number
            if (_filter.seatAvailable != null) {
                for (RetirementStructureSummary summary : _filteredStructures) {
                    // remove if we don't want structures with available places and this one has some place
                    if ((summary.getFreeSeats() > 0) && !_filter.seatAvailable)
                        toRemove.add(summary);
                        // remove if we don't want structures without places and this has no places for old guys
                    else if ((summary.getFreeSeats() == 0) && _filter.seatAvailable)
                        toRemove.add(summary);
                }
            }
            // Removal happens after the loop because removing from the list while iterating over
            // it would throw ConcurrentModificationException.
            _filteredStructures.removeAll(toRemove);
            toRemove.clear();
            for (RetirementStructureSummary summary : _filteredStructures) {
                RetirementStructureInfo info = _nameToStructuresInfo.get(summary.name);
                // A structure is kept only if its whole price range lies inside the filter range:
                // with a filter of 1000–2000, a range of 1200–1800 stays and 900–1500 goes. A
                // summary failing both checks is added twice, which removeAll handles.
                if (info.getMinPrice() < _filter.minPrice || info.getMaxPrice() > _filter.maxPrice)
                    toRemove.add(summary);
                if (!info.offersServices(_filter.services))
                    toRemove.add(summary);
            }
            _filteredStructures.removeAll(toRemove);
        }

        // This builder is reused for the camera below, so when a location is known the user's
        // position is always inside the framed area.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (_lastUserLocation != null) {
            builder.include(_lastUserLocation);
            Location userLocation = new Location("user");
            userLocation.setLatitude(_lastUserLocation.latitude);
            userLocation.setLongitude(_lastUserLocation.longitude);
            // distanceTo returns metres; the value is written onto the shared summary objects,
            // which is where the adapter rows read it.
            for (RetirementStructureSummary summary : _filteredStructures) {
                Location tmpLocation = new Location(summary.name);
                tmpLocation.setLatitude(summary.mapPosition.latitude);
                tmpLocation.setLongitude(summary.mapPosition.longitude);
                summary.distanceFromUserLocation = tmpLocation.distanceTo(userLocation);
            }
            // Sorts ascending, so the nearest structure is first in both the list and the marker
            // order.
            Collections.sort(_filteredStructures, new Comparator<RetirementStructureSummary>() {
                @Override
                public int compare(RetirementStructureSummary first, RetirementStructureSummary second) {
                    return Float.compare(first.distanceFromUserLocation, second.distanceFromUserLocation);
                }
            });
        } else {
            for (RetirementStructureSummary summary : _filteredStructures) {
                // -1 marks an unknown distance, which the adapter shows as "--".
                summary.distanceFromUserLocation = -1;
            }
        }

        if (_googleMap != null) {
            // clear() removes every marker, so the marker list is rebuilt in step with the
            // filtered list.
            _googleMap.clear();
            _currentMarkers = new ArrayList<>(_filteredStructures.size());
            // Example: with a known location and 10 results, the camera frames the user plus the 3
            // nearest; without a location it frames all 10.
            int markerToZoomCount;
            if (_lastUserLocation == null) {
                // zooms all markers when no user location is found
                markerToZoomCount = _filteredStructures.size();
            } else {
                // otherwise zooms only on the first three nearest items
                markerToZoomCount = Math.min(_filteredStructures.size(), 3);
            }
            int added = 0;
            for (RetirementStructureSummary summary : _filteredStructures) {
                MarkerOptions marker = new MarkerOptions();
                marker.position(summary.mapPosition);
                marker.title(summary.name);
                marker.snippet(String.format("%s, %s", summary.municipality, summary.province));
                marker.icon(_mapIcon);
                marker.anchor(0.5f, 0.5f);

                _currentMarkers.add(_googleMap.addMarker(marker));

                if (added < markerToZoomCount) {
                    builder.include(marker.getPosition());
                    added++;
                }
            }

            // Only animates when at least one marker was included, so an empty result leaves the
            // camera where it is; stopAnimation cancels any camera move still running before the
            // new one starts with 50 px padding.
            if (added > 0) {
                _googleMap.stopAnimation();
                CameraUpdate moveToCenter = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                _googleMap.animateCamera(moveToCenter);
            }
        }
        // Runs even when the map is not ready, so the list always reflects the current filters.
        _adapter.notifyDataSetChanged();
    }


    /*
    MapView lifecycle
     */

    @Override
    public void onResume() {
        // Each MapView lifecycle call follows the fragment's matching super call, as MapView
        // requires.
        super.onResume();
        _mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        _mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        _mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        _mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _mapView.onDestroy();
    }

    /*
    Adapter
     */
    private class RetirementStructuresAdapter extends BaseAdapter {

        LayoutInflater _inflater;

        public RetirementStructuresAdapter(Context context) {
            _inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // getCount also toggles the empty-state text, because the ListView asks for the count
            // after every data change.
            int count = 0;
            if (_filteredStructures != null)
                count = _filteredStructures.size();

            _txtNoStructures.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
            return count;
        }

        @Override
        public Object getItem(int position) {
            return _filteredStructures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            RetirementStructureSummary structure = (RetirementStructureSummary) getItem(position);

            RetirementStructureVH viewHolder;
            // Rows are recycled: a new row is inflated and gets its view holder only when none is
            // offered, and reused rows get theirs back from the tag.
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.row_retirement_structure, viewGroup, false);
                viewHolder = new RetirementStructureVH(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RetirementStructureVH) convertView.getTag();
            }

            viewHolder.txtName.setText(structure.name);
            viewHolder.txtAddress.setText(String.format("%s (%s)", structure.municipality, structure.province));

            viewHolder.txtAvailability.setText(String.format("%d posti", structure.getFreeSeats()));
            viewHolder.imgAvailability.setImageResource((structure.getFreeSeats() > 0) ? R.drawable.ic_availability : R.drawable.ic_no_availability);

            // A distance is shown only when it is non-negative and not Double.MAX_VALUE, so the -1
            // set without a location shows "--".
            if (structure.distanceFromUserLocation >= 0 && structure.distanceFromUserLocation != Double.MAX_VALUE) {
                viewHolder.txtDistance.setText(Utils.formatDistance(structure.distanceFromUserLocation));
            } else {
                viewHolder.txtDistance.setText("--");
            }

            return convertView;
        }
    }

    /*
    Selects a marker
     */
    public void selectMarker(Marker marker) {
        // Before the map is ready there are no markers to change.
        if (_currentMarkers == null)
            return;

        if (marker != null) {
            // deselect other markers
            for (Marker m : _currentMarkers) {
                // The chosen marker stays fully opaque and all others are dimmed to 0.3; a null
                // argument restores every marker to 1.0.
                if (!m.equals(marker))
                    m.setAlpha(0.3f);
                else
                    m.setAlpha(1.0f);
            }
            marker.showInfoWindow();
        } else {
            for (Marker m : _currentMarkers) {
                m.setAlpha(1.0f);
            }
        }
    }

    @Override
    public void didSelectFilter(RetirementsFilter filter) {
        // Reapplies filtering with the text already in the search box, then pops the search
        // fragment that onClick pushed onto the back stack.
        _filter = filter;
        updateListAndMap(_edtNameSearch.getText().toString());

        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Implemented by the host activity, which onAttach picks up, to receive the structure tapped
     * in the list.
     */
    public interface RetirementsIndexFragmentDelegate {
        public void selectedStructure(RetirementStructureSummary structure);
    }
}
