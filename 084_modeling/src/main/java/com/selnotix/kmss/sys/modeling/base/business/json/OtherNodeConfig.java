/*
 * Setting for a non-root mind-map node, read from a fastjson object. It holds the target model id
 * and name, a root-connection flag and formula, a list of predecessor links, the node name, a
 * view-enable flag and view, a where block, a flow flag and the node setting id. The JSON
 * constructor copies each key as text, and absent keys leave null. fdPreNode is parsed by turning
 * its value back into JSON text and passing that to JSON.parseArray. parseArray maps each element
 * onto PreNodeConfig by field name through that class's no-argument constructor and setters.
 */
package com.selnotix.kmss.sys.modeling.base.business.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class OtherNodeConfig {


    private String fdTargetModelId;

    private String fdTargetModelName;

    private String fdIsConnectRoot;

    private String connectRootFormula;

    /**
     * One entry per element of the fdPreNode array in the source JSON; null when that key was
     * absent.
     */
    private List<PreNodeConfig> fdPreNode;

    private String fdNodeName;

    private String fdOtherNodeViewEnable;

    private String fdOtherNodeView;

    private String fdWhereBlock;

    private String isFlow;

    private String nodeSettingId;

    /**
     * Needed for bean-style creation; every field starts as null.
     */
    public OtherNodeConfig(){}

    /**
     * Every key is read with getString, so numbers and booleans arrive as their text form (a JSON
     * true for isFlow becomes "true"). A missing key gives null rather than an error.
     */
    public OtherNodeConfig(JSONObject jsonObject){
        this.fdTargetModelId = jsonObject.getString("fdTargetModelId");
        this.fdTargetModelName = jsonObject.getString("fdTargetModelName");
        this.fdIsConnectRoot = jsonObject.getString("fdIsConnectRoot");
        this.connectRootFormula = jsonObject.getString("connectRootFormula");
        // getString renders the array back into JSON text, and parseArray rebuilds typed
        // PreNodeConfig objects from it. An array of two objects therefore gives a two-element
        // list. PreNodeConfig's own JSON-reading constructor is not used on this path.
        this.fdPreNode = JSON.parseArray(jsonObject.getString("fdPreNode"),PreNodeConfig.class);
        this.fdNodeName = jsonObject.getString("fdNodeName");
        this.fdOtherNodeViewEnable = jsonObject.getString("fdOtherNodeViewEnable");
        this.fdOtherNodeView = jsonObject.getString("fdOtherNodeView");
        this.fdWhereBlock = jsonObject.getString("fdWhereBlock");
        this.isFlow = jsonObject.getString("isFlow");
        this.nodeSettingId = jsonObject.getString("nodeSettingId");
    }

    public String getFdTargetModelId() {
        return fdTargetModelId;
    }

    public void setFdTargetModelId(String fdTargetModelId) {
        this.fdTargetModelId = fdTargetModelId;
    }

    public String getFdTargetModelName() {
        return fdTargetModelName;
    }

    public void setFdTargetModelName(String fdTargetModelName) {
        this.fdTargetModelName = fdTargetModelName;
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

    public List<PreNodeConfig> getFdPreNode() {
        return fdPreNode;
    }

    public void setFdPreNode(List<PreNodeConfig> fdPreNode) {
        this.fdPreNode = fdPreNode;
    }

    public String getFdNodeName() {
        return fdNodeName;
    }

    public void setFdNodeName(String fdNodeName) {
        this.fdNodeName = fdNodeName;
    }

    public String getFdOtherNodeViewEnable() {
        return fdOtherNodeViewEnable;
    }

    public void setFdOtherNodeViewEnable(String fdOtherNodeViewEnable) {
        this.fdOtherNodeViewEnable = fdOtherNodeViewEnable;
    }

    public String getFdOtherNodeView() {
        return fdOtherNodeView;
    }

    public void setFdOtherNodeView(String fdOtherNodeView) {
        this.fdOtherNodeView = fdOtherNodeView;
    }

    public String getFdWhereBlock() {
        return fdWhereBlock;
    }

    public void setFdWhereBlock(String fdWhereBlock) {
        this.fdWhereBlock = fdWhereBlock;
    }

    public String getIsFlow() {
        return isFlow;
    }

    public void setIsFlow(String isFlow) {
        this.isFlow = isFlow;
    }

    public String getNodeSettingId() {
        return nodeSettingId;
    }

    public void setNodeSettingId(String nodeSettingId) {
        this.nodeSettingId = nodeSettingId;
    }

}
