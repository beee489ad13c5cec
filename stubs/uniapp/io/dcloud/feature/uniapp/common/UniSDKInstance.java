// Plain stand-in for the uni-app host SDK's page instance that the host hands to each module; it gives the
// host's Context. Only what BluetoothModule and a host need.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
