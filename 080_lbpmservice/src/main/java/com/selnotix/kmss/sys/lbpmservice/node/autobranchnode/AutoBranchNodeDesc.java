/*
 * Marks the automatic branch node as running automatically and acting as a branch, with no
 * handler.
 */
package com.selnotix.kmss.sys.lbpmservice.node.autobranchnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

public class AutoBranchNodeDesc extends AbstractNodeDesc {

    @Override
    public boolean isAutomaticRun() {
        return true;
    }

    @Override
    public boolean isBranch() {
        return true;
    }

    @Override
    public boolean isHandler() {
        return false;
    }
}
