/*
 * Binds the fields of an outgoing missive document to a request and maps them to the
 * KmImissiveSendMain model. For main-to, copy-to and report-to it keeps three parallel recipient
 * sets: plain units, unit categories and unit groups. The merged id and name getters join one set
 * into a single ";"-separated string and tag category ids with "_cate" and unit-group ids with
 * "_group". getToModelPropertyMap builds the form-to-model mapping once, on top of the parent
 * form's entries. reset nulls the recipient, drafting, printing and distribution fields, empties
 * the return opinion list and then calls the parent reset.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.forms.SysPrintLogForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintLogForm;
import com.selnotix.kmss.sys.recycle.forms.ISysRecycleModelForm;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.model.SysUnitGroup;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Every field except toModelPropertyMap, docDeleteFlag, the opinion list and the print log form is
 * a String. Ids become model references, and the two time fields become dates, only through the
 * convertors registered in getToModelPropertyMap.
 */
public class KmImissiveSendMainForm extends KmImissiveMainForm 
		implements ISysNumberMainForm, ISysRecycleModelForm, ISysPrintLogForm {

	private String fdIdentification = null;

	public String getFdIdentification() {
		return fdIdentification;
	}

	public void setFdIdentification(String fdIdentification) {
		this.fdIdentification = fdIdentification;
	}
	
	private String fdIsAdvice = null;
	
	public String getFdIsAdvice() {
		return fdIsAdvice;
	}

	public void setFdIsAdvice(String fdIsAdvice) {
		this.fdIsAdvice = fdIsAdvice;
	}

	// 是否公开
	private String fdIsPublic = null;

	public String getFdIsPublic() {
		return fdIsPublic;
	}

	public void setFdIsPublic(String fdIsPublic) {
		this.fdIsPublic = fdIsPublic;
	}

	/**
	 * Protected, like fdAutoDeliver, fdIsJoint and fdReportStatus, so subclasses and classes in
	 * this package can reach it without going through the accessors.
	 */
	protected String fdMissiveType = null;
	private String fdNeedContent;

	public String getFdMissiveType() {
		return fdMissiveType;
	}

	public void setFdMissiveType(String fdMissiveType) {
		this.fdMissiveType = fdMissiveType;
	}

	public String getFdNeedContent() {
		return fdNeedContent;
	}

	public void setFdNeedContent(String fdNeedContent) {
		this.fdNeedContent = fdNeedContent;
	}

	protected String fdAutoDeliver = null;

	public String getFdAutoDeliver() {
		return fdAutoDeliver;
	}

	public void setFdAutoDeliver(String fdAutoDeliver) {
		this.fdAutoDeliver = fdAutoDeliver;
	}

	// 模板
	private String fdTemplateId;
	private String fdTemplateName;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	private String fdDetailId;

	public String getFdDetailId() {
		return fdDetailId;
	}

	public void setFdDetailId(String fdDetailId) {
		this.fdDetailId = fdDetailId;
	}

	private String fdPrintNum = null;

	private String fdPrintPageNum = null;

	/**
	 * Checker, drafter, distributer, reporter and signature ids each resolve to one SysOrgElement
	 * through getToModelPropertyMap. This class adds no mapping entry for the matching name
	 * fields.
	 */
	private String fdCheckerId = null;

	private String fdCheckerName = null;

	private String fdDrafterId = null;

	private String fdDrafterName = null;

	/**
	 * Draft time and print time are held as text and are turned into dates by the "date"
	 * convertors registered in getToModelPropertyMap.
	 */
	private String fdDraftTime = null;

	/**
	 * Drafting unit and print unit ids resolve to KmImissiveUnit, while the drafting department id
	 * resolves to SysOrgElement.
	 */
	private String fdDraftUnitId = null;

	private String fdDraftUnitName = null;

	private String fdDraftDeptId = null;

	private String fdDraftDeptName = null;

	private String fdVersion = null;

	private String fdSecretYear = null;

	private String fdPrintUnitId = null;

	private String fdPrintUnitName = null;

	private String fdPrintTime = null;

	private String fdPrintTimeUpper = null;
	private String fdPrintTimeNum = null;

	private String fdLevel = null;

	private String fdDistributerId = null;
	private String fdDistributerName = null;
	private String fdDistributeTime = null;
	private String fdReporterId = null;
	private String fdReporterName = null;
	private String fdReportTime = null;
	private String fdSignatureId = null;
	private String fdSignatureName = null;
	
	protected String fdIsJoint = null;
	/**
	 * Ids of the other units in a joint send. They map to the plural model property
	 * fdOtherSendUnits as a list of KmImissiveUnit.
	 */
	private String fdOtherSendUnitIds = null;
	private String fdOtherSendUnitNames = null;
	
	public String getFdIsJoint() {
		return fdIsJoint;
	}

	public void setFdIsJoint(String fdIsJoint) {
		this.fdIsJoint = fdIsJoint;
	}
	
	public String getFdOtherSendUnitIds() {
		return fdOtherSendUnitIds;
	}

	public void setFdOtherSendUnitIds(String fdOtherSendUnitIds) {
		this.fdOtherSendUnitIds = fdOtherSendUnitIds;
	}

	public String getFdOtherSendUnitNames() {
		return fdOtherSendUnitNames;
	}

	public void setFdOtherSendUnitNames(String fdOtherSendUnitNames) {
		this.fdOtherSendUnitNames = fdOtherSendUnitNames;
	}

	/**
	 * Plain unit recipients, one pair per channel. Their ids map to KmImissiveUnit lists, and the
	 * merged id getters add them without a tag.
	 */
	private String fdMissiveMaintoIds = null;
	private String fdMissiveMaintoNames = null;
	private String fdMissiveCopytoIds = null;
	private String fdMissiveCopytoNames = null;
	private String fdMissiveReporttoIds = null;
	private String fdMissiveReporttoNames = null;

	/**
	 * Category recipients. Their ids map to KmImissiveUnitCategory lists and get the "_cate" tag
	 * in the merged id getters.
	 */
	private String fdMissiveMaintoGroupIds = null;
	private String fdMissiveMaintoGroupNames = null;
	private String fdMissiveCopytoGroupIds = null;
	private String fdMissiveCopytoGroupNames = null;
	private String fdMissiveReporttoGroupIds = null;
	private String fdMissiveReporttoGroupNames = null;

	// 选择主送分组的信息
	private String fdMaintoUnitGroupIds = null;
	/**
	 * Unit-group recipients. Their ids map to SysUnitGroup lists and get the "_group" tag in the
	 * merged id getters. Their names stay untagged.
	 */
	private String fdMaintoUnitGroupNames = null;
	private String fdCopytoUnitGroupIds = null;
	private String fdCopytoUnitGroupNames = null;
	private String fdReporttoUnitGroupIds = null;
	private String fdReporttoUnitGroupNames = null;

	/**
	 * Merges the three main-to id sets into one ";"-separated string: unit ids as they are, then
	 * each category id with "_cate", then each unit-group id with "_group". For units "u1;u2",
	 * category "c1" and unit groups "g1;g2" it returns "u1;u2;c1_cate;g1_group;g2_group". When no
	 * part is added it returns "".
	 */
	public String getFdMaintoIds() {
		String ids = "";
		if (StringUtil.isNotNull(fdMissiveMaintoIds)) {
			// Unit ids are appended whole, without splitting, so they carry no tag and keep their
			// own inner ";" separators.
			ids += fdMissiveMaintoIds + ";";
		}
		if (StringUtil.isNotNull(fdMissiveMaintoGroupIds)) {
			// String.split drops trailing empty parts, so a value such as "c1;" yields just "c1"
			// and adds a single "c1_cate;" entry.
			String[] maintoGIds = fdMissiveMaintoGroupIds.split(";");
			for (int i = 0; i < maintoGIds.length; i++) {
				ids += maintoGIds[i] + "_cate" + ";";
			}
		}
		if (StringUtil.isNotNull(fdMaintoUnitGroupIds)) {
			String[] maintoGIds = fdMaintoUnitGroupIds.split(";");
			for (int i = 0; i < maintoGIds.length; i++) {
				ids += maintoGIds[i] + "_group" + ";";
			}
		}
		// Each piece appended above ends in ";", so cutting one character removes only the last
		// separator. The check skips the cut when nothing was appended.
		if (StringUtil.isNotNull(ids)) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	public void setFdMaintoIds(String fdMaintoIds) {
		this.fdMaintoIds = fdMaintoIds;
	}

	private String fdMaintoIds = null;

	/**
	 * Like the id getter, this appends the unit names, the category group names and the unit-group
	 * names in that order, so the names line up with the merged ids.
	 */
	public String getFdMaintoNames() {
		String names = "";
		if (StringUtil.isNotNull(fdMissiveMaintoNames)) {
			names += fdMissiveMaintoNames + ";";
		}
		if (StringUtil.isNotNull(fdMissiveMaintoGroupNames)) {
			// Names are appended whole, with no "_cate" or "_group" tag, so only the merged ids
			// can tell the three kinds apart.
			names += fdMissiveMaintoGroupNames + ";";
		}
		if (StringUtil.isNotNull(fdMaintoUnitGroupNames)) {
			names += fdMaintoUnitGroupNames + ";";
		}
		if (StringUtil.isNotNull(names)) {
			// Only the trailing ";" is dropped. "A;B" plus "G" gives "A;B;G", while "A;B" alone
			// stays "A;B". Group names alone give just "G".
			names = names.substring(0, names.length() - 1);
		}
		return names;
	}

	public void setFdMaintoNames(String fdMaintoNames) {
		this.fdMaintoNames = fdMaintoNames;
	}

	private String fdMaintoNames = null;

	/**
	 * Same merge as getFdMaintoIds, over the copy-to fields. For example, unit ids "u3", no
	 * categories and unit group "g4" give "u3;g4_group".
	 */
	public String getFdCopytoIds() {
		String ids = "";
		if (StringUtil.isNotNull(fdMissiveCopytoIds)) {
			ids += fdMissiveCopytoIds + ";";
		}
		if (StringUtil.isNotNull(fdMissiveCopytoGroupIds)) {
			// Each category id gets its own "_cate" tag. "c1;c2" adds "c1_cate;c2_cate;" before
			// the trailing separator is cut.
			String[] copytoGIds = fdMissiveCopytoGroupIds.split(";");
			for (int i = 0; i < copytoGIds.length; i++) {
				ids += copytoGIds[i] + "_cate" + ";";
			}
		}
		if (StringUtil.isNotNull(fdCopytoUnitGroupIds)) {
			String[] copytoGIds = fdCopytoUnitGroupIds.split(";");
			for (int i = 0; i < copytoGIds.length; i++) {
				ids += copytoGIds[i] + "_group" + ";";
			}
		}
		if (StringUtil.isNotNull(ids)) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	public void setFdCopytoIds(String fdCopytoIds) {
		this.fdCopytoIds = fdCopytoIds;
	}

	private String fdCopytoIds = null;

	/**
	 * Same order as getFdMaintoNames: unit names, category group names, then unit-group names,
	 * and only the trailing ";" is cut.
	 */
	public String getFdCopytoNames() {
		String names = "";
		if (StringUtil.isNotNull(fdMissiveCopytoNames)) {
			names += fdMissiveCopytoNames + ";";
		}
		if (StringUtil.isNotNull(fdMissiveCopytoGroupNames)) {
			names += fdMissiveCopytoGroupNames + ";";
		}
		if (StringUtil.isNotNull(fdCopytoUnitGroupNames)) {
			names += fdCopytoUnitGroupNames + ";";
		}
		if (StringUtil.isNotNull(names)) {
			names = names.substring(0, names.length() - 1);
		}
		return names;
	}

	public void setFdCopytoNames(String fdCopytoNames) {
		this.fdCopytoNames = fdCopytoNames;
	}

	private String fdCopytoNames = null;

	/**
	 * Same merge for report-to. Category ids "c1;c2" with nothing else set give "c1_cate;c2_cate".
	 */
	public String getFdReporttoIds() {
		String ids = "";
		if (StringUtil.isNotNull(fdMissiveReporttoIds)) {
			ids += fdMissiveReporttoIds + ";";
		}
		if (StringUtil.isNotNull(fdMissiveReporttoGroupIds)) {
			String[] reporttoGIds = fdMissiveReporttoGroupIds.split(";");
			for (int i = 0; i < reporttoGIds.length; i++) {
				ids += reporttoGIds[i] + "_cate" + ";";
			}
		}
		if (StringUtil.isNotNull(fdReporttoUnitGroupIds)) {
			String[] reporttoGIds = fdReporttoUnitGroupIds.split(";");
			for (int i = 0; i < reporttoGIds.length; i++) {
				ids += reporttoGIds[i] + "_group" + ";";
			}
		}
		// The guard matches the other merged getters: with all three report-to parts unset the
		// result stays "".
		if (StringUtil.isNotNull(ids)) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	public void setFdReporttoIds(String fdReporttoIds) {
		this.fdReporttoIds = fdReporttoIds;
	}

	private String fdReporttoIds = null;

	/**
	 * Same order as getFdMaintoNames, applied to the report-to name fields.
	 */
	public String getFdReporttoNames() {
		String names = "";
		if (StringUtil.isNotNull(fdMissiveReporttoNames)) {
			names += fdMissiveReporttoNames + ";";
		}
		if (StringUtil.isNotNull(fdMissiveReporttoGroupNames)) {
			names += fdMissiveReporttoGroupNames + ";";
		}
		if (StringUtil.isNotNull(fdReporttoUnitGroupNames)) {
			names += fdReporttoUnitGroupNames + ";";
		}
		if (StringUtil.isNotNull(names)) {
			names = names.substring(0, names.length() - 1);
		}
		return names;
	}

	public void setFdReporttoNames(String fdReporttoNames) {
		this.fdReporttoNames = fdReporttoNames;
	}

	private String fdReporttoNames = null;

	/**
	 * Person recipients for main-to, copy-to and report-to. Their ids map to SysOrgElement lists,
	 * and the merged recipient getters do not include them.
	 */
	private String fdMissiveMpersonIds = null;
	private String fdMissiveMpersonNames = null;
	private String fdMissiveCpersonIds = null;
	private String fdMissiveCpersonNames = null;
	private String fdMissiveRpersonIds = null;
	private String fdMissiveRpersonNames = null;
	/**
	 * Countersigning department ids map to a KmImissiveUnit list in the model, not to
	 * SysOrgElement.
	 */
	private String fdCounterSignDeptIds = null;
	private String fdCounterSignDeptNames = null;

	public String getFdMissiveMpersonIds() {
		return fdMissiveMpersonIds;
	}

	public void setFdMissiveMpersonIds(String fdMissiveMpersonIds) {
		this.fdMissiveMpersonIds = fdMissiveMpersonIds;
	}

	public String getFdMissiveMpersonNames() {
		return fdMissiveMpersonNames;
	}

	public void setFdMissiveMpersonNames(String fdMissiveMpersonNames) {
		this.fdMissiveMpersonNames = fdMissiveMpersonNames;
	}

	public String getFdMissiveCpersonIds() {
		return fdMissiveCpersonIds;
	}

	public void setFdMissiveCpersonIds(String fdMissiveCpersonIds) {
		this.fdMissiveCpersonIds = fdMissiveCpersonIds;
	}

	public String getFdMissiveCpersonNames() {
		return fdMissiveCpersonNames;
	}

	public void setFdMissiveCpersonNames(String fdMissiveCpersonNames) {
		this.fdMissiveCpersonNames = fdMissiveCpersonNames;
	}

	public String getFdMissiveRpersonIds() {
		return fdMissiveRpersonIds;
	}

	public void setFdMissiveRpersonIds(String fdMissiveRpersonIds) {
		this.fdMissiveRpersonIds = fdMissiveRpersonIds;
	}

	public String getFdMissiveRpersonNames() {
		return fdMissiveRpersonNames;
	}

	public void setFdMissiveRpersonNames(String fdMissiveRpersonNames) {
		this.fdMissiveRpersonNames = fdMissiveRpersonNames;
	}

	public String getFdMissiveMaintoGroupIds() {
		return fdMissiveMaintoGroupIds;
	}

	public void setFdMissiveMaintoGroupIds(String fdMissiveMaintoGroupIds) {
		this.fdMissiveMaintoGroupIds = fdMissiveMaintoGroupIds;
	}

	public String getFdMissiveMaintoGroupNames() {
		return fdMissiveMaintoGroupNames;
	}

	public void setFdMissiveMaintoGroupNames(String fdMissiveMaintoGroupNames) {
		this.fdMissiveMaintoGroupNames = fdMissiveMaintoGroupNames;
	}

	public String getFdMissiveCopytoGroupIds() {
		return fdMissiveCopytoGroupIds;
	}

	public void setFdMissiveCopytoGroupIds(String fdMissiveCopytoGroupIds) {
		this.fdMissiveCopytoGroupIds = fdMissiveCopytoGroupIds;
	}

	public String getFdMissiveCopytoGroupNames() {
		return fdMissiveCopytoGroupNames;
	}

	public void setFdMissiveCopytoGroupNames(String fdMissiveCopytoGroupNames) {
		this.fdMissiveCopytoGroupNames = fdMissiveCopytoGroupNames;
	}

	public String getFdMissiveReporttoGroupIds() {
		return fdMissiveReporttoGroupIds;
	}

	public void setFdMissiveReporttoGroupIds(String fdMissiveReporttoGroupIds) {
		this.fdMissiveReporttoGroupIds = fdMissiveReporttoGroupIds;
	}

	public String getFdMissiveReporttoGroupNames() {
		return fdMissiveReporttoGroupNames;
	}

	public void setFdMissiveReporttoGroupNames(
			String fdMissiveReporttoGroupNames) {
		this.fdMissiveReporttoGroupNames = fdMissiveReporttoGroupNames;
	}

	public String getFdMaintoUnitGroupIds() {
		return fdMaintoUnitGroupIds;
	}

	public void setFdMaintoUnitGroupIds(String fdMaintoUnitGroupIds) {
		this.fdMaintoUnitGroupIds = fdMaintoUnitGroupIds;
	}

	public String getFdMaintoUnitGroupNames() {
		return fdMaintoUnitGroupNames;
	}

	public void setFdMaintoUnitGroupNames(String fdMaintoUnitGroupNames) {
		this.fdMaintoUnitGroupNames = fdMaintoUnitGroupNames;
	}

	public String getFdCopytoUnitGroupIds() {
		return fdCopytoUnitGroupIds;
	}

	public void setFdCopytoUnitGroupIds(String fdCopytoUnitGroupIds) {
		this.fdCopytoUnitGroupIds = fdCopytoUnitGroupIds;
	}

	public String getFdCopytoUnitGroupNames() {
		return fdCopytoUnitGroupNames;
	}

	public void setFdCopytoUnitGroupNames(String fdCopytoUnitGroupNames) {
		this.fdCopytoUnitGroupNames = fdCopytoUnitGroupNames;
	}

	public String getFdReporttoUnitGroupIds() {
		return fdReporttoUnitGroupIds;
	}

	public void setFdReporttoUnitGroupIds(String fdReporttoUnitGroupIds) {
		this.fdReporttoUnitGroupIds = fdReporttoUnitGroupIds;
	}

	public String getFdReporttoUnitGroupNames() {
		return fdReporttoUnitGroupNames;
	}

	public void setFdReporttoUnitGroupNames(String fdReporttoUnitGroupNames) {
		this.fdReporttoUnitGroupNames = fdReporttoUnitGroupNames;
	}

	public String getFdCounterSignDeptIds() {
		return fdCounterSignDeptIds;
	}

	public void setFdCounterSignDeptIds(String fdCounterSignDeptIds) {
		this.fdCounterSignDeptIds = fdCounterSignDeptIds;
	}

	public String getFdCounterSignDeptNames() {
		return fdCounterSignDeptNames;
	}

	public void setFdCounterSignDeptNames(String fdCounterSignDeptNames) {
		this.fdCounterSignDeptNames = fdCounterSignDeptNames;
	}

	private String fdMissiveMuapNames = null;

	private String fdMissiveCuapNames = null;

	private String fdMissiveRuapNames = null;

	private String fdNotifyType = null;
	protected String fdReportStatus = null;

	public String getFdDistributeTime() {
		return fdDistributeTime;
	}

	public void setFdDistributeTime(String fdDistributeTime) {
		this.fdDistributeTime = fdDistributeTime;
	}

	public String getFdReportTime() {
		return fdReportTime;
	}

	public void setFdReportTime(String fdReportTime) {
		this.fdReportTime = fdReportTime;
	}

	public String getFdDistributerId() {
		return fdDistributerId;
	}

	public void setFdDistributerId(String fdDistributerId) {
		this.fdDistributerId = fdDistributerId;
	}

	public String getFdDistributerName() {
		return fdDistributerName;
	}

	public void setFdDistributerName(String fdDistributerName) {
		this.fdDistributerName = fdDistributerName;
	}

	public String getFdReporterId() {
		return fdReporterId;
	}

	public void setFdReporterId(String fdReporterId) {
		this.fdReporterId = fdReporterId;
	}

	public String getFdReporterName() {
		return fdReporterName;
	}

	public void setFdReporterName(String fdReporterName) {
		this.fdReporterName = fdReporterName;
	}

	public String getFdSignatureId() {
		return fdSignatureId;
	}

	public void setFdSignatureId(String fdSignatureId) {
		this.fdSignatureId = fdSignatureId;
	}

	public String getFdSignatureName() {
		return fdSignatureName;
	}

	public void setFdSignatureName(String fdSignatureName) {
		this.fdSignatureName = fdSignatureName;
	}

	public String getFdPrintNum() {
		return fdPrintNum;
	}

	public void setFdPrintNum(String fdPrintNum) {
		this.fdPrintNum = fdPrintNum;
	}

	public String getFdPrintPageNum() {
		return fdPrintPageNum;
	}

	public void setFdPrintPageNum(String fdPrintPageNum) {
		this.fdPrintPageNum = fdPrintPageNum;
	}

	public String getFdDraftTime() {
		return fdDraftTime;
	}

	public void setFdDraftTime(String fdDraftTime) {
		this.fdDraftTime = fdDraftTime;
	}

	/**
	 * 主办单位
	 */
	public String getFdDraftUnitId() {
		return fdDraftUnitId;
	}

	public void setFdDraftUnitId(String fdDraftUnitId) {
		this.fdDraftUnitId = fdDraftUnitId;
	}

	/**
	 * 核稿人id
	 */
	public String getFdCheckerId() {
		return fdCheckerId;
	}

	public void setFdCheckerId(String fdCheckerId) {
		this.fdCheckerId = fdCheckerId;
	}

	public String getFdCheckerName() {
		return fdCheckerName;
	}

	public void setFdCheckerName(String fdCheckerName) {
		this.fdCheckerName = fdCheckerName;
	}

	/**
	 * 制单人id
	 */
	public String getFdDrafterId() {
		return fdDrafterId;
	}

	public void setFdDrafterId(String fdDrafterId) {
		this.fdDrafterId = fdDrafterId;
	}

	public String getFdDrafterName() {
		return fdDrafterName;
	}

	public void setFdDrafterName(String fdDrafterName) {
		this.fdDrafterName = fdDrafterName;
	}

	public String getFdDraftUnitName() {
		return fdDraftUnitName;
	}

	public void setFdDraftUnitName(String fdDraftUnitName) {
		this.fdDraftUnitName = fdDraftUnitName;
	}

	public String getFdDraftDeptId() {
		return fdDraftDeptId;
	}

	public void setFdDraftDeptId(String fdDraftDeptId) {
		this.fdDraftDeptId = fdDraftDeptId;
	}

	public String getFdDraftDeptName() {
		return fdDraftDeptName;
	}

	public void setFdDraftDeptName(String fdDraftDeptName) {
		this.fdDraftDeptName = fdDraftDeptName;
	}

	public String getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(String fdVersion) {
		this.fdVersion = fdVersion;
	}

	public String getFdSecretYear() {
		return fdSecretYear;
	}

	public void setFdSecretYear(String fdSecretYear) {
		this.fdSecretYear = fdSecretYear;
	}

	public String getFdPrintUnitId() {
		return fdPrintUnitId;
	}

	public void setFdPrintUnitId(String fdPrintUnitId) {
		this.fdPrintUnitId = fdPrintUnitId;
	}

	public String getFdPrintUnitName() {
		return fdPrintUnitName;
	}

	public void setFdPrintUnitName(String fdPrintUnitName) {
		this.fdPrintUnitName = fdPrintUnitName;
	}

	public String getFdPrintTime() {
		return fdPrintTime;
	}

	public void setFdPrintTime(String fdPrintTime) {
		this.fdPrintTime = fdPrintTime;
	}

	public String getFdPrintTimeUpper() {
		return fdPrintTimeUpper;
	}

	public void setFdPrintTimeUpper(String fdPrintTimeUpper) {
		this.fdPrintTimeUpper = fdPrintTimeUpper;
	}

	public String getFdPrintTimeNum() {
		return fdPrintTimeNum;
	}

	public void setFdPrintTimeNum(String fdPrintTimeNum) {
		this.fdPrintTimeNum = fdPrintTimeNum;
	}

	public String getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(String fdLevel) {
		this.fdLevel = fdLevel;
	}

	public String getFdMissiveMaintoIds() {
		return fdMissiveMaintoIds;
	}

	public void setFdMissiveMaintoIds(String fdMissiveMaintoIds) {
		this.fdMissiveMaintoIds = fdMissiveMaintoIds;
	}

	public String getFdMissiveMaintoNames() {
		return fdMissiveMaintoNames;
	}

	public void setFdMissiveMaintoNames(String fdMissiveMaintoNames) {
		this.fdMissiveMaintoNames = fdMissiveMaintoNames;
	}

	public String getFdMissiveCopytoIds() {
		return fdMissiveCopytoIds;
	}

	public void setFdMissiveCopytoIds(String fdMissiveCopytoIds) {
		this.fdMissiveCopytoIds = fdMissiveCopytoIds;
	}

	public String getFdMissiveCopytoNames() {
		return fdMissiveCopytoNames;
	}

	public void setFdMissiveCopytoNames(String fdMissiveCopytoNames) {
		this.fdMissiveCopytoNames = fdMissiveCopytoNames;
	}

	public String getFdMissiveReporttoIds() {
		return fdMissiveReporttoIds;
	}

	public void setFdMissiveReporttoIds(String fdMissiveReporttoIds) {
		this.fdMissiveReporttoIds = fdMissiveReporttoIds;
	}

	public String getFdMissiveReporttoNames() {
		return fdMissiveReporttoNames;
	}

	public void setFdMissiveReporttoNames(String fdMissiveReporttoNames) {
		this.fdMissiveReporttoNames = fdMissiveReporttoNames;
	}

	/**
	 * Joins the main-to unit names and the main-to person names with six spaces between them.
	 * Category and unit-group names are left out. Java string concatenation turns a null part into
	 * the text "null", so units "A;B" with no persons give "A;B      null".
	 */
	public String getFdMissiveMuapNames() {
		return fdMissiveMaintoNames + "      " + fdMissiveMpersonNames;
	}

	public void setFdMissiveMuapNames(String fdMissiveMuapNames) {
		this.fdMissiveMuapNames = fdMissiveMuapNames;
	}

	/**
	 * Same join for copy-to: the copy-to unit names, six spaces, then the copy-to person names,
	 * each null part shown as "null".
	 */
	public String getFdMissiveCuapNames() {
		return fdMissiveCopytoNames + "      " + fdMissiveCpersonNames;
	}

	public void setFdMissiveCuapNames(String fdMissiveCuapNames) {
		this.fdMissiveCuapNames = fdMissiveCuapNames;
	}

	/**
	 * Same join for report-to, built from fdMissiveReporttoNames and fdMissiveRpersonNames.
	 */
	public String getFdMissiveRuapNames() {
		return fdMissiveReporttoNames + "      " + fdMissiveRpersonNames;
	}

	public void setFdMissiveRuapNames(String fdMissiveRuapNames) {
		this.fdMissiveRuapNames = fdMissiveRuapNames;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/**
	 * Nulls this class's fields first and calls super.reset last, so the parent's reset runs after
	 * them. Fields not listed here keep their values across a reset, including fdIsAdvice,
	 * fdIsPublic, fdPrintTimeNum, fdIsChangePdf and docDeleteFlag.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdNeedContent = null;
		fdTemplateId = null;
		fdDetailId = null;
		fdTemplateName = null;
		fdMissiveType = null;
		fdAutoDeliver = null;
		fdPrintNum = null;
		fdPrintPageNum = null;
		fdDraftTime = null;
		fdDraftUnitId = null;
		fdDraftUnitName = null;
		fdDraftDeptId = null;
		fdDraftDeptName = null;
		fdVersion = null;
		fdPrintUnitId = null;
		fdPrintUnitName = null;
		fdSecretYear = null;
		fdLevel = null;
		fdPrintTime = null;
		fdPrintTimeUpper = null;
		fdDrafterId = null;
		fdDrafterName = null;
		fdDistributerId = null;
		fdDistributerName = null;
		fdDistributeTime = null;
		fdReporterId = null;
		fdReporterName = null;
		fdReportTime = null;
		fdSignatureId = null;
		fdSignatureName = null;
		fdCheckerId = null;
		fdCheckerName = null;
		
        fdIsJoint = null;
        fdOtherSendUnitIds = null;
        fdOtherSendUnitNames = null;
        
		fdMissiveMaintoIds = null;
		fdMissiveMaintoNames = null;
		fdMissiveCopytoIds = null;
		fdMissiveCopytoNames = null;
		fdMissiveReporttoIds = null;
		fdMissiveReporttoNames = null;
		fdMissiveMaintoGroupIds = null;
		fdMissiveMaintoGroupNames = null;
		fdMissiveCopytoGroupIds = null;
		fdMissiveCopytoGroupNames = null;
		fdMissiveReporttoGroupIds = null;
		fdMissiveReporttoGroupNames = null;
		fdMaintoUnitGroupIds = null;
		fdMaintoUnitGroupNames = null;
		fdCopytoUnitGroupIds = null;
		fdCopytoUnitGroupNames = null;
		fdReporttoUnitGroupIds = null;
		fdReporttoUnitGroupNames = null;
		fdMissiveMpersonIds = null;
		fdMissiveMpersonNames = null;
		fdMissiveCpersonIds = null;
		fdMissiveCpersonNames = null;
		fdMissiveRpersonIds = null;
		fdMissiveRpersonNames = null;
		fdCounterSignDeptIds = null;
		fdCounterSignDeptNames = null;
		fdNotifyType = null;
		fdReportStatus = null;
		fdIdentification = null;
		// Cleared in place rather than replaced, so the same list object, with its element class,
		// stays bound to the form.
		kmImissiveReturnOpinionFormList.clear();
		super.reset(mapping, request);
	}

	/**
	 * Names KmImissiveSendMain as the model class that this form is converted to and from.
	 */
	@Override
	public Class getModelClass() {
		return KmImissiveSendMain.class;
	}

	/**
	 * Per form instance, not static. It is filled on the first call to getToModelPropertyMap and
	 * returned unchanged afterwards.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Builds the map only when the cached field is null. It copies the parent form's entries
	 * first, then adds this form's id, id-list and date convertors, and returns the same map on
	 * every later call.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Single-id fields: each entry names the model property and the class that the id
			// refers to. Here fdTemplateId becomes fdTemplate, a KmImissiveSendTemplate.
			toModelPropertyMap.put("fdTemplateId",
					new FormConvertor_IDToModel("fdTemplate",
							KmImissiveSendTemplate.class));
			toModelPropertyMap.put("fdSignatureId",
					new FormConvertor_IDToModel("fdSignature",
							SysOrgElement.class));
			toModelPropertyMap.put("fdDistributerId",
					new FormConvertor_IDToModel("fdDistributer",
							SysOrgElement.class));
			toModelPropertyMap.put("fdReporterId", new FormConvertor_IDToModel(
					"fdReporter", SysOrgElement.class));
			toModelPropertyMap.put("fdDrafterId", new FormConvertor_IDToModel(
					"fdDrafter", SysOrgElement.class));
			// The drafting unit and, below, the print unit resolve to KmImissiveUnit, whereas the
			// drafting department uses SysOrgElement.
			toModelPropertyMap.put("fdDraftUnitId",
					new FormConvertor_IDToModel("fdDraftUnit",
							KmImissiveUnit.class));
			toModelPropertyMap.put("fdDraftDeptId",
					new FormConvertor_IDToModel("fdDraftDept",
							SysOrgElement.class));
			toModelPropertyMap.put("fdPrintUnitId",
					new FormConvertor_IDToModel("fdPrintUnit",
							KmImissiveUnit.class));
			toModelPropertyMap.put("fdCheckerId", new FormConvertor_IDToModel(
					"fdChecker", SysOrgElement.class));
			// Multi-id fields become model lists. The key is the separate unit-id field; this
			// class adds no entry for the merged getFdMaintoIds, getFdCopytoIds or
			// getFdReporttoIds properties.
			toModelPropertyMap
					.put("fdMissiveMaintoIds",
							new FormConvertor_IDsToModelList("fdMissiveMainto",
									KmImissiveUnit.class));
			
			// Joint-send units fill the model property fdOtherSendUnits with KmImissiveUnit items.
			toModelPropertyMap.put("fdOtherSendUnitIds",
					new FormConvertor_IDsToModelList("fdOtherSendUnits",
							KmImissiveUnit.class));
			
			toModelPropertyMap.put("fdMissiveCopytoIds",
					new FormConvertor_IDsToModelList("fdMissiveCopyto",
							KmImissiveUnit.class));
			toModelPropertyMap.put(
					"fdMissiveReporttoIds",
					new FormConvertor_IDsToModelList("fdMissiveReportto",
							KmImissiveUnit.class));
			// Category id lists resolve to KmImissiveUnitCategory. The unit-group lists below
			// resolve to SysUnitGroup. These are the same fields that the merged getters tag with
			// "_cate" and "_group".
			toModelPropertyMap.put("fdMissiveMaintoGroupIds",
					new FormConvertor_IDsToModelList("fdMissiveMaintoGroup",
							KmImissiveUnitCategory.class));
			toModelPropertyMap.put("fdMissiveCopytoGroupIds",
					new FormConvertor_IDsToModelList("fdMissiveCopytoGroup",
							KmImissiveUnitCategory.class));
			toModelPropertyMap.put("fdMissiveReporttoGroupIds",
					new FormConvertor_IDsToModelList("fdMissiveReporttoGroup",
							KmImissiveUnitCategory.class));
			toModelPropertyMap.put("fdMaintoUnitGroupIds",
					new FormConvertor_IDsToModelList("fdMaintoUnitGroup",
							SysUnitGroup.class));
			toModelPropertyMap.put("fdCopytoUnitGroupIds",
					new FormConvertor_IDsToModelList("fdCopytoUnitGroup",
							SysUnitGroup.class));
			toModelPropertyMap.put("fdReporttoUnitGroupIds",
					new FormConvertor_IDsToModelList("fdReporttoUnitGroup",
							SysUnitGroup.class));
			// Person lists for the three channels resolve to SysOrgElement, as the single-person
			// fields above do.
			toModelPropertyMap.put("fdMissiveMpersonIds",
					new FormConvertor_IDsToModelList("fdMissiveMperson",
							SysOrgElement.class));
			toModelPropertyMap.put("fdMissiveCpersonIds",
					new FormConvertor_IDsToModelList("fdMissiveCperson",
							SysOrgElement.class));
			toModelPropertyMap.put("fdMissiveRpersonIds",
					new FormConvertor_IDsToModelList("fdMissiveRperson",
							SysOrgElement.class));
			// Countersigning departments use KmImissiveUnit, the same class as the unit recipient
			// lists.
			toModelPropertyMap.put("fdCounterSignDeptIds",
					new FormConvertor_IDsToModelList("fdCounterSignDept",
							KmImissiveUnit.class));
			// Both time fields use a common convertor with date type "date". fdPrintTimeUpper and
			// fdPrintTimeNum get no entry here.
			toModelPropertyMap.put("fdDraftTime",
					new FormConvertor_Common("fdDraftTime")
							.setDateTimeType("date"));
			toModelPropertyMap.put("fdPrintTime",
					new FormConvertor_Common("fdPrintTime")
							.setDateTimeType("date"));
		}
		return toModelPropertyMap;
	}

	public String getFdReportStatus() {
		return fdReportStatus;
	}

	public void setFdReportStatus(String fdReportStatus) {
		this.fdReportStatus = fdReportStatus;
	}

	/**
	 * Created with KmImissiveReturnOpinionForm.class as its element class. reset empties this list
	 * but keeps the instance.
	 */
	private List kmImissiveReturnOpinionFormList = new AutoArrayList(
			KmImissiveReturnOpinionForm.class);

	public List getKmImissiveReturnOpinionFormList() {
		return kmImissiveReturnOpinionFormList;
	}

	/**
	 * Replaces the list object. A later reset clears whatever list was set here.
	 */
	public void setKmImissiveReturnOpinionFormList(List kmImissiveReturnOpinionFormList) {
		this.kmImissiveReturnOpinionFormList = kmImissiveReturnOpinionFormList;
	}

	
	/**
	 * Created eagerly, so getSysPrintLogForm returns an object before any setter call. reset does
	 * not replace it.
	 */
	private SysPrintLogForm sysPrintLogForm = new SysPrintLogForm();
	
	public SysPrintLogForm getSysPrintLogForm() {
		return sysPrintLogForm;
	}
	
	
	public void setSysPrintLogForm(SysPrintLogForm sysPrintLogForm) {
		this.sysPrintLogForm = sysPrintLogForm;
	}
	
	/**
	 * An Integer rather than a String, so it stays null until set, and reset leaves it as it is.
	 */
	private Integer docDeleteFlag;
	
	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	private String fdIsChangePdf;

	public String getFdIsChangePdf() {
		return fdIsChangePdf;
	}

	public void setFdIsChangePdf(String fdIsChangePdf) {
		this.fdIsChangePdf = fdIsChangePdf;
	}

}
