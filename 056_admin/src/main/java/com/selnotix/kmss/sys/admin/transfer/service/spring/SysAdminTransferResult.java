/*
 * Outcome of one transfer step: a Short result code plus an optional message and an optional
 * exception, which getResultDetails joins into one text.
 */
package com.selnotix.kmss.sys.admin.transfer.service.spring;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.util.ExceptionUtil;

public class SysAdminTransferResult {

    /**
     * OK is one shared instance with public setters, so changing it changes the result seen by
     * every step that returned it; build a new instance for any other outcome.
     */
    public static final SysAdminTransferResult OK = new SysAdminTransferResult(
            ISysAdminTransferConstant.TASK_RESULT_INFO, "");

    private Short result;

    private String message;

    private Throwable exception;

    public SysAdminTransferResult(Short result, String message) {
        this.result = result;
        this.message = message;
    }

    public SysAdminTransferResult(Short result, Throwable exception) {
        this.result = result;
        this.exception = exception;
    }

    public SysAdminTransferResult(Short result, String message,
            Throwable exception) {
        this.result = result;
        this.message = message;
        this.exception = exception;
    }

    public void setResult(Short result) {
        this.result = result;
    }

    public Short getResult() {
        return this.result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public Throwable getException() {
        return this.exception;
    }

    /**
     * Appends the message and CRLF when a message is present, then ExceptionUtil's text for the
     * exception when one is present. Message "x" with no exception gives "x\r\n"; both null give
     * an empty string; OK gives "\r\n", since its message is empty rather than null.
     */
    public String getResultDetails() {
        StringBuffer sb = new StringBuffer();
        if (this.message != null) {
            sb.append(this.message);
            sb.append("\r\n");
        }
        if (this.exception != null) {
            sb.append(ExceptionUtil.getExceptionString(this.exception));
        }
        return sb.toString();
    }

}
