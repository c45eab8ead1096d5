/*
 * Returns a device identifier string that is cached in a static field and reused across launches
 * through a SharedPreferences file. The first call reads the stored value. If none exists, it
 * hashes the hardware serial into a name-based UUID, or ANDROID_ID when reading the serial throws.
 * It falls back to a random UUID when the serial is empty or unknown, then commits the result so
 * later launches load it instead of recomputing.
 */
package com.dalsaria.zhushouE.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

/** 
 * Builds a device UUID once and keeps it in SharedPreferences.
 */  
public class DeviceUuidFactory  
{  
    protected static final String PREFS_FILE = "device_id.xml";  
  
    protected static final String PREFS_DEVICE_ID = "device_id";  
  
    /**
     * Process-wide cache shared by all callers; once it is non-null, getDeviceId returns it
     * without touching preferences.
     */
    protected static String uuid;  
  
    public static String getDeviceId(Context context)  
    {  
        try  
        {  
  
            // The outer test skips locking once the value is set. The inner test, under the class
            // lock, stops two threads from both computing and storing an id.
            if (uuid == null)  
            {  
                synchronized (DeviceUuidFactory.class)  
                {  
                    if (uuid == null)  
                    {  
  
                        final SharedPreferences prefs = context  
                                .getSharedPreferences(PREFS_FILE, 0);  
                        final String id = prefs.getString(PREFS_DEVICE_ID, null);  
                        if (id != null)  
                        {  
                            // Use the ids previously computed and stored in the  
                            // prefs file  
                            uuid = id;  
  
                        } else  
                        {  
  
                            try  
                            {  
                                String deviceId;  
                                try  
                                {  
                                    String necessary;  
                                    // Build.SERIAL exists from API level 9. Older releases read
                                    // the ro.serialno system property through the SystemProperties
                                    // class by reflection, with unknown as the default.
                                    if (Build.VERSION.SDK_INT >= 9)  
                                    {  
                                        necessary = Build.SERIAL;  
                                    } else  
                                    {  
                                        Class<?> c = Class  
                                                .forName("android.os.SystemProperties");  
                                        Method get = c.getMethod("get",  
                                                String.class, String.class);  
                                        // get is a static method, so the receiver passed to invoke
                                        // is ignored.
                                        necessary = (String) (get.invoke(c,  
                                                "ro.serialno", "unknown"));  
                                    }  
                                    // A serial that is null, empty or equal to unknown in any
                                    // letter case yields null, which leads to a random UUID below.
                                    deviceId = (necessary == null || necessary.length() == 0
                                            || "unknown".equalsIgnoreCase(necessary))
                                            ? null : necessary + (String) null;  
                                } catch (Exception e)  
                                {  
                                    // Reached only when reading the serial throws, such as a
                                    // failed reflective lookup; ANDROID_ID then becomes the seed.
                                    deviceId = Settings.Secure  
                                            .getString(context.getContentResolver(),  
                                                    Settings.Secure.ANDROID_ID);  
                                }  
                                if (deviceId != null)  
                                {  
                                    // nameUUIDFromBytes hashes the bytes with MD5, so the same
                                    // seed always gives the same UUID.
                                    uuid = UUID.nameUUIDFromBytes(deviceId  
                                            .getBytes("utf-8")).toString();  
                                } else  
                                {  
                                    // A random UUID differs on every call, so it stays stable only
                                    // because it is committed to preferences just below.
                                    uuid = UUID.randomUUID().toString();  
                                }  
  
                            } catch (UnsupportedEncodingException e)  
                            {  
                            }  
                            // Write the value out to the prefs file  
                            prefs.edit()  
                                    .putString(PREFS_DEVICE_ID, uuid).commit();  
                        }  
                    }  
                }  
            }  
            return uuid.toString();  
        } catch (Exception e)  
        {  
            // Any runtime failure, such as a null context, yields an empty string instead of an
            // exception.
            return "";  
        }  
    }  
}
