/*
 * Abstract base for the log's context records. It holds a document's id, subject, current and
 * prior status, create and last-modified times, department, creator and module key, plus the
 * category the context belongs to. It returns that category through getFdCategory for
 * IKmsLogContextModel. The subclasses shown supply owner, target id and a numeric type:
 * KmsLogDocContext reports 1 and KmsLogContextCategory reports 2. Because the category type is
 * itself a KmsLogContext subclass, categories and document contexts share all these fields.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.service.IKmsLogContextModel;

import java.util.Date;

/**
 * 日志场景基类
 */
public abstract class KmsLogContext extends BaseModel implements IKmsLogContextModel {
    private static final long serialVersionUID = -8822669165771685924L;
    /**
     * 对应文档ID
     */
    protected String docMainId;

    /**
     * 文档标题
     */
    protected String docSubject;

    /**
     * 状态
     */
    protected String docStatus;

    /**
     * 原状态
     */
    protected String fdOriStatus;

    /**
     * 创建时间
     */
    protected Date docCreateTime;

    /**
     * 最后修改时间
     */
    protected Date fdLastModifiedTime;

    /**
     * 场景分类
     */
    protected KmsLogContextCategory fdCategory;

    /**
     * Prior status kept beside docStatus. Nothing here keeps the two in step, so callers set each
     * one themselves.
     */
    public String getFdOriStatus() {
        return fdOriStatus;
    }

    public void setFdOriStatus(String fdOriStatus) {
        this.fdOriStatus = fdOriStatus;
    }

    public String getDocMainId() {
        return docMainId;
    }

    public void setDocMainId(String docMainId) {
        this.docMainId = docMainId;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public Date getFdLastModifiedTime() {
        return fdLastModifiedTime;
    }

    public void setFdLastModifiedTime(Date fdLastModifiedTime) {
        this.fdLastModifiedTime = fdLastModifiedTime;
    }

    /**
     * Answers the interface's category lookup with the stored field. KmsLogContextCategory
     * overrides this to return null, so a category reports no category even when fdCategory is
     * set.
     */
    @Override
    public KmsLogContextCategory getFdCategory() {
        return fdCategory;
    }

    public void setFdCategory(KmsLogContextCategory fdCategory) {
        this.fdCategory = fdCategory;
    }


    /**
     * Department, creator and their names start as explicit null and stay null until a setter
     * runs. The fields without an initializer are null by default as well.
     */
    protected String fdDepart = null;

    public String getFdDepart() {
        return fdDepart;
    }

    public void setFdDepart(String fdDepart) {
        this.fdDepart = fdDepart;
    }

    protected String fdDepartName = null;

    public String getFdDepartName() {
        return fdDepartName;
    }

    public void setFdDepartName(String fdDepartName) {
        this.fdDepartName = fdDepartName;
    }

    protected String fdCreator = null;

    public String getFdCreator() {
        return fdCreator;
    }

    public void setFdCreator(String fdCreator) {
        this.fdCreator = fdCreator;
    }

    protected String fdCreatorName = null;

    protected String moduleKey;

    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }

    /**
     * 模块标识
     */
    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }
}
