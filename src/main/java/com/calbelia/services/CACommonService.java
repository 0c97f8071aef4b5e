package com.calbelia.services;

import android.content.Context;

/**
 * Holds the application context that the SDK uses outside of any activity. App sets it in
 * onCreate and again on each resume and pause; the database, broadcasts and transfers read it.
 */
public class CACommonService {

    public static Context appContext = null;

}
