package io.device.uniplugin;

import com.rscja.deviceapi.RFIDWithUHFBLE;

/**
 * The plug-in's one instance. It holds the Bluetooth reader and the inventory and trigger-key state
 * that BluetoothModule shares with its reader threads and key callback.
 */
public class App {

    private static final App INSTANCE = new App();

    private RFIDWithUHFBLE bleReader;

    // ReadTagThread reads this flag on its own thread as its loop condition.
    public volatile boolean bleInventoryFlag;

    // Read by the key callback at each press.
    public volatile int bleKeyEvent;

    private App() {
    }

    public static App getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the reader, creating it on first use and again after freeBleReader.
     */
    public synchronized RFIDWithUHFBLE getBleReader() {
        if (bleReader == null) bleReader = new RFIDWithUHFBLE();
        return bleReader;
    }

    /**
     * Frees the reader and returns the reader's result. The reader is dropped only when it was freed,
     * so a failed free can be tried again. With no reader there is nothing to free and the result is true.
     */
    public synchronized boolean freeBleReader() {
        if (bleReader == null) return true;
        boolean result = bleReader.free();
        if (result) bleReader = null;
        return result;
    }
}
