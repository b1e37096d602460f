/*
 * Holds the stored fields of a supervision main document and the rules for turning it into its
 * form and for working out who may read it. getToFormPropertyMap builds one static conversion map,
 * shared by every instance, and does it under a class-level lock. recalculateFields rebuilds
 * authAllReaders from sponsors, liaisons, leads, units, recipients and task units, but only for
 * four docStatus values. Several getters turn null flags into stored defaults: fdSysUnitEnable
 * becomes true, fdIsNew and fdChangeFlag become false. Those defaults decide which branch
 * recalculateFields takes. The parent link is checked for tree cycles, and some text fields go
 * through the lazy-field helpers.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.ftsearch.interfaces.INeedIndex;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

import org.apache.commons.collections.CollectionUtils;

/**
 *督办主文档
 */
public class KmSuperviseMain extends BaseKmSuperviseModel implements InterceptFieldEnabled,
		IAttachment,ISysLbpmMainModel,IExtendDataModel,ISysReadLogAutoSaveModel,ISysRelationMainModel,ISysQuartzModel,ISysRecycleModel,INeedIndex,IBaseTreeModel{

	/**
	 * 是否启用系统单位，未设置时默认启用
	 */
	public Boolean getFdSysUnitEnable() {
		// A null value is replaced by TRUE and written back into the field. So the getter has a
		// side effect, and recalculateFields takes the system-unit branches unless the value was
		// explicitly set to FALSE.
		if (fdSysUnitEnable == null) {
			fdSysUnitEnable = Boolean.TRUE;
		}
		return fdSysUnitEnable;
	}

	public void setFdSysUnitEnable(Boolean fdSysUnitEnable) {
		this.fdSysUnitEnable = fdSysUnitEnable;
	}

	/**
	 * Null here means "not set yet"; the getter treats it as enabled.
	 */
	private Boolean fdSysUnitEnable;

	/**
	 * 反馈权限
	 */
	public String getFdFeedbackEnable() {
		return fdFeedbackEnable;
	}

	public void setFdFeedbackEnable(String fdFeedbackEnable) {
		this.fdFeedbackEnable = fdFeedbackEnable;
	}

	private String fdFeedbackEnable;// 能否反馈任务进度

	public String getFdOriginId() {
		return fdOriginId;
	}

	public void setFdOriginId(String fdOriginId) {
		this.fdOriginId = fdOriginId;
	}

	private String fdOriginId;

	public Date getFdRemarkTime(){
		return fdRemarkTime;
	}
	public void setFdRemarkTime(Date fdRemarkTime){
		this.fdRemarkTime=fdRemarkTime;
	}
	private Date fdRemarkTime;
	public String getBeforeChangeContent() {
		// Reads go through readLazyField under the key "beforeChangeContent", and the setter
		// writes through writeLazyField under the same key, as the cglib InterceptFieldEnabled
		// contract expects. If the key strings in the getter and setter ever differ, the value
		// will not match between them.
		return (String) readLazyField("beforeChangeContent",
				this.beforeChangeContent);
	}

	public void setBeforeChangeContent(String beforeChangeContent) {
		this.beforeChangeContent = (String) writeLazyField(
				"beforeChangeContent", this.beforeChangeContent,
				beforeChangeContent);
	}

	protected String beforeChangeContent;

	public SysOrgPerson getFdChangePerson() {
		return fdChangePerson;
	}

	public void setFdChangePerson(SysOrgPerson fdChangePerson) {
		this.fdChangePerson = fdChangePerson;
	}

	private SysOrgPerson fdChangePerson;

	public Date getFdChangeTime() {
		return fdChangeTime;
	}

	public void setFdChangeTime(Date fdChangeTime) {
		this.fdChangeTime = fdChangeTime;
	}

	private Date fdChangeTime;

	public Boolean getFdChangeFlag() {
		// This default is applied through the setter rather than by a direct field write, unlike
		// fdSysUnitEnable. Either way a null flag is stored as FALSE before it is returned.
		if (fdChangeFlag == null) {
			setFdChangeFlag(Boolean.FALSE);
		}
		return fdChangeFlag;
	}

	public void setFdChangeFlag(Boolean fdChangeFlag) {
		this.fdChangeFlag = fdChangeFlag;
	}

	private Boolean fdChangeFlag;

	@Override
	public Class<KmSuperviseMainForm> getFormClass() {
		// The form class named here is the target that the property map below converts into.
		return KmSuperviseMainForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The lock on the class object guards the shared static map. The null check, the filling
		// and the return all happen inside it, so a second thread cannot see the map while it is
		// assigned but only half filled.
		synchronized (KmSuperviseMain.class) {
		if (toFormPropertyMap == null) {
			// The map is assigned before it is filled. That is only sound because every read of
			// the field happens inside the same lock.
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's mappings are copied first, so any puts below that use the same key
			// replace the inherited converter.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each date field gets a converter with the "datetime" type, so the form value keeps
			// the time of day as well as the date; this applies to the eight time fields below.
			toFormPropertyMap.put("fdApprovalTime", new ModelConvertor_Common(
					"fdApprovalTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdFinishTime", new ModelConvertor_Common(
					"fdFinishTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdStartTime", new ModelConvertor_Common(
					"fdStartTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdChangeTime", new ModelConvertor_Common(
					"fdChangeTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdRealFinishTime",
					new ModelConvertor_Common("fdRealFinishTime")
							.setDateTimeType("datetime"));
			toFormPropertyMap.put("fdRepealTime",
					new ModelConvertor_Common("fdRepealTime")
							.setDateTimeType("datetime"));
			toFormPropertyMap.put("fdRestartTime",
					new ModelConvertor_Common("fdRestartTime")
							.setDateTimeType("datetime"));
			// 返显备注状态的映射字段
			toFormPropertyMap.put("fdRemarkStatus",
					"fdRemarkStatus");
			// These four model properties are registered as no-convert properties, so they are
			// kept out of the normal copying to the form.
			toFormPropertyMap.addNoConvertProperty("authReaderFlag");
			toFormPropertyMap.addNoConvertProperty("authEditorFlag");
			toFormPropertyMap.addNoConvertProperty("extendDataXML");
			toFormPropertyMap.addNoConvertProperty("extendFilePath");
			// Dotted paths flatten an associated object into separate form properties. For
			// example, the template's fdName and fdId become docTemplateName and docTemplateId;
			// the lead, responsible, level, urgency, creator and change-person entries below
			// follow the same pattern.
			toFormPropertyMap.put("docTemplate.fdName", "docTemplateName");
			toFormPropertyMap.put("docTemplate.fdId", "docTemplateId");
			toFormPropertyMap.put("fdLead.fdName", "fdLeadName");
			toFormPropertyMap.put("fdLead.fdId", "fdLeadId");
			toFormPropertyMap.put("fdResponsible.fdName", "fdResponsibleName");
			toFormPropertyMap.put("fdResponsible.fdId", "fdResponsibleId");
			toFormPropertyMap.put("fdLevel.fdName", "fdLevelName");
			toFormPropertyMap.put("fdLevel.fdId", "fdLevelId");
			toFormPropertyMap.put("fdUrgency.fdName", "fdUrgencyName");
			toFormPropertyMap.put("fdUrgency.fdId", "fdUrgencyId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("fdChangePerson.fdName", "fdChangePersonName");
			toFormPropertyMap.put("fdChangePerson.fdId", "fdChangePersonId");
			// The colon-separated lists line up by position: the fdId of each recipient feeds
			// fdRecipientIds and its fdName feeds fdRecipientNames. The authorization lists below
			// follow the same pattern.
			toFormPropertyMap.put("fdRecipients",
					new ModelConvertor_ModelListToString(
							"fdRecipientIds:fdRecipientNames", "fdId:fdName"));
			toFormPropertyMap.put("authReaders",
					new ModelConvertor_ModelListToString(
							"authReaderIds:authReaderNames", "fdId:fdName"));
			toFormPropertyMap.put("authAttCopys",
					new ModelConvertor_ModelListToString(
							"authAttCopyIds:authAttCopyNames", "fdId:fdName"));
			toFormPropertyMap
					.put("authAttDownloads",
							new ModelConvertor_ModelListToString(
									"authAttDownloadIds:authAttDownloadNames",
									"fdId:fdName"));
			toFormPropertyMap.put("authAttPrints",
					new ModelConvertor_ModelListToString(
							"authAttPrintIds:authAttPrintNames", "fdId:fdName"));
			// 督办任务明细
			toFormPropertyMap.put("fdSuperviseTask",
					new ModelConvertor_ModelListToFormList("fdItems"));
		}
		// The map returned is the single static instance, so any change a caller makes to it
		// affects the conversion of every KmSuperviseMain.
		return toFormPropertyMap;
		}
	}

	@Override
	public void recalculateFields() {
		// The list is cleared before the parent recalculation runs, so repeated calls rebuild it
		// instead of adding duplicates on top of the last result. Whatever the parent adds stays,
		// and this method appends after it.
		authAllReaders.clear();
		super.recalculateFields();
		// Reader expansion happens only when docStatus is "30", "40", "50" or "60". For any other
		// status, including null, authAllReaders holds only what the parent recalculation put
		// there.
		if ("30".equals(docStatus) || "40".equals(docStatus) || "50".equals(docStatus) || "60".equals(docStatus)) {
			// This is a raw list, because it mixes SysOrgPerson and SysOrgElement entries. It
			// collects everything first and is merged into authAllReaders once, at the end.
			List readers = new ArrayList();
			readers.add(fdSponsor);
			// Both branches of this method use ArrayUtil.concatTwoList(source, target) with the
			// second argument as the list being added to, matching the final merge into
			// authAllReaders.
			if(CollectionUtils.isNotEmpty(fdLiaisons)){
				readers.addAll(fdLiaisons);
			}
			//将其它发起人加入可阅读者
			readers.addAll(fdOtherSponsors);
			//新方式，主送部门
			if(!getFdIsNew()){
				readers.add(fdLead);
			}else{
				if (CollectionUtils.isNotEmpty(fdLeads)) {
					ArrayUtil.concatTwoList(fdLeads, readers);
				}
				if (CollectionUtils.isNotEmpty(fdOtherLeads)) {
					ArrayUtil.concatTwoList(fdOtherLeads, readers);
				}
			}
			//责任部门
			if(!getFdIsNew()){
				readers.add(fdResponsible);
			}else{
				// In the new mode with system units enabled (the default), the readers are the
				// supervision liaisons of the main fdSysUnit and of every unit in fdOtherUnits.
				// With system units disabled, the fdOUnits elements are added directly instead.
				if(getFdSysUnitEnable()) {
					if(fdSysUnit!=null){
						List<SysOrgElement> superviseLiaison = fdSysUnit.getFdSuperViseLiaison();
						if (CollectionUtils.isNotEmpty(superviseLiaison)) {
							ArrayUtil.concatTwoList(superviseLiaison, readers);
						}
					}
					if(CollectionUtils.isNotEmpty(fdOtherUnits)){
						for (KmImissiveUnit otherUnit:fdOtherUnits) {
							List<SysOrgElement> superviseLiaison = otherUnit.getFdSuperViseLiaison();
							if (CollectionUtils.isNotEmpty(superviseLiaison)) {
								ArrayUtil.concatTwoList(superviseLiaison, readers);
							}
						}
					}
				}else if (CollectionUtils.isNotEmpty(fdOUnits)) {
					ArrayUtil.concatTwoList(fdOUnits, readers);
				}
			}
			//发送对象
			if(!getFdIsNew()) {
				// Recipients become readers only in the old mode. New-mode documents rely on units
				// and tasks instead.
				ArrayUtil.concatTwoList(fdRecipients,readers);
			}
			//增加主办单位的主办部门，发起人（仅新方式）
			if(getFdIsNew() && Boolean.TRUE.equals(fdIsPlan)){
				List<KmSuperviseTask> tasks=this.fdSuperviseTask;
				if(CollectionUtils.isNotEmpty(tasks)){
					for (KmSuperviseTask task:tasks) {
						if(task!=null){
							if(getFdSysUnitEnable()) {
								KmImissiveUnit unit = task.getFdSysUnit();
								if(unit!=null){
									List<SysOrgElement> superviseLiaison = unit.getFdSuperViseLiaison();
									if (CollectionUtils.isNotEmpty(superviseLiaison)) {
										ArrayUtil.concatTwoList(superviseLiaison, readers);
									}
								}
								List<KmImissiveUnit> otherUnits = task.getFdOtherUnits();
								// The task's other-unit list is iterated without an empty check,
								// so each task must return a non-null list here. Null elements
								// inside that list are skipped.
								for (KmImissiveUnit otherUnit : otherUnits) {
									if(otherUnit!=null){
										List<SysOrgElement> superviseLiaison = otherUnit.getFdSuperViseLiaison();
										if (CollectionUtils.isNotEmpty(superviseLiaison)) {
											ArrayUtil.concatTwoList(superviseLiaison, readers);
										}
									}
								}
							}else{
								// When system units are disabled, the task's own fdOUnits stand in
								// for unit liaisons, just as the document-level branch above does.
								List<SysOrgElement> OUnits = task.getFdOUnits();//责任部门
								if(CollectionUtils.isNotEmpty(OUnits)) {
									ArrayUtil.concatTwoList(OUnits,readers);
								}
							}
							// Each non-null task's sponsor is added whichever unit branch was
							// taken.
							readers.add(task.getFdSponsor());
						}
					}
				}
			}
			// Example: an old-mode document with status "40", sponsor S, one liaison L, no other
			// sponsors, lead D, responsible R and recipients P1 and P2 collects [S, L, D, R, P1,
			// P2], and all of them are appended to authAllReaders.
			ArrayUtil.concatTwoList(readers, authAllReaders);
		}
	}

	/**
	 * This starts as an empty list, so the old-mode recipient merge has a list to read even when
	 * no recipients were ever set.
	 */
	private List<SysOrgElement> fdRecipients = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getFdRecipients() {
		return fdRecipients;
	}

	public void setFdRecipients(List<SysOrgElement> fdRecipients) {
		this.fdRecipients = fdRecipients;
	}

	private KmSuperviseTemplet docTemplate;

	public Date getFdBackTime() {
		return fdBackTime;
	}

	public void setFdBackTime(Date fdBackTime) {
		this.fdBackTime = fdBackTime;
	}

	private Date fdBackTime;

	public String getFdBackContent() {
		return fdBackContent;
	}

	public void setFdBackContent(String fdBackContent) {
		this.fdBackContent = fdBackContent;
	}

	private String fdBackContent;// 回退原因

	public Boolean getFdIsNew(){
		// A null flag is stored as FALSE. This is the switch between the old and new reader paths
		// in recalculateFields.
		if(fdIsNew==null){
			fdIsNew=Boolean.FALSE;
		}
		return fdIsNew;
	}
	public void setFdIsNew(Boolean fdIsNew){
		this.fdIsNew=fdIsNew;
	}
	public Boolean getFdIsPlan(){
		// This returns the raw value, which may be null. recalculateFields treats null the same as
		// false.
		return fdIsPlan;
	}
	public void setFdIsPlan(Boolean fdIsPlan){
		this.fdIsPlan=fdIsPlan;
	}
	private Boolean fdIsNew;
	private Boolean fdIsPlan;

	public String getFdStageType() {
		return fdStageType;
	}

	public void setFdStageType(String fdStageType) {
		this.fdStageType = fdStageType;
	}

	private String fdStageType;// 出稿节点

	public String getFdBackType() {
		return fdBackType;
	}

	public void setFdBackType(String fdBackType) {
		this.fdBackType = fdBackType;
	}

	private String fdBackType;

	public Boolean getAuthReaderFlag() {
		// This returns false every time, whatever the document's state; authReaderFlag is also
		// kept out of form conversion.
		return new Boolean(false);
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	private String docSubject;

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	private String docNumber;

	public Date getFdApprovalTime() {
		return fdApprovalTime;
	}

	public void setFdApprovalTime(Date fdApprovalTime) {
		this.fdApprovalTime = fdApprovalTime;
	}

	private Date fdApprovalTime;

	public Date getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(Date fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	private Date fdFinishTime;

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	private Date fdStartTime;

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	private String fdStatus;

	public String getFdSuperviseProgress() {
		return fdSuperviseProgress;
	}

	public void setFdSuperviseProgress(String fdSuperviseProgress) {
		this.fdSuperviseProgress = fdSuperviseProgress;
	}

	private String fdSuperviseProgress;

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	private String fdContent;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	private String fdModelName;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	private String fdModelId;

	// 文档浏览量
	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	private Long docReadCount;

	public Date getFdRealFinishTime() {
		return fdRealFinishTime;
	}

	public void setFdRealFinishTime(Date fdRealFinishTime) {
		this.fdRealFinishTime = fdRealFinishTime;
	}

	private Date fdRealFinishTime;

	public String getFdFinishDesc() {
		return fdFinishDesc;
	}

	public void setFdFinishDesc(String fdFinishDesc) {
		this.fdFinishDesc = fdFinishDesc;
	}

	private String fdFinishDesc;

	public Date getFdRepealTime() {
		return fdRepealTime;
	}

	public void setFdRepealTime(Date fdRepealTime) {
		this.fdRepealTime = fdRepealTime;
	}

	private Date fdRepealTime;

	public String getFdRepealDesc() {
		return fdRepealDesc;
	}

	public void setFdRepealDesc(String fdRepealDesc) {
		this.fdRepealDesc = fdRepealDesc;
	}

	private String fdRepealDesc;

	public Date getFdRestartTime() {
		return fdRestartTime;
	}

	public void setFdRestartTime(Date fdRestartTime) {
		this.fdRestartTime = fdRestartTime;
	}

	private Date fdRestartTime;

	public String getFdRestartDesc() {
		return fdRestartDesc;
	}

	public void setFdRestartDesc(String fdRestartDesc) {
		this.fdRestartDesc = fdRestartDesc;
	}

	private String fdRestartDesc;

	public String getFdChangeDesc() {
		return fdChangeDesc;
	}

	public void setFdChangeDesc(String fdChangeDesc) {
		this.fdChangeDesc = fdChangeDesc;
	}

	private String fdChangeDesc;

	public String getFdRemarkStatus() {
		return fdRemarkStatus;
	}

	public void setFdRemarkStatus(String fdRemarkStatus) {
		this.fdRemarkStatus = fdRemarkStatus;
	}

	private String fdRemarkStatus;

	public String getFdFinishLevel() {
		return fdFinishLevel;
	}

	public void setFdFinishLevel(String fdFinishLevel) {
		this.fdFinishLevel = fdFinishLevel;
	}

	private String fdFinishLevel;

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	private String fdRemark;

	public String getDocXform() {
		// The XForm content is read and written through the lazy-field helpers under the key
		// "docXform", the same way as beforeChangeContent.
		return (String) readLazyField("docXform", this.docXform);
	}

	public void setDocXform(String docXform) {
		this.docXform = (String) writeLazyField("docXform", this.docXform,
		 docXform);
	}

	private String docXform;

	/*
	 * 是否启用表单引擎
	 */
	public Boolean getDocUseXform() {
		return docUseXform;
	}

	public void setDocUseXform(Boolean docUseXform) {
		this.docUseXform = docUseXform;
	}

	private Boolean docUseXform;

	// 扩展字段XML
	public String getExtendDataXML() {
		// The extended-data XML uses the lazy-field helpers under the key "extendDataXML", and it
		// is one of the no-convert properties in the form map.
		return (String) readLazyField("extendDataXML", this.extendDataXML);
	}

	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = (String) writeLazyField("extendDataXML",
				this.extendDataXML, extendDataXML);
	}

	private String extendDataXML;

	public String getExtendFilePath() {
		return extendFilePath;
	}

	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}

	private String extendFilePath;

	// 模板

	public KmSuperviseTemplet getDocTemplate() {
		return docTemplate;
	}

	public void setDocTemplate(KmSuperviseTemplet docTemplate) {
		this.docTemplate = docTemplate;
	}

	/**
	 * 牵头领导
	 */
	private SysOrgPerson fdLead;

	public SysOrgPerson getFdLead() {
		return fdLead;
	}

	public void setFdLead(SysOrgPerson fdLead) {
		this.fdLead = fdLead;
	}

	/**
	 * 责任部门
	 */
	private SysOrgElement fdResponsible;

	public SysOrgElement getFdResponsible() {
		return fdResponsible;
	}

	public void setFdResponsible(SysOrgElement fdResponsible) {
		this.fdResponsible = fdResponsible;
	}

	/**
	 * 监察重要级别
	 */
	private KmSuperviseLevel fdLevel;

	public KmSuperviseLevel getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(KmSuperviseLevel fdLevel) {
		this.fdLevel = fdLevel;
	}

	/***
	 * 监察紧急程度
	 */
	private KmSuperviseUrgency fdUrgency;

	public KmSuperviseUrgency getFdUrgency() {
		return fdUrgency;
	}

	public void setFdUrgency(KmSuperviseUrgency fdUrgency) {
		this.fdUrgency = fdUrgency;
	}

	private List<KmSuperviseTask> fdSuperviseTask = new ArrayList<KmSuperviseTask>();

	public List<KmSuperviseTask> getFdSuperviseTask() {
		return fdSuperviseTask;
	}

	public void setFdSuperviseTask(List<KmSuperviseTask> fdSuperviseTask) {
		this.fdSuperviseTask = fdSuperviseTask;
	}

	/**
	 * The map is created together with the document and is built with AttachmentDetailsForm.class
	 * as its element type; it has no setter, so callers always get this same instance.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {

		return attachmentForms;
	}

	/**
	 * 流转的模型信息
	 */
	private LbpmProcessForm sysWfBusinessModel = new LbpmProcessForm();

	public LbpmProcessForm getSysWfBusinessModel() {
		return this.sysWfBusinessModel;
	}

	// 扩展字段处理机制
	private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(
			this);

	public ExtendDataModelInfo getExtendDataModelInfo() {
		return extendDataModelInfo;
	}

	/**
	 * 流程相关文档
	 */
	private SysRelationMain sysRelationMain = null;

	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	public String getRelationSeparate() {
		return relationSeparate;
	}

	public void setRelationSeparate(String relationSeparate) {
		this.relationSeparate = relationSeparate;
	}

	private String relationSeparate = null;

	public SysOrgElement getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(SysOrgElement fdOperator) {
		this.fdOperator = fdOperator;
	}

	private SysOrgElement fdOperator;

	public SysOrgElement getFdOperatorUnit() {
		return fdOperatorUnit;
	}

	public void setFdOperatorUnit(SysOrgElement fdOperatorUnit) {
		this.fdOperatorUnit = fdOperatorUnit;
	}

	private SysOrgElement fdOperatorUnit;

	public SysOrgPerson getFdRemarker() {
		return fdRemarker;
	}

	public void setFdRemarker(SysOrgPerson fdRemarker) {
		this.fdRemarker = fdRemarker;
	}

	private SysOrgPerson fdRemarker;

	/**
	 * 回收站标记
	 */
	private Integer docDeleteFlag;

	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	/**
	 * 回收时间
	 */
	private Date docDeleteTime;

	public Date getDocDeleteTime() {
		return docDeleteTime;
	}

	public void setDocDeleteTime(Date docDeleteTime) {
		this.docDeleteTime = docDeleteTime;
	}

	/**
	 * 文档回收人
	 */
	private SysOrgPerson docDeleteBy;

	public SysOrgPerson getDocDeleteBy() {
		return docDeleteBy;
	}

	public void setDocDeleteBy(SysOrgPerson docDeleteBy) {
		this.docDeleteBy = docDeleteBy;
	}

	public boolean isNeedIndex() {
		// A null or zero delete flag means the document is indexed; any other value, for example
		// 1, makes isNeedIndex return false.
		if (docDeleteFlag != null && docDeleteFlag.intValue() != 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void recalculateEditorField() {
		// This only delegates to the parent; the document-specific reader expansion lives in
		// recalculateFields.
		super.recalculateEditorField();
	}

	@Override
	protected void recalculateReaderField() {
		super.recalculateReaderField();
	}

	/**
	 * Starts as false, and only the setter changes it.
	 */
	private boolean synchroIn = false;

	public boolean isSynchroIn() {
		return synchroIn;
	}

	public void setSynchroIn(boolean synchroIn) {
		this.synchroIn = synchroIn;
	}

	private KmSuperviseMain fdParent;

	protected String fdHierarchyId;

	@Override
	public IBaseTreeModel getFdParent() {
		// The parent is exposed as the tree interface type, but it is read from the concrete
		// fdParent field through getHbmParent.
		return this.getHbmParent();
	}

	public void setFdParent(KmSuperviseMain hbmParent) {
		// The cycle check and the assignment happen only when the new parent differs from the
		// current one. The check runs before the field changes, and setHbmParent assigns with no
		// check at all.
		if (!ObjectUtil.equals(this.getHbmParent(), hbmParent)) {
			ModelUtil.checkTreeCycle(this, hbmParent, "fdParent");
			this.setHbmParent(hbmParent);
		}
	}

	public KmSuperviseMain getHbmParent() {
		return this.fdParent;
	}

	/**
	 * This writes fdParent directly, with no cycle check and no equality test.
	 */
	public void setHbmParent(KmSuperviseMain hbmParent) {
		this.fdParent = hbmParent;

	}

	@Override
	public String getFdHierarchyId() {
		return this.fdHierarchyId;
	}

	@Override
	public void setFdHierarchyId(String fdHierarchyId) {
		// The hierarchy id is only stored here; nothing in this class derives it from fdParent.
		this.fdHierarchyId = fdHierarchyId;

	}

	/**
	 * 督办状态： 空|1|0 空和1代表未逾期 0代表逾期
	 */
	public String getFdIsDelay() {
		// This returns the stored string as it is; both null and "1" count as not overdue.
		return this.fdIsDelay;
	}

	public void setFdIsDelay(String fdIsDelay) {
		this.fdIsDelay = fdIsDelay;

	}

	private String fdIsDelay;
}
