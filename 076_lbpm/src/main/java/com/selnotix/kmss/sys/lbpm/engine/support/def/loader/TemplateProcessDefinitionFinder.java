/*
 * Finds a template process definition entity and serves it in three forms: the entity, a
 * ProcessDefinition built by ProcessDefinitionFactory, and the DOM parsed from its fdContent. Each
 * form is created on first use and then cached. Node definitions are fetched either one at a time
 * by fact id or all at once, then handed to the inherited addNodeDefinition methods. getContent
 * and getFactId tell the base class how to read each LbpmNodeDefinition.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionUtils;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * 模板流程定义查找器
 * 
 *
 */
public class TemplateProcessDefinitionFinder extends
        AbstractProcessDefinitionFinder<LbpmNodeDefinition>
        implements ProcessDefinitionFinder {

    /**
     * Only the id constructor sets this. The entity constructor leaves it null, but then the
     * entity field is already filled and no lookup by id happens.
     */
    private String processDefinitionId;

    private LbpmProcessDefinition processDefinitionEntity;

    public TemplateProcessDefinitionFinder(AccessManager accessManager,
            String processDefinitionId) {
        super(accessManager);
        this.processDefinitionId = processDefinitionId;
    }

    public TemplateProcessDefinitionFinder(AccessManager accessManager,
                                           LbpmProcessDefinition processDefinition) {
        super(accessManager);
        this.processDefinitionEntity = processDefinition;
    }

    @Override
    public ProcessDefinition getDefinition() {
        if (this.processDefinition == null) {
            this.processDefinition = ProcessDefinitionFactory
                    .newInstance(getDefinitionEntity());
        }
        return this.processDefinition;
    }

    @Override
    public Document getDocument() {
        if (definitionDom == null) {
            definitionDom = XMLUtils.parse(getDefinitionEntity().getFdContent());
        }
        return definitionDom;
    }

    /**
     * The other methods reach the entity through here rather than the field, so it is loaded by id
     * at most once, on first need.
     */
    protected LbpmProcessDefinition getDefinitionEntity() {
        if (processDefinitionEntity == null) {
            processDefinitionEntity = accessManager.get(LbpmProcessDefinition.class, processDefinitionId);
        }
        return processDefinitionEntity;
    }

    @Override
    protected void doFetchNodeDefinition(String nodeId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("factId", nodeId);
        // The id comes from the entity, not the processDefinitionId field, so this works for both
        // constructors.
        params.put("definitionId", getDefinitionEntity().getFdId());
        LbpmNodeDefinition nodeDefinition = (LbpmNodeDefinition) accessManager
                .findFirst("LbpmNodeDefinition.findDefinitionByFactId", params);
        addNodeDefinition(nodeDefinition);
    }

    @Override
    protected void doFetchNodeDefinitions() {
        List<LbpmNodeDefinition> nodeDefinitions = accessManager
                .find("LbpmNodeDefinition.findDefinitionsByDefinitionId",
                        getDefinitionEntity().getFdId());
        // When the query finds no rows, the node definitions held by the entity itself are used
        // instead.
        if (ArrayUtil.isEmpty(nodeDefinitions)) {
            nodeDefinitions = getDefinitionEntity().getNodeDefinitions();
        }
        addNodeDefinitions(nodeDefinitions);

    }

    @Override
    protected String getContent(LbpmNodeDefinition nodeDefinition) {
        return nodeDefinition.getFdContent();
    }

    @Override
    protected String getFactId(LbpmNodeDefinition nodeDefinition) {
        return nodeDefinition.getFdFactId();
    }

    @Override
    public String getMainModelName() {
        // Combines the entity's template model name and key through ProcessDefinitionUtils.
        return ProcessDefinitionUtils
                .getMainModelName(getDefinitionEntity().getFdTemplateModelName(),
                        getDefinitionEntity().getFdKey());
    }

}
