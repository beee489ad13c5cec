// Plain stand-in for the reader SDK's scan mode record (com.rscja.deviceapi.entity.InventoryModeEntity):
// mode 0 = EPC, 1 = EPC + TID, 2 = EPC + TID + user words from userOffset, userLength long.
package com.rscja.deviceapi.entity;

public class InventoryModeEntity {

    private final int mode;
    private final int userOffset;
    private final int userLength;

    public InventoryModeEntity(int mode, int userOffset, int userLength) {
        this.mode = mode;
        this.userOffset = userOffset;
        this.userLength = userLength;
    }

    public int getMode() {
        return mode;
    }

    public int getUserOffset() {
        return userOffset;
    }

    public int getUserLength() {
        return userLength;
    }
}
