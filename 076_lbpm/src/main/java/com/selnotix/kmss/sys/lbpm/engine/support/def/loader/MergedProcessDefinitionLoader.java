/*
 * Loads a process definition from one XML source, chosen by the constructor: a stored definition
 * entity's content or a process instance's detail. Each constructor sets only one of the two, and
 * the entity is checked first. The XML string, its parsed DOM and the built definition are each
 * computed once and cached. The build* methods return the same cached XML or DOM, and
 * parseAdminInfo attaches administrators read from the root's privilegerIds attribute.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinitionImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionEntityLoader;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionLoader;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionUtils;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;

import org.hibernate.HibernateException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 整合流程定义与流程实例的流程定义加载器
 *
 */
public class MergedProcessDefinitionLoader extends AbstractProcessDefinitionLoader
        implements
        ProcessDefinitionLoader, ProcessDefinitionEntityLoader {

    protected AccessManager accessManager;

    private LbpmProcess processInstance;

    private LbpmProcessDefinition processDefinitionEntity;

    private OrgElementFinder orgElementFinder;

    private String definitionXml;

    private Document definitionDom;

    public MergedProcessDefinitionLoader(
            AccessManager accessManager,
            LbpmProcessDefinition processDefinition) {
        this.accessManager = accessManager;
        this.processDefinitionEntity = processDefinition;
    }

    public MergedProcessDefinitionLoader(AccessManager accessManager,
                                         LbpmProcess processInstance) {
        this.accessManager = accessManager;
        this.processInstance = processInstance;
    }

    /**
     * Caching keys on null, so if the source XML is itself null the lookup repeats on every call.
     */
    private String getDefinitionXml() {
        if (definitionXml == null) {
            if (processDefinitionEntity != null) {
                definitionXml = processDefinitionEntity.getFdContent();
            } else {
                // 先尝试延迟加载，如果发生异常，则重新从数据库拿一次
                LbpmProcess processTemp = processInstance;
                // Only the local copy is replaced after a reload; the processInstance field keeps
                // the original object for getMainModelName and later use.
                try {
                    definitionXml = processInstance.getFdDetail();
                } catch (HibernateException e) {
                    processTemp = accessManager
                            .get(LbpmProcess.class, processInstance.getFdId(), true);
                    definitionXml = processTemp.getFdDetail();
                }
            }
        }
        return definitionXml;
    }

    private Document getDefinitionDom() {
        // Parsed once; buildDetailDom, buildNodeDetailXml and parsing for load all share this
        // Document.
        if (definitionDom == null) {
            String xml = getDefinitionXml();
            definitionDom = XMLUtils.parse(xml);
        }
        return definitionDom;
    }

    /**
     * 通过流程定义装载流程定义
     *
     * @return
     */
    private ProcessDefinitionImp createDefinitionByDefinitionEntity() {
        // The resulting definition carries the entity's id and version before the DOM is parsed
        // into it.
        ProcessDefinitionImp def = ProcessDefinitionFactory
                .newInstance(processDefinitionEntity);
        parseProcess(getDefinitionDom(), def);
        return def;
    }

    /**
     * 通过流程实例装载流程定义
     *
     * @return
     */
    private ProcessDefinitionImp createDefinitionByProcessInstance() {
        // Without an entity, the definition has no id and version -1, as set by
        // ProcessDefinitionFactory.newInstance().
        ProcessDefinitionImp def = ProcessDefinitionFactory
                .newInstance();
        parseProcess(getDefinitionDom(), def);
        return def;
    }

    @Override
    public Document buildDetailDom() {
        return getDefinitionDom();
    }

    @Override
    public String buildDetailXml() {
        return getDefinitionXml();
    }

    @Override
    public String buildNodeDetailXml(String nodeId) {
        // The method finds the direct "nodes" child of the document's first child. It returns the
        // serialized first node whose id equals nodeId, or null if none matches. nodeId must not
        // be null, because equals is called on it.
        Document doc = getDefinitionDom();
        Node nodes = XMLUtils.findDirectNamedChild(doc.getFirstChild(), "nodes");
        Iterator iterator = XMLUtils.childrenIterable(nodes).iterator();
        while (iterator.hasNext()) {
            Node child = (Node) iterator.next();
            if (nodeId.equals(XMLUtils.getIdValue(child))) {
                return XMLUtils.toString(child);
            }
        }
        return null;
    }

    @Override
    public String buildSimpleXml() {
        // Returns the same full XML as buildDetailXml; nothing is removed.
        return getDefinitionXml();
    }

    @Override
    public ProcessDefinition load() {
        // The first call parses the definition and every later call returns that same object.
        if (processDefinition == null) {
            if (processDefinitionEntity != null) {
                processDefinition = createDefinitionByDefinitionEntity();
            } else {
                processDefinition = createDefinitionByProcessInstance();
            }
        }
        return processDefinition;
    }


    /*************************************************
     *
     * 解析工具方法
     *
     **************************************************/
    @Override
    protected NodeDefinition executeParseNode(
            ProcessDefinition processDefinition, Node node) {
        // The processDefinition argument is ignored; each node is parsed alone through parseNode.
        return parseNode(node);
    }

    @Override
    protected void parseAdminInfo(ProcessDefinition processDefinition, Node root) {
        String privilegerIds = XMLUtils.getAttrValue(root, "privilegerIds");
        // A missing or empty attribute leaves the definition's admin list untouched.
        if (StringUtil.isNull(privilegerIds)) {
            return;
        }
        AdminLazyLoader adminLoader = new AdminLazyLoader(accessManager,
                privilegerIds);
        // A ProcessDefinitionImp gets a lazy proxy that replaces its admin list, so id lookups
        // wait until the list is first used. Any other definition has the admins looked up now and
        // appended to its existing list.
        if (processDefinition instanceof ProcessDefinitionImp) {
            ((ProcessDefinitionImp) processDefinition).setAdmins(adminLoader
                    .lazyList());
        } else {
            processDefinition.getAdmins().addAll(adminLoader.findAllAdmins());
        }
    }

    @Override
    protected String getMainModelName() {
        // For an instance, its own model name is used; otherwise the name is derived from the
        // entity's template model name and key.
        if (processInstance != null) {
            return processInstance.getFdModelName();
        } else {
            return ProcessDefinitionUtils
                    .getMainModelName(
                            processDefinitionEntity
                                    .getFdTemplateModelName(),
                            processDefinitionEntity.getFdKey());
        }
    }

    @Override
    public LbpmProcessDefinition getDefinitionEntity() {
        return processDefinitionEntity;
    }

}
