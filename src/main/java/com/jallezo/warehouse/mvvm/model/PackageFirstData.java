/*
 * Holds one package as a top-level node for a BaseQuickAdapter expandable multi-item list,
 * reporting item type 0 and level 0. Its expandable children are typed as PackageSecondData
 * through AbstractExpandableItem. Its own package_detail list holds PackageDetail entries instead,
 * and the constructor does not add those entries as expandable children. Every field is set in the
 * constructor and can be changed later through its setter. With no toString override, printing
 * falls back to Object's default form.
 */
package com.jallezo.warehouse.mvvm.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class PackageFirstData  extends AbstractExpandableItem<PackageSecondData> implements MultiItemEntity, Serializable {

    private int id;
    private String package_name;
    private int add_id;
    private String username;
    private int has_package_content;
    /**
     * Kept only as given; a null list is stored as null and returned as null by getPackage_detail.
     */
    private List<PackageDetail> package_detail;

    public PackageFirstData(int id, String package_name, int add_id, String username, int has_package_content, List<PackageDetail> package_detail) {
        this.id = id;
        this.package_name = package_name;
        this.add_id = add_id;
        this.username = username;
        this.has_package_content = has_package_content;
        this.package_detail = package_detail;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getAdd_id() {
        return add_id;
    }

    public void setAdd_id(int add_id) {
        this.add_id = add_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getHas_package_content() {
        return has_package_content;
    }

    public void setHas_package_content(int has_package_content) {
        this.has_package_content = has_package_content;
    }

    public List<PackageDetail> getPackage_detail() {
        return package_detail;
    }

    public void setPackage_detail(List<PackageDetail> package_detail) {
        this.package_detail = package_detail;
    }

    /**
     * Type 0 is the layout key a multi-type adapter reads for this row.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Level 0 marks the package as a root node of the expandable tree.
     */
    @Override
    public int getLevel() {
        return 0;
    }
}
