/*
 * Describes one service outlet through setters: id, name, parent id, image, intro, address, brand,
 * nature and two phone numbers. Three getters substitute defaults for null: departNatrue reads as
 * "4S店", and both phone getters read as "900100", as in DepartmentBean. The other getters return
 * their fields unchanged, possibly null. The defaults apply only on reads and never change the
 * stored value. The fields are package-private, so same-package code can bypass the setters.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

/**
 * 4S店详情类
 */
public class FSInfoDetailBean implements Serializable {

    private static final long serialVersionUID = -3501805976175263102L;

    public String getDepartNatrue() {
        // Only null yields the default; an empty string is returned as stored.
        return departNatrue == null ? "4S店" : departNatrue;
    }

    public void setDepartNatrue(String departNatrue) {
        this.departNatrue = departNatrue;
    }

    String departId, departName, obdTel, maintainTel, address, brand, departNatrue;

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getObdTel() {

        return obdTel == null ? "900100" : obdTel;
    }

    public void setObdTel(String obdTel) {
        this.obdTel = obdTel;
    }

    public String getMaintainTel() {

        return maintainTel == null ? "900100" : maintainTel;
    }

    public void setMaintainTel(String maintainTel) {
        this.maintainTel = maintainTel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    String departPId;
    String departImage;
    String departIntro;

    public String getDepartPId() {
        return departPId;
    }

    public void setDepartPId(String departPId) {
        this.departPId = departPId;
    }

    public String getDepartImage() {
        return departImage;
    }

    public void setDepartImage(String departImage) {
        this.departImage = departImage;
    }

    public String getDepartIntro() {
        return departIntro;
    }

    public void setDepartIntro(String departIntro) {
        this.departIntro = departIntro;
    }
}
