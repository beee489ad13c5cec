// Plain stand-in for the reader SDK's inventory record (com.rscja.deviceapi.entity.UHFTAGInfo): what one read
// of a tag reports. tid and user are null when the scan mode does not read them.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {

    private final String epc;
    private final String tid;
    private final String user;
    private final String rssi;

    public UHFTAGInfo(String epc, String tid, String user, String rssi) {
        this.epc = epc;
        this.tid = tid;
        this.user = user;
        this.rssi = rssi;
    }

    public String getEPC() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public String getUser() {
        return user;
    }

    public String getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "UHFTAGInfo{epc=" + epc + ", tid=" + tid + ", user=" + user + ", rssi=" + rssi + "}";
    }
}
