/*
 * Declares the automatic branch node under the type name "autoBranchNode".
 */
package com.selnotix.kmss.sys.lbpmservice.node.autobranchnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;

public class AutoBranchNode extends AbstractNode {

    @Override
    public String getType() {
        return "autoBranchNode";
    }
}
