/*
 * Carries a print template between the web layer and the SysPrintTemplate model, mostly as text
 * fields, together with nested lists of sub-template and related-template forms.
 * getToModelPropertyMap tells the conversion to the model which form properties become references.
 * Creator and alteror ids become organization elements, parent and default template ids become
 * templates, and the two nested lists become model lists. The map is built once and cached for all
 * instances.
 */
package com.selnotix.kmss.sys.print.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysPrintTemplateForm extends BaseCoreInnerForm {

	protected String fdTmpXml = null;

	public String getFdTmpXml() {
		return fdTmpXml;
	}

	public void setFdTmpXml(String fdTmpXml) {
		this.fdTmpXml = fdTmpXml;
	}
    /**
     * 打印模板展示使用jsp
     */
    protected String fdDisplayJsp;
    public String getFdDisplayJsp() {
        return fdDisplayJsp;
    }

    public void setFdDisplayJsp(String fdDisplayJsp) {
        this.fdDisplayJsp = fdDisplayJsp;
    }
	
    /**
     * Held as a Date here, while docAlterTime and the history form's docCreateTime are text.
     */
    protected Date docCreateTime=null;
    public Date getDocCreateTime(){
        return docCreateTime;
    }
    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }
    protected String docAlterTime = null;

    public String getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(String docAlterTime) {
        this.docAlterTime = docAlterTime;
    }
    protected String fdTmpFileName = null;

    public String getFdTmpFileName() {
        return fdTmpFileName;
    }

    public void setFdTmpFileName(String fdTmpFileName) {
        this.fdTmpFileName = fdTmpFileName;
    }
    /**
     * Converted to the docCreator organization element through the property map; docCreatorName
     * gets no map entry here.
     */
    protected String docCreatorId = null;

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }
    protected String docCreatorName = null;

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }
    /**
     * Converted to the docAlteror organization element through the property map.
     */
    protected String docAlterorId = null;

    public String getDocAlterorId() {
        return docAlterorId;
    }

    public void setDocAlterorId(String docAlterorId) {
        this.docAlterorId = docAlterorId;
    }
    protected String docAlterorName = null;

    public String getDocAlterorName() {
        return docAlterorName;
    }

    public void setDocAlterorName(String docAlterorName) {
        this.docAlterorName = docAlterorName;
    }
    /* 是否打印模板*/
	protected Boolean fdPrintTemplate = Boolean.FALSE;
	protected String fdPrintMode;
	protected String fdMainModelName;
	protected String fdCss;

	public Boolean getFdPrintTemplate() {
		return fdPrintTemplate;
	}

	public void setFdPrintTemplate(Boolean fdPrintTemplate) {
		this.fdPrintTemplate = fdPrintTemplate;
	}

	public String getFdPrintMode() {
		return fdPrintMode;
	}

	public void setFdPrintMode(String fdPrintMode) {
		this.fdPrintMode = fdPrintMode;
	}

	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	public String getFdCss() {
		return fdCss;
	}

	public void setFdCss(String fdCss) {
		this.fdCss = fdCss;
	}

	protected Boolean fdPrintEdit = Boolean.FALSE;

	public Boolean getFdPrintEdit() {
		return fdPrintEdit;
	}

	public void setFdPrintEdit(Boolean fdPrintEdit) {
		this.fdPrintEdit = fdPrintEdit;
	}

	private String bookmarkData;

	public String getBookmarkData() {
		return bookmarkData;
	}

	public void setBookmarkData(String bookmarkData) {
		this.bookmarkData = bookmarkData;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Sets this form's own text and id fields to null; the sub-template list is handled
		// separately below.
		fdTmpXml = null;
        docCreateTime = null;
        docAlterTime = null;
      fdTmpFileName = null;
        docCreatorId = null;
        docCreatorName = null;
        docAlterorId = null;
        docAlterorName = null;
		fdMainModelName = null;
		fdDisplayJsp = null;
		fdCss = null;
		fdPrintMode = null;
		fdPrintEdit = null;

		fdParentTemplateId = null;
		fdParentTemplateName = null;
		fdTemplateEdition = null;
		fdFormMode = null;

		fdOldId = null;

		// The sub-template list is emptied in place rather than replaced, so the same
		// AutoArrayList built with SysPrintTemplateForm as its element class is kept.
		fdSubTemplates.clear();

		// The base reset runs only after this form's own fields are cleared.
		super.reset(mapping, request);
	}

	/**
	 * Names the model class this form converts to and from.
	 */
	public Class getModelClass() {
		return SysPrintTemplate.class;
	}

	/**
	 * Shared by all instances of this form, and separate from the history form's cache because
	 * each class declares its own private static field.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on first use by copying the base map and then adding the reference and list
		// convertors.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
			map.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgElement.class));
			// Maps fdParentTemplateId to the fdParentTemplate reference, which the DAO's top-level
			// query requires to be null.
			map.put("fdParentTemplateId",
					new FormConvertor_IDToModel("fdParentTemplate", SysPrintTemplate.class));
			// The fdSubTemplates form list is converted to the model list of the same name, with
			// fdParentTemplate as the convertor's second argument; fdRelTemplates is paired with
			// fdDefaultTemplate in the same way.
			map.put("fdSubTemplates",
					new FormConvertor_FormListToModelList("fdSubTemplates", "fdParentTemplate"));
			map.put("fdDefaultTemplateId",
					new FormConvertor_IDToModel("fdDefaultTemplate", SysPrintTemplate.class));
			map.put("fdRelTemplates",
					new FormConvertor_FormListToModelList("fdRelTemplates", "fdDefaultTemplate"));
			// The cache is published only after every entry is in place, so a caller reading the
			// volatile field never sees a half-filled map.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

    private String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * The parent template id is converted by the property map; the name gets no map entry here.
     */
    protected String fdParentTemplateId = null;
    protected String fdParentTemplateName = null;

	/**
	 * @return 获取属性 fdParentTemplateId
	 */
	public String getFdParentTemplateId() {
		return fdParentTemplateId;
	}

	/**
	 * @param fdParentTemplateId
	 *            要设置的 fdParentTemplateId
	 */
	public void setFdParentTemplateId(String fdParentTemplateId) {
		this.fdParentTemplateId = fdParentTemplateId;
	}

	/**
	 * @return 获取属性 fdParentTemplateName
	 */
	public String getFdParentTemplateName() {
		return fdParentTemplateName;
	}

	/**
	 * @param fdParentTemplateName
	 *            要设置的 fdParentTemplateName
	 */
	public void setFdParentTemplateName(String fdParentTemplateName) {
		this.fdParentTemplateName = fdParentTemplateName;
	}

	/**
	 * List of nested template forms, created with SysPrintTemplateForm as its element class and
	 * cleared in place by reset.
	 */
	protected List fdSubTemplates = new AutoArrayList(SysPrintTemplateForm.class);
	/**
	 * fdOldId, fdTemplateEdition and fdFormMode are plain values that reset clears and that get no
	 * map entry here.
	 */
	private String fdOldId;
	private String fdTemplateEdition;
	private String fdFormMode;

	/**
	 * @return 获取属性 fdSubTemplates
	 */
	public List getFdSubTemplates() {
		return fdSubTemplates;
	}

	/**
	 * @param fdSubTemplates
	 *            要设置的 fdSubTemplates
	 */
	public void setFdSubTemplates(List fdSubTemplates) {
		this.fdSubTemplates = fdSubTemplates;
	}

	public String getFdOldId() {
		return fdOldId;
	}

	public void setFdOldId(String fdOldId) {
		this.fdOldId = fdOldId;
	}

	public String getFdFormMode() {
		return fdFormMode;
	}

	public void setFdFormMode(String fdFormMode) {
		this.fdFormMode = fdFormMode;
	}

	public String getFdTemplateEdition() {
		return fdTemplateEdition;
	}

	public void setFdTemplateEdition(String fdTemplateEdition) {
		this.fdTemplateEdition = fdTemplateEdition;
	}
	
	/**
	 * Converted to the fdDefaultTemplate reference, which the DAO's top-level query also requires
	 * to be null.
	 */
	protected String fdDefaultTemplateId = null;
	public String getFdDefaultTemplateId() {
		return fdDefaultTemplateId;
	}
	public void setFdDefaultTemplateId(String fdDefaultTemplateId) {
		this.fdDefaultTemplateId = fdDefaultTemplateId;
	}
	protected String fdDefaultTemplateName = null;
	public String getFdDefaultTemplateName() {
		return fdDefaultTemplateName;
	}
	public void setFdDefaultTemplateName(String fdDefaultTemplateName) {
		this.fdDefaultTemplateName = fdDefaultTemplateName;
	}
	/**
	 * Nested forms converted into fdRelTemplates and paired with fdDefaultTemplate in the property
	 * map.
	 */
	protected List fdRelTemplates = new AutoArrayList(SysPrintTemplateForm.class);

	public List getFdRelTemplates() {
		return fdRelTemplates;
	}

	public void setFdRelTemplates(List fdRelTemplates) {
		this.fdRelTemplates = fdRelTemplates;
	}

}
