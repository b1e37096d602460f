/*
 * Node definition holder that narrows getDefinition to NodeDefinition and adds the node's detail
 * XML.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.api.NodeDefinitionHolder;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;

public interface NodeDefinitionInfo extends NodeDefinitionHolder {

    @Override
    NodeDefinition getDefinition();

    String getDetailXml();

}
