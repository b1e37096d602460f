/*
 * Checked exception that carries only a message string, so callers must catch or declare it.
 */
package com.selnotix.kmss.sys.modeling.datainit.exception;

public class RelatedModelNotFoundException extends Exception {

    public RelatedModelNotFoundException(String msg) {
        super(msg);
    }

}
