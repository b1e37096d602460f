/*
 * Represents one submitted questionnaire reply: its status, reply time, responder, the
 * questionnaire answered and the list of per-question answers (KmPindagateQuestionRes), plus an
 * authorization area. getToFormPropertyMap builds a static map once. It flattens the responder and
 * questionnaire into id and name form fields. It also hands the item list to a list converter, so
 * each answer becomes its own form inside KmPindagateResponseForm.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateResponseForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 问卷调查回复
 */
public class KmPindagateResponse extends BaseModel {

    private static final long serialVersionUID = 1863735324270086856L;

    public KmPindagateResponse() {
    }

    private String docStatus;
    /**
     * 文档状态
     */
    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    protected Date fdCreateTime;
    /**
     * 回复时间
     */
    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    /**
     * The responder's id and name reach the form as docCreatorId and docCreatorName.
     */
    protected SysOrgElement docCreator;
    /**
     * 答卷者
     */
    public SysOrgElement getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgElement docCreator) {
        this.docCreator = docCreator;
    }

    protected KmPindagateMain fdQuetionair;
    /**
     * 问卷调查
     */
    public KmPindagateMain getFdQuetionair() {
        return fdQuetionair;
    }

    public void setFdQuetionair(KmPindagateMain fdQuetionair) {
        this.fdQuetionair = fdQuetionair;
    }

    /**
     * 答案
     */
    protected List<KmPindagateQuestionRes> fdItems = new ArrayList<KmPindagateQuestionRes>();
    /**
     * 答案
     */
    public List<KmPindagateQuestionRes> getFdItems() {
        // Returns the live list, not a copy, so adding or removing items through it changes this
        // reply's answers.
        return fdItems;
    }

    public void setFdItems(List<KmPindagateQuestionRes> fdItems) {
        // Stores the caller's list reference as is, replacing the initial empty list.
        this.fdItems = fdItems;
    }

    public Class getFormClass() {
        return KmPindagateResponseForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCreator.fdId","docCreatorId");
            toFormPropertyMap.put("docCreator.fdName","docCreatorName");
            toFormPropertyMap.put("fdQuetionair.fdId","fdQuetionairId");
            // The questionnaire's docSubject is shown on the form under the name fdQuetionairName.
            toFormPropertyMap.put("fdQuetionair.docSubject","fdQuetionairName");
            // Mapped to a converter instead of a property name, because the item models must
            // become a list of item forms rather than be copied over.
            toFormPropertyMap.put("fdItems",new ModelConvertor_ModelListToFormList("fdItems"));
            // These paths read the authArea field declared below, although this class does not
            // declare ISysAuthAreaModel.
            toFormPropertyMap.put("authArea.fdId", "authAreaId");
			toFormPropertyMap.put("authArea.fdName", "authAreaName");
        }

        return toFormPropertyMap;
    }

    /**
     * Static cache shared by every reply, filled on the first call to getToFormPropertyMap.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    protected SysAuthArea authArea;

    public SysAuthArea getAuthArea() {
         return this.authArea;
    }

    public void setAuthArea(SysAuthArea authArea) {
         this.authArea = authArea;
    }
}
