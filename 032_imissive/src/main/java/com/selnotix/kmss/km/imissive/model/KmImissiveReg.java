/*
 * Model of a registration record that points at an outgoing or an incoming main document, carries
 * its distribution detail rows, and holds attachment access lists for copy, print and download,
 * each with a flag that switches that action off. Before the inherited recalculation runs,
 * recalculateFields empties every list whose flag is true, so a blocked action keeps no entries.
 * getToFormPropertyMap flattens nested ids, names and lists into form fields. It builds this
 * mapping once into a static map that every instance shares. getAttachmentForms hands out a map
 * held by each instance.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRegForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * docCreator is not declared here, so the docCreator paths in the form mapping resolve against the
 * property inherited from the created-info base model.
 */
public class KmImissiveReg extends BaseCreateInfoModel implements ISysNotifyModel, IAttachment, InterceptFieldEnabled {

	/**
	 * 登记名称
	 */
	protected String fdName;

	public String getFdAttStr() {
		return fdAttStr;
	}

	public void setFdAttStr(String fdAttStr) {
		this.fdAttStr = fdAttStr;
	}

	/**
	 * 附件目录
	 */
	protected String fdAttStr;
	/**
	 * 链接
	 */
	protected String fdLink;

	/**
	 * 发文主文档
	 */
	protected KmImissiveSendMain fdSendMain;

	/**
	 * 收文主文档
	 */
	protected KmImissiveReceiveMain fdReceiveMain;

	/**
	 * 登记发文(sendMain)还是登记收文(receiveMain)
	 */
	protected String fdRegType;
	/**
	 * OA收文已阅后，批阅意见中的内容。
	 */
	protected String fdReadReviewOpinion;
	/**
	 * OA收文已阅后，当子流程 回流 到主流程后，所有已阅后的发送意见被汇总到这个变量。
	 */
	protected String fdReadSendOpinion;
	/**
	 * 审批笔记ids
	 */
	protected String fdAuditNoteIds;
	/**
	 * 发文的附件权限是否生效
	 */
	protected String fdAttAuthFlag;
	/**
	 * "电子"还是"纸质"登记
	 */
	protected String fdDeliverType;
	/**
	 * 编号
	 */
	protected String fdNo;

	/**
	 * 文档摘要
	 */
	protected String fdDesc;

	public String getFdAuditNoteIds() {
		return fdAuditNoteIds;
	}

	public void setFdAuditNoteIds(String fdAuditNoteIds) {
		this.fdAuditNoteIds = fdAuditNoteIds;
	}

	public String getFdAttAuthFlag() {
		return fdAttAuthFlag;
	}

