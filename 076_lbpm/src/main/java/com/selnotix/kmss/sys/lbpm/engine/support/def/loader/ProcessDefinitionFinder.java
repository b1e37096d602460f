/*
 * Source of process data for a loader: the definition object, the whole definition document, one
 * node's document by id, an iterator over all node documents, and the main model name.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;

import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * 流程定义查找者
 *
 */
public interface ProcessDefinitionFinder {

    ProcessDefinition getDefinition();

    /**
     * 查找流程定义Document，例如流程定义实体的fdContent或流程实例的fdDetail
     *
     * @return
     */
    Document getDocument();

    /**
     * 查找节点定义Document
     *
     * @param nodeId
     * @return
     */
    Document getNodeDocument(String nodeId);

    /**
     * 节点定义Document集合
     *
     * @return
     */
    Iterator<Document> nodeDocumentIterator();

    /**
     * 主模块名
     *
     * @return
     */
    String getMainModelName();
}
