/*
 * Reads the active network from the system ConnectivityManager and turns it into a connected check
 * and a short text label. HttpRequests sends that label as a request header.
 */
package app.cache.store;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

  /**
   * Returns null when there is no active network.
   */
  public static NetworkInfo getCurrentNetworkInfo(Context context) {
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return connectivity.getActiveNetworkInfo();
  }

  public static boolean isConnected(Context context) {
    NetworkInfo activeNetwork = getCurrentNetworkInfo(context);

    return activeNetwork != null
        && activeNetwork.isConnected();
  }

  /**
   * Mobile networks give type, generation and subtype, for example "MOBILE[4G:LTE]". Wi-Fi gives
   * just the type name. Other types are wrapped in parentheses. The result is null when nothing is
   * connected.
   */
  public static String getNetworkDescription(Context context) {
    NetworkInfo activeNetwork = getCurrentNetworkInfo(context);
    String description = null;
    if (activeNetwork != null && activeNetwork.isConnected()) {
      int type = activeNetwork.getType();
      if (isMobile(type)) {
        description = String.format("%s[%s:%s]", activeNetwork.getTypeName(), getNetworkGeneration(activeNetwork.getSubtype()), activeNetwork.getSubtypeName());
      } else if (isWifi(type)) {
        description = String.format("%s", activeNetwork.getTypeName());
      } else {
        description = String.format("(%s)", activeNetwork.getTypeName());
      }
    }

    return description;
  }

  public static boolean isMobile(int networkType) {
    return networkType == ConnectivityManager.TYPE_MOBILE;
  }

  public static boolean isWifi(int networkType) {
    return networkType == ConnectivityManager.TYPE_WIFI;
  }

  /**
   * Groups TelephonyManager subtypes into "2G", "3G" or "4G". Any subtype not listed, including
   * unknown ones, gives "Other".
   */
  public static String getNetworkGeneration(int networkSubtype) {
    String generation = null;

    switch (networkSubtype) {
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        generation = "2G";
        break;
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        generation = "3G";
        break;
      case TelephonyManager.NETWORK_TYPE_LTE:
        generation = "4G";
        break;
      default:
        generation = "Other";
    }

    return String.format("%s", generation);
  }
}
