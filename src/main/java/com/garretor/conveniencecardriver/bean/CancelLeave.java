/*
 * Holds only the success flag of a leave-cancel reply; it is false until set.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * 取消请假的返回结果
 */
public class CancelLeave {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
