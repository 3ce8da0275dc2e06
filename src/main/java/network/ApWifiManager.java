/*
 * Joins a Wi-Fi network on request and reads the current Wi-Fi connection details, through a
 * lazily created shared instance. connectToWifi builds a network request for a matching access
 * point and keeps at most one registered callback, replacing the previous one on each call. When
 * the system reports the network available, the whole process is bound to it. getWifiInfo returns
 * the connection info only after several checks pass, and returns null otherwise.
 */
package network;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.l1_2;
import com.alipay.mobile.common.transport.utils.m0_2;

import config.TransportConfig;

public class ApWifiManager {
    public static ApWifiManager instance;

    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Double-checked creation: the unlocked first read avoids taking the lock once the instance
     * exists, and the second check under the class lock stops two threads from each creating one.
     */
    public static ApWifiManager getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (ApWifiManager.class) {
            if (instance == null) {
                instance = new ApWifiManager();
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public void connectToWifi(String ssid, String pwd) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) l1_2.a().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The SSID is matched as a prefix, so passing Cam would accept an access point named
        // Camera01.
        WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder().setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_PREFIX)).setWpa2Passphrase(pwd).build();
        // The internet capability is removed so that a network offering no internet access still
        // satisfies the request.
        NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED).setNetworkSpecifier(wifiNetworkSpecifier).build();

        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // Binding the process routes its later network traffic through this Wi-Fi network
                // instead of the default one.
                boolean bindResult = connectivityManager.bindProcessToNetwork(network); b0_2.b("APWifiManager", "onAvailable,network= " + network.toString() + ",result= " + bindResult);
            }

            @Override
            public void onLosing(@NonNull Network network, int maxMsToLive) {
                b0_2.b("APWifiManager", "onLosing,network= " + network.toString());
            }
            @Override
            public void onLost(@NonNull Network network) {
                b0_2.b("APWifiManager", "onLost,network= " + network.toString());
            }

            @Override
            public void onUnavailable() {
                b0_2.b("APWifiManager", "onUnavailable");
            }
        };
        // The lock makes the unregister-then-register swap atomic, so concurrent calls cannot
        // leave two requests active. An IllegalArgumentException from unregistering a callback the
        // system no longer holds is caught, and the swap continues.
        synchronized (this) {
            if (networkCallback != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (IllegalArgumentException e) {
                    b0_2.b("APWifiManager", "unregisterNetworkCallback ex= " + e.toString());
                }
                networkCallback = null;
            }
            networkCallback = callback;
            connectivityManager.requestNetwork(networkRequest, callback);
        }
    }

    public WifiInfo getWifiInfo() {
        try {
            Context context = l1_2.a();
            if (context == null) {
                return null;
            }

            if (!m0_2.E(context)) {
                return null;
            }

            if (TransportConfig.isWifiInfoDisabled()) {
                return null;
            }

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                b0_2.b("APWifiManager", "getWifiInfo wifiManager is null");
                return null;
            }

            // Connection info is read only when fine location permission is granted; without it
            // the method falls through to return null.
            if (ContextCompat.checkSelfPermission(l1_2.a(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return wifiManager.getConnectionInfo();
            }
            b0_2.h("APWifiManager", "getWifiInfo no permission");
        } catch (Throwable thr) {
            b0_2.e("APWifiManager", "getWifiInfo ex= " + thr.toString());
        }
        return null;
    }
}