	public void setFdAttAuthFlag(String fdAttAuthFlag) {
		this.fdAttAuthFlag = fdAttAuthFlag;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getFdReadReviewOpinion() {
		return fdReadReviewOpinion;
	}

	public void setFdReadReviewOpinion(String fdReadReviewOpinion) {
		this.fdReadReviewOpinion = fdReadReviewOpinion;
	}

	public String getFdReadSendOpinion() {
		return fdReadSendOpinion;
	}

	public void setFdReadSendOpinion(String fdReadSendOpinion) {
		this.fdReadSendOpinion = fdReadSendOpinion;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdLink() {
		return fdLink;
	}

	public void setFdLink(String fdLink) {
		this.fdLink = fdLink;
	}

	public KmImissiveSendMain getFdSendMain() {
		return fdSendMain;
	}

	public void setFdSendMain(KmImissiveSendMain fdSendMain) {
		this.fdSendMain = fdSendMain;
	}

	public KmImissiveReceiveMain getFdReceiveMain() {
		return fdReceiveMain;
	}

	public void setFdReceiveMain(KmImissiveReceiveMain fdReceiveMain) {
		this.fdReceiveMain = fdReceiveMain;
	}

	public String getFdRegType() {
		return fdRegType;
	}

	public void setFdRegType(String fdRegType) {
		this.fdRegType = fdRegType;
	}

	public String getFdDeliverType() {
		return fdDeliverType;
	}

	public void setFdDeliverType(String fdDeliverType) {
		this.fdDeliverType = fdDeliverType;
	}

	public String getFdNo() {
		return fdNo;
	};

	public void setFdNo(String fdNo) {
		this.fdNo = fdNo;
	}

	private String fdContentType = null;

	public String getFdContentType() {
		return fdContentType;
	}

	public void setFdContentType(String fdContentType) {
		this.fdContentType = fdContentType;
	}

	/**
	 * 附件权限
	 */
	protected List authAttCopys = new ArrayList();

	/**
	 * Returns the live list rather than a copy, so entries a caller adds here are the ones
	 * recalculateFields may clear.
	 */
	public List getAuthAttCopys() {
		return authAttCopys;
	}

	/**
	 * Replaces the list reference; if null is passed and the no-copy flag is true,
	 * recalculateFields throws NullPointerException, because it calls clear without checking the
	 * list.
	 */
	public void setAuthAttCopys(List authAttCopys) {
		this.authAttCopys = authAttCopys;
	}

	protected List authAttDownloads = new ArrayList();

	public List getAuthAttDownloads() {
		return authAttDownloads;
	}

	public void setAuthAttDownloads(List authAttDownloads) {
		this.authAttDownloads = authAttDownloads;
	}

	protected List authAttPrints = new ArrayList();
	/**
	 * These flags are nullable Booleans; their getters fold null into FALSE, so an unset flag
	 * leaves its list untouched.
	 */
	protected Boolean authAttNocopy;
	protected Boolean authAttNodownload;
	protected Boolean authAttNoprint;

	public List getAuthAttPrints() {
		return authAttPrints;
	}

	public void setAuthAttPrints(List authAttPrints) {
		this.authAttPrints = authAttPrints;
	}

	/**
	 * Null reads as FALSE, while the field itself stays null until a setter stores a value.
	 */
	public Boolean getAuthAttNocopy() {
		if (authAttNocopy == null) {
			return Boolean.FALSE;
		}
		return authAttNocopy;
	}

	public void setAuthAttNocopy(Boolean authAttNocopy) {
		this.authAttNocopy = authAttNocopy;
	}

	/**
	 * Same null-to-FALSE rule as the no-copy flag.
	 */
	public Boolean getAuthAttNodownload() {
		if (authAttNodownload == null) {
			return Boolean.FALSE;
		}
		return authAttNodownload;
	}

	public void setAuthAttNodownload(Boolean authAttNodownload) {
		this.authAttNodownload = authAttNodownload;
	}

	/**
	 * Same null-to-FALSE rule as the no-copy flag.
	 */
	public Boolean getAuthAttNoprint() {
		if (authAttNoprint == null) {
			return Boolean.FALSE;
		}
		return authAttNoprint;
	}

	public void setAuthAttNoprint(Boolean authAttNoprint) {
		this.authAttNoprint = authAttNoprint;
	}

	@Override
	public void recalculateFields() {

		// Example: authAttNoprint TRUE with three entries in authAttPrints empties that list,
		// while the copy and download lists keep their entries if their flags are FALSE or null.
		if (getAuthAttNocopy() != null && getAuthAttNocopy()) {
			authAttCopys.clear();
		}

		if (getAuthAttNoprint() != null && getAuthAttNoprint()) {
			authAttPrints.clear();
		}

		if (getAuthAttNodownload() != null && getAuthAttNodownload()) {
			authAttDownloads.clear();
		}
		// Clearing runs before the parent's recalculation, so the parent already sees the emptied
		// lists.
		super.recalculateFields();
	}

	/**
	 * 分发明细表
	 */
	protected List<KmImissiveRegDetailList> fdDetailList;

	/**
	 * Can return null: unlike the permission lists, this field has no initializer.
	 */
	public List<KmImissiveRegDetailList> getFdDetailList() {
		return fdDetailList;
	}

	public void setFdDetailList(List<KmImissiveRegDetailList> fdDetailList) {
		this.fdDetailList = fdDetailList;
	}

	@Override
	public Class getFormClass() {
		return KmImissiveRegForm.class;
	}


	/**
	 * Static, so one mapping is shared by every registration and is filled on the first call
	 * below.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only when still null; later calls return the same map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent entries go in first, and the entries below are added on top of the inherited
			// mapping.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The key is a nested model path and the value is a flat form property; for example,
			// the send document's fdId lands in fdSendMainId.
			toFormPropertyMap.put("fdSendMain.fdId", "fdSendMainId");
			toFormPropertyMap.put("fdSendMain.docSubject", "fdSendMainName");
			toFormPropertyMap.put("fdReceiveMain.fdId", "fdReceiveMainId");
			toFormPropertyMap.put("fdReceiveMain.docSubject",
					"fdReceiveMainName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// Detail rows are passed to a list convertor whose target is fdDetailListForms.
			toFormPropertyMap.put("fdDetailList",
					new ModelConvertor_ModelListToFormList("fdDetailListForms"));
			// 附件权限
			toFormPropertyMap.put("authAttPrints",
					new ModelConvertor_ModelListToString(
							"authAttPrintIds:authAttPrintNames",
							"fdId:fdName"));
			// The colon-separated targets authAttCopyIds and authAttCopyNames line up with the
			// source properties fdId and fdName of each entry, so one list becomes two form
			// strings.
			toFormPropertyMap.put("authAttCopys",
					new ModelConvertor_ModelListToString(
							"authAttCopyIds:authAttCopyNames", "fdId:fdName"));
			toFormPropertyMap
					.put("authAttDownloads",
							new ModelConvertor_ModelListToString(
									"authAttDownloadIds:authAttDownloadNames",
									"fdId:fdName"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Created for each instance with AttachmentDetailsForm.class, unlike the static property map,
	 * and returned as is by getAttachmentForms.
	 */
	protected AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return this.autoHashMap;
	}
}
