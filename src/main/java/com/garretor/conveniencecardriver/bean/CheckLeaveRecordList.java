/*
 * Wraps leave records in a result field. The list starts empty, so getResult is not null unless
 * setResult is given null.
 */
package com.garretor.conveniencecardriver.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假记录列表
 */
public class CheckLeaveRecordList {
    private List<CheckLeaveRecord> result = new ArrayList<CheckLeaveRecord>();

    public List<CheckLeaveRecord> getResult() {
        return result;
    }

    public void setResult(List<CheckLeaveRecord> result) {
        this.result = result;
    }
}
