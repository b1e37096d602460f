/*
 * Temporary-authorization record for a sign document;
 * KmImissiveSignMain.getTemporaryAuthTMainClass names this class.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.sys.right.interfaces.TemporaryAuthMain;

public class KmImissiveTempAuthSignMain extends TemporaryAuthMain {
    private KmImissiveSignMain fdMain;

    public KmImissiveSignMain getFdMain() {
        return fdMain;
    }

    public void setFdMain(KmImissiveSignMain fdMain) {
        this.fdMain = fdMain;
    }

    /**
     * This record has no form class, so null is returned.
     */
    public Class getFormClass() {
        return null;
    }
}
