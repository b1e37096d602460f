/*
 * Checked exception that wraps a failure in token info verification. Its message is the cause's
 * toString, so passing a null cause throws a NullPointerException.
 */
package com.selnotix.kmss.sys.authentication.token.server.exception;

public class VerifySysTokenInfoContextException extends Exception {

    public VerifySysTokenInfoContextException(Throwable cause){
        super(cause.toString(), cause);
    }

}
