// Plain stand-in for the reader SDK's connection status listener
// (com.rscja.deviceapi.interfaces.ConnectionStatusCallback). BluetoothModule implements it raw with
// getStatus(ConnectionStatus, Object); the second argument is the reader's address, or null with DISCONNECTED.
package com.rscja.deviceapi.interfaces;

public interface ConnectionStatusCallback {

    void getStatus(ConnectionStatus connectionStatus, Object device);
}
