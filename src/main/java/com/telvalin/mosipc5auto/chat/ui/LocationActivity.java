/*
 * Lets the user choose one location to send, keeping the current choice in the latitude, longitude
 * and address fields. On start it seeds that choice from the newest last known fix of the enabled
 * providers, turned into a street address when the Geocoder finds one. Picking a suggestion from
 * the search box replaces the choice with the first Geocoder match for the suggestion's text. Both
 * paths go through showLocation, and Send reads the fields it set.
 */
package com.telvalin.mosipc5auto.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.places.Places;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.ui.adapters.PlaceAutocompleteAdapter;

import java.util.List;

/**
 * Picks a location to send: the device's last known position, or a place found by typing its
 * address. Send returns RESULT_OK with the doubles latitude and longitude and the text address.
 * The callers ask for the location permission before starting it.
 */
public class LocationActivity extends AppCompatActivity {

    /**
     * Latitude stays null until showLocation first runs, so Send uses it as the sign that a
     * location was chosen; showLocation always sets longitude with it.
     */
    public Double latitude, longitude;
    /**
     * An empty address makes showLocation display the coordinates instead.
     */
    public String address = "";
    public TextView addressView;

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        addressView = findViewById(R.id.location_address);
        final AutoCompleteTextView searchView = findViewById(R.id.location_search);
        Button sendButton = findViewById(R.id.location_send);

        final PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(this, Places.getGeoDataClient(this), null, null);
        searchView.setAdapter(adapter);
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null style means the suggestion's full text comes back without spans; that
                // text is what gets geocoded and shown.
                String placeText = adapter.getItem(position).getFullText(null).toString();
                try {
                    // Only one match is asked for; when there is none, or the lookup throws, the
                    // earlier choice stays as it was.
                    List<Address> addresses = new Geocoder(LocationActivity.this).getFromLocationName(placeText, 1);
                    if (!addresses.isEmpty()) {
                        showLocation(addresses.get(0).getLatitude(), addresses.get(0).getLongitude(), placeText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The newest of the GPS and network fixes the device already has.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The later fix time wins: fixes from 1000 and 2000 keep the one from 2000, and
                // with a strict comparison a tie keeps the fix found first.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        } catch (Exception e) {
            // If the provider loop throws, the newest fix found before the failure is still used.
            e.printStackTrace();
        }
        if (lastLocation != null) {
            String lastAddress = "";
            try {
                List<Address> addresses = new Geocoder(this).getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                // The first address line may be null, in which case the address stays empty and
                // coordinates are shown.
                if (!addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                    lastAddress = addresses.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), lastAddress);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This happens when there was no last known fix and no suggestion has been picked
                // yet.
                if (latitude == null) {
                    Toast.makeText(LocationActivity.this, getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("latitude", latitude.doubleValue());
                result.putExtra("longitude", longitude.doubleValue());
                result.putExtra("address", address);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * The address must not be null, since its length is read; for example "" with 12.5 and 77.25
     * displays "12.5, 77.25".
     */
    public final void showLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        addressView.setText(address.length() > 0 ? address : latitude + ", " + longitude);
    }
}
