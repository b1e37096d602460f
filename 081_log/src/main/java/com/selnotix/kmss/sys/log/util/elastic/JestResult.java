/*
 * Holds the result of one request: the raw JSON body, a response code, a success flag that stays
 * false until it is set, and an error message. It exposes them through plain getters and setters
 * and adds no logic of its own.
 */
package com.selnotix.kmss.sys.log.util.elastic;

public class JestResult {

    //json结果
    private String jsonString;
    //返回码
    private int responseCode;
    //执行是否成功
    private boolean isSucceeded = false;

    private String errorMessage;

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
