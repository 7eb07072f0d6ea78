/*
 * Wraps a list of OrderInfo records under one result field.
 */
package com.garretor.conveniencecardriver.bean;

import java.util.ArrayList;
import java.util.List;

public class ProcessingOrderDetailInfo {

    /**
     * Starts as an empty list, so getResult never returns null unless setResult(null) is called.
     */
    private List<OrderInfo> result = new ArrayList<OrderInfo>();

    public List<OrderInfo> getResult() {
        return result;
    }

    public void setResult(List<OrderInfo> result) {
        this.result = result;
    }
}
