/*
 * Holds one complaint's display values as plain strings, filled either through one of two
 * positional constructors or through setters. Its only logic is in getComplaintStatus, which turns
 * an empty status into Pending.
 */
package com.selteza.swachhbharat.Bean;

public class ComplaintListBean {

    /**
     * status and complaintStatus are separate fields; neither constructor sets status, so it stays
     * null until setStatus is called.
     */
    String complaintNumber, petrolPumpName, complaintStatus, reopenStatus, timeStamp, feedback,oilCompanyName,status;

    public ComplaintListBean() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }


    /**
     * timeStamp comes before petrolPumpName here, unlike the field list, so positional callers
     * must follow this order; oilCompanyName stays null.
     */
    public ComplaintListBean(String complaintNumber, String timeStamp, String petrolPumpName, String complaintStatus, String reopenStatus, String feedback) {
        this.complaintNumber = complaintNumber;
        this.timeStamp = timeStamp;
        this.petrolPumpName = petrolPumpName;
        this.complaintStatus = complaintStatus;
        this.reopenStatus = reopenStatus;
        this.feedback = feedback;
    }

    /**
     * Same order as above, with oilCompanyName added last.
     */
    public ComplaintListBean(String complaintNumber, String timeStamp, String petrolPumpName, String complaintStatus, String reopenStatus, String feedback, String oilCompanyName) {
        this.complaintNumber = complaintNumber;
        this.timeStamp = timeStamp;
        this.petrolPumpName = petrolPumpName;
        this.complaintStatus = complaintStatus;
        this.reopenStatus = reopenStatus;
        this.feedback = feedback;
        this.oilCompanyName = oilCompanyName;
    }

    public String getComplaintNumber() {
        return complaintNumber;
    }

    public void setComplaintNumber(String complaintNumber) {
        this.complaintNumber = complaintNumber;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPetrolPumpName() {
        return petrolPumpName;
    }

    public void setPetrolPumpName(String petrolPumpName) {
        this.petrolPumpName = petrolPumpName;
    }

    public String getComplaintStatus() {
        // An empty status reads as Pending, e.g. "" gives Pending and "Closed" gives Closed; a
        // null status throws NullPointerException because equals is called on the field.
        return complaintStatus.equals("") ? "Pending" : complaintStatus;
    }

    public void setComplaintStatus(String complaintStatus) {
        this.complaintStatus = complaintStatus;
    }

    public String getReopenStatus() {
        return reopenStatus;
    }

    public void setReopenStatus(String reopenStatus) {
        this.reopenStatus = reopenStatus;
    }

    public String getOilCompanyName() {
        return oilCompanyName;
    }

    public void setOilCompanyName(String oilCompanyName) {
        this.oilCompanyName = oilCompanyName;
    }
}
