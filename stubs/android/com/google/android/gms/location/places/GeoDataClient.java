// Stand-in for Play Services' legacy Places GeoDataClient (not served).
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Play Services' legacy Places GeoDataClient (not served). Autocomplete predictions
 * come from the platform Geocoder: up to five addresses matching the query, inside the bounds
 * when bounds are given.
 */
public class GeoDataClient {

    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final Context context;

    GeoDataClient(Context context) {
        this.context = context;
    }

    /**
     * The filter is ignored here, whereas Play Services narrows predictions by it. The bounds are
     * passed to Geocoder as its search box, whereas Places only biases results toward them.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        return Tasks.call(executor, new Callable<AutocompletePredictionBufferResponse>() {
            @Override
            public AutocompletePredictionBufferResponse call() throws Exception {
                Geocoder geocoder = new Geocoder(context);
                List<Address> addresses = bounds == null ? geocoder.getFromLocationName(query, 5)
                        : geocoder.getFromLocationName(query, 5, bounds.southwest.latitude, bounds.southwest.longitude,
                        bounds.northeast.latitude, bounds.northeast.longitude);
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Address address : addresses) {
                    String secondaryText = "";
                    for (int line = 1; line <= address.getMaxAddressLineIndex(); line++) {
                        secondaryText += (line > 1 ? ", " : "") + address.getAddressLine(line);
                    }
                    predictions.add(new AutocompletePrediction(address.getAddressLine(0), secondaryText));
                }
                return new AutocompletePredictionBufferResponse(predictions);
            }
        });
    }
}
