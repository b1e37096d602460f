/*
 * Holds one circulation of a document: the sender, the receivers, when it was sent, its content
 * and notify method, when it expires and how expiry is handled, whether and how far receivers may
 * pass it on, and its opinions. The list fields start empty, so callers can add to them without a
 * null check. getReceivedCirCulatorNames joins receiver names for display. getToFormPropertyMap
 * tells the model-to-form conversion how to flatten the sender and both scope lists into id and
 * name string fields of SysCirculationMainForm.
 */
package com.selnotix.kmss.sys.circulation.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.circulation.forms.SysCirculationMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysCirculationMain extends BaseCoreInnerModel implements ISysQuartzModel {

	protected String fdFromParentId; // 来源ID

	public String getFdFromParentId() {
		return fdFromParentId;
	}

	public void setFdFromParentId(String fdFromParentId) {
		this.fdFromParentId = fdFromParentId;
	}
	
	protected String fdFromOpinionId; // 来源意见ID

	public String getFdFromOpinionId() {
		return fdFromOpinionId;
	}

	public void setFdFromOpinionId(String fdFromOpinionId) {
		this.fdFromOpinionId = fdFromOpinionId;
	}

	protected Date fdCirculationTime; // 传阅时间

	public Date getFdCirculationTime() {
		return fdCirculationTime;
	}

	public void setFdCirculationTime(Date fdCirculationTime) {
		this.fdCirculationTime = fdCirculationTime;
	}

	protected String fdContent; // 传阅内容

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	protected String fdNotifyType; // 传阅通知方式

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/**
	 * getReceivedCirCulatorNames casts each element to SysOrgElement, so only org elements belong
	 * here.
	 */
	protected List receivedCirCulators = new ArrayList(); // 接受人

	public List getReceivedCirCulators() {
		return receivedCirCulators;
	}

	public void setReceivedCirCulators(List receivedCirCulators) {
		this.receivedCirCulators = receivedCirCulators;
	}

	public Class getFormClass() {
		return SysCirculationMainForm.class;
	}

	protected SysOrgElement fdCirculator = null; // 传阅人

	public SysOrgElement getFdCirculator() {
		return fdCirculator;
	}

	public void setFdCirculator(SysOrgElement fdCirculator) {
		this.fdCirculator = fdCirculator;
	}

	protected Date fdExpireTime; // 过期时间
	
	public Date getFdExpireTime() {
		return fdExpireTime;
	}

	public void setFdExpireTime(Date fdExpireTime) {
		this.fdExpireTime = fdExpireTime;
	}
	
	protected String fdRegular; // 过期处理方式

	public String getFdRegular() {
		return fdRegular;
	}

	public void setFdRegular(String fdRegular) {
		this.fdRegular = fdRegular;
	}
	
	/**
	 * Null means unset, which is distinct from an explicit false.
	 */
	protected Boolean fdOpinionRequired = null; // 原意见必传
	
	public Boolean getFdOpinionRequired() {
		return fdOpinionRequired;
	}

	public void setFdOpinionRequired(Boolean fdOpinionRequired) {
		this.fdOpinionRequired = fdOpinionRequired;
	}
	
	protected Boolean fdAllowSpread;// 允许分发
	
	public Boolean getFdAllowSpread() {
		return fdAllowSpread;
	}

	public void setFdAllowSpread(Boolean fdAllowSpread) {
		this.fdAllowSpread = fdAllowSpread;
	}
	
	protected String fdSpreadScope;// 分发范围
	
	public String getFdSpreadScope() {
		return fdSpreadScope;
	}

	public void setFdSpreadScope(String fdSpreadScope) {
		this.fdSpreadScope = fdSpreadScope;
	}
	
	/**
	 * getToFormPropertyMap converts this list to the fdOtherSpreadScopeIds and
	 * fdOtherSpreadScopeNames form fields.
	 */
	protected List fdOtherSpreadScopes = new ArrayList(); // 其他分发范围
	
	public List getFdOtherSpreadScopes() {
		return fdOtherSpreadScopes;
	}

	public void setFdOtherSpreadScopes(List fdOtherSpreadScopes) {
		this.fdOtherSpreadScopes = fdOtherSpreadScopes;
	}
	
	/**
	 * This class adds no form mapping for this list.
	 */
	protected List fdOpinions = new ArrayList();
	
	public List getFdOpinions() {
		return fdOpinions;
	}

	public void setFdOpinions(List fdOpinions) {
		this.fdOpinions = fdOpinions;
	}
	
	private Boolean fdIsNewVersion = null;
	public Boolean getFdIsNewVersion() {
		return fdIsNewVersion;
	}

	public void setFdIsNewVersion(Boolean fdIsNewVersion) {
		this.fdIsNewVersion = fdIsNewVersion;
	}
	
	private String receivedCirCulatorNames = null;

	/**
	 * Joins each receiver's fdName with ';' and leaves no trailing separator. For receivers named
	 * A, B and C it returns "A;B;C"; for an empty list it returns an empty string. It expects the
	 * list to be non-null.
	 */
	public String getReceivedCirCulatorNames() {
		StringBuffer cirCulatorObjectName = new StringBuffer("");
		if (getReceivedCirCulators().size() != 0) {
			for (int i = 0; i < getReceivedCirCulators().size(); i++) {
				SysOrgElement circulationGoalName = (SysOrgElement) getReceivedCirCulators()
						.get(i);
				// j is the 1-based position, so only the last receiver (where j equals the size)
				// gets no ';' after it.
				int j = i + 1;
				if (j != getReceivedCirCulators().size()) {
					cirCulatorObjectName.append(circulationGoalName.getFdName()
							+ ";");
				} else {
					cirCulatorObjectName.append(circulationGoalName.getFdName());
				}
			}
		}
		return cirCulatorObjectName.toString();
	}

	/**
	 * Shared by all instances and built once on first use; volatile makes the finished map visible
	 * to other threads.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Two threads may both see null and each build the map, but both build the same content.
		// The map is filled in a local variable and published only when complete, so no reader
		// sees a half-built map.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Starts from the parent's mappings, then adds the circulation-specific ones.
			map.putAll(super.getToFormPropertyMap());
			map.put("fdCirculator.fdId", "fdCirculatorId");
			map.put("fdCirculator.fdName", "fdCirculatorName");
			// Turns the receiver list into the receivedCirCulatorIds and receivedCirCulatorNames
			// string fields, taken from each receiver's fdId and fdName.
			map.put("receivedCirCulators",
					new ModelConvertor_ModelListToString(
							"receivedCirCulatorIds:receivedCirCulatorNames",
							"fdId:fdName"));
			// Formats the circulation time for the form with its time of day, not as a date only.
			map.put("fdCirculationTime",
					new ModelConvertor_Common("fdCirculationTime").setDateTimeType("datetime"));
			map.put("fdOtherSpreadScopes",
					new ModelConvertor_ModelListToString(
							"fdOtherSpreadScopeIds:fdOtherSpreadScopeNames",
							"fdId:fdName"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
	
	protected String fdRemark;
	
	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}
	
	private Integer fdState;

	public Integer getFdState() {
		return fdState;
	}

	public void setFdState(Integer fdState) {
		this.fdState = fdState;
	}
}
