/*
 * Carries a notify log record as strings for web form binding. reset clears every field and
 * installs a fresh attachment map before the parent reset runs. getModelClass ties the form to
 * ThirdEkpJavaNotifyLog, and getToModelPropertyMap tells the converter how fields move to that
 * model, with fdResTime given a datetime convertor.
 */
package com.selnotix.kmss.third.ekp.java.notify.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyLog;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ThirdEkpJavaNotifyLogForm extends ExtendForm implements
		IAttachmentForm {

	/**
	 * The field is static, so the one map built on first use is shared by every instance of this
	 * form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	// 附件
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	// 标题
	private String docSubject;

	// 创建时间
	private String docCreateTime;

	// 待办ID
	private String fdNotifyId;

	// 请求参数
	private String fdReqData;

	// 响应参数
	private String fdResData;

	// 响应时间
	private String fdResTime;

	// 超时时间
	private String fdExpireTime;

	// 请求结果
	private String fdResult;

	// 异常信息
	private String fdErrMsg;

	// 请求方式
	private String fdMethod;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The map is replaced with a new one rather than cleared, so attachments bound in an
		// earlier request do not carry into the next.
		attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
		docSubject = null;
		docCreateTime = null;
		fdNotifyId = null;
		fdReqData = null;
		fdResData = null;
		fdResTime = null;
		fdExpireTime = null;
		fdResult = null;
		fdErrMsg = null;
		fdMethod = null;
		super.reset(mapping, request);
	}

	public Class<ThirdEkpJavaNotifyLog> getModelClass() {
		return ThirdEkpJavaNotifyLog.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built lazily on the first call. Later calls return the same map and ignore
		// any later change to the parent map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries go in first, so entries added below replace any parent mapping under
			// the same name.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreateTime, fdNotifyId and fdResult are registered through addNoConvertProperty.
			// The remaining string fields get no entry of their own here.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("fdNotifyId");
			// fdResTime gets a common convertor set to the datetime type instead of a no-convert
			// entry.
			toModelPropertyMap.put("fdResTime",
					new FormConvertor_Common("fdResTime")
							.setDateTimeType("datetime"));
			toModelPropertyMap.addNoConvertProperty("fdResult");
		}
		return toModelPropertyMap;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdNotifyId() {
		return fdNotifyId;
	}

	public void setFdNotifyId(String fdNotifyId) {
		this.fdNotifyId = fdNotifyId;
	}

	public String getFdReqData() {
		return fdReqData;
	}

	public void setFdReqData(String fdReqData) {
		this.fdReqData = fdReqData;
	}

	public String getFdResData() {
		return fdResData;
	}

	public void setFdResData(String fdResData) {
		this.fdResData = fdResData;
	}

	public String getFdResTime() {
		return fdResTime;
	}

	public void setFdResTime(String fdResTime) {
		this.fdResTime = fdResTime;
	}

	public String getFdExpireTime() {
		return fdExpireTime;
	}

	public void setFdExpireTime(String fdExpireTime) {
		this.fdExpireTime = fdExpireTime;
	}

	public String getFdResult() {
		return fdResult;
	}

	public void setFdResult(String fdResult) {
		this.fdResult = fdResult;
	}

	public String getFdErrMsg() {
		return fdErrMsg;
	}

	public void setFdErrMsg(String fdErrMsg) {
		this.fdErrMsg = fdErrMsg;
	}

	public String getFdMethod() {
		return fdMethod;
	}

	public void setFdMethod(String fdMethod) {
		this.fdMethod = fdMethod;
	}

	/**
	 * Returns the field itself, not a copy, so callers change this form's own map.
	 */
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

}
