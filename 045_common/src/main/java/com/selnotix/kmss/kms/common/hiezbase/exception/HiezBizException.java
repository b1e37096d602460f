package com.selnotix.kmss.kms.common.hiezbase.exception;

/**
 * A business error of the hiezbase services; its message is returned to the caller.
 */
public class HiezBizException extends Exception {

    public HiezBizException(String message) {
        super(message);
    }
}
