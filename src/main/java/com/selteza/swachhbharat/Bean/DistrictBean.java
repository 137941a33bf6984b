/*
 * Holds one district row: its code and name, plus the code of the state it belongs to, which links
 * it to the StateBean with the same stateCode.
 */
package com.selteza.swachhbharat.Bean;

public class DistrictBean {

    private String stateCode;
    private String districtCode;
    private String districtName;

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

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
