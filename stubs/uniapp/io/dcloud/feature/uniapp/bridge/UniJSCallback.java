// Plain stand-in for the uni-app host SDK's JS callback (io.dcloud.feature.uniapp.bridge.UniJSCallback).
// invoke answers once and releases the JS callback; invokeAndKeepAlive answers and keeps it for later replies.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
