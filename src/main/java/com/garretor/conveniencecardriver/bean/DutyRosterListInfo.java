/*
 * Wraps a list of schedule days in a result field. The list starts empty, so getResult is not null
 * unless setResult is given null.
 */
package com.garretor.conveniencecardriver.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 排班表
 */
public class DutyRosterListInfo {
    private List<DutyRosterInfo> result = new ArrayList<DutyRosterInfo>();

    public List<DutyRosterInfo> getResult() {
        return result;
    }

    public void setResult(List<DutyRosterInfo> result) {
        this.result = result;
    }
}
