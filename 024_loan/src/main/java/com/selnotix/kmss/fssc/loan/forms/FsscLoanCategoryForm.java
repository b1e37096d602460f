/*
 * Binds the settings of one loan category as strings, together with nested sub-forms for workflow
 * templates, form templates, numbering, relations, attachments and an archive template. It reaches
 * the FsscLoanCategory model through getModelClass and getToModelPropertyMap. That map is built
 * once and shared through a static field. It copies the parent's entries, marks docCreateTime as
 * no-convert, and turns the parent ID and the reader and editor ID lists into model objects. reset
 * nulls each string field and empties the template maps before handing over to the parent's reset;
 * the numbering, attachment and archive sub-forms are not touched there.
 */
package com.selnotix.kmss.fssc.loan.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.sys.archives.forms.SysArchivesFileTemplateForm;
import com.selnotix.kmss.sys.archives.interfaces.ISysArchivesFileTemplateForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateForm;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscLoanCategoryForm extends SysSimpleCategoryAuthTmpForm
        implements ISysLbpmTemplateForm,ISysFormTemplateForm,ISysNumberForm,ISysRelationMainForm,IAttachmentForm,ISysArchivesFileTemplateForm{
	
    /**
     * Static, so every instance of this form shares one mapping; it stays null until the first
     * getToModelPropertyMap call fills it.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
    
    private String fdIsRequiredFee;
    
    private String fdSubjectRule;
    
    private String fdSubjectRuleText;
    
    private String fdSubjectType;
    
    private String docCreatorId;
    
    private String fdIsProject;
    
    private String fdExtendFields;
    
    private String fdIsContRepayDay;
    
    private String fdIsErasable;
    
    private String fdIsMobile;
    
    private String fdLoanTotalType;
    
	private String docXform;
	
    private String docUseXform;
    
    /**
     * Created with LbpmTemplateForm.class; reset empties this map rather than replacing it, so
     * getSysWfTemplateForms returns the same instance for the form's whole life.
     */
    private AutoHashMap sysWfTemplateForms = new AutoHashMap(LbpmTemplateForm.class);
    
    /**
     * Created once with the form and never recreated by reset, so values put into it survive a
     * reset; only setSysNumberMainMappForm replaces it.
     */
    private SysNumberMainMappForm sysNumberMainMappForm = new SysNumberMainMappForm();
    
    private AutoHashMap sysFormTemplateForms = new AutoHashMap(SysFormTemplateForm.class);
    
    private String fdExtFilePath;
    
	/**
	 * Own fields are cleared first and super.reset runs last, so the parent's reset sees this form
	 * already emptied.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdIsErasable = null;
		this.fdIsMobile = null;
		this.fdLoanTotalType = null;
        this.fdIsContRepayDay = null;
		this.fdIsRequiredFee = null;
        this.fdSubjectRule = null;
        this.fdSubjectRuleText = null;
        this.fdSubjectType = null;
        this.docCreatorId = null;
        this.fdIsProject = null;
        this.fdExtendFields = null;
		this.docXform = null;
		this.docUseXform = null;
		this.fdExtFilePath = null;
		
		// clear() keeps the map objects, so any reference obtained earlier from
		// getSysFormTemplateForms or getSysWfTemplateForms still points at the live, now empty,
		// map.
		this.sysFormTemplateForms.clear();
		this.sysWfTemplateForms.clear();
		// The relation sub-form is replaced instead of cleared, so a reference taken before reset
		// no longer sees values bound afterwards.
		this.sysRelationMainForm = new SysRelationMainForm();
        super.reset(mapping, request);
    }
	
    public Class<FsscLoanCategory> getModelClass() {
        return FsscLoanCategory.class;
    }
	
	/**
	 * Built only when the static field is still null; every later call, from any instance, returns
	 * the same object without rebuilding it.
	 */
	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // Inherited entries are copied first, and the entries below are then added on top of
            // them.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            toModelPropertyMap.put("fdParentId",
                    new FormConvertor_IDToModel("fdParent", FsscLoanCategory.class)); // 把父目录转为模型对象
            // Reader and editor ID lists become lists of SysOrgElement under authReaders and
            // authEditors, while fdParentId above becomes a single FsscLoanCategory.
            toModelPropertyMap.put("authReaderIds",
                    new FormConvertor_IDsToModelList("authReaders", SysOrgElement.class));
            toModelPropertyMap.put("authEditorIds",
                    new FormConvertor_IDsToModelList("authEditors", SysOrgElement.class));
        }
        return toModelPropertyMap;
    }
	
    /**
     * Returns the constant "2" for every instance; nothing in this form changes it.
     */
    public String getAuthReaderNotFlag() {
        return "2";
    }

	public String getFdIsErasable() {
		return fdIsErasable;
	}

	public void setFdIsErasable(String fdIsErasable) {
		this.fdIsErasable = fdIsErasable;
	}

	public String getFdIsMobile() {
		return fdIsMobile;
	}

	public void setFdIsMobile(String fdIsMobile) {
		this.fdIsMobile = fdIsMobile;
	}

	public String getFdLoanTotalType() {
		return fdLoanTotalType;
	}

	public void setFdLoanTotalType(String fdLoanTotalType) {
		this.fdLoanTotalType = fdLoanTotalType;
	}

	public String getFdIsContRepayDay() {
		return fdIsContRepayDay;
	}

	public void setFdIsContRepayDay(String fdIsContRepayDay) {
		this.fdIsContRepayDay = fdIsContRepayDay;
	}

	public String getFdExtendFields() {
		return fdExtendFields;
	}

	public void setFdExtendFields(String fdExtendFields) {
		this.fdExtendFields = fdExtendFields;
	}

	public String getFdIsProject() {
		return fdIsProject;
	}

	public void setFdIsProject(String fdIsProject) {
		this.fdIsProject = fdIsProject;
	}

	public String getFdIsRequiredFee() {
		return fdIsRequiredFee;
	}

	public void setFdIsRequiredFee(String fdIsRequiredFee) {
		this.fdIsRequiredFee = fdIsRequiredFee;
	}

	public String getFdSubjectRule() {
		return fdSubjectRule;
	}

	public void setFdSubjectRule(String fdSubjectRule) {
		this.fdSubjectRule = fdSubjectRule;
	}

	public String getFdSubjectRuleText() {
		return fdSubjectRuleText;
	}

	public void setFdSubjectRuleText(String fdSubjectRuleText) {
		this.fdSubjectRuleText = fdSubjectRuleText;
	}

	public String getFdSubjectType() {
		return fdSubjectType;
	}

	public void setFdSubjectType(String fdSubjectType) {
		this.fdSubjectType = fdSubjectType;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}
    
    public String getDocXform() {
		return docXform;
	}

	public void setDocXform(String docXform) {
		this.docXform = docXform;
	}

	public String getDocUseXform() {
		return docUseXform;
	}

	public void setDocUseXform(String docUseXform) {
		this.docUseXform = docUseXform;
	}

    /**
     * There is no setter, so the map can only be filled through the instance this getter returns.
     */
    public AutoHashMap getSysWfTemplateForms() {
        return sysWfTemplateForms;
    }

    public SysNumberMainMappForm getSysNumberMainMappForm() {
        return sysNumberMainMappForm;
    }

    /**
     * Replaces the numbering sub-form outright; reset never recreates it, so whatever is set here
     * stays until the next call.
     */
    public void setSysNumberMainMappForm(
            SysNumberMainMappForm sysNumberMainMappForm) {
        this.sysNumberMainMappForm = sysNumberMainMappForm;
    }
	
	// 表单关联 - start
    private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

    /**
     * The instance returned here is the one reset most recently created, or the one made when the
     * form was built if reset has not run.
     */
    public SysRelationMainForm getSysRelationMainForm() {
       return sysRelationMainForm;
    }

    public void setSysRelationMainForm(SysRelationMainForm sysRelationMainForm) {
       this.sysRelationMainForm = sysRelationMainForm;
    }
	
	/**
	 * Package-private and created with AttachmentDetailsForm.class; unlike the two template maps,
	 * reset never clears it, so its entries persist across resets.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);
	
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
    
    public AutoHashMap getSysFormTemplateForms() {
        return sysFormTemplateForms;
    }

	public String getFdExtFilePath() {
		return fdExtFilePath;
	}

	public void setFdExtFilePath(String fdExtFilePath) {
		this.fdExtFilePath = fdExtFilePath;
	}
	
	/**
	 * Created with the form; reset leaves it alone, so only the setter below swaps it.
	 */
	private SysArchivesFileTemplateForm sysArchivesFileTemplateForm = new SysArchivesFileTemplateForm();

	public SysArchivesFileTemplateForm getSysArchivesFileTemplateForm() {
		return sysArchivesFileTemplateForm;
	}

	public void setSysArchivesFileTemplateForm(
			SysArchivesFileTemplateForm sysArchivesFileTemplateForm) {
		this.sysArchivesFileTemplateForm = sysArchivesFileTemplateForm;
	}
}
