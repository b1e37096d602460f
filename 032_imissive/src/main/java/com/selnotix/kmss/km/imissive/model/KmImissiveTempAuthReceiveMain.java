/*
 * Temporary-authorization record for a receive document, with fdMain pointing to that document.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.sys.right.interfaces.TemporaryAuthMain;

public class KmImissiveTempAuthReceiveMain extends TemporaryAuthMain {
    private KmImissiveReceiveMain fdMain;

    public KmImissiveReceiveMain getFdMain() {
        return fdMain;
    }

    public void setFdMain(KmImissiveReceiveMain fdMain) {
        this.fdMain = fdMain;
    }

    /**
     * This record has no form class, so null is returned.
     */
    public Class getFormClass() {
        return null;
    }
}
