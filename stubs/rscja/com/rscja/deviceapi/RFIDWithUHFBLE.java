// Plain stand-in for the reader SDK's Bluetooth UHF RFID and barcode reader (com.rscja.deviceapi.RFIDWithUHFBLE),
// written from BluetoothModule's calls. No Bluetooth is used: it simulates one reader with three tags in its field.
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The simulated reader answers at any address. A tag's banks are hex strings, one word = 4 hex chars:
 * 0 reserved (kill password, then access password, all zero), 1 EPC (the EPC itself, no CRC or PC),
 * 2 TID (read-only), 3 user (8 words). readData and writeData count ptr and cnt in words. A filter counts
 * ptr and cnt in bits of its bank, and cnt 0 selects every tag. A memory call with a filter acts on the
 * first tag that filter selects, one without acts on the first tag that the setFilter filter selects; the
 * access password must be that tag's. Locked banks refuse writes; a killed tag leaves the field.
 * BluetoothModule checks the connection before each call, so the methods do not check it again.
 */
public class RFIDWithUHFBLE {

    private static final long ROUND_MS = 100L;
    private static final int TRIGGER_KEY = 1;

    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private volatile ConnectionStatusCallback connectionStatusCallback;
    private volatile KeyEventCallback keyEventCallback;

    private final List<Tag> tags = new ArrayList<>();
    private int selBank, selPtr, selCnt;
    private String selData;

    private boolean inventoryRunning;
    private List<Tag> round = new ArrayList<>();
    private int roundIndex;
    private long roundStart;

    private int frequencyMode = 1, power = 30, protocol, rfLink = 1;
    private int querySession, queryTarget;
    private int scanMode, userPtr, userCnt;
    private boolean fastID, tagFocus;

    public RFIDWithUHFBLE() {
        tags.add(new Tag("E28011700000020A1B2C3D01", "E2801170200012340000AB01", "-48.50"));
        tags.add(new Tag("E28011700000020A1B2C3D02", "E2801170200012340000AB02", "-55.20"));
        tags.add(new Tag("E28011700000020A1B2C3D03", "E2801170200012340000AB03", "-61.70"));
    }

    public boolean init(Context context) {
        return context != null;
    }

    public ConnectionStatus getConnectStatus() {
        return status;
    }

    public void setConnectionStatusCallback(ConnectionStatusCallback callback) {
        connectionStatusCallback = callback;
    }

    /**
     * Reports CONNECTING and then CONNECTED to the status callback before it returns.
     */
    public void connect(String mac) {
        report(ConnectionStatus.CONNECTING, mac);
        report(ConnectionStatus.CONNECTED, mac);
    }

    public void disconnect() {
        synchronized (this) {
            inventoryRunning = false;
        }
        report(ConnectionStatus.DISCONNECTED, null);
    }

    public boolean free() {
        if (status != ConnectionStatus.DISCONNECTED) disconnect();
        connectionStatusCallback = null;
        keyEventCallback = null;
        return true;
    }

    private void report(ConnectionStatus newStatus, Object device) {
        status = newStatus;
        ConnectionStatusCallback callback = connectionStatusCallback;
        if (callback != null) callback.getStatus(newStatus, device);
    }

    public void setKeyEventCallback(KeyEventCallback callback) {
        keyEventCallback = callback;
    }

    /**
     * Simulates one press of the reader's trigger key.
     */
    public void pressTriggerKey() {
        KeyEventCallback callback = keyEventCallback;
        if (callback == null) return;
        callback.onKeyDown(TRIGGER_KEY);
        callback.onKeyUp(TRIGGER_KEY);
    }

    public synchronized boolean startInventoryTag() {
        inventoryRunning = true;
        newRound();
        return true;
    }

    public synchronized boolean stopInventory() {
        inventoryRunning = false;
        return true;
    }

