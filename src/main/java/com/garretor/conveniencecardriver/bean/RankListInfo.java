/*
 * Wraps ranking rows in a result field. The list starts empty, so getResult is not null unless
 * setResult is given null.
 */
package com.garretor.conveniencecardriver.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜列表
 */
public class RankListInfo {
    private List<RankInfo> result = new ArrayList<RankInfo>();

    public List<RankInfo> getResult() {
        return result;
    }

    public void setResult(List<RankInfo> result) {
        this.result = result;
    }
}
