package com.fenretro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenretro.bean.SimpleGeofence;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.dao.DaoSettings;
import com.fenretro.dao.DaoSimpleGeofence;
import com.fenretro.dialog.BackHomeDialogs;
import com.fenretro.layout.SpinnerGeofenceAdapter;
import com.fenretro.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.loadindicators.adrianlesniak.library.LoaderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DestinationsFragment extends Fragment implements LocationListener, 
    GoogleApiClient.ConnectionCallbacks, 
    GoogleApiClient.OnConnectionFailedListener, OnClickListener, OnTouchListener{

  private MapView mMapView;
  public static ProgressBar activityToolbarProgress;
  private LoaderView loadingPositionView;

  private ClearableEditText mAddress;

  // Local Location Services connection
  private GoogleApiClient mLocationClient;

  private Marker marker;
  private final List<String> listOfErrorMessage = new ArrayList<String>();

  private GoogleMap gMap;

  public DestinationsFragment() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_settings_destinations, container, false);
    listOfErrorMessage.add(getString(R.string.no_address_found));
    listOfErrorMessage.add(getString(R.string.IO_Exception_getFromLocation));
    activityToolbarProgress = (ProgressBar) getActivity().findViewById(R.id.progress_toolbar);
    loadingPositionView = (LoaderView) rootView.findViewById(R.id.imageLoader);
    setProgressToolbarVisibility(View.INVISIBLE);


    DaoSettings settings = DaoSettings.getDaoSettings(getActivity());
    // The tutorial is shown only on first use. If it is closed while the position loader is still
    // visible, a toast explains that a search is in progress.
    if (!settings.isAlreadyUsed()) {
      AlertDialog dialog = BackHomeDialogs.getGenericHtmlWebViewAlertDialog(getActivity(), 
          getString(R.string.tutorial_destination_title), 
          getString(R.string.tutorial_destination_message_html), true);
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (loadingPositionView.getVisibility() == View.VISIBLE) {
            Toast.makeText(DestinationsFragment.this.getActivity(), getString(R.string.message_search_address), Toast.LENGTH_LONG).show();
          }
        }
      });
      dialog.show();
      settings.setAlreadyUsed(true);
    }

    mAddress = (ClearableEditText) rootView.findViewById(R.id.textView_current_destination);
    mAddress.setImeOptionsEditText(EditorInfo.IME_ACTION_SEARCH);

    mAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchCurrentAddress();
          handled = true;
        }
        return handled;
      }
    });
    spinnerAddress = (Spinner) rootView.findViewById(R.id.addressDropDown);

    mMapView = (MapView) rootView.findViewById(R.id.map);
    // MapView needs its lifecycle calls forwarded. onResume is called here so the map renders at
    // once, before getMap is used.
    mMapView.onCreate(savedInstanceState);
    mMapView.onResume();

    MapsInitializer.initialize(getActivity());

    gMap = mMapView.getMap();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Dexter.checkPermission(new PermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
          gMap.setMyLocationEnabled(true);
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
          // DONOTHING
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
          token.continuePermissionRequest();
        }
      }, Manifest.permission.ACCESS_FINE_LOCATION);
    } else {
      gMap.setMyLocationEnabled(true);
    }

    gMap.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {

      @Override
      public boolean onMyLocationButtonClick() {
        if (DestinationsFragment.this.getActivity() != null) {
          DestinationsFragment.this.showCurrentLocationInMap(null);
        }
        // Consume the event; the map is moved by showCurrentLocationInMap instead
        return true;
      }
    });

    gMap.setOnMapClickListener(new OnMapClickListener() {

      @Override
      public void onMapClick(LatLng point) {
        // Wraps the tapped point as a Location, so the same reverse-geocoding task used for the
        // device position can fill the address box.
        Location location = new Location("Test");

        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        location.setTime(new Date().getTime());
        showLocationInMap(location);
        new GetAddressTask(getActivity()).execute(location);
      }
    });

    // Create the Google API client for location and places
    mLocationClient = new GoogleApiClient.Builder(getActivity())
    .addApi(LocationServices.API)
    .addApi(Places.GEO_DATA_API)
    .addConnectionCallbacks(this)
    .addOnConnectionFailedListener(this).build();

    mAddress.activateAutoCompleteAddressMode(mLocationClient);
    initSpinnerAddress();
    getlocationFromAddressButton = (ImageButton) rootView.findViewById(R.id.button_find_destination);
    getlocationFromAddressButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        searchCurrentAddress();
      }
    });

    saveDestinationButton = (Button) rootView.findViewById(R.id.button_dest_save);
    saveDestinationButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        onSaveDestinationButtonClicked(v);
      }
    });

    deleteDestinationButton = (Button) rootView.findViewById(R.id.button_benotified);
    setAsDefaultDestinationButton = (Button) rootView.findViewById(R.id.button_dest_default);
    final String mode = getActivity().getIntent().getStringExtra(getString(R.string.extra_destination_activity_mode));
    
    // When no locations exist yet, or in light mode, delete and set-default are hidden because
    // there is nothing to manage. When opened from the main activity, a skip button is also shown
    // and the destination layout is hidden.
    if (Util.getLocationNumber(getActivity()) == 0 || getString(R.string.light_mode).equals(mode)) {
      deleteDestinationButton.setVisibility(View.GONE);
      setAsDefaultDestinationButton.setVisibility(View.GONE);
      final String caller = getActivity().getIntent().getStringExtra(getString(R.string.extra_calling_activity));
      if (getString(R.string.title_activity_main).equals(caller)) {
        addSkipButton(rootView);
        ((RelativeLayout)rootView.findViewById(R.id.LayoutDestination)).setVisibility(View.GONE);
      }
    }
    deleteDestinationButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onDeleteDestinationButtonClicked(v);
      }
    });

    setAsDefaultDestinationButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onSetAsDefaultDestinationButtonClicked(v);
      }
    });
    final String caller = getActivity().getIntent().getStringExtra(getString(R.string.extra_calling_activity));
    if (getString(R.string.title_activity_main).equals(caller) || 
        NotifyActivity.class.getSimpleName().equalsIgnoreCase(caller)) {
      // After 5 seconds, if a position search is still running and location is on but not in
      // high-accuracy mode, the user is asked to enable high accuracy. getActivity is checked
      // because the fragment may have been detached by then.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          Activity act = DestinationsFragment.this.getActivity();
          if (act != null && Util.isPositionServiceActivated(act) && !Util.isPositionServiceHighAccuracyActivated(act)) {
            if (DestinationsFragment.this.isProgressToolbarVisible()) {
              Util.showGPSDisabledAlertToUser(act, 
                  getString(R.string.gps_high_accuracy));
            }
          }
        }
      }, 5000);
    }

    mMapView.setOnClickListener(this);
    mMapView.setOnTouchListener(this);
    return rootView;
  }

  /**
   * Runs the plain-text geocode search, first warning the user when the text does not begin with a
   * house number. The pattern requires optional leading whitespace, at least one digit, then at
   * least one more character, so "12 Main St" passes and "Main St 12" shows the alert. Once the
   * user has ticked the "don't check again" setting, the search runs directly.
   */
  public void searchCurrentAddress() {
    DaoInternalSettings daoInternalSettings = DaoInternalSettings.getDaoInternalSettings(getActivity());
    if (!daoInternalSettings.isDontCheckValidAddressAlertToUserAgain() && 
      !mAddress.getText().toString().matches("^\\s*\\d+.+")) {
      Util.showCheckValidAddressAlertToUser(getActivity(), new Runnable() {
        @Override
        public void run() {
          searchCurrentAddressImpl();
        }
      });
    } else {
      searchCurrentAddressImpl();
    }
  }

  /**
   * Order matters: the background geocode task is started before the loader is shown. Its
   * onPostExecute hides the loader again, so this call must stay ahead of it or the loader would
   * never appear. Sending IME_ACTION_DONE last closes the keyboard.
   */
  private void searchCurrentAddressImpl() {
    showAdressTextLocationInMapClicked(null);
    setProgressToolbarVisibility(View.VISIBLE);
    mAddress.onEditorAction(EditorInfo.IME_ACTION_DONE);
  }

  @Override
  public void onClick(View v) {
    mAddress.onEditorAction(EditorInfo.IME_ACTION_DONE);
  }

  /**
   * Any touch on the map closes the keyboard. Returning true consumes the touch.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    mAddress.onEditorAction(EditorInfo.IME_ACTION_DONE);

    return true;
  }

  public boolean isProgressToolbarVisible() {
    return loadingPositionView != null && loadingPositionView.getVisibility() == View.VISIBLE;
  }
  
  public void setProgressToolbarVisibility(int visibility) {
    if (loadingPositionView != null) {
      loadingPositionView.setVisibility(visibility);
    }
  }
  
  private void addSkipButton(View rootView) {
    Button skipButton = (Button) rootView.findViewById(R.id.button_skip);
    skipButton.setVisibility(View.VISIBLE);
    skipButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        DestinationsFragment.this.getActivity().finish();
      }
    });
  }

  private void initSpinnerAddress() {
    initSpinnerAddress(null);
  }

  /**
   * Rebuilds the adapter from storage. The selection goes to the given geofence, or else to the
   * stored default. With an empty list, selection is ignored and taps are swallowed on ACTION_UP,
   * so the dropdown never opens.
   */
  private void initSpinnerAddress(SimpleGeofence selectedGeofence) {

    DaoSimpleGeofence daoSimpleGeofence = DaoSimpleGeofence.getDaoSimpleGeofence(getActivity());

    List<SimpleGeofence> listOfAddress = daoSimpleGeofence.getSimpleGeofence();

    // Captured once for the listeners. They keep this value until the spinner is rebuilt.
    final boolean emptyList = listOfAddress.size() == 0;
    SpinnerGeofenceAdapter dataAdapter = new SpinnerGeofenceAdapter(
      getActivity(), R.layout.backhome_spinner_item, 
      R.layout.spinner_row, listOfAddress, spinnerAddress);

    spinnerAddress.setAdapter(dataAdapter);

    spinnerAddress.setOnItemSelectedListener(new OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,
          View view, int pos, long id) {

        if (!emptyList) {
          SimpleGeofence g = (SimpleGeofence) parent.getItemAtPosition(pos);
          setProgressToolbarVisibility(View.INVISIBLE);
          mAddress.setText(g.getAddressName());
          showLocationInMap(g.getLatitude(),g.getLongitude());
        }

      }

      @Override
      public void onNothingSelected(AdapterView parent) {
      }
    });


    spinnerAddress.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (emptyList && event.getAction() == MotionEvent.ACTION_UP) {
          return true;
        } else {
          return false;
        }
      }
    });

    if (selectedGeofence != null) {
      int position = dataAdapter.getPosition(selectedGeofence);
      spinnerAddress.setSelection(position);
    } else {
      SimpleGeofence defaultSimpleGeofence = daoSimpleGeofence.getDefaultSimpleGeofence();

      if (defaultSimpleGeofence != null) {
        int position = dataAdapter.getPosition(defaultSimpleGeofence);
        spinnerAddress.setSelection(position);
      }
    }
  }

  private ImageButton getlocationFromAddressButton;
  private Button saveDestinationButton;
  private Button deleteDestinationButton;
  private Button setAsDefaultDestinationButton;
  private Spinner spinnerAddress;

  /**
   * sectionNumber is not used. The arguments bundle is left empty.
   */
  public static DestinationsFragment newInstance(int sectionNumber) {
    DestinationsFragment fragment = new DestinationsFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();
    mMapView.onResume();
    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mAddress.getWindowToken(), 0);

  }

  @Override
  public void onPause() {
    super.onPause();
    mMapView.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mMapView.onDestroy();
    setProgressToolbarVisibility(View.INVISIBLE);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mMapView.onLowMemory();

  }

  /**
   * Disconnecting here and connecting again in onStart keeps the client connected only while the
   * fragment is visible.
   */
  @Override
  public void onStop() {

    // Disconnecting the client invalidates it.
    mLocationClient.disconnect();
    setProgressToolbarVisibility(View.INVISIBLE);
    super.onStop();
  }

  @Override
  public void onStart() {
    super.onStart();
    /*
     * Connect the client.
     */
    mLocationClient.connect();
  }

  /*
   * Called by Location Services when the request to connect the
   * client finishes successfully.
   */
  @Override
  public void onConnected(Bundle dataBundle) {
  }

  /**
   * Builds the first default name, formatted with counter 1, 2, 3…, that no stored geofence
   * already uses, ignoring case. If names 1 and 2 exist, the result uses 3. Each pass reloads the
   * whole list from the DAO, so n existing generic names cost n+1 list reads.
   */
  private String getGenericAddress() {
    boolean search = true;
    int counter = 0;
    String addressName = "";
    while (search) {
      search = false;
      counter++;
      addressName = getString(R.string.txt_default_address_preffix, counter);

      List<SimpleGeofence> listOfAddress = DaoSimpleGeofence
        .getDaoSimpleGeofence(getActivity()).getSimpleGeofence();
      for (SimpleGeofence g : listOfAddress) {

        if (addressName.equalsIgnoreCase(g.getAddressName())) {
          search = true;
          break;
        }
      }
    }
    
    return addressName;
  }

  /**
   * Returns true when the text contains any error message placed in the address box by a geocoding
   * task. Such text then never becomes a marker snippet.
   */
  private boolean isErrorLocationMessage(String text) {
    boolean found = false;
    for (String messageError : listOfErrorMessage) {
      if (text.contains(messageError)) {
        found = true;
        break;
      }
    }
    return found;
  }
  
  /**
   * Chooses the name a new destination is saved under. Text that is empty, or that contains a
   * geocoding error message, is replaced by a generated default name. The loop may assign the
   * generated name more than once, which gives the same result.
   */
  private String getTextAddress() {
    String text = mAddress.getText().toString();
    if (TextUtils.isEmpty(text)) {
      text = getGenericAddress();
    } else {
      for (String messageError : listOfErrorMessage) {
        if (text.contains(messageError)) {
          text = getGenericAddress();
        }
      }
    }
    return text;
  }

  /**
   * Saves the marker's position under the current address text. Without an address text or a
   * marker (an address typed but not searched yet), a toast asks for one and nothing is saved. The
   * number of locations is read before the insert, so nbLocation == 0 means this is the first
   * destination ever saved.
   */
  public void onSaveDestinationButtonClicked(View view) {
    String text = mAddress.getText().toString();
    if (TextUtils.isEmpty(text) || marker == null) {
      Toast.makeText(this.getActivity(), getString(R.string.text_destination_address_needed),
          Toast.LENGTH_SHORT).show();
    } else {
      mAddress.onEditorAction(EditorInfo.IME_ACTION_DONE);
      final long nbLocation = Util.getLocationNumber(view.getContext());

      final SimpleGeofence simpleGeofence = new SimpleGeofence();
      String genericAddress = getTextAddress();
      simpleGeofence.setAddressName(genericAddress);
      simpleGeofence.setLatitude(marker.getPosition().latitude);
      simpleGeofence.setLongitude(marker.getPosition().longitude);

      DaoSimpleGeofence daoSimpleGeofence = DaoSimpleGeofence
        .getDaoSimpleGeofence(getActivity());
      final String caller = getActivity().getIntent().getStringExtra(getString(R.string.extra_calling_activity));
      final String mode = getActivity().getIntent().getStringExtra(getString(R.string.extra_destination_activity_mode));
      // A duplicate address is rejected with a toast, and nothing is stored or navigated.
      if (daoSimpleGeofence.containsAdress(simpleGeofence)) {
        Toast.makeText(this.getActivity(),
            getString(R.string.destination_already_exists), Toast.LENGTH_SHORT).show();
      } else {
        daoSimpleGeofence.addOrUpdateGeoFence(simpleGeofence);
        // Reloads the spinner with the new geofence selected, so getSelectedItemId below refers to
        // it.
        initSpinnerAddress(simpleGeofence);
        
        if (getString(R.string.title_activity_main).equals(caller)) {
          getActivity().finish();
        } else if ((NotifyActivity.class.getSimpleName().equals(caller) && nbLocation == 0) || getString(R.string.light_mode).equals(mode)) {
          if (NotifyActivity.class.getSimpleName().equals(caller)) {
            Intent goToActivityBIntent = new Intent(getActivity(), NotifyActivity.class);
            goToActivityBIntent.putExtra("com.fenretro.notify.defaultLocationId", spinnerAddress.getSelectedItemId());
            getActivity().setResult(90, goToActivityBIntent);
          } else if (NotificationResultActivity.class.getSimpleName().equals(caller)) {
            Intent goToActivityBIntent = new Intent(getActivity(), NotificationResultActivity.class);
            goToActivityBIntent.putExtra("com.fenretro.notify.defaultLocationId", spinnerAddress.getSelectedItemId());
            startActivity(goToActivityBIntent);
          }
          
          
          getActivity().finish();
        } else {
          // Addresses saved under a generated default name get a warning toast that includes the
          // name, instead of the plain "added" message.
          if (!genericAddress.startsWith(getString(R.string.txt_default_address_pattern))) {
            Toast.makeText(this.getActivity(),
                getString(R.string.destination_added), Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(this.getActivity(),
                getString(R.string.txt_invalid_address_prefix) + " '" + genericAddress + "'", Toast.LENGTH_SHORT).show();
          }
   
          deleteDestinationButton.setVisibility(View.VISIBLE);
          setAsDefaultDestinationButton.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Clears the default marker before deleting when the selected item is the default, so no default
   * is left pointing at a deleted entry. The buttons are hidden once the list is empty.
   */
  public void onDeleteDestinationButtonClicked(View view) {
    if (spinnerAddress.getAdapter().getCount() > 0) {
      SimpleGeofence geoFenceToDelete = (SimpleGeofence) spinnerAddress.getSelectedItem();

      DaoSimpleGeofence daoSimpleGeofence = DaoSimpleGeofence.getDaoSimpleGeofence(getActivity());
      if (daoSimpleGeofence.isDefaultGeofence(geoFenceToDelete)) {
        daoSimpleGeofence.purgeDefaultSimpleGeofence();
      }
      if (geoFenceToDelete != null) {
        daoSimpleGeofence.deleteGeoFence(geoFenceToDelete);
      }
      initSpinnerAddress();

      Toast.makeText(this.getActivity(), getString(R.string.destination_removed), Toast.LENGTH_SHORT)
      .show();
      if (daoSimpleGeofence.getSimpleGeofence().size() == 0) {
        deleteDestinationButton.setVisibility(View.GONE);
        setAsDefaultDestinationButton.setVisibility(View.GONE);
      }
    }
  }

  public void onSetAsDefaultDestinationButtonClicked(View view) {
    if (spinnerAddress.getAdapter().getCount() > 0) {
      SimpleGeofence geoFenceToSetAsDefault = (SimpleGeofence) spinnerAddress.getSelectedItem();

      DaoSimpleGeofence daoSimpleGeofence = DaoSimpleGeofence.getDaoSimpleGeofence(getActivity());
      daoSimpleGeofence.setDefaultSimpleGeofence(geoFenceToSetAsDefault);
      
      Toast.makeText(this.getActivity(), getString(R.string.destination_default), Toast.LENGTH_SHORT)
      .show();
    }
  }

  /**
   * Returns true only when Google Play services is available. Otherwise it shows the dialog
   * provided by Play services, if there is one, and returns false.
   */
  private boolean servicesConnected() {

    // Check that Google Play services is available
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

    if (resultCode == ConnectionResult.SUCCESS) {
      Log.d("LocationSample", getString(R.string.play_services_available));
      return true;
    } else {

      Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0);

      if (errorDialog != null) {
        Util.ErrorDialogFragment errorFragment = new Util.ErrorDialogFragment();
        errorFragment.setDialog(errorDialog);
        errorFragment.show(getActivity().getSupportFragmentManager(), "LocationSample");
      }

      return false;
    }
  }

  /**
   * The location service must be on. With Wi-Fi off and the notice not suppressed, the user is
   * prompted first, and the position is shown from the dialog's callback.
   */
  public void showCurrentLocationInMap(View v) {
    if (servicesConnected()) {
      WifiManager wifi = (WifiManager) getActivity().getSystemService(android.content.Context.WIFI_SERVICE);

      if (!Util.isPositionServiceActivated(getActivity())) {
        Util.showGPSDisabledAlertToUser(getActivity(), getString(R.string.no_gps_activated));
      } else if (!wifi.isWifiEnabled() 
          && !DaoInternalSettings.getDaoInternalSettings(getActivity()).
            isDontShowWifiActivationMessageOnDestinationFragmentChecked()) {
        Util.showWifiActivationAlertToUserOnDestinationFragment(getActivity(), new Runnable() {
          @Override
          public void run() {
            actionShowLocation();
          }
        }, true);
      } else {
        actionShowLocation();
      }
    }
  }

  /**
   * The fused last location may be null. showLocationInMap then does nothing, and getAddress skips
   * the lookup.
   */
  private void actionShowLocation() {
    Location currentLocation = LocationServices.FusedLocationApi
    .getLastLocation(mLocationClient);
    getAddress(null);
    showLocationInMap(currentLocation);
  }

  public void showAdressTextLocationInMapClicked(View v) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      if (!Geocoder.isPresent()) {
        Toast.makeText(getActivity(), R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
        return;
      }
    }

    if (servicesConnected()) {
      new GetLocationFromAddressTask(getActivity()).execute(mAddress.getText().toString());
    }
  }

  public void showLocationInMap(Location location) {
    if (location != null) {
      showLocationInMap(location.getLatitude(), location.getLongitude());
    }
  }

  public void showLocationInMap(Address location) {
    if (location != null) {
      showLocationInMap(location.getLatitude(), location.getLongitude());
    }
  }

  /**
   * Keeps at most one marker on the map by removing the previous one. The camera is placed at zoom
   * level 15. Any error text in the address box is left out of the snippet.
   */
  public void showLocationInMap(double latitude, double longitude) {
    gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15f));
    if (marker != null) {
      marker.remove();
    }
    MarkerOptions markerOption = new MarkerOptions().position(
      new LatLng(latitude, longitude))
      .title("Location").snippet((isErrorLocationMessage(mAddress.getText().toString())) ? "" : mAddress.getText().toString()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin));
    marker = gMap.addMarker(markerOption);
  }

  public void getLocation(View v) {
    // If Google Play Services is available
    if (servicesConnected()) {
      // Get the current location
      Location currentLocation = LocationServices.FusedLocationApi
      .getLastLocation(mLocationClient);
    }
  }

  @SuppressLint("NewApi")
  public void getAddress(View v) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      if (!Geocoder.isPresent()) {
        Toast.makeText(getActivity(), R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
        return;
      }
    }
    // If Google Play Services is available
    if (servicesConnected()) {
      // Get the current location
      Location currentLocation = LocationServices.FusedLocationApi
      .getLastLocation(mLocationClient);

      // Start the background task
      if (currentLocation != null) {
        new GetAddressTask(getActivity()).execute(currentLocation);
      }
    }
  }

  @Override
  public void onLocationChanged(Location location) {
  }

  /**
   * A subclass of AsyncTask that calls getFromLocationName() in the
   * background. The class definition has these generic types:
   * String - the address text to look up
   * Void - indicates that progress units are not used
   * Object - the found Address or an error message, passed to onPostExecute()
   */
  protected class GetLocationFromAddressTask
  extends AsyncTask<String, Void, Object> {
    // Store the context passed to the AsyncTask when the system instantiates it.
    Context localContext;

    // Constructor called by the system to instantiate the task
    public GetLocationFromAddressTask(Context context) {
      // Required by the semantics of AsyncTask
      super();

      // Set a Context for the background task
      localContext = context;
    }

    /**
     * Get a geocoding service instance, pass the address text to it, and return the first
     * matching address or an error message to the UI thread.
     */
    @Override
    protected Object doInBackground(String... params) {
      /*
       * Get a new geocoding service instance, set for localized addresses. This example uses
       * android.location.Geocoder, but other geocoders that conform to address standards
       * can also be used.
       */
      Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());
      List<Address> addresses = null;

      // Only the first address string is looked up, and at most one match is requested.
      String locationNameAddress = params[0];

      // Try to get a location for the address text. Catch IO or network problems.
      try {
        /*
         * Call the synchronous getFromLocationName() method with the address text.
         * Return at most 1 address.
         */
        addresses = geocoder.getFromLocationName(locationNameAddress, 1);

        // Catch network or other I/O problems.
      } catch (IOException exception1) {
        // Log an error and return an error message
        Log.e("LocationSample", localContext.getString(R.string.IO_Exception_getFromLocation));

        // print the stack trace
        exception1.printStackTrace();

        // Return an error message
        return localContext.getString(R.string.IO_Exception_getFromLocation);

        // Catch an invalid address text
      } catch (IllegalArgumentException locationNameAddresssArgException) {
        String errorString = localContext.getString(
          R.string.illegal_argument_address_exception,
          locationNameAddress);
        // Log the error and print the stack trace
        Log.e("LocationSample", errorString);
        locationNameAddresssArgException.printStackTrace();

        // Return an error message
        return errorString;
      }

      // If the geocode returned an address
      if (addresses != null && addresses.size() > 0) {
        // Get the first address
        Address address = addresses.get(0);
        return address;
      } else {
        // Otherwise, indicate that no address was found
        return localContext.getString(R.string.no_address_found);
      }
    }

    /**
     * A method that's called once doInBackground() completes. Set the text of the
     * UI element that displays the address. This method runs on the UI thread.
     */
    @Override
    protected void onPostExecute(Object message) {
      // Set activity indicator visibility to "false"
      setProgressToolbarVisibility(View.INVISIBLE);
      // The result may arrive after the fragment has detached. UI updates happen only while an
      // activity is attached, although the loader is hidden first in every case.
      if (DestinationsFragment.this.getActivity() != null) {
        if (message instanceof Address) {
          // Display the address string
          Address address = (Address) message;
          String addressText = "";
          // With a locality, the text is formatted as street line, city and country. The street
          // line is included whenever there is an address line (max index 0 or more). Without a
          // locality, lines 0 up to and including the max index are joined with ", ".
          if (address.getLocality() != null) {
            addressText = getString(R.string.address_output_string,
                
                // If there's a street address, add it
                address.getMaxAddressLineIndex() >= 0 ?
                    address.getAddressLine(0) : "",

                // Locality is usually a city
                address.getLocality() != null ? address.getLocality() : "",

                // The country of the address
                address.getCountryName() != null ? address.getCountryName() : "");
          } else {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
              addressText += address.getAddressLine(i);
              if (i < address.getMaxAddressLineIndex()){
                addressText += ", ";
              }
            }
          }

          // Display the address string
          mAddress.setText(addressText);
          showLocationInMap(address);
        } else if (message instanceof String) {
          // Display an error message sent from the background thread.
          mAddress.setText((String) message);
        }

        mAddress.onEditorAction(EditorInfo.IME_ACTION_DONE);
      }
    }

  }

  /**
   * A subclass of AsyncTask that calls getFromLocation() in the
   * background. The class definition has these generic types:
   * Location - A {@link android.location.Location} object containing
   * the current location.
   * Void - indicates that progress units are not used
   * String - An address passed to onPostExecute()
   */
  protected class GetAddressTask extends AsyncTask<Location, Void, String> {

    // Store the context passed to the AsyncTask when the system instantiates it.
    Context localContext;

    // Constructor called by the system to instantiate the task
    public GetAddressTask(Context context) {
      // Required by the semantics of AsyncTask
      super();

      // Set a Context for the background task
      localContext = context;
    }

    /**
     * Get a geocoding service instance, pass latitude and longitude to it, format the returned
     * address, and return the address to the UI thread.
     */
    @Override
    protected String doInBackground(Location... params) {
      /*
       * Get a new geocoding service instance, set for localized addresses. This example uses
       * android.location.Geocoder, but other geocoders that conform to address standards
       * can also be used.
       */
      try {
        Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

        // Get the current location from the input parameter list
        Location location = params[0];

        // Create a list to contain the result address
        List<Address> addresses = null;

        // Try to get an address for the current location. Catch IO or network problems.
        try {
          /*
           * Call the synchronous getFromLocation() method with the latitude and longitude of
           * the current location. Return at most 1 address.
           */
          addresses = geocoder.getFromLocation(location.getLatitude(),
              location.getLongitude(),

              // In this sample, get just a single address
              1);

          // Catch network or other I/O problems.
        } catch (IOException exception1) {
          // Log an error and return an error message
          Log.e("LocationSample", getString(R.string.IO_Exception_getFromLocation));

          // print the stack trace
          exception1.printStackTrace();

          // Return an error message
          return getString(R.string.IO_Exception_getFromLocation);

          // Catch incorrect latitude or longitude values
        } catch (IllegalArgumentException exception2) {
          String errorString = getString(
            R.string.illegal_argument_exception,
            location.getLatitude(),
            location.getLongitude());
          // Log the error and print the stack trace
          Log.e("LocationSample", errorString);
          exception2.printStackTrace();

          return errorString;
        }

        // Same formatting rules as the forward lookup. An empty result is reported with the
        // no-address message, which isErrorLocationMessage later recognises.
        String addressText = "";
        // If the reverse geocode returned an address
        if (addresses != null && addresses.size() > 0) {
          // Get the first address
          Address address = addresses.get(0);
          /*
           * Format the first line of address (if available),
           * city, and country name.
           */
          if (address.getLocality() != null) {
            addressText = getString(R.string.address_output_string,
                
                // If there's a street address, add it
                address.getMaxAddressLineIndex() >= 0 ?
                    address.getAddressLine(0) : "",

                // Locality is usually a city
                address.getLocality() != null ? address.getLocality() : "",

                // The country of the address
                address.getCountryName() != null ? address.getCountryName() : "");
          } else {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
              addressText += address.getAddressLine(i);
              if (i < address.getMaxAddressLineIndex()){
                addressText += ", ";
              }
            }
          }
        } else {
          // Otherwise, indicate that no address was found
          addressText = getString(R.string.no_address_found);
        }
        return addressText;
      } catch (RuntimeException e) {
        // The fragment may have been detached meanwhile
        if (!isAdded() || getActivity() == null) {
          return "";
        }
        return getString(R.string.IO_Exception_getFromLocation);
      }
    }

    /**
     * A method that's called once doInBackground() completes. Set the text of the
     * UI element that displays the address. This method runs on the UI thread.
     */
    @Override
    protected void onPostExecute(String address) {

      // Set activity indicator visibility to "false"

      setProgressToolbarVisibility(View.INVISIBLE);
      // Display the current address in the UI
      mAddress.setText(address);
      mAddress.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {

  }
  /*
   * Called by Location Services if the attempt to connect to
   * Location Services fails.
   */
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    // Google Play services can resolve some errors it detects.
    // If the error has a resolution, try sending an Intent to
    // start a Google Play services activity that can resolve
    // error.
    if (connectionResult.hasResolution()) {
      // The same request code is used for the resolution activity and for the error dialog below.
      try {

        // Start an Activity that tries to resolve the error
        connectionResult.startResolutionForResult(
            getActivity(),
            Util.PLAY_SERVICES_RESOLUTION_REQUEST);
        /*
         * Thrown if Google Play services canceled the original
         * PendingIntent
         */
      } catch (IntentSender.SendIntentException e) {
        e.printStackTrace();
      }
    } else {
      // If no resolution is available, display a dialog to the
      // user with the error.
      showErrorDialog(connectionResult.getErrorCode());
    }
  }

  /**
   * Show a dialog returned by Google Play services for the
   * connection error code
   * 
   * @param errorCode An error code returned from onConnectionFailed
   */
  private void showErrorDialog(int errorCode) {
    // Get the error dialog from Google Play services
    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(),
        Util.PLAY_SERVICES_RESOLUTION_REQUEST);

    if (errorDialog != null) {
      Util.ErrorDialogFragment errorFragment = new Util.ErrorDialogFragment();
      errorFragment.setDialog(errorDialog);
      errorFragment.show(getActivity().getSupportFragmentManager(), "LocationSample");
    }
  }
}
