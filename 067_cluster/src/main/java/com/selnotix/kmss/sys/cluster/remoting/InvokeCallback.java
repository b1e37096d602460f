/*
 * Callback invoked with the read-only response of an asynchronous call; BLANK_CALLBACK discards it
 * for callers needing no handling.
 */
package com.selnotix.kmss.sys.cluster.remoting;

public interface InvokeCallback {

    public static final InvokeCallback BLANK_CALLBACK = new InvokeCallback() {

        public void operationComplete(ReadonlyResponse readonlyResp) {
            // do nothing.
        }
    };

    void operationComplete(final ReadonlyResponse responseFuture);
}
