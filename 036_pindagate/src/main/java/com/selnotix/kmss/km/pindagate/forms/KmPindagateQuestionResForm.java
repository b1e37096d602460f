/*
 * A web form holding one answer to one question within a questionnaire response, bound to the
 * KmPindagateQuestionRes model and carrying an authorization area. The two Boolean getters are
 * computed from other fields on every call, so anything passed to their setters is never read
 * back. A single map of form-to-model conversions is built on first use and shared by all
 * instances. It turns the response id and area id into entity references. reset clears the answer
 * and id fields before the parent reset runs.
 */
package com.selnotix.kmss.km.pindagate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.model.KmPindagateResponse;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmPindagateQuestionResForm extends ExtendForm implements
        		ISysAuthAreaForm  {

    private static final long serialVersionUID = -7976516028961607418L;

    protected String fdAnswer = null;

    public String getFdAnswer() {
        return fdAnswer;
    }

    public void setFdAnswer(String fdAnswer) {
        this.fdAnswer = fdAnswer;
    }

    protected String fdRelationHide = null;
    // 是否点选了"其他"
    protected Boolean fdIsOther;

    /*
     * 是否选择了原因
     */
    protected Boolean fdIsSelectReason;

    public String getFdRelationHide() {
        return fdRelationHide;
    }

    public void setFdRelationHide(String fdRelationHide) {
        this.fdRelationHide = fdRelationHide;
    }

    /**
     * The result comes from fdAnswer, not from fdIsOther. It is true when "other" occurs anywhere
     * in the answer, e.g. "a;other" gives true, while "a;b" or a null answer gives false.
     */
    public Boolean getFdIsOther() {
        if(fdAnswer!=null && fdAnswer.indexOf("other")>=0){
            return true;
        }else{
            return false;
        }
    }

    public void setFdIsOther(Boolean fdIsOther) {
        this.fdIsOther = fdIsOther;
    }

    /**
     * Computed from fdSelectReason through StringUtil.isNotNull, so a non-empty reason makes this
     * true whatever setFdIsSelectReason stored.
     */
    public Boolean getFdIsSelectReason() {
        return StringUtil.isNotNull(this.fdSelectReason);
    }

    public void setFdIsSelectReason(Boolean fdIsSelectReason) {
        this.fdIsSelectReason = fdIsSelectReason;
    }

    protected String fdAnswerTxt = null;

    public String getFdAnswerTxt() {
        return fdAnswerTxt;
    }

    public void setFdAnswerTxt(String fdAnswerTxt) {
        this.fdAnswerTxt = fdAnswerTxt;
    }

    protected String fdOther = null;

    protected String fdSelectReason;

    public String getFdOther() {
        return fdOther;
    }

    public void setFdOther(String fdOther) {
        this.fdOther = fdOther;
    }
    
    public String getFdSelectReason() {
        return fdSelectReason;
    }

    public void setFdSelectReason(String fdSelectReason) {
        this.fdSelectReason = fdSelectReason;
    }

    protected String fdOrder = null;

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    protected String fdQuetionairResId = null;

    public String getFdQuetionairResId() {
        return fdQuetionairResId;
    }

    public void setFdQuetionairResId(String fdQuetionairResId) {
        this.fdQuetionairResId = fdQuetionairResId;
    }

    protected String fdQuetionairResName = null;

    public String getFdQuetionairResName() {
        return fdQuetionairResName;
    }

    public void setFdQuetionairResName(String fdQuetionairResName) {
        this.fdQuetionairResName = fdQuetionairResName;
    }

    protected String fdQuestionId = null;

    public String getFdQuestionId() {
        return fdQuestionId;
    }

    public void setFdQuestionId(String fdQuestionId) {
        this.fdQuestionId = fdQuestionId;
    }

    /**
     * Clears the answer, text, order and id fields so that a form reused across requests does not
     * carry over a previous answer, then lets the parent reset its own state.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdAnswer = null;
        fdAnswerTxt = null;
        fdOther = null;
        fdQuetionairResId = null;
        fdQuetionairResName = null;
        fdQuestionId = null;
        fdOrder = null;
        super.reset(mapping, request);
    }

    /**
     * Names the model class that this form's values are copied into.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Class getModelClass() {
        return KmPindagateQuestionRes.class;
    }

    /**
     * Static, so it is shared by every instance of this form and filled only once, on the first
     * call to getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built lazily: the parent's mappings are copied first and then extended, so these entries
        // are added on top of the inherited ones.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // The submitted response id is turned into a KmPindagateResponse reference and placed
            // on the model property fdQuetionairRes, instead of being copied as a plain string.
            toModelPropertyMap.put("fdQuetionairResId",
                    new FormConvertor_IDToModel("fdQuetionairRes",
                            KmPindagateResponse.class));
            // The area id from ISysAuthAreaForm is turned into a SysAuthArea reference on the
            // model's authArea property.
            toModelPropertyMap.put("authAreaId",  new FormConvertor_IDToModel("authArea",
                    SysAuthArea.class));
        }
        return toModelPropertyMap;
    }

    protected String authAreaId = null;

    public String getAuthAreaId() {
        return authAreaId;
    }

    /**
     * Required by ISysAuthAreaForm, which sets the area id and name through these two setters.
     */
    @Override
    public void setAuthAreaId(String authAreaId) {
        this.authAreaId = authAreaId;
    }

    protected String authAreaName = null;

    public String getAuthAreaName() {
        return authAreaName;
    }

    @Override
    public void setAuthAreaName(String authAreaName) {
        this.authAreaName = authAreaName;
    }
}