    /**
     * Returns the next tag of the current round, or null when the round is used up. While the inventory
     * runs, a new round of the selected tags starts every 100 ms; after a stop the round is still drained.
     */
    public synchronized UHFTAGInfo readTagFromBuffer() {
        if (roundIndex >= round.size()) {
            if (!inventoryRunning || System.currentTimeMillis() - roundStart < ROUND_MS) return null;
            newRound();
            if (round.isEmpty()) return null;
        }
        Tag tag = round.get(roundIndex++);
        return new UHFTAGInfo(tag.banks[1], scanMode >= 1 ? tag.banks[2] : null,
                scanMode == 2 ? read(tag, 3, userPtr, userCnt) : null, tag.rssi);
    }

    private void newRound() {
        round = new ArrayList<>();
        for (Tag tag : tags)
            if (!tag.killed && tag.matches(selBank, selPtr, selCnt, selData)) round.add(tag);
        roundIndex = 0;
        roundStart = System.currentTimeMillis();
    }

    public synchronized boolean setFilter(int bank, int ptr, int cnt, String data) {
        if (bank < 0 || bank > 3 || ptr < 0 || cnt < 0 || bits(data).length() < cnt) return false;
        selBank = bank;
        selPtr = ptr;
        selCnt = cnt;
        selData = data;
        return true;
    }

    private Tag target(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        for (Tag tag : tags)
            if (!tag.killed && tag.matches(filterBank, filterPtr, filterCnt, filterData))
                return tag.banks[0].substring(8).equalsIgnoreCase(accessPwd) ? tag : null;
        return null;
    }

    private static String read(Tag tag, int bank, int ptr, int cnt) {
        if (bank < 0 || bank > 3 || ptr < 0 || cnt <= 0 || (ptr + cnt) * 4 > tag.banks[bank].length()) return null;
        return tag.banks[bank].substring(ptr * 4, (ptr + cnt) * 4);
    }

