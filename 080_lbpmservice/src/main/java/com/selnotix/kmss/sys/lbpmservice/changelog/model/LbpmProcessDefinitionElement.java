/*
 * Plain holder for parsed process-definition DOM Nodes: two String-keyed maps of Node plus one
 * single Node, with nothing here that reads or fills them.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.model;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class LbpmProcessDefinitionElement {
    /**
     * Both maps start empty, so the getters return a map, not null, until a setter passes null.
     */
    private Map<String, Node> nodeElements = new HashMap<>();
    private Map<String, Node> lineElements = new HashMap<>();
    private Node processElement;

    public Map<String, Node> getNodeElements() {
        return nodeElements;
    }
    /**
     * Stores the caller's map itself, and getNodeElements then hands back that same live map.
     */
    public void setNodeElements(Map<String, Node> nodeElements) {
        this.nodeElements = nodeElements;
    }
    public Map<String, Node> getLineElements() {
        return lineElements;
    }
    public void setLineElements(Map<String, Node> lineElements) {
        this.lineElements = lineElements;
    }
    public Node getProcessElement() {
        return processElement;
    }
    public void setProcessElement(Node processElement) {
        this.processElement = processElement;
    }
    @Override
    public String toString() {
        return "LbpmProcessDefinitionElement [nodeElements=" + nodeElements + ", lineElements=" + lineElements
                + ", processElement=" + processElement + "]";
    }
    
    
}
