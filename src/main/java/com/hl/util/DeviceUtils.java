/*
 * Returns a device id. It first reads the "uniqueId" string from SPUtils' default preferences. If
 * that is empty, it hashes ANDROID_ID joined with Build.SERIAL through MD5Util.stringMD516 and
 * upper-cases the result. Any exception on that path is printed and swallowed, and a random UUID
 * fallback follows. The method only reads the preferences and never writes the computed id back,
 * so the UUID fallback can differ from one call to the next.
 */
package com.hl.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

import java.util.UUID;

public class DeviceUtils {
    public static String getUniqueId(Context context) {
        String uniqueId = null;
        //try to get uniqueId from cache
        try {
            uniqueId = SPUtils.getInstance().getString("uniqueId");
            if (TextUtils.isEmpty(uniqueId)) {
                // If ANDROID_ID comes back null, Java string concatenation puts the text "null" in
                // front of the serial.
                String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + android.os.Build.SERIAL;
                uniqueId = MD5Util.stringMD516(serial).toUpperCase();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //if still not, create one
        if (TextUtils.isEmpty(uniqueId)) {
            // A UUID string has 32 hex digits once the dashes are removed; characters 8 to 23 give
            // a 16-character upper-case id.
            uniqueId = UUID.randomUUID().toString().replaceAll("-", "").substring(8, 24).toUpperCase();
        }

        return uniqueId;
    }
}
