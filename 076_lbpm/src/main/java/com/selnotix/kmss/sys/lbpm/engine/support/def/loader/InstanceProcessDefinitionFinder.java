/*
 * Reads the definition data of one process instance. The whole definition document is parsed from
 * the instance's detail XML. Node definitions come from runtime node records, fetched either one
 * by fact id or all for the process, and are handed to the inherited addNodeDefinition(s). The
 * getContent and getFactId hooks let the base class read each record. getDefinition and
 * getDocument build their values once and cache them in inherited fields.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeDefine;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * 流程实例定义查找者
 *
 */
public class InstanceProcessDefinitionFinder extends
        AbstractProcessDefinitionFinder<LbpmRtNodeDefine> implements ProcessDefinitionFinder {

    private LbpmProcess processInstance;

    public InstanceProcessDefinitionFinder(AccessManager accessManager,
                                           LbpmProcess processInstance) {
        super(accessManager);
        this.processInstance = processInstance;
    }

    @Override
    public ProcessDefinition getDefinition() {
        // Created on first call as a blank definition with version -1 and no id; it is not filled
        // in here.
        if (processDefinition == null) {
            processDefinition = ProcessDefinitionFactory.newInstance();
        }
        return processDefinition;
    }

    @Override
    public Document getDocument() {
        // Parsed only once, so every later caller shares and sees changes to the same Document.
        if (definitionDom == null) {
            definitionDom = XMLUtils.parse(processInstance.getFdDetail());
        }
        return definitionDom;
    }

    @Override
    protected void doFetchNodeDefinition(String nodeId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The query matches on both fact id and process id; if several records match, findFirst
        // keeps only the first.
        params.put("factId", nodeId);
        params.put("processId", processInstance.getFdId());
        LbpmRtNodeDefine nodeDefinition = (LbpmRtNodeDefine) accessManager
                .findFirst(
                        "LbpmRtNodeDefine.findDefinitionByFactId", params);
        addNodeDefinition(nodeDefinition);
    }

    @Override
    protected void doFetchNodeDefinitions() {
        @SuppressWarnings("unchecked")
        List<LbpmRtNodeDefine> nodeDefinitions = accessManager
                .find("LbpmRtNodeDefine.findDefinitionsByProcessId",
                        processInstance.getFdId());
        addNodeDefinitions(nodeDefinitions);
    }

    @Override
    protected String getContent(LbpmRtNodeDefine nodeDefinition) {
        return nodeDefinition.getFdContent();
    }

    @Override
    protected String getFactId(LbpmRtNodeDefine nodeDefinition) {
        return nodeDefinition.getFdFactId();
    }

    @Override
    public String getMainModelName() {
        return processInstance.getFdModelName();
    }
}
