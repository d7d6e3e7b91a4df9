package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Facts about this device that requests carry. */
public class WarplyDeviceInfoCollector {

    private final Context mContext;

    public WarplyDeviceInfoCollector(Context context) {
        mContext = context;
    }

    /** An id made on first use and kept, so it stays the same for this install. */
    public String getUniqueDeviceId() {
        SharedPreferences preferences = WarpUtils.getPreferences(mContext);
        // Clearing the app's data removes the stored id, so a new one is made and kept from then
        // on.
        String id = preferences.getString("unique_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("unique_device_id", id).apply();
        }
        return id;
    }
}
