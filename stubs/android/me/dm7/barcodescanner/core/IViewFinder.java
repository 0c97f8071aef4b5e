/*
 * Stand-in for me.dm7.barcodescanner:core (not served by the registry): the viewfinder overlay
 * contract of the scanner view, with only the member this app's code uses.
 */
package me.dm7.barcodescanner.core;

public interface IViewFinder {

    /**
     * Lays out the framing rectangle once the scanner view has its size.
     */
    void setupViewFinder();
}
