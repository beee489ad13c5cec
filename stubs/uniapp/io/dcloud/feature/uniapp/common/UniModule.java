// Plain stand-in for the uni-app host SDK's native module base class (io.dcloud.feature.uniapp.common.UniModule),
// written from BluetoothModule's use. The host creates the module and sets mUniSDKInstance before any JS call.
package io.dcloud.feature.uniapp.common;

public class UniModule {

    public UniSDKInstance mUniSDKInstance;
}
