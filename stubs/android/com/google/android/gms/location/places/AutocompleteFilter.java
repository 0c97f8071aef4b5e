// Stand-in for Play Services' legacy Places AutocompleteFilter (not served).
package com.google.android.gms.location.places;

/**
 * Stand-in for Play Services' legacy Places AutocompleteFilter (not served). The app passes it
 * through without setting any place types, so it holds nothing.
 */
public class AutocompleteFilter {
}
