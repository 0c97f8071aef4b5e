/*
 * Callback that passes one chosen number to add to a selection.
 */
package com.telvalin.mosipc5auto.interfaces;

public interface ContactSelectionInterface {
    void addToSelectedNumber(String number);
}
