package com.ralsanor.helper;

import android.content.BroadcastReceiver;

/**
 * Connectivity receiver. Each screen registers its own subclass for
 * ConnectivityManager.CONNECTIVITY_ACTION and decides in onReceive what a change means to it.
 */
public abstract class NetworkChangeReceiver extends BroadcastReceiver {
}
