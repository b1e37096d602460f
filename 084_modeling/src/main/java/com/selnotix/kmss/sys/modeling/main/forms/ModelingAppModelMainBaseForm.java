/*
 * Holds the form data for a document built on a modeling-engine model. That data covers the model
 * link, subject, creator, creation time, filing flag and category-tree JSON, along with
 * attachment, extended-data, print-log and circulation sub-forms exposed through the interfaces it
 * implements. The form-to-model property map is built once per class from the parent's map, adding
 * a convertor that turns docCreatorId into the model's docCreator. getModelClass names the model
 * the form maps onto. reset clears most of this class's own fields and replaces the extended-data
 * info before the parent's reset runs, so a reused form instance does not keep values from an
 * earlier request.
 */
package com.selnotix.kmss.sys.modeling.main.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.print.forms.SysPrintLogForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintLogForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppModelMainBaseForm extends ExtendAuthForm
		implements IAttachmentForm, IExtendDataForm, ISysPrintLogForm, ISysCirculationForm {
	/*
	 * 
	 * 关联的建模引擎MainModel
	 */
	private String fdModelName;

	public String getDocSubject() {
		return docSubject;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 关联的建模引擎MainModel
	 */
	private String fdModelId;


	/**
	 * 文档标题
	 */
	private String docSubject;

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	private Class modelClass;

	/**
	 * 创建人员ID
	 */
	private String docCreatorId;


	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * Falls back to the current user's ID while no creator has been set, so a new document shows
	 * the person filling it in; any set value, even an empty one, is returned as is.
	 */
	public String getDocCreatorId() {
		if (docCreatorId == null) {
			return UserUtil.getUser().getFdId();
		}
		return docCreatorId;
	}

	/**
	 * 创建人员
	 */
	private String docCreatorName;


	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreatorName() {
		// Same fallback as the creator ID, using the current user's name when none has been set.
		if (docCreatorName == null) {
			return UserUtil.getUser().getFdName();
		}
		return docCreatorName;
	}

	/**
	 * 创建时间
	 */
	private String docCreateTime = null;

	/**
	 * 创建时间
	 */
	public String getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * 创建时间
	 */
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 归档状态
	 */
	private Boolean fdIsFiling = Boolean.FALSE;
	
	public Boolean getFdIsFiling() {
		return fdIsFiling;
	}

	public void setFdIsFiling(Boolean fdIsFiling) {
		this.fdIsFiling = fdIsFiling;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdModelId = null;
		this.fdModelName=null;
		// A new ExtendDataFormInfo replaces the old one, so extended field values from an earlier
		// request don't carry over.
		this.extendDataFormInfo = new ExtendDataFormInfo();
		this.docSubject = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.docCreateTime = null;
		this.fdTreeNodeData = null;
		// Unlike the field's initial FALSE, a reset leaves the filing flag null until the request
		// fills it in.
		this.fdIsFiling = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// Defaults to the base model class when none has been set; setModelClass lets a caller
		// point the form at another model type.
		if (modelClass == null) {
			modelClass = ModelingAppModelMainBase.class;
		}
		return modelClass;
	}

	public void setModelClass(Class modelClass) {
		this.modelClass = modelClass;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call and kept in a static field, so every instance of this exact
		// class shares one map.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Maps the form's docCreatorId onto the model's docCreator property through an
			// ID-to-model convertor targeting SysOrgPerson, rather than as a plain string.
			map.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * Private and static, so a subclass that declares its own cache keeps a separate map and does
	 * not overwrite this one.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap = null;


	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

	public ExtendDataFormInfo getExtendDataFormInfo() {
		return extendDataFormInfo;
	}

	/**
	 * Attachment sub-forms are returned through getAttachmentForms; the map is created with
	 * AttachmentDetailsForm as its element class.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	public String getAuthReaderNoteFlag() {
		return "2";
	}

	/**
	 * 分类树结构JSON数据
	 */
	private String fdTreeNodeData;

	public String getFdTreeNodeData() {
		return fdTreeNodeData;
	}

	public void setFdTreeNodeData(String fdTreeNodeData) {
		this.fdTreeNodeData = fdTreeNodeData;
	}

	private SysPrintLogForm sysPrintLogForm = new SysPrintLogForm();

	public SysPrintLogForm getSysPrintLogForm() {
		return sysPrintLogForm;
	}

	public void setSysPrintLogForm(SysPrintLogForm sysPrintLogForm) {
		this.sysPrintLogForm = sysPrintLogForm;
	}

	/**
	 * 是否允许传阅
	 */
	protected Boolean fdCanCircularize = true;

		public Boolean getFdCanCircularize() {
		return fdCanCircularize;
	}

	public void setFdCanCircularize(Boolean fdCanCircularize) {
		this.fdCanCircularize = fdCanCircularize;
	}

	/**
	 * 传阅流程
	 */
	public CirculationForm circulationForm = new CirculationForm();

	public CirculationForm getCirculationForm() {
		return circulationForm;
	}
}
