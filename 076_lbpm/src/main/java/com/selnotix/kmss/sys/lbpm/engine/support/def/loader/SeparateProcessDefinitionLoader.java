/*
 * Loads a process definition whose main XML and per-node XML are kept apart. A
 * ProcessDefinitionFinder supplies the definition object and its DOMs, and an OrgElementFinder
 * supplies admins and per-node organization elements. Subclasses must call init from their
 * constructors before any other method, because the methods here read the fields it sets. load
 * parses the main document once and caches the result; during parsing each node is wrapped in a
 * cglib proxy that carries its org map. The XML build methods pass the finder's documents to the
 * XmlBuilder.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinitionImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionLoader;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionLoaderAware;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.cglib.proxy.Enhancer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 分离模式的流程加载器
 *
 */
public abstract class SeparateProcessDefinitionLoader extends
        AbstractProcessDefinitionLoader implements ProcessDefinitionLoader {

    protected AccessManager accessManager;
    protected OrgElementFinder orgElementFinder;
    protected ProcessDefinitionFinder processDefinitionFinder;
    /**
     * XmlBuilder keeps no fields, so one instance serves every build call of this loader.
     */
    protected XmlBuilder xmlBuilder = new XmlBuilder();

    protected void init(AccessManager accessManager,
            OrgElementFinder orgElementFinder,
            ProcessDefinitionFinder processDefinitionFinder) {
        this.accessManager = accessManager;
        this.orgElementFinder = orgElementFinder;
        this.processDefinitionFinder = processDefinitionFinder;
    }

    @Override
    public ProcessDefinition load() {
        // The inherited processDefinition field is the cache: only the first call fetches and
        // parses, and later calls return the same object.
        if (processDefinition == null) {
            processDefinition = processDefinitionFinder.getDefinition();
            Document doc = processDefinitionFinder.getDocument();
            parseProcess(doc, processDefinition);
            // The back-reference to this loader is set only after parseProcess returns.
            if (processDefinition instanceof ProcessDefinitionLoaderAware) {
                ((ProcessDefinitionLoaderAware) processDefinition)
                        .setProcessDefinitionLoader(this);
            }
        }
        return processDefinition;
    }

    @Override
    public String buildSimpleXml() {
        Document doc = processDefinitionFinder.getDocument();
        return xmlBuilder.buildSimpleXml(doc, orgElementFinder);
    }

    @Override
    public String buildDetailXml() {
        Document doc = processDefinitionFinder.getDocument();
        Iterator<Document> nodeDocs = processDefinitionFinder
                .nodeDocumentIterator();
        return xmlBuilder.buildDetailXml(doc, nodeDocs, orgElementFinder);
    }

    @Override
    public Document buildDetailDom() {
        Document doc = processDefinitionFinder.getDocument();
        Iterator<Document> nodeDocs = processDefinitionFinder
                .nodeDocumentIterator();
        return xmlBuilder.buildDetailDom(doc, nodeDocs, orgElementFinder);
    }

    @Override
    public String buildNodeDetailXml(String nodeId) {
        return xmlBuilder.buildNodeDetailXml(
                processDefinitionFinder.getNodeDocument(nodeId),
                orgElementFinder);
    }

    protected NodeDefinition proxyNode(NodeDefinition node,
            Map<String, List<SysOrgElement>> orgElements) {
        // Enhancer.create builds a cglib subclass of the node's runtime class through its
        // no-argument constructor. Calls on it go to NodeDefinitionProxy, which receives this
        // loader, the parsed node and the same org map, so the node class must be open to
        // subclassing.
        return (NodeDefinition) Enhancer.create(node.getClass(),
                new NodeDefinitionProxy(this, node, orgElements));
    }

    /**
     * Re-reads the node's own document by id and parses its first child with the caller's org map;
     * the result is a plain parse and is not wrapped by proxyNode.
     */
    public NodeDefinition reParaseDetailNode(NodeDefinition node,
            Map<String, List<SysOrgElement>> nodeOrgElements) {
        Document nodeDoc = processDefinitionFinder
                .getNodeDocument(node.getId());
        Node nodeDom = nodeDoc.getFirstChild();
        return parseNode(nodeDom, nodeOrgElements);
    }

    @Override
    protected void parseAdminInfo(ProcessDefinition processDefinition,
            Node root) {
        // The root argument is not read; admins come only from the org finder.
        AdminLazyLoader adminLoader = new AdminLazyLoader(orgElementFinder);
        // ProcessDefinitionImp takes a lazy list, so the admin lookup waits until the list is
        // used. Other definitions have every admin fetched now and appended to whatever their
        // admin list already holds.
        if (processDefinition instanceof ProcessDefinitionImp) {
            ((ProcessDefinitionImp) processDefinition)
                    .setAdmins(adminLoader.lazyList());
        } else {
            processDefinition.getAdmins()
                    .addAll(adminLoader.findAllAdmins());
        }

    }

    @Override
    protected NodeDefinition executeParseNode(
            ProcessDefinition processDefinition, Node node) {
        String nodeId = XMLUtils.getIdValue(node);
        // The same map feeds both parsing and the proxy, so the proxy holds exactly the org
        // elements the node was parsed with.
        Map<String, List<SysOrgElement>> orgElements = orgElementFinder
                .findNodeOrgElements(nodeId);
        NodeDefinition nodeDef = parseNode(node, orgElements);
        nodeDef = proxyNode(nodeDef, orgElements);
        return nodeDef;
    }

    @Override
    protected String getMainModelName() {
        return processDefinitionFinder.getMainModelName();
    }
}
