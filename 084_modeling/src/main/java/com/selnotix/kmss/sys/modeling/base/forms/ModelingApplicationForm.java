/*
 * Holds the request fields for a modeling application and maps them onto ModelingApplication,
 * building on the permission fields inherited from BaseAuthTmpForm. The nested model forms, the
 * category, the version and the business administrators are turned into linked model objects
 * through a conversion map that all instances share. Four flag fields are strings with declared
 * defaults, and reset restores those same defaults. reset also replaces the model list, so entries
 * from an earlier request do not remain.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingApplicationForm extends BaseAuthTmpForm {

	private static final long serialVersionUID = 1L;

	private String fdAppName;

	private String fdAppDesc;

	private String fdUrl;

	private String fdIcon;
    
    /**
     * Declared defaults "0", "false", "true" and "false"; reset writes the same four values back.
     */
    private String fdModelUpdateFlag = "0";

    private String fdEnableDbCenter = "false";

	private String fdValid = "true";
	
	private String fdPublish = "false";

	public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    protected String docCreatorName;
	
	private String docCreateTime;

	public String getFdPublish() {
		return fdPublish;
	}

	public void setFdPublish(String fdPublish) {
		this.fdPublish = fdPublish;
	}

	public String getFdValid() {
		return fdValid;
	}

	public void setFdValid(String fdValid) {
		this.fdValid = fdValid;
	}

	public String getFdEnableDbCenter() {
		return fdEnableDbCenter;
	}

	public void setFdEnableDbCenter(String fdEnableDbCenter) {
		this.fdEnableDbCenter = fdEnableDbCenter;
	}

	public String getFdModelUpdateFlag() {
		return fdModelUpdateFlag;
	}

	public void setFdModelUpdateFlag(String fdModelUpdateFlag) {
		this.fdModelUpdateFlag = fdModelUpdateFlag;
	}

	/**
	 * List of nested ModelingAppModelForm entries, converted into the application's model list
	 * through the fdModels entry in the conversion map.
	 */
	private AutoArrayList fdModels = new AutoArrayList(ModelingAppModelForm.class);
	
	/**
	 * Starts as "false" and is not touched by this class's reset.
	 */
	protected String authNotReaderFlag = "false";
	
	public String getAuthNotReaderFlag() {
		return authNotReaderFlag;
	}

	public void setAuthNotReaderFlag(String authNotReaderFlag) {
		this.authNotReaderFlag = authNotReaderFlag;
	}

	public AutoArrayList getFdModels() {
		return fdModels;
	}

	public void setFdModels(AutoArrayList fdModels) {
		this.fdModels = fdModels;
	}

	public String getFdAppName() {
		return fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	public String getFdAppDesc() {
		return fdAppDesc;
	}

	public void setFdAppDesc(String fdAppDesc) {
		this.fdAppDesc = fdAppDesc;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdIcon() {
		return fdIcon;
	}

	public void setFdIcon(String fdIcon) {
		this.fdIcon = fdIcon;
	}
	
	public String getFdVersionId() {
		return fdVersionId;
	}

	public void setFdVersionId(String fdVersionId) {
		this.fdVersionId = fdVersionId;
	}
	
	public String getFdVersionName() {
		return fdVersionName;
	}

	public void setFdVersionName(String fdVersionName) {
		this.fdVersionName = fdVersionName;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdAppName = null;
		this.fdAppDesc = null;
		this.fdUrl = null;
		this.fdIcon = null;
		this.fdModelUpdateFlag = "0";
		this.fdEnableDbCenter = "false";
		this.fdValid = "true";
		this.fdPublish ="false";
        // A new list replaces the old one rather than clearing it, so any list handed out earlier
        // through getFdModels is no longer the form's list.
        this.fdModels = new AutoArrayList(ModelingAppModelForm.class);
		this.fdVersionId = null;
		this.fdVersionName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingApplication.class;
	}

	/**
	 * Shared by all instances and written once it has been fully built.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {

		// The map is filled in a local variable and only then assigned. A thread reading the
		// volatile field therefore sees either null or the complete map. Two threads arriving
		// together may each build a map, and the last assignment is the one kept.
		if (ModelingApplicationForm.toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Converts the nested form list into the model list. The second and third arguments
			// name fdApplication and fdModelUpdateFlag for that converter.
			map.put("fdModels", 
					new FormConvertor_FormListToModelList("fdModels", "fdApplication",
							"fdModelUpdateFlag"));
			map.put("fdCategoryId", new FormConvertor_IDToModel("fdCategory", ModelingAppCategory.class));
	        map.put("fdVersionId", new FormConvertor_IDToModel("fdVersion", ModelingAppVersion.class));
	        // Turns the posted string of business administrator IDs into a list of SysOrgElement
	        // objects under fdBusinessAdmins.
	        map.put("fdBusinessAdminIds", new FormConvertor_IDsToModelList("fdBusinessAdmins", SysOrgElement.class));
			ModelingApplicationForm.toModelPropertyMap = map;
		}
		
		return ModelingApplicationForm.toModelPropertyMap;
	}

	private String fdCategoryId;

	private String fdCategoryName;

	private String fdVersionId;

	private String fdVersionName;

    private String fdVersionStatus;

	private String fdSourceId;

    private String fdCdKey;

    private String fdLicenseType;

    /**
     * Object Boolean, so it can be null when no value was posted.
     */
    private Boolean fdSelfBuild;

    public String getFdCdKey() {
		return fdCdKey;
	}

	public void setFdCdKey(String fdCdKey) {
		this.fdCdKey = fdCdKey;
	}

    public String getFdLicenseType() {
        return fdLicenseType;
    }

    public void setFdLicenseType(String fdLicenseType) {
        this.fdLicenseType = fdLicenseType;
    }

    public Boolean getFdSelfBuild() {
        return fdSelfBuild;
    }

    public void setFdSelfBuild(Boolean fdSelfBuild) {
        this.fdSelfBuild = fdSelfBuild;
    }

    public String getFdVersionStatus() {
        return fdVersionStatus;
    }

    public void setFdVersionStatus(String fdVersionStatus) {
        this.fdVersionStatus = fdVersionStatus;
    }

    public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getFdSourceId() {
		return fdSourceId;
	}

	public void setFdSourceId(String fdSourceId) {
		this.fdSourceId = fdSourceId;
	}
	
	private String fdBusinessAdminIds;
	
    private String fdBusinessAdminNames;
	
	public String getFdBusinessAdminIds() {
        return fdBusinessAdminIds;
    }

    public void setFdBusinessAdminIds(String fdBusinessAdminIds) {
        this.fdBusinessAdminIds = fdBusinessAdminIds;
    }

    public String getFdBusinessAdminNames() {
    	return fdBusinessAdminNames;
    }

    public void setFdBusinessAdminNames(String fdBusinessAdminNames) {
      this.fdBusinessAdminNames = fdBusinessAdminNames;
    }
}
