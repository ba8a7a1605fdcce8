package com.gallelor.sanitap.activity.emergency_room;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.support.utils.Utils;
import com.gallelor.sanitap.view.view_holder.ErViewHolder;
import com.gallelor.sanitap.wrapper.EmergencyRoom;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Il modulo gestisce la presentazione dei pronti soccorsi in una mappa o in lista.
 * La mappa permette una panoramica geografica dei pronto soccorsi e della posizione dell'utente. La lista
 * consente di ottenere una visualizzazione piu' dettagliata e immediata delle informazioni di interesse.
 * <p>
 * La scelta di un pronto soccorso viene effettuata tramite la lista.
 */
public class EmergencyRoomSelectionActivity extends Activity {

    /**
     * Chiave degli extra dell'Intent contenenti i dati dei pronto soccorso.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Tag utilizzato per la scrittura dei messaggi di debug.
     */
    private static final String LOG_TAG = EmergencyRoomSelectionActivity.class.getSimpleName();
    /**
     * Icona dei marker del pronto soccorso su mappa.
     */
    BitmapDescriptor erIcon;
    /**
     * Icona dei marker del pronto soccorso ginecologico su mappa.
     */
    BitmapDescriptor gynecologicIcon;
    /**
     * Icona dei marker del pronto soccorso con sala pediatrica su mappa.
     */
    BitmapDescriptor pediatricIcon;
    /**
     * Icona dei marker del punto di primo intervento su mappa.
     */
    BitmapDescriptor firstResponderIcon;
    /**
     * Lista dei pronto soccorso.
     */
    private List<EmergencyRoom> emergencyRooms;
    /**
     * Lista dei pronto soccorso che rispondono al criterio di ricerca o
     * di tipo di pronto soccorso impostato.
     */
    private List<EmergencyRoom> filteredERs;
    /**
     * Mappa.
     */
    GoogleMap _googleMap;
    /**
     * Ultima posizione nota dell'utente o null se non disponibile.
     */
    Location lastUserLocation = null;
    /**
     * Ultimo filtro di ricerca su tipo di pronto soccorso impostato.
     */
    ERFilter lastERFilter = ERFilter.ERFilterAll;
    /**
     * true se e' stata calcolata la distanza tra l'utente e ogni pronto soccorso.
     */
    boolean distanceComputed = false;
    /**
     * true se e' stata ricevuta la posizione dell'utente.
     */
    boolean locationReceived = false;
    /**
     * Marker corrispondenti ai pronto soccorso visualizzati in mappa.
     */
    private List<Marker> _currentMarkers;
    /**
     * Vista mappa.
     */
    @BindView(R.id.mv_emergency_room)
    MapView mapView;
    /**
     * Vista del gruppo di RadioButton per la selezione del tipo di pronto soccorso visualizzati.
     */
    @BindView(R.id.sg_er_type)
    SegmentedGroup sgErType;

    /**
     * Lista dei pronto soccorso.
     */
    @BindView(R.id.lst_emergency_rooms)
    ListView lstEmergencyRooms;

    /**
     * Vista del campo in cui inserire il criterio di ricerca.
     */
    @BindView(R.id.edt_er_filter)
    EditText edtErFilter;
    /**
     * Vista del messaggio mostrato quando nessun pronto soccorso e' visualizzato nella lista.
     */
    @BindView(R.id.txt_emergency_room_no_er)
    TextView txtNoER;
    /**
     * Vista dell'area informativa.
     */
    @BindView(R.id.lay_emergency_room_info)
    ViewGroup layInfo;

    /**
     * Gestore del tap sul pulsante "Ok" dell'informativa.
     *
     * @param sender Vista
     */
    @OnClick(R.id.btn_emergency_room_ok)
    void OnClick(View sender) {
        layInfo.setVisibility(View.GONE);
    }

