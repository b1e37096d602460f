/*
 * Carries the request fields of a record mapped to KmImissiveOpinionOutQu: a subject, an opinion
 * id, a request type, a creation time, an error count with its message, and a status. reset clears
 * all seven of these fields before handing on to the parent's reset. Conversion to the model uses
 * only the parent's property map, which is cached in a static field that every instance shares.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveOpinionOutQu;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveOpinionOutQuForm extends ExtendForm {

	protected String fdOpinionId;
	/**
	 * 公文核心表单字段:公文标题
	 */
    protected String docSubject = null;
    
    public String getFdOpinionId() {
		return fdOpinionId;
	}

	public void setFdOpinionId(String fdOpinionId) {
		this.fdOpinionId = fdOpinionId;
	}

    protected String fdReqType = null;
    


    public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdReqType() {
		return fdReqType;
	}

	public void setFdReqType(String fdReqType) {
		this.fdReqType = fdReqType;
	}

	/**
	 * 核心表单字段:创建时间
	 */
	private String docCreateTime = null;
	
    /**
     * Starts at 0 when the form is built, but reset sets it to null, so code that reads it after a
     * reset must allow for null.
     */
    private Integer fdErrorTimes = 0;
    
    private String fdErrorMsg=null;
    
    protected String fdStatus = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Integer getFdErrorTimes() {
		return fdErrorTimes;
	}

	public void setFdErrorTimes(Integer fdErrorTimes) {
		this.fdErrorTimes = fdErrorTimes;
	}

	public String getFdErrorMsg() {
		return fdErrorMsg;
	}

	public void setFdErrorMsg(String fdErrorMsg) {
		this.fdErrorMsg = fdErrorMsg;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.docSubject = null;
		this.fdOpinionId = null;
		this.fdReqType = null;
		this.docCreateTime = null;
		this.fdErrorTimes = null;
		this.fdErrorMsg = null;
		this.fdStatus = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmImissiveOpinionOutQu.class;
	}

	/**
	 * Static, so the first call on any instance builds the map and later calls on every instance
	 * get that same object. It holds only the entries copied from the parent's map, because
	 * nothing is added after the copy.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
