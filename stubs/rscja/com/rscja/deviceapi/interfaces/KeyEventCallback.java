// Plain stand-in for the reader SDK's trigger-key listener (com.rscja.deviceapi.interfaces.KeyEventCallback).
package com.rscja.deviceapi.interfaces;

public interface KeyEventCallback {

    void onKeyDown(int keyCode);

    void onKeyUp(int keyCode);
}
