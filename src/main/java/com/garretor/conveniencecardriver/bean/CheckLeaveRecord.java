/*
 * Holds one driver leave application as strings: its id, state code, application time, the
 * cancellation time and reason if it was cancelled, the scheduled date and the leave reason.
 * LeaveDetailAdapter reads the state to pick a label and shows the scheduled date and leave
 * reason. It treats a non-null cancelApplicationTime as a cancelled leave and then shows the
 * cancellation fields.
 */
package com.garretor.conveniencecardriver.bean;

public class CheckLeaveRecord {
    private String driverLeaveId;
    /**
     * LeaveDetailAdapter reads the codes LAS0001 through LAS0004 and calls equals on this value,
     * so a record shown there needs it set.
     */
    private String driverLeaveApplyState;
    private String applicationTime;
    private String cancelApplicationTime;
    private String cancelApplicationReasion;
    private String scheduleDate;
    private String driverLeaveReason;

    public String getDriverLeaveId() {
        return driverLeaveId;
    }

    public void setDriverLeaveId(String driverLeaveId) {
        this.driverLeaveId = driverLeaveId;
    }
    public String getDriverLeaveApplyState() {
        return driverLeaveApplyState;
    }

    public void setDriverLeaveApplyState(String driverLeaveApplyState) {
        this.driverLeaveApplyState = driverLeaveApplyState;
    }

    public String getApplicationTime() {
        return applicationTime;
    }

    public void setApplicationTime(String applicationTime) {
        this.applicationTime = applicationTime;
    }

    public String getCancelApplicationTime() {
        return cancelApplicationTime;
    }

    public void setCancelApplicationTime(String cancelApplicationTime) {
        this.cancelApplicationTime = cancelApplicationTime;
    }

    public String getCancelApplicationReasion() {
        return cancelApplicationReasion;
    }

    public void setCancelApplicationReasion(String cancelApplicationReasion) {
        this.cancelApplicationReasion = cancelApplicationReasion;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getDriverLeaveReason() {
        return driverLeaveReason;
    }

    public void setDriverLeaveReason(String driverLeaveReason) {
        this.driverLeaveReason = driverLeaveReason;
    }
}
