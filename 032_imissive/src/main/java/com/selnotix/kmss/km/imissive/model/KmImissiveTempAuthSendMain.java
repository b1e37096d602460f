/*
 * Temporary-authorization record for a send document, with fdMain pointing to that document.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.sys.right.interfaces.TemporaryAuthMain;

public class KmImissiveTempAuthSendMain extends TemporaryAuthMain {
    private KmImissiveSendMain fdMain;

    public KmImissiveSendMain getFdMain() {
        return fdMain;
    }

    public void setFdMain(KmImissiveSendMain fdMain) {
        this.fdMain = fdMain;
    }

    /**
     * This record has no form class, so null is returned.
     */
    public Class getFormClass() {
        return null;
    }
}
