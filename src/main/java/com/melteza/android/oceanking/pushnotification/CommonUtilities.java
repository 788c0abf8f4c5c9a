/*
 * Builds a per-device identifier from three sources: the Wi-Fi MAC address, the telephony device
 * id and the Android secure id. It concatenates whichever sources are non-null and hashes the
 * result with MD5 into lowercase hex. Each lookup swallows its own exceptions and returns null, so
 * a source that cannot be read simply drops out of the concatenation. The identifier is computed
 * once, when the class is first loaded, and kept in DEVICE_ID; the other constants are plain
 * strings used for push registration.
 */
package com.melteza.android.oceanking.pushnotification;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.melteza.android.oceanking.BanCaSieuThi_2dx;

import java.security.MessageDigest;

public final class CommonUtilities {
	public static final String USER_ID = "";
	public static final String APP_NAME = "BanCaSieuThi";
	
	/**
	 * Returns the MD5 digest of s as 32 lowercase hex characters, or null if anything throws,
	 * including a null s. The bytes come from getBytes() with the platform default charset, so
	 * non-ASCII input hashes according to that charset.
	 */
	public static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        // Each byte is masked with 0xFF to get 0..255 and then left-padded to two digits. For
	        // example, byte 0x0A gives "a", which is padded to "0a", while byte -1 gives "ff".
	        for (int i = 0; i < messageDigest.length; i++) {
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	
	    } catch (Exception e) {
	    }
	    return null;
	}
	/**
	 * The order is fixed as MAC, then telephony id, then secure id. The hash stays the same only
	 * while each source keeps returning the same value, so a source that starts or stops returning
	 * null changes the identifier.
	 */
	public static String getDeviceId(final Context context)
    {
        String deviceId = null;
        try
        {
            String macAddress=  getMacAddress(context);
            String telephoneDeviceId = getTelephoneDeviceId(context);
            String androidSecureId = getAndroidSecureId(context);
            StringBuffer sb = new StringBuffer();
            if(macAddress != null)
            {
                sb.append(macAddress);
            }
            if(telephoneDeviceId != null)
            {
                sb.append(telephoneDeviceId);
            }
            if(androidSecureId != null)
            {
                sb.append(androidSecureId);
            }
            deviceId = md5(sb.toString());
        }catch(Exception e)
        {

        }
        return deviceId;
    }
    /**
     * Works like the one-argument form but prepends key when it is non-null. Different keys
     * therefore hash different inputs for the same device; for example, keys "a" and "b" give
     * different identifiers even when all device sources match.
     */
    public static String getDeviceId(final Context context,String key)
    {
        String deviceId = null;
        try
        {
            String macAddress=  getMacAddress(context);
            String telephoneDeviceId = getTelephoneDeviceId(context);
            String androidSecureId = getAndroidSecureId(context);
            StringBuffer sb = new StringBuffer();
            if(key != null)
            {
                sb.append(key);
            }
            if(macAddress != null)
            {
                sb.append(macAddress);
            }
            if(telephoneDeviceId != null)
            {
                sb.append(telephoneDeviceId);
            }
            if(androidSecureId != null)
            {
                sb.append(androidSecureId);
            }
            deviceId = md5(sb.toString());
        }catch(Exception e)
        {

        }
        return deviceId;
    }
    /**
     * Returns null when the Wi-Fi service or its connection info cannot be read, because any
     * exception is swallowed.
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        try{
            WifiManager wifiMan = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        }
        catch(Exception e)
        {

        }
        return macAddress;
    }
    public static String getTelephoneDeviceId(Context context)
    {
    	String telephonyDeviceId = null;
    	try{
	        final TelephonyManager tm = (TelephonyManager) context.getSystemService(
	                Context.TELEPHONY_SERVICE);
	        telephonyDeviceId = tm.getDeviceId();
    	}
    	catch(Exception e)
    	{
    		
    	}
        return telephonyDeviceId;
    }
    public static String getAndroidSecureId(Context context)
    {
    	String secureId = null;
    	try
    	{
    		 secureId = Settings.Secure.getString(context.getContentResolver(),
    		            Settings.Secure.ANDROID_ID); 
    	}
    	catch(Exception e)
    	{
    		
    	}
        return secureId;
    }
    public static String DEVICE_ID;
    static{
        // Runs once, on first use of the class. If BanCaSieuThi_2dx.getContext() is not usable at
        // that point, each lookup yields null and the identifier is the hash of empty input, which
        // is the same for every device.
        DEVICE_ID = getDeviceId(BanCaSieuThi_2dx.getContext());
    }
    
    public static final String SERVER_REGISTER_METHOD = "acceptNotificationAndroid";
    
    /**
     * Sender id used to register for push notifications.
     */
    public static final String SENDER_ID = "YOUR_PUSH_SENDER_ID";
 
    public static final String EXTRA_MESSAGE = "message";
}
