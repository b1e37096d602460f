/*
 * Models a pre-application document that meets the platform's workflow, attachment, circulation,
 * relation, extended-data and recycle-bin contracts on top of the authorization model it extends.
 * Most members are plain property accessors. The workflow, attachment and extended-data contracts
 * are met by helper objects created with the instance and handed back by their getters. Conversion
 * to FsscFeeMainForm uses one shared property map that is built on the first call. docXform and
 * extendDataXML are read and written only through inherited lazy-field helpers.
 */
package com.selnotix.kmss.fssc.fee.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.fssc.fee.forms.FsscFeeMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

/**
 * 事前申请单：带流程、附件、传阅、关联、自定义表单及回收站
 */
public class FsscFeeMain extends ExtendAuthModel implements ISysWfMainModel, IAttachment, ISysCirculationModel,
		ISysRelationMainModel, IExtendDataModel, ISysRecycleModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every FsscFeeMain shares one map. It stays null until the first
	 * getToFormPropertyMap call fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<FsscFeeMainForm> getFormClass() {
		return FsscFeeMainForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only once: later calls return the same map, so any entry added here applies to
		// every instance from then on.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied first, so the puts below add to them or override any
			// entry with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docPublishTime", new ModelConvertor_Common("docPublishTime").setDateTimeType("datetime"));
			// The extended-data XML and file path are listed as no-convert properties, so
			// model-to-form conversion leaves them out.
			toFormPropertyMap.addNoConvertProperty("extendDataXML");
			toFormPropertyMap.addNoConvertProperty("extendFilePath");
			// Nested paths flatten the template and creator objects into separate id and name form
			// fields. For example, docTemplate.fdName becomes the form's docTemplateName.
			toFormPropertyMap.put("docTemplate.fdId", "docTemplateId");
			toFormPropertyMap.put("docTemplate.fdName", "docTemplateName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
		}
		return toFormPropertyMap;
	}

	// 主题
	private String docSubject;

	// 编号
	private String docNumber;

	// 发布时间
	private Date docPublishTime;

	// 是否结清
	private Boolean fdIsClosed;

	// 控制方式
	private String fdControlType;

	// 模板
	private FsscFeeTemplate docTemplate;

	// 自定义表单内容
	private String docXform;

	// 是否启用自定义表单
	private Boolean docUseXform;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	public Boolean getFdIsClosed() {
		return fdIsClosed;
	}

	public void setFdIsClosed(Boolean fdIsClosed) {
		this.fdIsClosed = fdIsClosed;
	}

	public String getFdControlType() {
		return fdControlType;
	}

	public void setFdControlType(String fdControlType) {
		this.fdControlType = fdControlType;
	}

	public FsscFeeTemplate getDocTemplate() {
		return docTemplate;
	}

	public void setDocTemplate(FsscFeeTemplate docTemplate) {
		this.docTemplate = docTemplate;
	}

	public String getDocXform() {
		// Returns what readLazyField yields for the key docXform and the held field, not the field
		// directly. The setter stores what writeLazyField returns under the same key, so the two
		// stay paired.
		return (String) readLazyField("docXform", docXform);
	}

	public void setDocXform(String docXform) {
		this.docXform = (String) writeLazyField("docXform", this.docXform, docXform);
	}

	public Boolean getDocUseXform() {
		return docUseXform;
	}

	public void setDocUseXform(Boolean docUseXform) {
		this.docUseXform = docUseXform;
	}

	/**
	 * Created with the instance and assigned nowhere else in this class, so workflow code gets the
	 * same object back on every call.
	 */
	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	@Override
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	/**
	 * One AutoHashMap per instance, built for AttachmentDetailsForm values.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	// 传阅：不单独设置
	@Override
	public String getCirculationSeparate() {
		// The matching setter discards its argument, so this returns null whatever a caller sets.
		return null;
	}

	@Override
	public void setCirculationSeparate(String circulationSeparate) {
	}

	/**
	 * Unlike the other helpers, this starts null and is filled only through setSysRelationMain.
	 */
	private SysRelationMain sysRelationMain = null;

	@Override
	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	@Override
	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	/**
	 * Hands this model to its extended-data info in the field initializer, so that object is tied
	 * to this instance from construction.
	 */
	private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(this);

	@Override
	public ExtendDataModelInfo getExtendDataModelInfo() {
		return extendDataModelInfo;
	}

	private String extendDataXML;

	@Override
	public String getExtendDataXML() {
		// Goes through the same lazy-field helpers as docXform, under the key extendDataXML.
		return (String) readLazyField("extendDataXML", extendDataXML);
	}

	@Override
	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = (String) writeLazyField("extendDataXML", this.extendDataXML, extendDataXML);
	}

	private String extendFilePath;

	@Override
	public String getExtendFilePath() {
		return extendFilePath;
	}

	@Override
	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}

	// 回收站
	private Integer docDeleteFlag;

	/**
	 * The flag, the time and the person are set independently; no setter updates the other two.
	 */
	private Date docDeleteTime;

	private SysOrgPerson docDeleteBy;

	@Override
	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	@Override
	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	@Override
	public Date getDocDeleteTime() {
		return docDeleteTime;
	}

	@Override
	public void setDocDeleteTime(Date docDeleteTime) {
		this.docDeleteTime = docDeleteTime;
	}

	@Override
	public SysOrgPerson getDocDeleteBy() {
		return docDeleteBy;
	}

	@Override
	public void setDocDeleteBy(SysOrgPerson docDeleteBy) {
		this.docDeleteBy = docDeleteBy;
	}
}
