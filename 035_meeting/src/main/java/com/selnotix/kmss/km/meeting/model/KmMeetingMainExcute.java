/*
 * Holds a meeting's execution record as a permission-aware model. It stores the subject, status,
 * hold date and time, place, emcee, host, content, template and the KmMeetingMain it belongs to.
 * getToFormPropertyMap builds one class-wide mapping from these properties to
 * KmMeetingMainExcuteForm fields. recalculateReaderField extends the inherited reader list from
 * the linked meeting when there is one, and from emcee and host otherwise.
 */
package com.selnotix.kmss.km.meeting.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainExcuteForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class KmMeetingMainExcute extends ExtendAuthModel implements
		IAttachment, InterceptFieldEnabled {
	protected String docSubject;
	protected String docStatus;
	protected Date fdHoldDate;
	protected Date fdHoldTime;
	protected String fdOtherHoldPlace;
	protected KmMeetingresInfo fdHoldPlace;
	protected String fdOtherEmcee;
	protected String fdOtherHost;
	protected String docContent;
	/**
	 * Emcee and host start as null; they feed the form id and name fields and are read by
	 * recalculateReaderField when no meeting is linked.
	 */
	protected SysOrgElement fdEmcee = null;
	protected SysOrgElement fdHost = null;
	protected KmMeetingTemplate fdMeetingTemplate = null;
	/**
	 * When set, recalculateReaderField takes readers from this meeting instead of from emcee and
	 * host, and its id maps to the form field fdMainId.
	 */
	protected KmMeetingMain fdMeetingMain = null;

	public KmMeetingMain getFdMeetingMain() {
		return fdMeetingMain;
	}

	public void setFdMeetingMain(KmMeetingMain fdMeetingMain) {
		this.fdMeetingMain = fdMeetingMain;
	}

	public SysOrgElement getFdEmcee() {
		return fdEmcee;
	}

	public void setFdEmcee(SysOrgElement fdEmcee) {
		this.fdEmcee = fdEmcee;
	}

	public String getFdOtherEmcee() {
		return fdOtherEmcee;
	}

	public void setFdOtherEmcee(String fdOtherEmcee) {
		this.fdOtherEmcee = fdOtherEmcee;
	}

	public SysOrgElement getFdHost() {
		return fdHost;
	}

	public void setFdHost(SysOrgElement fdHost) {
		this.fdHost = fdHost;
	}

	public String getFdOtherHost() {
		return fdOtherHost;
	}

	public void setFdOtherHost(String fdOtherHost) {
		this.fdOtherHost = fdOtherHost;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	@Override
	public String getDocStatus() {
		return this.docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public Date getFdHoldDate() {
		return fdHoldDate;
	}

	public void setFdHoldDate(Date fdHoldDate) {
		this.fdHoldDate = fdHoldDate;
	}

	public Date getFdHoldTime() {
		return fdHoldTime;
	}

	public void setFdHoldTime(Date fdHoldTime) {
		this.fdHoldTime = fdHoldTime;
	}

	/**
	 * Passes the property name and current value to readLazyField instead of returning the field
	 * directly.
	 */
	public String getDocContent() {
		return (String) readLazyField("docContent", docContent);
	}

	public void setDocContent(String docContent) {
		// writeLazyField gets the old and new value, and its result is what is stored.
		this.docContent = (String) writeLazyField("docContent",
				this.docContent, docContent);
	}

	public Class getFormClass() {
		return KmMeetingMainExcuteForm.class;
	}

	/**
	 * Static, so every instance shares one map built on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only while the static map is null: inherited entries are copied first, then dotted
		// model paths map to flat form names, e.g. fdHost.fdName to fdHostName, and the two Date
		// fields get converters set to date and time; later calls return the same map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdEmcee.fdId", "fdEmceeId");
			toFormPropertyMap.put("fdEmcee.fdName", "fdEmceeName");
			toFormPropertyMap.put("fdHost.fdId", "fdHostId");
			toFormPropertyMap.put("fdHost.fdName", "fdHostName");
			toFormPropertyMap.put("fdMeetingTemplate.fdId",
					"fdMeetingTemplateId");
			toFormPropertyMap.put("fdMeetingTemplate.fdName",
					"fdMeetingTemplateName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("fdHoldPlace.fdId", "fdHoldPlaceId");
			toFormPropertyMap.put("fdHoldPlace.fdName", "fdHoldPlaceName");
			toFormPropertyMap.put("fdMeetingMain.fdId", "fdMainId");
			toFormPropertyMap.put("fdHoldDate",
					new ModelConvertor_Common("fdHoldDate")
							.setDateTimeType("date"));
			toFormPropertyMap.put("fdHoldTime",
					new ModelConvertor_Common("fdHoldTime")
							.setDateTimeType("time"));
		}
		return toFormPropertyMap;
	}

	public KmMeetingresInfo getFdHoldPlace() {
		return fdHoldPlace;
	}

	public void setFdHoldPlace(KmMeetingresInfo fdHoldPlace) {
		this.fdHoldPlace = fdHoldPlace;
	}

	public String getFdOtherHoldPlace() {
		return fdOtherHoldPlace;
	}

	public void setFdOtherHoldPlace(String fdOtherHoldPlace) {
		this.fdOtherHoldPlace = fdOtherHoldPlace;
	}

	public KmMeetingTemplate getFdMeetingTemplate() {
		return fdMeetingTemplate;
	}

	public void setFdMeetingTemplate(KmMeetingTemplate fdMeetingTemplate) {
		this.fdMeetingTemplate = fdMeetingTemplate;
	}

	/**
	 * Public field, created with AttachmentDetailsForm.class; getAttachmentForms returns this same
	 * instance.
	 */
	public AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * 只读人员字段重新计算
	 */
	@Override
	protected void recalculateReaderField() {
		// The inherited calculation runs first, and the steps below then pass extra people to
		// ArrayUtil.concatTwoList together with authAllReaders.
		super.recalculateReaderField();
		if (fdMeetingMain != null) {
			// With a linked meeting, its getAuthAllReaders list is copied into a fresh list, and
			// the merge is skipped when that copy is empty.
			List tmpList = new ArrayList();
			tmpList.addAll(fdMeetingMain.getAuthAllReaders());
			if (!tmpList.isEmpty())
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
		} else {
			// The emcee is put in a new list and merged; the host is then appended to that same
			// list, so the second merge carries both emcee and host.
			List tmpList = new ArrayList();
			tmpList.add(getFdEmcee());
			if (!tmpList.isEmpty())
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			tmpList.add(getFdHost());
			if (!tmpList.isEmpty())
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
		}
	}

	/**
	 * Always returns a new false Boolean.
	 */
	public Boolean getAuthReaderFlag() {
		return new Boolean(false);
	}
}
