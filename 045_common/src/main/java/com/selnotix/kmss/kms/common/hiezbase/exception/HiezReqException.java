/*
 * Exception for a failed server request that keeps the HTTP status, the request parameters and the
 * raw response alongside its message. Each setter returns this, so callers can chain the setters
 * when throwing.
 */
package com.selnotix.kmss.kms.common.hiezbase.exception;

import com.selnotix.kmss.kms.common.hiezbase.bean.ServerReqParam;

public class HiezReqException extends Exception {

    /**
     * http状态码
     */
    private int httpCode = 200;

    /**
     * 消息
     */
    private String message;

    /**
     * 请求参数
     */
    private ServerReqParam param;

    /**
     * 构造函数
     */
    public HiezReqException(String message) {
        super(message);
        // Stored separately because getMessage returns this field, which setMessage can later
        // extend.
        this.message = message;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public HiezReqException setHttpCode(int httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Null clears the message; any other text is appended, so a message of "a" plus
     * setMessage("b") reads "a:-> b".
     */
    public HiezReqException setMessage(String message) {
        if (message == null) {
            this.message = message;
            return this;
        }
        this.message += ":-> " + message;
        return this;
    }

    public ServerReqParam getParam() {
        return param;
    }

    public HiezReqException setParam(ServerReqParam param) {
        this.param = param;
        return this;
    }

    public String getResp() {
        return resp;
    }

    public HiezReqException setResp(String resp) {
        this.resp = resp;
        return this;
    }

    private String resp;

    /**
     * Flattens all four fields into a single string.
     */
    public String getDetailErrorMessage() {
        return "error {" +
                "httpCode=" + httpCode +
                ", message='" + message + '\'' +
                ", param=" + param +
                ", resp='" + resp + '\'' +
                '}';
    }
}
