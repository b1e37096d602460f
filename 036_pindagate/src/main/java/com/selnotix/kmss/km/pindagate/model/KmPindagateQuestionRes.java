/*
 * Holds one answered question inside a questionnaire reply, linked to its parent
 * KmPindagateResponse and to an authorization area. The answer, answer text, other-option and
 * select-reason strings go through BaseModel's readLazyField and writeLazyField. The flags, order,
 * question id, relation-hide value and links are plain fields. getToFormPropertyMap builds a
 * static map once, for converting this model into KmPindagateQuestionResForm.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionResForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 问卷调查题目回复详情
 */
public class KmPindagateQuestionRes extends BaseModel implements InterceptFieldEnabled, ISysAuthAreaModel {

	private static final long serialVersionUID = 7755456664155005609L;

	public KmPindagateQuestionRes() {
    }


	protected String fdAnswer;
	/**
	 * 答案
	 */
	public String getFdAnswer() {
		// The key "fdAnswer" is passed along with the current field value. Every lazy accessor
		// here pairs its own property name with its own field, so the names must stay in step if a
		// field is renamed.
		return (String) this.readLazyField("fdAnswer", this.fdAnswer);
	}

	public void setFdAnswer(String fdAnswer) {
		// The field receives whatever writeLazyField returns for the key, the old value and the
		// new value, not the argument directly.
		this.fdAnswer = (String) this.writeLazyField("fdAnswer", this.fdAnswer, fdAnswer);
	}

	protected String fdAnswerTxt;
	/**
	 * 答案文本
	 */
	public String getFdAnswerTxt() {
		return (String) this.readLazyField("fdAnswerTxt", this.fdAnswerTxt);
	}

	public void setFdAnswerTxt(String fdAnswerTxt) {
		this.fdAnswerTxt = (String) this.writeLazyField("fdAnswerTxt", this.fdAnswerTxt, fdAnswerTxt);
	}

	/**
	 * Unlike the answer strings, this value is read and written directly, with no lazy helper, and
	 * starts out explicitly null.
	 */
	protected String fdRelationHide = null;

	public String getFdRelationHide() {
		return fdRelationHide;
	}

	public void setFdRelationHide(String fdRelationHide) {
		this.fdRelationHide = fdRelationHide;
	}

	/**
	 * Nullable Boolean, so an unset flag is null rather than false.
	 */
	protected Boolean fdIsOther;
	/**
	 * 是否有其它选项
	 */
	public Boolean getFdIsOther() {
		return fdIsOther;
	}

	public void setFdIsOther(Boolean fdIsOther) {
		this.fdIsOther = fdIsOther;
	}

	protected String fdOther;
	/**
	 * 其它选项
	 */
	public String getFdOther() {
		return (String) this.readLazyField("fdOther", this.fdOther);
	}

	public void setFdOther(String fdOther) {
		this.fdOther = (String) this.writeLazyField("fdOther", this.fdOther, fdOther);
	}

	protected Boolean fdIsSelectReason;

	public Boolean getFdIsSelectReason() {
		return fdIsSelectReason;
	}

	public void setFdIsSelectReason(Boolean fdIsSelectReason) {
		this.fdIsSelectReason = fdIsSelectReason;
	}

	protected String fdSelectReason;

	public String getFdSelectReason() {
		return (String) this.readLazyField("fdSelectReason", this.fdSelectReason);
	}

	public void setFdSelectReason(String fdSelectReason) {
		this.fdSelectReason = (String) this.writeLazyField("fdSelectReason", this.fdSelectReason, fdSelectReason);
	}

	protected Integer fdOrder;
	/**
	 * 排序号
	 */
	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * Only the question's id string is kept, not an object link, so it is not part of the form map
	 * below.
	 */
	protected String fdQuestionId;

	public String getFdQuestionId() {
		return fdQuestionId;
	}

	public void setFdQuestionId(String fdQuestionId) {
		this.fdQuestionId = fdQuestionId;
	}

	/**
	 * Back-reference to the owning reply; the form map exposes only its fdId, as
	 * fdQuetionairResId.
	 */
	protected KmPindagateResponse fdQuetionairRes;

	public KmPindagateResponse getFdQuetionairRes() {
		return fdQuetionairRes;
	}

	public void setFdQuetionairRes(KmPindagateResponse fdQuetionairRes) {
		this.fdQuetionairRes = fdQuetionairRes;
	}

	public Class getFormClass() {
		return KmPindagateQuestionResForm.class;
	}

	/**
	 * Shared by every instance and filled on the first call to getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Base mappings are copied first, and the entries for this model are added after them.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Each entry maps a dotted model path to a flat form property, e.g.
            // fdQuetionairRes.fdId becomes fdQuetionairResId.
            toFormPropertyMap.put("fdQuetionairRes.fdId", "fdQuetionairResId");
            toFormPropertyMap.put("authArea.fdId", "authAreaId");
			toFormPropertyMap.put("authArea.fdName", "authAreaName");
		}
		return toFormPropertyMap;
	}

	/**
	 * Required by ISysAuthAreaModel; its id and name reach the form as authAreaId and
	 * authAreaName.
	 */
	protected SysAuthArea authArea;
	
	@Override
	public SysAuthArea getAuthArea() {
		 return this.authArea;
	}

	@Override
	public void setAuthArea(SysAuthArea authArea) {
		 this.authArea = authArea;
	}
}
