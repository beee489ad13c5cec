/*
 * Holds one top-level material category as a node for a BaseQuickAdapter expandable multi-item
 * list, reporting item type 1 and level 0 so an adapter can choose its layout and depth. The
 * expandable children are typed as MaterialSecondTypeData through AbstractExpandableItem. The
 * constructor stores second_class but does not add its entries as expandable children. firstIndex
 * is left out of the constructor and stays 0 until setFirstIndex is called.
 */
package com.jallezo.warehouse.mvvm.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class MaterialFirstTypeData extends AbstractExpandableItem<MaterialSecondTypeData> implements MultiItemEntity , Serializable {

    private int id;

    /**
     * Not filled from the constructor, so a freshly built node reports 0 here and in toString
     * until setFirstIndex runs.
     */
    private int firstIndex = 0;

    private String class_name;
    private int is_upper_class;
    private List<MaterialSecondTypeData> second_class;

    public MaterialFirstTypeData(int id, String class_name, int is_upper_class, List<MaterialSecondTypeData> second_class) {
        this.id = id;
        this.class_name = class_name;
        this.is_upper_class = is_upper_class;
        this.second_class = second_class;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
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

    public int getIs_upper_class() {
        return is_upper_class;
    }

    public void setIs_upper_class(int is_upper_class) {
        this.is_upper_class = is_upper_class;
    }

    public List<MaterialSecondTypeData> getSecond_class() {
        return second_class;
    }

    public void setSecond_class(List<MaterialSecondTypeData> second_class) {
        this.second_class = second_class;
    }

    @Override
    public String toString() {
        return "MaterialFirstTypeData{" +
                "id=" + id +
                ", firstIndex=" + firstIndex +
                ", class_name='" + class_name + '\'' +
                ", is_upper_class=" + is_upper_class +
                ", second_class=" + second_class +
                '}';
    }

    /**
     * Type 1 tells a multi-type adapter to render this as a first-level row, separate from the
     * second level's type 2.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * Level 0 places this node at the root of the expandable tree, one step above
     * MaterialSecondTypeData at level 1.
     */
    @Override
    public int getLevel() {
        return 0;
    }

}
