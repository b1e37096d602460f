/*
 * Holds the string values of a fee main document and converts them to the FsscFeeMain model
 * through one shared property map. Next to its own fields the form carries sub-forms for workflow,
 * attachments, extended data, relations and circulation. reset clears its own values and rebuilds
 * the workflow, attachment and extended-data sub-forms before it runs the parent reset.
 * getToModelPropertyMap builds a single static map on first use. It starts from the parent's
 * entries and adds the template, reader, publish-time and no-convert rules, so every instance then
 * uses the same conversion rules.
 */
package com.selnotix.kmss.fssc.fee.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.fssc.fee.model.FsscFeeMain;
import com.selnotix.kmss.fssc.fee.model.FsscFeeTemplate;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.recycle.forms.ISysRecycleModelForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Authorization form handling comes from ExtendAuthForm. The implemented interfaces are served by
 * the sub-form getters below, each of which returns the instance held in its field.
 */
public class FsscFeeMainForm extends ExtendAuthForm
        implements IAttachmentForm, IExtendDataForm, ISysRelationMainForm, ISysCirculationForm,
        ISysWfMainForm,ISysRecycleModelForm {

    /**
     * Static, so one map is shared by every instance of this form. It stays null until the first
     * getToModelPropertyMap call fills it.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
    // 是否结清
    private String fdIsClosed;
    // 编号
    private String docNumber;
    // 创建时间
    private String docCreateTime;
    // 主題
    private String docSubject;
    // 控制方式
    private String fdControlType;
    // 主表单表结果
    private String docXform;
    // 是否启用自定义表单
    private String docUseXform;
    //创建者ID
    private String docCreatorId;
    //创建者name
    private String docCreatorName;
    //模板ID
    private String docTemplateId;
    //模板name
    private String docTemplateName;

    /**
     * reset replaces this with a new instance, so workflow data from an earlier use of the form
     * object is dropped.
     */
    private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

    /**
     * Attachment sub-forms, held in an AutoHashMap created with AttachmentDetailsForm as its class
     * argument; reset swaps in a freshly constructed map.
     */
    private AutoHashMap attachmentForms = new AutoHashMap(
            AttachmentDetailsForm.class);

    private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

    /**
     * Unlike the workflow, attachment and extended-data sub-forms, this one and circulationForm
     * are not recreated in reset, so the same instances stay with the form object across resets.
     */
    private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

    public CirculationForm circulationForm = new CirculationForm();
    
    //发布时间
    private String docPublishTime;
    
    //回收删除标记
    private Integer docDeleteFlag;

	/**
	 * Nulls every scalar field of this class and recreates three sub-forms, and only then calls
	 * the parent reset. The parent logic therefore runs on a form whose own values are already
	 * cleared.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        fdIsClosed = null;
        docNumber = null;
        docCreateTime = null;
        docSubject = null;
        fdControlType = null;
        docXform = null;
        docUseXform = null;
        docCreatorId = null;
        docCreatorName = null;
        docTemplateId = null;
        docTemplateName = null;
        sysWfBusinessForm = new SysWfBusinessForm();
        attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
        extendDataFormInfo = new ExtendDataFormInfo();
        docPublishTime = null;
        docDeleteFlag = null;
        super.reset(mapping, request);
    }

    /**
     * Names FsscFeeMain as the model class paired with this form.
     */
    public Class<FsscFeeMain> getModelClass() {
        return FsscFeeMain.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is built only while the static field is null; after the first build every call
        // skips this block.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The parent's rules are copied in first, and the entries below are added on top of
            // them.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

            // docNumber and docCreateTime are registered as no-convert properties instead of being
            // given a converter.
            toModelPropertyMap.addNoConvertProperty("docNumber");
            toModelPropertyMap.addNoConvertProperty("docCreateTime");

            // 支持业务模板

            toModelPropertyMap.put("docTemplateId",
                    new FormConvertor_IDToModel("docTemplate",
                            FsscFeeTemplate.class));

            // The docTemplateId entry just above hands the template ID to FormConvertor_IDToModel
            // for docTemplate with FsscFeeTemplate. This entry likewise maps the form's
            // authReaderIds onto the model's authReaders as a list of SysOrgElement.
            toModelPropertyMap.put("authReaderIds",
                    new FormConvertor_IDsToModelList("authReaders", SysOrgElement.class));
            // docPublishTime goes through a common convertor whose date-time type is set to
            // "date".
            toModelPropertyMap.put("docPublishTime", new FormConvertor_Common("docPublishTime").setDateTimeType("date"));
            
        }
        // Returns the shared static map itself, not a copy, so a change made by any caller affects
        // every instance.
        return toModelPropertyMap;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getFdControlType() {
        return fdControlType;
    }

    public void setFdControlType(String fdControlType) {
        this.fdControlType = fdControlType;
    }

    public String getDocXform() {
        return docXform;
    }

    public void setDocXform(String docXform) {
        this.docXform = docXform;
    }

    public String getDocUseXform() {
        return this.docUseXform;
    }

    public void setDocUseXform(String docUseXform) {
        this.docUseXform = docUseXform;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getDocTemplateId() {
        return docTemplateId;
    }

    public void setDocTemplateId(String docTemplateId) {
        this.docTemplateId = docTemplateId;
    }

    public String getDocTemplateName() {
        return docTemplateName;
    }

    public void setDocTemplateName(String docTemplateName) {
        this.docTemplateName = docTemplateName;
    }

    /**
     * Returns the fixed value "2" whatever the form holds; there is no backing field and no
     * setter.
     */
    public String getAuthReaderNoteFlag() {
        return "2";
    }

    @Override
    public SysWfBusinessForm getSysWfBusinessForm() {
        return this.sysWfBusinessForm;
    }

    /**
     * Returns the live map, so entries a caller adds become part of this form's state.
     */
    public AutoHashMap getAttachmentForms() {
        return this.attachmentForms;
    }

    public ExtendDataFormInfo getExtendDataFormInfo() {
        return this.extendDataFormInfo;
    }

    public SysRelationMainForm getSysRelationMainForm() {
        return this.sysRelationMainForm;
    }

    public CirculationForm getCirculationForm() {
        return this.circulationForm;
    }

    public String getFdIsClosed() {
        return fdIsClosed;
    }

    public void setFdIsClosed(String fdIsClosed) {
        this.fdIsClosed = fdIsClosed;
    }
    /**
     * Because the flag is an Integer, a form that was never set reads as null, not zero.
     */
    public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	/**
	 * This string is the value that the "date"-type convertor registered in getToModelPropertyMap
	 * works on.
	 */
	public String getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(String docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

}
