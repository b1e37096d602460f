/*
 * Holds one persisted record with a document subject, business id, request type, delivery type,
 * status, creation time and a credit-code string, together with an error counter and error
 * message. The counter starts at zero and is changed only through its setter. getFormClass names
 * KmImissiveOpinionInQuForm as the matching form type. getToFormPropertyMap builds one static
 * model-to-form map on first use, holding only the base class mappings, and shares it with every
 * instance.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveOpinionInQuForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

import java.util.Date;

public class KmImissiveOpinionInQu extends BaseModel implements InterceptFieldEnabled {
	
	/**
	 * 公文标题
	 */
	protected String docSubject;
	
	/**
	 * 业务id
	 */
	protected String fdBizId;
	
	/**
	 * 接口类型
	 */
	protected String fdReqType;
	
	/**
	 * 处理类型
	 */
	protected String fdDeliverType;
	
	/**
	 * 出错次数
	 */
	private Integer fdErrorTimes = 0;
	
	/**
	 * Has no default, so it stays null until setFdErrorMsg is called; it sits beside fdErrorTimes
	 * but nothing here updates the two together.
	 */
	private String fdErrorMsg;
	
    /**
	 * 状态
	 */
	protected String fdStatus;
	
	/**
	 * The setter's parameter is named createTime, but it writes this field.
	 */
	private Date docCreateTime;
	
	/**
	 * 单位统一社会信用代码
	 */
	private String fdCenterCode;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date createTime) {
		this.docCreateTime = createTime;
	}

	public String getFdBizId() {
		return fdBizId;
	}

	public void setFdBizId(String fdBizId) {
		this.fdBizId = fdBizId;
	}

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

	public String getFdDeliverType() {
		return fdDeliverType;
	}

	public void setFdDeliverType(String fdDeliverType) {
		this.fdDeliverType = fdDeliverType;
	}

	/**
	 * Returns 0 on a new instance because of the field initializer; it returns null only after
	 * setFdErrorTimes(null).
	 */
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

	public String getFdCenterCode() {
		return fdCenterCode;
	}

	public void setFdCenterCode(String fdCenterCode) {
		this.fdCenterCode = fdCenterCode;
	}

	@Override
	public Class getFormClass() {
		return KmImissiveOpinionInQuForm.class;
	}

	/**
	 * Static, so one map serves all instances of this class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The first call copies the base class mappings; later calls return the same object, so
		// any entry added to the returned map applies to every instance.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
