/*
 * Carries the fields shared by the asset application forms between the web layer and the
 * KmAssetApplyBase model: subject, number, dates, creator, department, template and task, mostly
 * held as strings. It also owns the helper forms for workflow, attachments, relations, read log
 * and circulation, which its getters hand out. reset clears the request fields and installs a new
 * workflow form before the parent reset runs. getToModelPropertyMap builds the table that turns id
 * fields into model references once and then caches it. The subclasses shown add their own fields
 * and extend both reset and the map by calling these versions.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTemplate;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyBaseForm extends ExtendAuthForm implements
		ISysWfMainForm, IAttachmentForm, ISysRelationMainForm,
		ISysReadLogForm,ISysCirculationForm {
	/**
	 * One map instance lives as long as the form: getAttachmentForms returns this same object, and
	 * reset here does not replace it.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

    public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * Created with the form and not replaced by reset here, so callers fill it through
	 * getSysRelationMainForm.
	 */
	private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

    public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}

	/**
	 * 阅读记录
	 */
	private String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	private ReadLogForm readLogForm = new ReadLogForm();

    public ReadLogForm getReadLogForm() {
		return readLogForm;
	}

	/**
	 * 文档主题
	 */
	protected String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 申请编号
	 */
	protected String fdNo = null;

	public String getFdNo() {
		return fdNo;
	}

	public void setFdNo(String fdNo) {
		this.fdNo = fdNo;
	}

	/**
	 * 申请日期
	 */
	protected String fdCreateDate = null;

	public String getFdCreateDate() {
		return fdCreateDate;
	}

	public void setFdCreateDate(String fdCreateDate) {
		this.fdCreateDate = fdCreateDate;
	}

	/**
	 * 详细说明
	 */
	protected String fdExplain = null;

	public String getFdExplain() {
		return fdExplain;
	}

	public void setFdExplain(String fdExplain) {
		this.fdExplain = fdExplain;
	}

	/**
	 * 申请事由
	 */
	protected String fdReason = null;

	public String getFdReason() {
		return fdReason;
	}

	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	/**
	 * 模板类型
	 */
	protected String fdSubclassModelname = null;

	public String getFdSubclassModelname() {
		return fdSubclassModelname;
	}

	public void setFdSubclassModelname(String fdSubclassModelname) {
		this.fdSubclassModelname = fdSubclassModelname;
	}

	/**
	 * 创建时间
	 */
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 修改时间
	 */
	protected String docAlterTime = null;

    public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 发布时间
	 */
	protected String docPublishTime = null;

	public String getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(String docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	/**
	 * 创建 人员id
	 */
	protected String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * 创建 人员名称
	 */
	protected String docCreatorName = null;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * 填写人ID
	 */
	protected String fdCreatorId = null;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	/**
	 * 填写人
	 */
	protected String fdCreatorName = null;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	/**
	 * 填写部门ID
	 */
	protected String fdDeptId = null;

	public String getFdDeptId() {
		return fdDeptId;
	}

	public void setFdDeptId(String fdDeptId) {
		this.fdDeptId = fdDeptId;
	}

	/**
	 * 填写部门
	 */
	protected String fdDeptName = null;

	public String getFdDeptName() {
		return fdDeptName;
	}

	public void setFdDeptName(String fdDeptName) {
		this.fdDeptName = fdDeptName;
	}

	/**
	 * 最后修改人ID
	 */
	protected String docAlterorId = null;

    public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	/**
	 * 最后修改人
	 */
	protected String docAlterorName = null;

    public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	protected String fdApplyTemplateId = null;

	public String getFdApplyTemplateId() {
		return fdApplyTemplateId;
	}

	public void setFdApplyTemplateId(String fdApplyTemplateId) {
		this.fdApplyTemplateId = fdApplyTemplateId;
	}

	protected String fdApplyTemplateName = null;

	public String getFdApplyTemplateName() {
		return fdApplyTemplateName;
	}

	public void setFdApplyTemplateName(String fdApplyTemplateName) {
		this.fdApplyTemplateName = fdApplyTemplateName;
	}

    /**
     * Returns the fixed flag "2" whatever the form holds; no field backs it.
     */
    public String getAuthReaderNoteFlag() {
		return "2";
	}

	/**
	 * Public as well as reachable through its accessors, and reset leaves it as it is.
	 */
	public String hasProcessing = null;
	
	/**
	 * The task id has its own entry in getToModelPropertyMap, which turns it into a
	 * KmAssetApplyTask reference named fdTask on the model.
	 */
	private String fdTaskId;

	private String fdTaskName;

	// 任务明细关联
	private String fdTaskDetailRef;



	public String getHasProcessing() {
		return hasProcessing;
	}

	public void setHasProcessing(String hasProcessing) {
		this.hasProcessing = hasProcessing;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public String getFdTaskName() {
		return fdTaskName;
	}

	public void setFdTaskName(String fdTaskName) {
		this.fdTaskName = fdTaskName;
	}
	

	public String getFdTaskDetailRef() {
		return fdTaskDetailRef;
	}

	public void setFdTaskDetailRef(String fdTaskDetailRef) {
		this.fdTaskDetailRef = fdTaskDetailRef;
	}


	/**
	 * 重置表单
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// docStatus is not declared in this class, so it comes from a parent form and is cleared
		// here with the rest. docReadCount, hasProcessing, titleRegulation and fdCanCircularize
		// are not touched and keep whatever value they had.
		docSubject = null;
		docStatus = null;
		fdNo = null;
		fdCreateDate = null;
		fdExplain = null;
		fdReason = null;
		fdSubclassModelname = null;
		docCreateTime = null;
		docAlterTime = null;
		docPublishTime = null;
		docCreatorId = null;
		docCreatorName = null;
		fdCreatorId = null;
		fdCreatorName = null;
		fdDeptId = null;
		fdDeptName = null;
		docAlterorId = null;
		docAlterorName = null;
		fdApplyTemplateId = null;
		fdApplyTemplateName = null;

		fdTaskDetailRef = null;
		fdTaskId = null;
		fdTaskName = null;

		// A fresh workflow form replaces the old one, so no workflow data carries over into the
		// next request; this happens before super.reset runs.
		sysWfBusinessForm = new SysWfBusinessForm();
		super.reset(mapping, request);
	}

	/**
	 * 获取Model Class
	 */
	@Override
    public Class getModelClass() {
		// Each subclass shown overrides this with its own model class.
		return KmAssetApplyBase.class;
	}

	/**
	 * 获取表单到模型转换属性映射表
	 */
	static private volatile FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Builds the map in a local variable and only then publishes it to the volatile static field,
	 * so a thread that sees the field non-null also sees every entry. Two threads arriving
	 * together may each build a map; the last assignment wins and both hold the same entries. The
	 * parent's entries are copied first, so an entry put here under the same key replaces the
	 * parent's.
	 */
	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// Each FormConvertor_IDToModel pairs a form id field with a model property and a model
			// class: docCreatorId becomes the docCreator property typed SysOrgElement, and the
			// same pattern holds for the creator, department and alteror below.
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));
			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel(
					"fdCreator", SysOrgElement.class));
			toModelPropertyMap.put("fdDeptId", new FormConvertor_IDToModel(
					"fdDept", SysOrgElement.class));
			toModelPropertyMap.put("docAlterorId",
					new FormConvertor_IDToModel("docAlteror",
							SysOrgElement.class));

			toModelPropertyMap.put("fdApplyTemplateId",
					new FormConvertor_IDToModel("fdApplyTemplate",
							KmAssetApplyTemplate.class));
			
			toModelPropertyMap.put("fdTaskId",
					new FormConvertor_IDToModel("fdTask",
							KmAssetApplyTask.class));

			KmAssetApplyBaseForm.toModelPropertyMap = toModelPropertyMap;
		}
		// Outside the if block this name refers to the static field again, not to the local copy.
		return toModelPropertyMap;
	}



	/**
	 * Replaced with a new instance on each reset, so a reference fetched before a reset no longer
	 * belongs to the form afterwards.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	@Override
    public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	// 标题命名规则
	private String titleRegulation;

	
	public String getTitleRegulation() {
		return titleRegulation;
	}

	
	public void setTitleRegulation(String titleRegulation) {
		this.titleRegulation = titleRegulation;
	}
	


	/**
	 * 传阅enabled
	 */
	
	protected Boolean fdCanCircularize=true;

	
	/**
	 * Defaults to true when the form is built, and reset does not set it back.
	 */
	public Boolean getFdCanCircularize() {
		return fdCanCircularize;
	}

	
	public void setFdCanCircularize(Boolean fdCanCircularize) {
		this.fdCanCircularize = fdCanCircularize;
	}
	
	/**
	 * Public, and getCirculationForm returns this same instance; reset does not replace it.
	 */
	public CirculationForm circulationForm = new CirculationForm();

    public CirculationForm getCirculationForm() {
	  return circulationForm;
	}
}
