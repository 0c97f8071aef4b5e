package com.telvalin.mosipc5auto.interfaces;

/**
 * Implemented by the home screen; its fragments call back through it.
 */
public interface MainScreenInterface {
    void updateDeleteCallLogButton();

    void updateDialpadContacts();

    void clearContactSearch();

    void closeDrawer();
}
