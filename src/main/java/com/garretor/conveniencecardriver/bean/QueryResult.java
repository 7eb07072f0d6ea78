/*
 * Generic envelope for server replies: a success flag, the typed payload, and an error code and
 * message. Callers check isSuccess before using getResult, because a failed reply may have no
 * payload. Since T is erased, Gson needs a TypeToken to build the payload type, as
 * ProcessingActivity does.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * 接口返回结果的通用封装：是否成功、结果、错误码和错误信息
 */
public class QueryResult<T> {
    private boolean success;
    private T result;
    private String exceptionCode;
    private String exceptionMessage;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(String exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    /**
     * ProcessingActivity feeds this value to CodeUtils.getMessageWithCode to get the text it
     * displays.
     */
    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }
}
