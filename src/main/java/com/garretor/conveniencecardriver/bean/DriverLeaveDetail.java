/*
 * Carries one driver leave record as four String properties: its key, its application state, when
 * it was applied for and the date requested. Nothing here parses or validates them, so dates and
 * states keep whatever text form they were given.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * @Description 司机请假的详情
 */

public class DriverLeaveDetail {
  private String driverLeaveId; //司机请假的主键
  private String driverLeaveApplyState; //司机请假的状态
  private String applicationTime; //申请时间
  private String scheduleDate; //申请的请假日期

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

  public String getScheduleDate() {
    return scheduleDate;
  }

  public void setScheduleDate(String scheduleDate) {
    this.scheduleDate = scheduleDate;
  }
}
