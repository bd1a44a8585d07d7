package com.briritor.devlancar.barokah354;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for callers that hold no Context; it asks the ConnectivityManager of the
 * running application.
 */
public final class NetworkUtil
{
    private NetworkUtil()
    {
    }

    /**
     * @return True if the active network is connected.
     */
    public static boolean isConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
