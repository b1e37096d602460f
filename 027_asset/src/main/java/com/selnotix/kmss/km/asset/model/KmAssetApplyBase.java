/*
 * Persistent base model that the asset application documents extend. It combines workflow,
 * attachments, relations, read logging, circulation and extended authorization. It holds the
 * subject, number, dates, creator, applicant, department, last editor, template and owning task.
 * fdExplain and fdReason are read and written through readLazyField and writeLazyField, alongside
 * cglib's InterceptFieldEnabled. getToFormPropertyMap builds one shared mapping from nested
 * associations to flat form fields, which subclasses extend by copying it first. getAuthReaderFlag
 * and getFdCanCircularize supply defaults of false and true when nothing is stored.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyBaseForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 资产申请单的基础信息
 * 各种申请单继承本类
 */
public class KmAssetApplyBase extends ExtendAuthModel implements InterceptFieldEnabled,ISysWfMainModel,IAttachment,ISysRelationMainModel,ISysReadLogAutoSaveModel,IDocSubjectModel,ISysCirculationModel{
	private static final long serialVersionUID = 3893851817005801782L;


	/**
	 * 申请单的附件
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	private SysRelationMain sysRelationMain = null;

	/**
	 * 关联文档分隔符
	 */
	protected String relationSeparate = null;

	public String getRelationSeparate() {
		return relationSeparate;
	}

	public void setRelationSeparate(String relationSeparate) {
		this.relationSeparate = relationSeparate;
	}