    /**
     * Esecuzione della creazione dell'activity.
     * Impostazione della Action Bar.
     * Definizione di un {@link OnMapReadyCallback} invocato al termine dell'inizializzazione
     * dell'oggetto {@link GoogleMap} gestito.
     * Impostazione di marker personalizzati.
     * Definizione di un {@link AdapterView.OnItemClickListener} gestore del tap su un elemento della lista.
     * Definizione di un {@link AdapterView.OnItemLongClickListener} gestore della pressione prolungata
     * di un elemento della lista.
     * Definizione di un {@link android.widget.AbsListView.OnScrollListener} gestore dei cambiamenti
     * di stato di scorrimento della lista.
     * Assegnazione del criterio di visualizzazione dei pronto soccorso.
     * Definizione di un {@link RadioGroup.OnCheckedChangeListener} gestore del cambiamento di valore
     * del gruppo di RadioButton che consente di selezionare il tipo di pronto soccorso.
     * Definizione di un {@link TextWatcher} dell'EditText che consente di inserire il criterio di ricerca.
     * Nascondimento dell'area informativa.
     *
     * @param savedInstanceState {@link Bundle} contenente lo stato precedente dell'activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emergency_room_selection);

        ButterKnife.bind(EmergencyRoomSelectionActivity.this);

        // This list is modified in place by the distance computation and the sort in
        // updateListAndMap.
        emergencyRooms = getIntent().getParcelableArrayListExtra(EXTRA_DATA);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));

        final TextView title = (TextView) mActionBarView.findViewById(R.id.txt_title);
        title.setText("Pronto Soccorso");

        erIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_emergency_rooms_map);
        gynecologicIcon = BitmapDescriptorFactory.fromResource(R.drawable.er_gynecology_map);
        pediatricIcon = BitmapDescriptorFactory.fromResource(R.drawable.er_pediatric_map);
        firstResponderIcon = BitmapDescriptorFactory.fromResource(R.drawable.er_first_responder_map);

        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                _googleMap = googleMap;

                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        Log.i(LOG_TAG, "Location changed: " + location);
                        // Only the first location fix is used. Later fixes are ignored, so the
                        // order and distances in the list stay fixed while the user browses.
                        if (!EmergencyRoomSelectionActivity.this.locationReceived) {
                            lastUserLocation = location;
                            updateListAndMap(edtErFilter.getText().toString(), lastERFilter, lastUserLocation);
                            locationReceived = true;
                        }
                    }
                });

                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // This is the first fill of the list and markers. It uses the location
                        // only if a fix arrived before the map finished loading.
                        updateListAndMap(edtErFilter.getText().toString(), lastERFilter, lastUserLocation);
                        // Check permission for android 6+
                        PermissionUtils.checkPermissions(EmergencyRoomSelectionActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                new PermissionUtils.PermissionListener() {
                                @Override
                                public void permissionGranted(boolean granted) {
                                    // Callback called when a permission is granted for android 6+
                                    if (granted) {
                                        // The location layer is enabled only after the permission
                                        // is granted. Without it, the location change listener
                                        // above receives no fixes.
                                        googleMap.setMyLocationEnabled(true);
                                    }
                                }
                            }
                        );
                    }
                });

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Clears any highlight left by a long press. Returning false keeps the
                        // map's default marker behaviour of moving the camera and opening the info
                        // window.
                        selectMarker(null);
                        final int index = _currentMarkers.indexOf(marker);
                        if (index >= 0) {
                            lstEmergencyRooms.setItemChecked(index, true);
                            // Scrolls the matching row to the top of the list.
                            lstEmergencyRooms.setSelectionFromTop(index, 0);
                        }
                        return false;
                    }
                });
            }
        });

        lstEmergencyRooms.setAdapter(new EmergencyRoomsAdapter());

        lstEmergencyRooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so position refers to the filtered list, not
                // emergencyRooms.
                final EmergencyRoom er = (EmergencyRoom) parent.getAdapter().getItem(position);
                selectMarker(null);
                if (er.isActive) {
                    MMProgressDialog.showInActivity(EmergencyRoomSelectionActivity.this);
                    SaniTapClient.getInstance().getERStatus(er.code, new AjaxCallback<EmergencyRoom>() {
                        @Override
                        public void callback(final String url, final EmergencyRoom object, final AjaxStatus status) {
                            // The progress dialog is removed before the null check, so it closes
                            // on both success and failure. A null response opens nothing.
                            MMProgressDialog.removeFromActivity(EmergencyRoomSelectionActivity.this);
                            if (object != null) {
                                // Keeps the alias shown in the list on the object passed to the
                                // detail screen.
                                object.alias = er.alias;
                                final Intent launchIntent = new Intent(EmergencyRoomSelectionActivity.this, EmergencyRoomDetailActivity.class);
                                launchIntent.putExtra(EXTRA_DATA, object);
                                startActivity(launchIntent);
                            }
                        }
                    });
                } else {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(EmergencyRoomSelectionActivity.this);
                    dialog.setTitle("Coda di attesa non disponibile.");
                    dialog.setMessage(String.format("Non è possibile visualizzare le attese per %s.\nVuoi avviare la navigazione verso %s?", er.name, er.address));
                    dialog.setNegativeButton("NO", null);
                    dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Locale.ENGLISH forces a dot as the decimal separator. Under an
                            // Italian locale %f would print commas and merge the two coordinates.
                            // For example, it yields "google.navigation:q=45.406435,11.876761".
                            final String uri = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", er.position.latitude, er.position.longitude);
                            final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(uri));
                            startActivity(intent);
                        }
                    });

                    dialog.show();
                }
            }
        });

        lstEmergencyRooms.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The padding is half the smaller map side, capped at 150, so the bounds still fit
                // inside the view. For example, a 600x400 map gives 150 and a 200x180 map gives
                // 90.
                final int minDimension = Math.min(mapView.getMeasuredHeight(), mapView.getMeasuredWidth());
                final EmergencyRoom er = (EmergencyRoom) parent.getAdapter().getItem(position);
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Without a user location, the bounds contain only the selected room.
                if (lastUserLocation != null) {
                    builder.include(new LatLng(lastUserLocation.getLatitude(), lastUserLocation.getLongitude()));
                }
                builder.include(er.position);
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), Math.min(150, minDimension / 2));
                _googleMap.animateCamera(cu);
                final Collection<Marker> filtered = CollectionUtils.select(_currentMarkers, new Predicate<Marker>() {
                    @Override
                    public boolean evaluate(Marker object) {
                        // Markers are matched to the room by title, ignoring case. The size check
                        // handles the no-match case, and extractSingleton requires exactly one
                        // match.
                        return object.getTitle().equalsIgnoreCase(er.name);
                    }
                });
                if (filtered.size() > 0) {
                    final Marker marker = CollectionUtils.extractSingleton(filtered);
                    selectMarker(marker);
                }
                lstEmergencyRooms.setItemChecked(position, true);
                // Returning true consumes the long press, so the item click listener does not
                // fire.
                return true;
            }
        });

        lstEmergencyRooms.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change drops the marker highlight.
                selectMarker(null);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The default is checked before the listener is attached, so this initial selection does
        // not trigger an update.
        sgErType.check(R.id.rb_er_all);
        sgErType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, final int checkedID) {
                switch (checkedID) {
                    case R.id.rb_er_all:
                        lastERFilter = ERFilter.ERFilterAll;
                        break;

                    case R.id.rb_er_first_responder:
                        lastERFilter = ERFilter.ERFilterOnlyFirstResponder;
                        break;

                    case R.id.rb_er_gynecological:
                        lastERFilter = ERFilter.ERFilterOnlyGynecological;
                        break;

                    case R.id.rb_er_pediatric:
                        lastERFilter = ERFilter.ERFilterOnlyPediatric;
                        break;
                }
                updateListAndMap(edtErFilter.getText().toString(), lastERFilter, lastUserLocation);
            }
        });

        edtErFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is read from the EditText rather than from s. Both hold the same
                // content at this point.
                updateListAndMap(edtErFilter.getText().toString(), lastERFilter, lastUserLocation);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The info area starts hidden. The menu item and the Ok button toggle or close it.
        layInfo.setVisibility(View.GONE);
    }

    /**
     * Gestisce la risposta alla richiesta di uno o piu' permessi per Android 6+.
     * @param requestCode Codice di richiesta.
     * @param permissions Permessi.
     * @param grantResults Risultato.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionUtils so the listener registered in onMapLoaded is
        // invoked.
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_er_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the info area visibility
        int id = item.getItemId();

        // Any other menu item is consumed without effect.
        if (id == R.id.action_info) {
            if (layInfo.getVisibility() == View.GONE) {
                layInfo.setVisibility(View.VISIBLE);
            } else {
                layInfo.setVisibility(View.GONE);
            }
        }

        return true;
    }

    /**
     * Aggiornamento della lista dei pronto soccorso e della mappa.
     * Vengono ordinati in base alle distanze.
     * Vengono aggiornati in base al tipo di pronto soccorso da visualizzare.
     * Vengono filtrati per nome o indirizzo in base al criterio di ricerca impostato,
     * Vengono aggiornati i marker della mappa in base ai pronto soccorso
     * visualizzati nella lista.
     *
     * @param nameFilter   Criterio di ricerca.
     * @param erFilter     Tipo di pronto soccorso da visualizzare.
     * @param userLocation Posizione utente.
     */
    private void updateListAndMap(String nameFilter, ERFilter erFilter, Location userLocation) {
        // Nothing happens until the map is ready. Until then filteredERs stays null, the adapter
        // reports zero rows, and the first fill comes from onMapLoaded.
        if (_googleMap != null) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (userLocation != null) {
                builder.include(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
                // Distances are computed and the list is sorted only once, for the first known
                // location. The sort reorders emergencyRooms itself, so every later filter keeps
                // nearest-first order.
                if (!distanceComputed) {
                    for (EmergencyRoom emergencyRoom : emergencyRooms) {
                        final Location tmpLocation = new Location(emergencyRoom.name);
                        tmpLocation.setLatitude(emergencyRoom.position.latitude);
                        tmpLocation.setLongitude(emergencyRoom.position.longitude);
                        emergencyRoom.distanceFromUserLocation = tmpLocation.distanceTo(userLocation);
                    }
                    Collections.sort(emergencyRooms, new Comparator<EmergencyRoom>() {
                        @Override
                        public int compare(EmergencyRoom er1, EmergencyRoom er2) {
                            return Double.compare(er1.distanceFromUserLocation, er2.distanceFromUserLocation);
                        }
                    });
                    distanceComputed = true;
                }
            } else {
                // When no location is known, every distance is set to -1 before the list is drawn.
                for (EmergencyRoom er : emergencyRooms) {
                    er.distanceFromUserLocation = -1;
                }
            }
            // An empty or null search shows all rooms. Otherwise the match is a case-insensitive
            // substring of either the name or the address.
            if (nameFilter != null && nameFilter.length() > 0) {
                String filter = nameFilter.toLowerCase();
                // A new list is created each time, and select appends the matches to it. The
                // adapter reads filteredERs directly.
                filteredERs = new ArrayList<>();
                CollectionUtils.select(emergencyRooms, new Predicate<EmergencyRoom>() {
                    @Override
                    public boolean evaluate(EmergencyRoom object) {
                        return object.name.toLowerCase().contains(filter) || object.address.toLowerCase().contains(filter);
                    }
                }, filteredERs);
            } else {
                // This copies the list because CollectionUtils.filter below removes items in
                // place. Filtering emergencyRooms directly would permanently drop rooms from later
                // searches.
                filteredERs = new ArrayList<>(emergencyRooms);
            }
            if (erFilter == ERFilter.ERFilterOnlyPediatric) {
                CollectionUtils.filter(filteredERs, new Predicate<EmergencyRoom>() {
                    @Override
                    public boolean evaluate(EmergencyRoom object) {
                        // Both 1 and 2 pass the type filter. Only 2 also chooses the marker and
                        // list icon, and 1 shows the small option icon in the row.
                        return object.pediatricRoom == EmergencyRoom.ROOM_EXCLUSIVE || object.pediatricRoom == EmergencyRoom.ROOM_ADDITIVE;
                    }
                });
            } else if (erFilter == ERFilter.ERFilterOnlyGynecological) {
                CollectionUtils.filter(filteredERs, new Predicate<EmergencyRoom>() {
                    @Override
                    public boolean evaluate(EmergencyRoom object) {
                        return object.gynecologicalRoom == EmergencyRoom.ROOM_EXCLUSIVE || object.gynecologicalRoom == EmergencyRoom.ROOM_ADDITIVE;
                    }
                });
            } else if (erFilter == ERFilter.ERFilterOnlyFirstResponder) {
                CollectionUtils.filter(filteredERs, new Predicate<EmergencyRoom>() {
                    @Override
                    public boolean evaluate(EmergencyRoom object) {
                        return object.firstReponderRoom == EmergencyRoom.ROOM_EXCLUSIVE || object.firstReponderRoom == EmergencyRoom.ROOM_ADDITIVE;
                    }
                });
            }
            _googleMap.clear();
            // Markers are rebuilt in the same order as filteredERs, so a marker's index equals its
            // list position. The marker click handler relies on this to check the matching row.
            _currentMarkers = new ArrayList<>(filteredERs.size());
            int added = 0;
            // With a user location the camera fits the user plus the first three rooms, which are
            // the nearest after sorting. For example, 10 matches give bounds over the user and 3
            // rooms, while 2 matches give the user and 2 rooms. Without a location, every shown
            // room is included.
            int maxMarkers = (userLocation == null) ? filteredERs.size() : Math.min(filteredERs.size(), 3);
            for (EmergencyRoom er : filteredERs) {
                MarkerOptions options = new MarkerOptions();
                options.position(er.position);
                options.title(er.name);
                options.snippet(er.address);
                // Icon precedence is gynecological, then pediatric, then first responder, then
                // generic. The list row icon uses the same order.
                if (er.gynecologicalRoom == EmergencyRoom.ROOM_EXCLUSIVE) {
                    options.icon(gynecologicIcon);
                } else if (er.pediatricRoom == EmergencyRoom.ROOM_EXCLUSIVE) {
                    options.icon(pediatricIcon);
                } else if (er.firstReponderRoom == EmergencyRoom.ROOM_EXCLUSIVE) {
                    options.icon(firstResponderIcon);
                } else {
                    options.icon(erIcon);
                }
                // This centers the icon on the room's position.
                options.anchor(0.5f, 0.5f);
                _currentMarkers.add(_googleMap.addMarker(options));
                if (added < maxMarkers) {
                    builder.include(er.position);
                    ++added;
                }
            }
            // build() throws IllegalStateException when no point was included, which happens with
            // no location and no matching rooms. The exception is logged so that the list is still
            // refreshed below.
            try {
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                _googleMap.animateCamera(cu);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Camera move", ex);
            }
            ((BaseAdapter) (lstEmergencyRooms.getAdapter())).notifyDataSetChanged();
        }
    }

