// Plain stand-in for the reader SDK's connection states (com.rscja.deviceapi.interfaces.ConnectionStatus).
package com.rscja.deviceapi.interfaces;

public enum ConnectionStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
