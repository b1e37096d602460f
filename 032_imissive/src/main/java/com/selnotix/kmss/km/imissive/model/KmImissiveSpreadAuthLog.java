/*
 * Plain log record for a spread of authorization from an outgoing document to a related document.
 * Each record stores the id, module name and subject of both the outgoing document and the related
 * document, plus the person who granted the authorization, the creator and a creation time. The
 * fields have only plain getters and setters with no defaults or checks, except docCreateTime.
 * getFormClass returns null, so no form class is declared for this model.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

// 发文关联文档转授权日志
public class KmImissiveSpreadAuthLog extends BaseModel {
    /**
     * Fixed serialization version for this serializable model.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No form class exists for this log model, so null is returned.
     */
    @Override
    public Class getFormClass() {
        return null;
    }

    // 发文Id
    protected String fdMainId;

    public String getFdMainId() {
        return fdMainId;
    }

    public void setFdMainId(String fdMainId) {
        this.fdMainId = fdMainId;
    }

    // 发文模块名
    protected String fdMainModelName;

    public String getFdMainModelName() {
        return fdMainModelName;
    }

    public void setFdMainModelName(String fdMainModelName) {
        this.fdMainModelName = fdMainModelName;
    }

    // 发文主题
    protected String fdMainSubject;

    public String getFdMainSubject() {
        return fdMainSubject;
    }

    public void setFdMainSubject(String fdMainSubject) {
        this.fdMainSubject = fdMainSubject;
    }

    // 关联文档Id
    protected String fdRelationDocId;

    public String getFdRelationDocId() {
        return fdRelationDocId;
    }

    public void setFdRelationDocId(String fdRelationDocId) {
        this.fdRelationDocId = fdRelationDocId;
    }

    // 关联文档模块名
    protected String fdRelationDocModelName;

    public String getFdRelationDocModelName() {
        return fdRelationDocModelName;
    }

    public void setFdRelationDocModelName(String fdRelationDocModelName) {
        this.fdRelationDocModelName = fdRelationDocModelName;
    }

    // 关联文档主题
    protected String fdRelationSubject;

    public String getFdRelationSubject() {
        return fdRelationSubject;
    }

    public void setFdRelationSubject(String fdRelationSubject) {
        this.fdRelationSubject = fdRelationSubject;
    }

    // 授权人
    protected SysOrgElement fdAuthOpener;

    /**
     * Person who granted the authorization, as opposed to docCreator, who created the log record.
     */
    public SysOrgElement getFdAuthOpener() {
        return fdAuthOpener;
    }

    public void setFdAuthOpener(SysOrgElement fdAuthOpener) {
        this.fdAuthOpener = fdAuthOpener;
    }

    // 创建人
    protected SysOrgElement docCreator;

    public SysOrgElement getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgElement docCreator) {
        this.docCreator = docCreator;
    }

    // 创建日期
    protected Date docCreateTime = new Date();

    /**
     * The field starts as new Date(), so this returns the time the instance was constructed unless
     * setDocCreateTime has replaced it.
     */
    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

}
