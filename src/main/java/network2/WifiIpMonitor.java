/*
 * Reports whether the device is on a connected Wi-Fi network and records IP changes in the given
 * SharedPreferences, keeping the newest address under mivivex::current_ip and the previous one
 * under mivivex::last_ip.
 */
package network2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public final class WifiIpMonitor {
    public final Context context;
    public final SharedPreferences prefs;

    public WifiIpMonitor(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    public final boolean checkWifiConnection() {
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        // 1. Verifica se o Wi-Fi está ligado
        if (!wifiManager.isWifiEnabled()) {
            // Only requests enabling and returns false at once; the radio is not connected yet, so
            // a later call is needed to get true.
            wifiManager.setWifiEnabled(true);
            return false;
        }

        // 2. Verifica se está conectado a uma rede Wi-Fi
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isConnected = wifiInfo != null && wifiInfo.isConnected();
        if (!isConnected) return false;

        // On the first run the empty default makes any address count as a change, which stores an
        // empty last_ip.
        String lastIp = this.prefs.getString("mivivex::current_ip", "");
        String currentIp = Formatter.formatIpAddress(
            wifiManager.getConnectionInfo()
                .getIpAddress()
        );

        if (!lastIp.equals(currentIp)) {
            // last_ip is written before current_ip is overwritten, so the previous address
            // survives the update.
            this.prefs.edit().putString("mivivex::last_ip", lastIp).apply();
            this.prefs.edit().putString("mivivex::current_ip", currentIp).apply();
        }

        return true;
    }
}
