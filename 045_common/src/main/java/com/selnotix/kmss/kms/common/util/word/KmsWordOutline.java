/*
 * Holds one outline node produced by the Word outline parser: its name, its compacted 1-based
 * level, its raw outline level translated to 1-based, and the id of its parent node. Level falls
 * back to 1 whenever it is null.
 */
package com.selnotix.kmss.kms.common.util.word;

import com.selnotix.kmss.common.model.BaseModel;

public class KmsWordOutline extends BaseModel {
    //目录名称
    protected String fdName;
    //级别
    private Integer fdLevel;
    //父ID
    protected String fdParentId;

    //上级目录
    private String fdParentDir;

    //上级目录名称
    private String fdParentDirName;

    /**
     * 大纲级别
     */
    private Integer fdOutline;

    /**
     * 是否子节点
     */
    private Integer fdIsChildNode;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * Returns 1 when no level has been set. Callers such as geneCowritingParentDir can therefore
     * read it without a null check.
     */
    public Integer getFdLevel() {
        return fdLevel == null ? 1 : fdLevel;
    }

    /**
     * Stores 1 instead of null, so a stored level is never null once this setter has been called.
     */
    public void setFdLevel(Integer fdLevel) {
        this.fdLevel = fdLevel == null ? 1 : fdLevel;
    }

    public String getFdParentId() {
        return fdParentId;
    }

    public void setFdParentId(String fdParentId) {
        this.fdParentId = fdParentId;
    }

    /**
     * Carries the parent node's id as assigned by geneCowritingParentDir. It is null for top-level
     * nodes.
     */
    public String getFdParentDir() {
        return fdParentDir;
    }

    public void setFdParentDir(String fdParentDir) {
        this.fdParentDir = fdParentDir;
    }

    public String getFdParentDirName() {
        return fdParentDirName;
    }

    public void setFdParentDirName(String fdParentDirName) {
        this.fdParentDirName = fdParentDirName;
    }

    /**
     * Returns this model class itself as the form class.
     */
    @Override
    public Class getFormClass() {
        return KmsWordOutline.class;
    }

    /**
     * 大纲级别
     */
    public Integer getFdOutline() {
        return fdOutline;
    }

    public void setFdOutline(Integer fdOutline) {
        this.fdOutline = fdOutline;
    }

    public Integer getFdIsChildNode() {
        return fdIsChildNode;
    }

    public void setFdIsChildNode(Integer fdIsChildNode) {
        this.fdIsChildNode = fdIsChildNode;
    }

}
