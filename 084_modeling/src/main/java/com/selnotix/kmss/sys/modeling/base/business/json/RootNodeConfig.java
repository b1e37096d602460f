/*
 * Holds the settings of a root node as six plain string properties, filled either one by one
 * through the setters or all at once from a fastjson JSONObject. No value is parsed or given a
 * default, so flag-like values such as fdAuthEnable stay raw strings.
 */
package com.selnotix.kmss.sys.modeling.base.business.json;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class RootNodeConfig implements Serializable {
    private String fdRootNodeName;
    private String fdAuthEnable;
    private String fdLink;
    private String showStyle;
    private String defaultSkin;
    private String showTree;

    /**
     * Leaves every field null until the setters are called.
     */
    public RootNodeConfig() {
    }

    /**
     * Each key is read with JSONObject.getString, which gives null for an absent key, so a partial
     * object yields a partly null config rather than an error; a null argument throws
     * NullPointerException.
     */
    public RootNodeConfig(JSONObject result) {
        this.fdRootNodeName = result.getString("fdRootNodeName");
        this.fdAuthEnable = result.getString("fdAuthEnable");
        this.fdLink = result.getString("fdLink");
        // The JSON key here is defaultShowStyle, while the field and its accessors are named
        // showStyle, so renaming either side must keep this pairing.
        this.showStyle = result.getString("defaultShowStyle");
        this.showTree = result.getString("showTree");
        this.defaultSkin = result.getString("defaultSkin");
    }

    public String getFdRootNodeName() {
        return this.fdRootNodeName;
    }

    public void setFdRootNodeName(String fdRootNodeName) {
        this.fdRootNodeName = fdRootNodeName;
    }

    public String getFdAuthEnable() {
        return this.fdAuthEnable;
    }

    public void setFdAuthEnable(String fdAuthEnable) {
        this.fdAuthEnable = fdAuthEnable;
    }

    public String getFdLink() {
        return this.fdLink;
    }

    public void setFdLink(String fdLink) {
        this.fdLink = fdLink;
    }

    public String getShowStyle() {
        return this.showStyle;
    }

    public void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }

    public String getDefaultSkin() {
        return this.defaultSkin;
    }

    public void setDefaultSkin(String defaultSkin) {
        this.defaultSkin = defaultSkin;
    }

    public String getShowTree() {
        return this.showTree;
    }

    public void setShowTree(String showTree) {
        this.showTree = showTree;
    }
}
