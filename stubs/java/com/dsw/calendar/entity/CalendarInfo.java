package com.dsw.calendar.entity;

/**
 * 替身：dsw 日历控件的日期标记：某年某月(1-12)某日，描述文字，以及 rest（1 休，2 班）。
 */
public class CalendarInfo {
    private int year;
    private int month;
    private int day;
    private String des;
    private int rest;

    public CalendarInfo() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getRest() {
        return rest;
    }

    public void setRest(int rest) {
        this.rest = rest;
    }
}
