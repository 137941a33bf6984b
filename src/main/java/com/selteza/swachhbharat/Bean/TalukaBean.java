/*
 * Holds one taluka row: its code and name, plus the state and district codes that place it under
 * its parent StateBean and DistrictBean.
 */
package com.selteza.swachhbharat.Bean;

public class TalukaBean {

    private String stateCode;
    private String districtCode;
    private String talukaCode;
    private String talukaName;

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getTalukaCode() {
        return talukaCode;
    }

    public void setTalukaCode(String talukaCode) {
        this.talukaCode = talukaCode;
    }

    public String getTalukaName() {
        return talukaName;
    }

    public void setTalukaName(String talukaName) {
        this.talukaName = talukaName;
    }
}
