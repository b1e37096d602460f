/*
 * Servlet output stream base that always reports not ready and ignores write listeners, leaving
 * subclasses to implement write.
 */
package com.selnotix.kmss.web;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

public abstract class KmssServletOutputStream extends ServletOutputStream {

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setWriteListener(WriteListener listener) {
    }

}
