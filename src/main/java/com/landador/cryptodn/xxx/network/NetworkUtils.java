/*
 * Holds a connectivity check and public static state: a list of ad items and the indices of the
 * all, gainer and loser tabs.
 */
package com.landador.cryptodn.xxx.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.landador.cryptodn.xxx.model.AdItem;

import java.util.ArrayList;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static ArrayList<AdItem> adItems;

    public static int TAB_ALL = 0;
    public static int TAB_GAINER = 1;
    public static int TAB_LOSER = 2;
}
