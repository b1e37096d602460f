package com.selnotix.kmss.sys.property.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.property.model.SysPropertyCategory;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysPropertyTemplateForm extends ExtendForm implements
        ISysAuthAreaForm {

    private static final long serialVersionUID = 1642826371609300951L;

    public SysPropertyTemplateForm() {
        super();
    }

    protected String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

   protected String fdModelName = null;

   public String getFdModelName() {
       return fdModelName;
   }

   public void setFdModelName(String fdModelName) {
       this.fdModelName = fdModelName;
   }

   /**
    * Returns "" when fdModelName is null or empty. Otherwise it finds the SysDictModel for that
    * name in the SysDataDict instance and returns the resource string for the model's message key.
    */
   public String getModelDisplayName() {
		if (StringUtil.isNotNull(getFdModelName())) {
			SysDataDict dict = SysDataDict.getInstance();
			SysDictModel m = dict.getModel(getFdModelName());
			// Expects fdModelName to name a model known to the data dictionary, because the
			// message key of the model found is read directly.
			return ResourceUtil.getString(m.getMessageKey());
		}
	   return "";
   }

    protected String fdExtendFilePath = null;

    public String getFdExtendFilePath() {
        return fdExtendFilePath;
    }

    public void setFdExtendFilePath(String fdExtendFilePath) {
        this.fdExtendFilePath = fdExtendFilePath;
    }
    
    protected String fdJspStructure = null;

    public String getFdJspStructure() {
        return fdJspStructure;
    }

    public void setFdJspStructure(String fdJspStructure) {
    	this.fdJspStructure = fdJspStructure;
    }
    
    protected String fdJspContent = null;
    
    protected String fdJspContentExt;
    
    public String getFdJspContent() {
        return fdJspContent;
    }

    public void setFdJspContent(String fdJspContent) {
    	this.fdJspContent = fdJspContent;
    }
    
    public String getFdJspContentExt() {
    	return fdJspContentExt;
    }

    public void setFdJspContentExt(String fdJspContentExt) {
    	this.fdJspContentExt = fdJspContentExt;
    }

    protected String fdMetadata = null;

    public String getFdMetadata() {
        return fdMetadata;
    }

    public void setFdMetadata(String fdMetadata) {
    	this.fdMetadata = fdMetadata;
    }

    protected String fdIsPublish = null;

    public String getFdIsPublish() {
        return fdIsPublish;
    }

    public void setFdIsPublish(String fdIsPublish) {
        this.fdIsPublish = fdIsPublish;
    }

    protected String fdLastModify = null;

    public String getFdLastModify() {
        return fdLastModify;
    }

    public void setFdLastModify(String fdLastModify) {
        this.fdLastModify = fdLastModify;
    }

    protected String docCreateTime = null;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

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
     * Reference sub-forms, one per reference row of this template. The conversion map turns them
     * into the model's fdReferences list and passes fdTemplate as the property that links each
     * item back to the template.
     */
    protected List<?> fdReferenceForms = new AutoArrayList(SysPropertyReferenceForm.class);
    public List<?> getFdReferenceForms() {
        return fdReferenceForms;
    }
    public void setFdReferenceForms(List<?> fdReferenceForms) {
        this.fdReferenceForms = fdReferenceForms;
    }
    
    /**
     * Filter sub-forms, converted in the same way into the model's fdFilters list with fdTemplate
     * as the back-link property.
     */
    protected List<?> fdFilterForms = new AutoArrayList(SysPropertyFilterForm.class);
    public List<?> getFdFilterForms() {
        return fdFilterForms;
    }
    public void setFdFilterForms(List<?> fdFilterForms) {
        this.fdFilterForms = fdFilterForms;
    }
    
    protected String fdDisplayModel = null;

    public String getFdDisplayModel() {
        return fdDisplayModel;
    }

    public void setFdDisplayModel(String fdDisplayModel) {
    	this.fdDisplayModel = fdDisplayModel;
    }

    /**
     * Converted into a SysAuthArea on the model's authArea property. Its setter, like the name
     * setter below, implements ISysAuthAreaForm.
     */
    protected String authAreaId = null;

	public String getAuthAreaId() {
        return authAreaId;
    }

    @Override
	public void setAuthAreaId(String authAreaId) {
        this.authAreaId = authAreaId;
    }

    protected String authAreaName = null;

	public String getAuthAreaName() {
        return authAreaName;
    }

    @Override
	public void setAuthAreaName(String authAreaName) {
        this.authAreaName = authAreaName;
    }

    /**
     * Converted into a SysPropertyCategory on the model's sysPropertyCategory property.
     * categoryName only carries the label for display.
     */
    protected String categoryId  = null;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    protected String categoryName = null;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * An uploaded file held alongside the form fields. reset does not clear it, unlike the other
     * fields.
     */
    protected FormFile file = null;

    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdName = null;
        this.fdModelName = null;
        this.fdExtendFilePath = null;
        this.fdDisplayModel = null;
        this.fdJspStructure = null;
        this.fdJspContent = null;
        this.fdJspContentExt = null;
        this.fdMetadata = null;
        this.fdIsPublish = null;
        this.fdLastModify = null;
        this.docCreateTime = null;
        this.docCreatorId = null;
        this.docCreatorName = null;
        this.authAreaId = null;
        this.authAreaName = null;
        this.categoryId = null;
        this.categoryName = null;
        // Empties whatever list objects the fields hold at this point instead of creating new
        // ones, so the AutoArrayList instances from field initialisation stay in use unless a
        // setter replaced them.
        this.fdReferenceForms.clear();
        this.fdFilterForms.clear();
        // After a reset fdIsHbmChange reads "false", not null. The field itself is declared
        // further down.
        this.fdIsHbmChange = String.valueOf(false);
        super.reset(mapping, request);
    }

    public Class<?> getModelClass() {
        return SysPropertyTemplate.class;
    }

    /**
     * The map is shared by all instances. Being volatile, another thread reading it sees either
     * null or a map that has been completely filled.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
        	// The map is filled in a local variable that hides the static field. It is published
        	// at the end of the block only after every entry is in place.
        	FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Creator id becomes a SysOrgElement on the model's docCreator property.
            toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
            toModelPropertyMap.put("fdReferenceForms", new FormConvertor_FormListToModelList("fdReferences", "fdTemplate"));
            toModelPropertyMap.put("fdFilterForms", new FormConvertor_FormListToModelList("fdFilters", "fdTemplate"));
            toModelPropertyMap.put("authAreaId", new FormConvertor_IDToModel("authArea", SysAuthArea.class));
            toModelPropertyMap.put("categoryId", new FormConvertor_IDToModel("sysPropertyCategory", SysPropertyCategory.class));
            // Publishes the finished map. If two threads build at once, both maps hold the same
            // entries and the later assignment stays.
            SysPropertyTemplateForm.toModelPropertyMap = toModelPropertyMap;
        }
        // The local variable is out of scope here, so this returns the static field.
        return toModelPropertyMap;
    }
    
    public String fdIsHbmChange = null;

    public String getFdIsHbmChange() {
		return fdIsHbmChange;
	}

	public void setFdIsHbmChange(String fdIsHbmChange) {
		this.fdIsHbmChange = fdIsHbmChange;
	}


}