	/**
	 * Returns the same AttachmentDetailsForm-typed map for the whole life of the object, so
	 * attachments added through this reference stay on the document.
	 */
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * A boxed Long, which stays null until a count is set.
	 */
	private Long docReadCount;

	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;

	}
	private String readLogSSeparate = null;

	public String getReadLogSeparate() {
		return readLogSSeparate;
	}

	public void setReadLogSSeparate(String readLogSSeparate) {
		this.readLogSSeparate = readLogSSeparate;
	}
	/**
	 * 申请单名称
	 */
	protected String docSubject;
	/**
	 * 编号（申请单编号）
	 */
	protected String fdNo;
	/**
	 * 申请日期
	 */
	protected Date fdCreateDate;
	/**
	 * 解释说明
	 */
	protected String fdExplain;
	/**
	 * 申请理由
	 */
	protected String fdReason;
	/**
	 * 子类模块名
	 */
	protected String fdSubclassModelname;

	/*-----------------审计信息---------------*/
	/**
	 * 创建时间
	 */
	public Date docCreateTime;
	/**
	 * 最后修改时间
	 */
	public Date docAlterTime;
	/**
	 * 发布时间
	 */
	protected Date docPublishTime;
	/**
	 * 建档人
	 */
	protected SysOrgPerson docCreator;
	/**
	 * 申请人
	 */
	protected SysOrgElement fdCreator;
	/**
	 * 所属部门
	 */
	protected SysOrgElement fdDept;
	/**
	 * 最后修改人
	 */
	protected SysOrgElement docAlteror;
	/**
	 * 申请单模板
	 */
	protected KmAssetApplyTemplate fdApplyTemplate;
	/**
	 * 所属任务
	 */
	private KmAssetApplyTask fdTask;
	/**
	 * 所属任务明细
	 */
	private String fdTaskDetailRef;
	
	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdNo() {
		return fdNo;
	}

	public void setFdNo(String fdNo) {
		this.fdNo = fdNo;
	}

	public Date getFdCreateDate() {
		return fdCreateDate;
	}

	public void setFdCreateDate(Date fdCreateDate) {
		this.fdCreateDate = fdCreateDate;
	}

	public String getFdExplain() {
		// The value is routed through readLazyField with the field name and the current field
		// value, rather than returned directly.
		return (String) readLazyField("fdExplain", this.fdExplain);
	}

	public void setFdExplain(String fdExplain) {
		// The field stores whatever writeLazyField returns for the old and new values, not the
		// argument itself.
		this.fdExplain = (String) writeLazyField("fdExplain", this.fdExplain,
				fdExplain);
	}

	public String getFdReason() {
		return (String) readLazyField("fdReason", this.fdReason);
	}

	public void setFdReason(String fdReason) {
		// The field stores whatever writeLazyField returns for the old and new values, not the
		// argument itself.
		this.fdReason = (String) writeLazyField("fdReason", this.fdReason,
				fdReason);
	}

	public String getFdSubclassModelname() {
		return fdSubclassModelname;
	}

	public void setFdSubclassModelname(String fdSubclassModelname) {
		this.fdSubclassModelname = fdSubclassModelname;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	@Override
	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	@Override
	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public SysOrgElement getFdDept() {
		return fdDept;
	}

	public void setFdDept(SysOrgElement fdDept) {
		this.fdDept = fdDept;
	}

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	public KmAssetApplyTemplate getFdApplyTemplate() {
		return fdApplyTemplate;
	}

	public void setFdApplyTemplate(KmAssetApplyTemplate fdApplyTemplate) {
		this.fdApplyTemplate = fdApplyTemplate;
	}

	public Boolean getAuthReaderFlag() {
		// authReaderFlag is inherited. A null value reads as false, but each call builds a new
		// Boolean, so callers must compare with equals or booleanValue, never ==.
		if (authReaderFlag == null) {
			return new Boolean(false);
		}
		return authReaderFlag;
	}

	public void setAuthReaderFlag(Boolean authReaderFlag) {
		this.authReaderFlag = authReaderFlag;
	}
	
	

	public KmAssetApplyTask getFdTask() {
		return fdTask;
	}

	public void setFdTask(KmAssetApplyTask fdTask) {
		this.fdTask = fdTask;
	}

	public String getFdTaskDetailRef() {
		return fdTaskDetailRef;
	}

	public void setFdTaskDetailRef(String fdTaskDetailRef) {
		this.fdTaskDetailRef = fdTaskDetailRef;
	}

	@Override
	public Class<?> getFormClass() {
		return KmAssetApplyBaseForm.class;
	}

	public String hasProcessing = null;

	public String getHasProcessing() {
		return hasProcessing;
	}

	public void setHasProcessing(String hasProcessing) {
		this.hasProcessing = hasProcessing;
	}

	/**
	 * One cached map is kept per declaring class. KmAssetApplyBuy declares its own field of the
	 * same name, so its extended map never overwrites this one.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// There is no lock here. The map is filled in a local variable and published to the
		// volatile field only after every put, so other threads never see it half built. If two
		// threads race, both build equal maps and the last write stays.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// The superclass entries are copied first, so any key put below overrides an inherited
			// entry with the same key.
			map.putAll(super.getToFormPropertyMap());
			
			// Dotted keys read nested association properties. For example, docCreator.fdName fills
			// the flat form field docCreatorName.
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			
			map.put("fdCreator.fdId", "fdCreatorId");
			map.put("fdCreator.fdName", "fdCreatorName");
			
			map.put("fdDept.fdId", "fdDeptId");
			// The department is shown by its deptLevelNames value, not by fdName.
			map.put("fdDept.deptLevelNames", "fdDeptName");
			
			map.put("docAlteror.fdId", "docAlterorId");
			map.put("docAlteror.fdName", "docAlterorName");			
			
			map.put("fdApplyTemplate.fdId", "fdApplyTemplateId");
			map.put("fdApplyTemplate.fdName", "fdApplyTemplateName");
			
			// fdCreateDate goes through a converter set to the datetime type, so both date and
			// time reach the form.
			map.put("fdCreateDate",new ModelConvertor_Common("fdCreateDate").setDateTimeType("datetime"));

			map.put("fdTask.fdId", "fdTaskId");
			// The task is named on the form by its docSubject.
			map.put("fdTask.docSubject", "fdTaskName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	/* ***************流程信息**************** */
    private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	/* 主文档标题命名规范 */
	private String titleRegulation;
	
	/**
	 * The workflow model is created with the object and has no setter here, so the same non-null
	 * instance is always returned.
	 */
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	public String getTitleRegulation() {
		return titleRegulation;
	}

	public void setTitleRegulation(String titleRegulation) {
		this.titleRegulation = titleRegulation;
	}

	protected Boolean fdCanCircularize;

	public Boolean getFdCanCircularize() {
		// A null value counts as allowed, so circulation is on unless it has been stored as false.
		if (fdCanCircularize == null) {
			return Boolean.TRUE;
		}
		return fdCanCircularize;
	}

	public void setFdCanCircularize(Boolean fdCanCircularize) {
		this.fdCanCircularize = fdCanCircularize;
	}

	@Override
	public String getCirculationSeparate() {
		return null;
	}

	@Override
	public void setCirculationSeparate(String circulationSeparate) {
	}
}
