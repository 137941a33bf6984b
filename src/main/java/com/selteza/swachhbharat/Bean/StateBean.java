/*
 * Holds one state row: the code that district and taluka rows refer back to, and its display name.
 */
package com.selteza.swachhbharat.Bean;

public class StateBean {

    private String stateCode;
    private String stateName;

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
