/*
 * Holds the reply to a leave request: a success flag plus a success message and an exception
 * message, each with a plain accessor. The flag stays false and the messages null until they are
 * set.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * 请假申请的返回结果
 */
public class AskForLeave {
    private boolean success;
    private String successMessage;
    private String exceptionMessage;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }
}