    /**
     * Ripresa dell'activity.
     */
    @Override
    public void onResume() {
        // MapView requires the activity lifecycle calls to be forwarded to it. Here it resumes
        // before the activity, while in onPause it pauses after.
        mapView.onResume();
        super.onResume();
    }

    /**
     * Sospensione dell'activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Distruzione dell'activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Gestore della fine della memoria disponibile.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Selezione di un marker in mappa.
     * Se non e' null il marker viene evidenziato, gli altri resi semitrasparenti
     * e la sua finestra informativa viene visualizzata.
     * Se e' null imposta tutti i marker opachi visibili.
     *
     * @param marker Marker.
     */
    public void selectMarker(Marker marker) {
        if (marker != null) {
            for (Marker m : _currentMarkers) {
                if (!m.equals(marker)) {
                    m.setAlpha(0.3f);
                } else {
                    m.setAlpha(1.0f);
                }
            }
            marker.showInfoWindow();
        } else {
            for (Marker m : _currentMarkers) {
                m.setAlpha(1.0f);
            }
        }
    }

    /**
     * {@link BaseAdapter} che consente la visualizzazione e l'interazione con la lista dei pronto soccorso.
     */
    private class EmergencyRoomsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counting also toggles the empty-list message. This runs on every
            // notifyDataSetChanged.
            final int dataCount = (filteredERs != null) ? filteredERs.size() : 0;
            txtNoER.setVisibility((dataCount == 0) ? View.VISIBLE : View.INVISIBLE);
            return dataCount;
        }

        @Override
        public Object getItem(int position) {
            return filteredERs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0. Nothing in the list relies on item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EmergencyRoom emergencyRoom = (EmergencyRoom) getItem(position);
            final ErViewHolder viewHolder;
            // The option images are fixed per slot, so they are set only when the row is inflated.
            // Each bind changes only their visibility.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_er_item, parent, false);
                viewHolder = new ErViewHolder(convertView);
                viewHolder.imgOption1.setImageResource(R.drawable.er_gynecology_small);
                viewHolder.imgOption2.setImageResource(R.drawable.er_pediatric_small);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ErViewHolder) convertView.getTag();
            }
            // An inactive room gets the disabled variant of the same icon, chosen with the same
            // precedence.
            if (emergencyRoom.isActive) {
                if (emergencyRoom.gynecologicalRoom == EmergencyRoom.ROOM_EXCLUSIVE) {
                    viewHolder.icon.setImageResource(R.drawable.ic_gynecologic_big);
                } else if (emergencyRoom.pediatricRoom == EmergencyRoom.ROOM_EXCLUSIVE) {
                    viewHolder.icon.setImageResource(R.drawable.ic_pediatric_big);
                } else if (emergencyRoom.firstReponderRoom == EmergencyRoom.ROOM_EXCLUSIVE) {
                    viewHolder.icon.setImageResource(R.drawable.ic_emergency_room_first_responder);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.ic_emergency_rooms_icon);
                }
            } else {
                if (emergencyRoom.gynecologicalRoom == EmergencyRoom.ROOM_EXCLUSIVE) {
                    viewHolder.icon.setImageResource(R.drawable.ic_gynecologic_big_disabled);
                } else if (emergencyRoom.pediatricRoom == EmergencyRoom.ROOM_EXCLUSIVE) {
                    viewHolder.icon.setImageResource(R.drawable.ic_pediatric_big_disabled);
                } else if (emergencyRoom.firstReponderRoom == EmergencyRoom.ROOM_EXCLUSIVE) {
                    viewHolder.icon.setImageResource(R.drawable.ic_emergency_room_first_responder_disabled);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.ic_emergency_rooms_icon_disabled);
                }
            }
            viewHolder.txtTitle.setText(emergencyRoom.alias);
            viewHolder.txtDistance.setText(Utils.formatDistance(emergencyRoom.distanceFromUserLocation));
            // Only value 1 shows the small icon. A value of 2 is already shown by the main icon.
            viewHolder.imgOption1.setVisibility((emergencyRoom.gynecologicalRoom == EmergencyRoom.ROOM_ADDITIVE) ? View.VISIBLE : View.INVISIBLE);
            viewHolder.imgOption2.setVisibility((emergencyRoom.pediatricRoom == EmergencyRoom.ROOM_ADDITIVE) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

    /**
     * Enumerativo che definisce i possibili filtri sul tipo di pronto soccorso
     * che possono essere impostati per la visualizzazione della lista dei pronto soccorso
     * e dei marker sulla mappa.
     */
    enum ERFilter {
        ERFilterAll,
        ERFilterOnlyPediatric,
        ERFilterOnlyGynecological,
        ERFilterOnlyFirstResponder
    }
}
