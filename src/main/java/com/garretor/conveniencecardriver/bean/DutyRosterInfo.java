/*
 * Describes one scheduled day as separate year, month and day ints, plus the shift name and a
 * schedule state code. The ints default to 0 when absent, so a zero month or day means no value
 * was set.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * 一天的排班：年、月(1-12)、日、班次名称、排班状态(DSS0001为上班)
 */
public class DutyRosterInfo {
    private int scheduleYear;
    private int scheduleMonth;
    private int scheduleDay;
    private String shiftName;
    private String scheduleState;

    public int getScheduleYear() {
        return scheduleYear;
    }

    public void setScheduleYear(int scheduleYear) {
        this.scheduleYear = scheduleYear;
    }

    /**
     * Per the class comment this runs 1 to 12; java.util.Calendar.MONTH counts from 0, so
     * comparing the two needs an offset of one.
     */
    public int getScheduleMonth() {
        return scheduleMonth;
    }

    public void setScheduleMonth(int scheduleMonth) {
        this.scheduleMonth = scheduleMonth;
    }

    public int getScheduleDay() {
        return scheduleDay;
    }

    public void setScheduleDay(int scheduleDay) {
        this.scheduleDay = scheduleDay;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    /**
     * Compared as a string code; see the class comment for the on-duty value.
     */
    public String getScheduleState() {
        return scheduleState;
    }

    public void setScheduleState(String scheduleState) {
        this.scheduleState = scheduleState;
    }
}
