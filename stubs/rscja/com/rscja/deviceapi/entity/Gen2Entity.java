// Plain stand-in for the reader SDK's Gen2 settings (com.rscja.deviceapi.entity.Gen2Entity); only the query
// session and target that BluetoothModule reads and writes.
package com.rscja.deviceapi.entity;

public class Gen2Entity {

    private int querySession;
    private int queryTarget;

    public int getQuerySession() {
        return querySession;
    }

    public void setQuerySession(int querySession) {
        this.querySession = querySession;
    }

    public int getQueryTarget() {
        return queryTarget;
    }

    public void setQueryTarget(int queryTarget) {
        this.queryTarget = queryTarget;
    }
}
