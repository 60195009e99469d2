/*
 * Supplies device and network details through the Marmalade activity: carrier name, connection
 * type, the secure Android id, an MD5-hashed device identifier and an OpenUDID. Getters return an
 * empty string or null when the activity or a system service is missing. AndroidInfo_SyncOpenUdid
 * starts OpenUDID syncing and, if the manager is then initialized, signals native code through
 * onOpenUdidGenerated. AndroidInfo_W3iId returns null until the manager is initialized.
 */
package com.ixberio.androidinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.OpenUDID.OpenUDID_manager;

public class AndroidInfo {
	private static String LOG_TAG = "AndroidInfo";
	public static void print(String s) { Log.v("AndroidInfo", s); }
	public static native void onOpenUdidGenerated();

    /**
     * Returns the MD5 digest of aUserId as lowercase hex, or null for null input or when MD5 is
     * unavailable. Each byte is masked to 0-255 and padded to two digits, so byte 0x0A becomes
     * "0a" and byte -1 becomes "ff"; the 16-byte digest yields 32 characters.
     */
    public static String hashUserIdMD5(String aUserId)
    {
        MessageDigest md5 = null;
        byte[] digest = null;
        String hash = null;

        try {
            if (aUserId != null) {
                md5 = MessageDigest.getInstance("MD5");
                synchronized(md5) {
                    digest = md5.digest(aUserId.getBytes());
                }

                if (digest != null) {
                    StringBuilder sb = new StringBuilder();

                    for(Byte b : digest) {
                        String s = Integer.toHexString(0xFF & b);
                        if (s.length() == 1) s = "0" + s;
                        sb.append(s);
                    }

                    hash = sb.toString();
                }

            }
        }
        catch (NoSuchAlgorithmException e) { }

        return hash;
    }

	
	public String AndroidInfo_CarrierName() {
		try {
			if (LoaderActivity.m_Activity != null) {
				TelephonyManager Tel = (TelephonyManager) LoaderActivity.m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
				if (Tel != null) {
					String carrier_name = Tel.getNetworkOperatorName();
					Log.d(LOG_TAG, "carrier_name: " + carrier_name);
					return carrier_name;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return "";
	}
	
	public String AndroidInfo_ConnectionType() {
		try {
			if (LoaderActivity.m_Activity != null) {
				ConnectivityManager connectivityMgr = ((ConnectivityManager) LoaderActivity.m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE));
				if (connectivityMgr != null) {
					NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();
					if (activeNetwork != null) {
						String connection_type = "unknown";
						// Both wifi and WiMAX report "wifi", and any other type stays "unknown".
						// With no active network, no activity or an exception, the result is ""
						// instead, which is distinct from "unknown".
						switch (activeNetwork.getType()) {
							case ConnectivityManager.TYPE_MOBILE:
								connection_type = "mobile";
								break;
							case ConnectivityManager.TYPE_WIFI:
							case ConnectivityManager.TYPE_WIMAX:
								connection_type = "wifi";
								break;
							case ConnectivityManager.TYPE_BLUETOOTH:
								connection_type = "bluetooth";
								break;
						}
						Log.d(LOG_TAG, "connection_type: " + connection_type);
						return connection_type;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return "";
	}
	
	public String AndroidInfo_FlurryId() {
		String res = null;
		if (LoaderActivity.m_Activity != null)
		  res = Secure.getString(LoaderActivity.m_Activity.getContentResolver(), Secure.ANDROID_ID);
		
		return res;
	}
	
	/**
	 * Prefers the telephony device id and falls back to the secure Android id when that is null,
	 * empty or denied. Returns the MD5 hex of the chosen id, or null when no activity or no usable
	 * id exists.
	 */
	public String AndroidInfo_MillennialId() {
		String res = null;
		if (LoaderActivity.m_Activity != null)
		{
			String deviceId = null;
			TelephonyManager manager = (TelephonyManager) LoaderActivity.m_Activity.getSystemService(Context.TELEPHONY_SERVICE);

			if (manager != null)
			{
				try
				{
					deviceId = manager.getDeviceId();
				}
				catch (SecurityException ex)
				{
					ex.printStackTrace();
				}
			}

			if (deviceId == null || deviceId.length() == 0)
			{
				deviceId = Secure.getString(LoaderActivity.m_Activity.getContentResolver(), Secure.ANDROID_ID);
			}

			// The fallback can also be empty; turning it into null here means an empty string is
			// never hashed and the method returns null.
			if (deviceId != null && deviceId.length() == 0)
			{
				deviceId = null;
			}

			if (deviceId != null)
			{
				// return a MD5 hash in hex format
				res = hashUserIdMD5(deviceId);
			}
		}
		return res;
	}
	
	public String AndroidInfo_W3iId() {
		String res = null;
		if (OpenUDID_manager.isInitialized()) {
			res = OpenUDID_manager.getOpenUDID();
		}
		return res;
	}

	public void AndroidInfo_SyncOpenUdid() {
	    if (LoaderActivity.m_Activity != null) {
	        OpenUDID_manager.sync(LoaderActivity.m_Activity);
			// Only fires if the manager is initialized right after sync; otherwise this call sends
			// no onOpenUdidGenerated.
			if (OpenUDID_manager.isInitialized()) {
				onOpenUdidGenerated();
			}
	    }
	}
}
