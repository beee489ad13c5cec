package com.jallezo.warehouse.mvvm.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * Child row of a PackageFirstData row: one material of the package, built from a PackageDetail.
 * storage_name may be null.
 */
public class PackageSecondData implements MultiItemEntity, Serializable {

    private int id;
    private String first_class_name;
    private String second_class_name;
    private String materiel_name;
    private String type_name;
    private String storage_name;
    private int storage_num;
    private int num;

    public PackageSecondData(int id, String first_class_name, String second_class_name, String materiel_name, String type_name, String storage_name, int storage_num, int num) {
        this.id = id;
        this.first_class_name = first_class_name;
        this.second_class_name = second_class_name;
        this.materiel_name = materiel_name;
        this.type_name = type_name;
        this.storage_name = storage_name;
        this.storage_num = storage_num;
        this.num = num;
    }

    public int getId() {
        return id;
    }

    public String getFirst_class_name() {
        return first_class_name;
    }

    public String getSecond_class_name() {
        return second_class_name;
    }

    public String getMateriel_name() {
        return materiel_name;
    }

    public String getType_name() {
        return type_name;
    }

    public String getStorage_name() {
        return storage_name;
    }

    public int getStorage_num() {
        return storage_num;
    }

    public int getNum() {
        return num;
    }

    @Override
    public int getItemType() {
        // The package list adapter shows type 0 as the package row and 1 as its material rows.
        return 1;
    }
}
