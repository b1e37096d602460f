/*
 * Mutable tree node for a mind map. It links up to its parent through parentObj and down through
 * childList. Each node carries a data record, model and setting ids, a display name, and
 * root-connection settings. The only logic beyond plain accessors is in getChildList, which
 * creates an empty list on first use so callers can add children without a null check. Parent and
 * child links are set separately, and nothing here keeps them consistent with each other.
 */
package com.selnotix.kmss.sys.modeling.base.business.json;

import com.selnotix.kmss.common.model.IBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 思维导图节点
 */
public class MindMapNode implements Serializable {


    /**
     * Set independently of the parent's childList; adding a node to a child list does not fill
     * this in.
     */
    private MindMapNode parentObj;
    private IBaseModel dataObj;
    private String modelId;
    private String name;
    private String isFlow;
    private String fdId;
    private String nodeId;


    private String nodeSettingId; // 对应哪个节点设置，主要用于查找该节点的节点数据关联
    private String perNodeSettingId; // 对应的上个节点设置id
    private String viewId;
    //是否连接根节点
    private String fdIsConnectRoot;
    //连接公式
    private String connectRootFormula;
    /**
     * May be null until getChildList is first called, or after setChildList is given null.
     */
    private List<MindMapNode> childList;

    public MindMapNode getParentObj() {
        return parentObj;
    }

    public void setParentObj(MindMapNode parentObj) {
        this.parentObj = parentObj;
    }

    public IBaseModel getDataObj() {
        return dataObj;
    }

    public void setDataObj(IBaseModel dataObj) {
        this.dataObj = dataObj;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsFlow() {
        return isFlow;
    }

    public void setIsFlow(String isFlow) {
        this.isFlow = isFlow;
    }

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getFdIsConnectRoot() {
        return fdIsConnectRoot;
    }

    public void setFdIsConnectRoot(String fdIsConnectRoot) {
        this.fdIsConnectRoot = fdIsConnectRoot;
    }

    public String getConnectRootFormula() {
        return connectRootFormula;
    }

    public void setConnectRootFormula(String connectRootFormula) {
        this.connectRootFormula = connectRootFormula;
    }

    public List<MindMapNode> getChildList() {
        // Lazily created so an unset list reads as empty. If setChildList(null) is followed by
        // this call, the caller gets a fresh empty list, not null.
        if(childList == null) childList = new ArrayList<>();
        return childList;
    }

    /**
     * Stores the given list itself, so later changes made through the caller's reference show up
     * in getChildList and the other way round.
     */
    public void setChildList(List<MindMapNode> childList) {
        this.childList = childList;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeSettingId() {
        return nodeSettingId;
    }

    public void setNodeSettingId(String nodeSettingId) {
        this.nodeSettingId = nodeSettingId;
    }

    public String getPerNodeSettingId() {
        return perNodeSettingId;
    }

    public void setPerNodeSettingId(String perNodeSettingId) {
        this.perNodeSettingId = perNodeSettingId;
    }

}
