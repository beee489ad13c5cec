/*
 * Plain bean: getters and unchecked setters over ten fields. Being Serializable, a whole row can
 * be put in an Intent or Bundle, and getItemType lets a multi-type adapter choose its layout.
 */
package com.jallezo.warehouse.mvvm.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * Leaf row of the material tree, under a MaterialSecondTypeData row. id, materiel_name and
 * type_name come from the server; the indices and the class ids and names are filled in by the
 * screens after loading, and read 0 or null until then.
 */
public class MaterialTypeData implements MultiItemEntity, Serializable {

    /**
     * id is the server's id for this material and the only numeric field the constructor sets.
     */
    private int id;
    private String materiel_name;
    private String type_name;

    /**
     * Primitive ints, so an index that was never set reads 0, the same value as a real position 0.
     */
    private int firstIndex;
    private int secondIndex;
    private int thirdIndex;

    /**
     * An id that was never set reads 0 and a name reads null; each id and its name have separate
     * setters and are never checked against each other.
     */
    private int firstClassId;
    private String firstClassName;
    private int secondClassId;
    private String secondClassName;

    /**
     * Sets only the server's values; the other seven fields keep 0 or null until their setters
     * run.
     */
    public MaterialTypeData(int id, String materiel_name, String type_name) {
        this.id = id;
        this.materiel_name = materiel_name;
        this.type_name = type_name;
    }

    public int getId() {
        return id;
    }

    /**
     * The setters store the value as given, null names included, with no checks.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getMateriel_name() {
        return materiel_name;
    }

    public void setMateriel_name(String materiel_name) {
        this.materiel_name = materiel_name;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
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

    public int getThirdIndex() {
        return thirdIndex;
    }

    public void setThirdIndex(int thirdIndex) {
        this.thirdIndex = thirdIndex;
    }

    public int getFirstClassId() {
        return firstClassId;
    }

    public void setFirstClassId(int firstClassId) {
        this.firstClassId = firstClassId;
    }

    public String getFirstClassName() {
        return firstClassName;
    }

    public void setFirstClassName(String firstClassName) {
        this.firstClassName = firstClassName;
    }

    public int getSecondClassId() {
        return secondClassId;
    }

    public void setSecondClassId(int secondClassId) {
        this.secondClassId = secondClassId;
    }

    public String getSecondClassName() {
        return secondClassName;
    }

    public void setSecondClassName(String secondClassName) {
        this.secondClassName = secondClassName;
    }

    @Override
    public String toString() {
        // Prints all ten fields; a null name shows inside the quotes as the text null, e.g.
        // firstClassName='null' before the class names are set.
        return "MaterialTypeData{" +
                "id=" + id +
                ", materiel_name='" + materiel_name + '\'' +
                ", type_name='" + type_name + '\'' +
                ", firstIndex=" + firstIndex +
                ", secondIndex=" + secondIndex +
                ", thirdIndex=" + thirdIndex +
                ", firstClassId=" + firstClassId +
                ", firstClassName='" + firstClassName + '\'' +
                ", secondClassId=" + secondClassId +
                ", secondClassName='" + secondClassName + '\'' +
                '}';
    }

    @Override
    public int getItemType() {
        // The third layout of the material tree; the first two levels use 1 and 2.
        return 3;
    }

}
