/*
 * Holds one second-level material category as a node for a BaseQuickAdapter expandable multi-item
 * list, reporting item type 2 and level 1. Its expandable children are typed as MaterialTypeData,
 * and type_info holds a list of that same type. The constructor stores that list but does not
 * register it as expandable children. The two position fields, firstIndex and secondIndex, are
 * outside the constructor, so both read 0 until their setters run. toString prints both of them
 * alongside the category fields.
 */
package com.jallezo.warehouse.mvvm.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class MaterialSecondTypeData extends AbstractExpandableItem<MaterialTypeData> implements MultiItemEntity , Serializable {

    /**
     * Left unset by the constructor, so it takes Java's default of 0 until setFirstIndex is
     * called.
     */
    private int firstIndex;

    /**
     * Starts at 0 like firstIndex; the explicit initializer changes nothing compared with the
     * default.
     */
    private int secondIndex = 0;

    private int id;
    private String class_name;
    private int upper_class_id;
    private int is_upper_class;
    /**
     * Stored exactly as passed to the constructor or setType_info; a null list stays null and is
     * printed as null by toString.
     */
    private List<MaterialTypeData> type_info;

    public MaterialSecondTypeData(int id, String class_name, int upper_class_id, int is_upper_class, List<MaterialTypeData> type_info) {
        this.id = id;
        this.class_name = class_name;
        this.upper_class_id = upper_class_id;
        this.is_upper_class = is_upper_class;
        this.type_info = type_info;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public int getSecondIndex() {
        return secondIndex;
    }

    public void setSecondIndex(int secondIndex) {
        this.secondIndex = secondIndex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getUpper_class_id() {
        return upper_class_id;
    }

    public void setUpper_class_id(int upper_class_id) {
        this.upper_class_id = upper_class_id;
    }

    public int getIs_upper_class() {
        return is_upper_class;
    }

    public void setIs_upper_class(int is_upper_class) {
        this.is_upper_class = is_upper_class;
    }

    public List<MaterialTypeData> getType_info() {
        return type_info;
    }

    public void setType_info(List<MaterialTypeData> type_info) {
        this.type_info = type_info;
    }

    @Override
    public String toString() {
        return "MaterialSecondTypeData{" +
                "id=" + id +
                ", firstIndex=" + firstIndex +
                ", secondIndex=" + secondIndex +
                ", class_name='" + class_name + '\'' +
                ", upper_class_id=" + upper_class_id +
                ", is_upper_class=" + is_upper_class +
                ", type_info=" + type_info +
                '}';
    }

    /**
     * Type 2 separates this second-level row from the first level's type 1 in a multi-type
     * adapter.
     */
    @Override
    public int getItemType() {
        return 2;
    }

    /**
     * Level 1 places this node one step below MaterialFirstTypeData, which reports level 0.
     */
    @Override
    public int getLevel() {
        return 1;
    }

}
