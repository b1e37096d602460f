/*
 * Holds one knowledge map as a stored document: its category, summary, read and evaluation counts,
 * a new-data flag, attachment forms and extension data. Besides plain getters and setters, it
 * names KmsKmapsMainForm as its form and supplies a property map. The convertor uses that map to
 * copy model paths, such as the category's id and name, into the form's fields. The extension data
 * info is built around this instance at construction. The property map is built once and shared by
 * every instance.
 */
package com.selnotix.kmss.kms.kmaps.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.kms.kmaps.forms.KmsKmapsMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.evaluation.interfaces.ISysEvaluationCountModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.util.AutoHashMap;

/**
 * 知识地图: a document filed in a maps category, with its attachments, extend data, read and
 * evaluation counts.
 */
@SuppressWarnings("serial")
public class KmsKmapsMain extends SysDocBaseInfo implements IAttachment,
		IExtendDataModel, ISysEvaluationCountModel {

	/**
	 * 所属分类
	 */
	protected KmsKmapsCategory docCategory;

	public KmsKmapsCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(KmsKmapsCategory docCategory) {
		this.docCategory = docCategory;
	}

	/**
	 * 摘要
	 */
	protected String fdDescription;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * Starts at 0 rather than null, so a map that has never been read still has a number.
	 */
	protected Long docReadCount = Long.valueOf(0);

	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * Unlike the read count, this has no default and stays null until it is set.
	 */
	protected Integer docEvalCount;

	@Override
	public Integer getDocEvalCount() {
		return docEvalCount;
	}

	@Override
	public void setDocEvalCount(Integer docEvalCount) {
		this.docEvalCount = docEvalCount;
	}

	/**
	 * 是否为新数据
	 */
	protected Boolean fdIsNewData = Boolean.FALSE;

	public Boolean getFdIsNewData() {
		return fdIsNewData;
	}

	public void setFdIsNewData(Boolean fdIsNewData) {
		this.fdIsNewData = fdIsNewData;
	}

	/*
	 * 存放附件的Map 例如：{att1:{附件1},att2:{附件2}...}
	 */
	protected AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	/**
	 * Returns the same map object on every call, so callers that put attachments into it change
	 * this model's attachment set.
	 */
	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * Built with this model as its owner when the object is created, and the same instance is
	 * returned on every call.
	 */
	private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(this);

	private String extendDataXML;

	private String extendFilePath;

	@Override
	public ExtendDataModelInfo getExtendDataModelInfo() {
		return extendDataModelInfo;
	}

	@Override
	public String getExtendDataXML() {
		return extendDataXML;
	}

	@Override
	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = extendDataXML;
	}

	@Override
	public String getExtendFilePath() {
		return extendFilePath;
	}

	@Override
	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}

	@Override
	public Class getFormClass() {
		return KmsKmapsMainForm.class;
	}

	/**
	 * Static, so the first call builds one map that every KmsKmapsMain instance then shares.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built lazily on first use; later calls return the map as it already is.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Starts from the parent's mappings and then adds the category and alteror id and name
			// paths; for example, docCategory.fdName fills the form's docCategoryName.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}
