package com.telvalin.mosipc5auto.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Adapter whose rows come from Places autocomplete predictions; getCount and getItem read the
 * predictions field, not ArrayAdapter's own list.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    //An interface for communicating with the Google Places API.
    public GeoDataClient geoDataClient;

    //The bounds used for Places Geo Data autocomplete API requests.
    public LatLngBounds bounds;

    //The autocomplete filter used to restrict queries to a specific set of place types.
    public AutocompleteFilter autocompleteFilter;

    //Initializes with a resource for text rows and autocomplete query bounds.
    public PlaceAutocompleteAdapter(Context context, GeoDataClient geoDataClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        // The two-line system layout provides the text1 and text2 views that getView fills; text1
        // is also where ArrayAdapter writes its default text.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.autocompleteFilter = filter;
    }

    /**
     * Blocks the calling thread for up to 60 seconds, so it is meant for the filter's background
     * thread. Returns null when the task reports a failure.
     */
    public final ArrayList<AutocompletePrediction> queryPredictions(CharSequence constraint) {
        Task<AutocompletePredictionBufferResponse> searchPredictionsTask =
                geoDataClient.getAutocompletePredictions(constraint.toString(), bounds,
                        autocompleteFilter);

        try {
            // Errors from the wait are only logged; the outcome is read from the task in the next
            // block.
            Tasks.await(searchPredictionsTask, 60, TimeUnit.SECONDS);

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        try {
            // getResult throws RuntimeExecutionException when the task failed; that case returns
            // null, which performFiltering counts as zero results.
            AutocompletePredictionBufferResponse autoCompletePredictions = searchPredictionsTask.getResult();
            // Auto complete query returns predictions as a data buffer object
            // Freeze the results immutable representation that can be stored safely
            return DataBufferUtils.freezeAndClose(autoCompletePredictions);
        } catch (RuntimeExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Holder for the list of  predictions; empty until a filter publishes a non-empty result
    public ArrayList<AutocompletePrediction> predictions = new ArrayList<>();

    @Override
    public int getCount() {
        // Reads the list last published by the filter.
        return predictions.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // This is the text put into the input field when a suggestion is picked: the
                    // full prediction text with no styling.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<AutocompletePrediction> resultList = new ArrayList<>();
                // A null constraint skips the query and yields an empty list with count 0.
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint
                    resultList = queryPredictions(constraint);
                }
                // Wrap the results
                results.values = resultList;
                if (resultList != null) {
                    results.count = resultList.size();
                } else {
                    results.count = 0;
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // With zero results the previous predictions are kept and only invalidated, so
                // getCount still returns the old size.
                if (results != null && results.count > 0) {
                    // Update the adapter
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();

                } else {
                    // The API did not return any results, invalidate the data set
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Shared by all instances; primary text is drawn bold and secondary text plain.
     */
    public static final CharacterStyle boldSpan = new StyleSpan(Typeface.BOLD);
    public static final CharacterStyle normalSpan = new StyleSpan(Typeface.NORMAL);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // super.getView inflates or reuses the row and fills text1 from the item; both texts are
        // overwritten below.
        View row = super.getView(position, convertView, parent);

        // Sets the primary and secondary text for a row.
        // Note that getPrimaryText() and getSecondaryText() return a CharSequence that may contain
        // styling based on the given CharacterStyle.

        AutocompletePrediction item = getItem(position);

        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);
        textView1.setText(item.getPrimaryText(boldSpan));
        textView2.setText(item.getSecondaryText(normalSpan));

        return row;
    }

    /**
     * The new bounds apply only to queries started after this call.
     */
    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
