/*
 * Wraps the result of a REST call as a success flag, an optional error code and message, and a
 * data payload, built mostly through the static ok and error factories. The flag, code and message
 * are fixed at construction, while data and suggestion can be changed later; Jackson leaves
 * suggestion out of the serialized JSON.
 */
package com.selnotix.kmss.web;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Rest 调用的返回格式
 */
public final class RestResponse<T> {

    /**
     * HTTP 状态类型的错误定义.
     */
    public static final String ERROR_CODE_NS = "error.httpStatus.";

    /**
     * Each code is the namespace plus the HTTP status, for example error.httpStatus.500.
     */
    public static final String ERROR_CODE_500 = ERROR_CODE_NS + "500";

    public static final String ERROR_CODE_401 = ERROR_CODE_NS + "401";

    public static final String ERROR_CODE_415 = ERROR_CODE_NS + "415";

    public static final String ERROR_CODE_405 = ERROR_CODE_NS + "405";

    public static final String ERROR_CODE_404 = ERROR_CODE_NS + "404";

    public static final String ERROR_CODE_403 = ERROR_CODE_NS + "403";

    private final Boolean success;

    private T data;

    @JsonIgnore
    private String suggestion;

    private final String msg;

    private final String code;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Unboxes the Boolean field; both constructors assign it, so it is not null here.
     */
    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Gives a failed response with null code, message and data.
     */
    public RestResponse() {
        msg = null;
        code = null;
        success = false;
    }

    public RestResponse(boolean success, String code, String msg, String suggestion, T data) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.suggestion = suggestion;
        this.data = data;
    }

    /**
     * 返回数据
     *
     * @param data
     * @return
     */
    public static final <T> RestResponse<T> ok(T data) {
        // Success results carry no code, so callers tell them apart from errors by isSuccess.
        RestResponse<T> re = new RestResponse<T>(true, null, null, null, data);
        return re;
    }

    /**
     * 返回数据
     *
     * @param data
     * @param msg
     * @return
     */
    public static final <T> RestResponse<T> ok(T data, String msg) {
        RestResponse<T> re = new RestResponse<T>(true, null, msg, null, data);
        return re;
    }

    /**
     * 错误信息.
     *
     * @param msg
     * @return
     */
    public static final <T> RestResponse<T> error(String msg) {
        // Error without a code; code, suggestion and data all stay null.
        RestResponse<T> re = new RestResponse<T>(false, null, msg, null, null);
        return re;
    }

    /**
     * 错误信息
     *
     * @param code
     * @param msg
     * @return
     */
    public static final <T> RestResponse<T> error(String code, String msg) {
        RestResponse<T> re = new RestResponse<T>(false, code, msg, null, null);
        return re;
    }

    /**
     * 错误信息
     *
     * @param code
     * @param msg
     * @param data
     * @return
     */
    public static final <T> RestResponse<T> error(String code, String msg, T data) {
        RestResponse<T> re = new RestResponse<T>(false, code, msg, null, data);
        return re;
    }

    /**
     * The only factory that sets a suggestion; it stays readable through getSuggestion even though
     * it is not written to JSON.
     */
    public static final <T> RestResponse<T> error(String code, String msg, T data, String suggestion) {
        RestResponse<T> re = new RestResponse<T>(false, code, msg, suggestion, data);
        return re;
    }
}