    public synchronized String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        Tag tag = target(accessPwd, filterBank, filterPtr, filterCnt, filterData);
        return tag == null ? null : read(tag, bank, ptr, cnt);
    }

    public synchronized String readData(String accessPwd, int bank, int ptr, int cnt) {
        return readData(accessPwd, selBank, selPtr, selCnt, selData, bank, ptr, cnt);
    }

    public synchronized boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        Tag tag = target(accessPwd, filterBank, filterPtr, filterCnt, filterData);
        if (tag == null || read(tag, bank, ptr, cnt) == null || bank == 2 || tag.locked[bank] || data.length() != cnt * 4)
            return false;
        String memory = tag.banks[bank];
        tag.banks[bank] = memory.substring(0, ptr * 4) + data.toUpperCase() + memory.substring((ptr + cnt) * 4);
        return true;
    }

    public synchronized boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data) {
        return writeData(accessPwd, selBank, selPtr, selCnt, selData, bank, ptr, cnt, data);
    }

    /**
     * lockBanks are bank numbers 0-3; lockMode 0 unlocks them and 1 locks them. The code is two hex bytes:
     * the banks' mask (bit n = bank n), then the mask of those to lock. Null when an argument is out of range.
     */
    public String generateLockCode(ArrayList<Integer> lockBanks, Integer lockMode) {
        if (lockMode == null || lockMode < 0 || lockMode > 1) return null;
        int mask = 0;
        for (Integer bank : lockBanks) {
            if (bank == null || bank < 0 || bank > 3) return null;
            mask |= 1 << bank;
        }
        return String.format("%02X%02X", mask, lockMode == 1 ? mask : 0);
    }

    public synchronized boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        Tag tag = target(accessPwd, filterBank, filterPtr, filterCnt, filterData);
        if (tag == null || lockCode == null) return false;
        int mask = Integer.parseInt(lockCode.substring(0, 2), 16);
        int lock = Integer.parseInt(lockCode.substring(2), 16);
        for (int bank = 0; bank < 4; bank++)
            if ((mask & 1 << bank) != 0) tag.locked[bank] = (lock & 1 << bank) != 0;
        return true;
    }

    public synchronized boolean lockMem(String accessPwd, String lockCode) {
        return lockMem(accessPwd, selBank, selPtr, selCnt, selData, lockCode);
    }

    public synchronized boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        Tag tag = target(accessPwd, filterBank, filterPtr, filterCnt, filterData);
        if (tag == null) return false;
        tag.killed = true;
        return true;
    }

    public synchronized boolean killTag(String accessPwd) {
        return killTag(accessPwd, selBank, selPtr, selCnt, selData);
    }

    public synchronized boolean setFrequencyMode(int frequencyMode) {
        this.frequencyMode = frequencyMode;
        return true;
    }

    public synchronized int getFrequencyMode() {
        return frequencyMode;
    }

    /**
     * Power is 1-30 (dBm).
     */
    public synchronized boolean setPower(int power) {
        if (power < 1 || power > 30) return false;
        this.power = power;
        return true;
    }

    public synchronized int getPower() {
        return power;
    }

    public synchronized boolean setProtocol(int protocol) {
        this.protocol = protocol;
        return true;
    }

    public synchronized int getProtocol() {
        return protocol;
    }

    public synchronized boolean setRFLink(int rfLink) {
        this.rfLink = rfLink;
        return true;
    }

    public synchronized int getRFLink() {
        return rfLink;
    }

    /**
     * Returns a copy; the reader keeps the values only through setGen2.
     */
    public synchronized Gen2Entity getGen2() {
        Gen2Entity gen2 = new Gen2Entity();
        gen2.setQuerySession(querySession);
        gen2.setQueryTarget(queryTarget);
        return gen2;
    }

    public synchronized boolean setGen2(Gen2Entity gen2) {
        querySession = gen2.getQuerySession();
        queryTarget = gen2.getQueryTarget();
        return true;
    }

    public synchronized boolean setEPCMode() {
        scanMode = 0;
        return true;
    }

    public synchronized boolean setEPCAndTIDMode() {
        scanMode = 1;
        return true;
    }

    public synchronized boolean setEPCAndTIDUserMode(int ptr, int cnt) {
        if (ptr < 0 || cnt <= 0) return false;
        scanMode = 2;
        userPtr = ptr;
        userCnt = cnt;
        return true;
    }

    public synchronized InventoryModeEntity getEPCAndTIDUserMode() {
        return new InventoryModeEntity(scanMode, userPtr, userCnt);
    }

    public synchronized boolean setFastID(boolean fastID) {
        this.fastID = fastID;
        return true;
    }

    public synchronized boolean setTagFocus(boolean tagFocus) {
        this.tagFocus = tagFocus;
        return true;
    }

    public String scanBarcode() {
        return "6901234567892";
    }

    // Hex to a string of '0' and '1', 4 per hex digit; null is "".
    private static String bits(String hex) {
        StringBuilder sb = new StringBuilder();
        if (hex != null)
            for (char c : hex.toCharArray())
                sb.append(Integer.toBinaryString(16 + Character.digit(c, 16)).substring(1));
        return sb.toString();
    }

    private static class Tag {

        final String[] banks;
        final boolean[] locked = new boolean[4];
        final String rssi;
        boolean killed;

        Tag(String epc, String tid, String rssi) {
            banks = new String[]{"0000000000000000", epc, tid, "00000000000000000000000000000000"};
            this.rssi = rssi;
        }

        boolean matches(int bank, int ptr, int cnt, String data) {
            if (cnt == 0) return true;
            if (bank < 0 || bank > 3 || ptr < 0 || cnt < 0) return false;
            String memory = bits(banks[bank]);
            String mask = bits(data);
            return mask.length() >= cnt && memory.length() >= ptr + cnt && memory.regionMatches(ptr, mask, 0, cnt);
        }
    }
}
