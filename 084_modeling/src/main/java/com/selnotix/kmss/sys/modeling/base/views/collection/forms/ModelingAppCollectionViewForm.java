/*
 * Web form for a collection view that carries the name, type, config, app model and creator
 * display fields, plus reader IDs and names in three sets: shared, PC and mobile. When
 * authSettingType is "0", writing the shared set copies it into the PC and mobile sets, and empty
 * PC or mobile values fall back to the shared ones when read. For any other type, including null,
 * an empty shared set falls back to the PC set. The property map turns the model ID and the PC and
 * mobile reader IDs into model references when the form is converted to a model.
 */
package com.selnotix.kmss.sys.modeling.base.views.collection.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 应用收藏视图
 */
public class ModelingAppCollectionViewForm extends ExtendForm {

    private String fdName;
    private String fdType;
    private String fdConfig;
    private String fdModelId;
    private String fdModelName;
    private String docCreatorName;
    private String docCreateTime;

    /**
     * pc&&移动端权限设置类型  0统一设置 1独立设置
     */
    private String authSettingType;
    /**
     * Shared reader IDs and names used in unified mode. The model property map has no entry for
     * them, so they reach the model only through the PC and mobile fields.
     */
    private String authReaderIds;
    private String authReaderNames;

    /**
     * 	pc读者
     */
    private String pcAuthReaderIds;
    private String pcAuthReaderNames;
    /**
     * 	移动端读者
     */
    private String mobileAuthReaderIds;
    private String mobileAuthReaderNames;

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
    public String getFdName() {
        return fdName;
    }
    public void setFdName(String fdName) {
        this.fdName = fdName;
    }
    public String getFdType() {
        return fdType;
    }
    public void setFdType(String fdType) {
        this.fdType = fdType;
    }
    public String getFdConfig() {
        return fdConfig;
    }
    public void setFdConfig(String fdConfig) {
        this.fdConfig = fdConfig;
    }
    public String getFdModelId() {
        return fdModelId;
    }
    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }
    public String getFdModelName() {
        return fdModelName;
    }
    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getAuthSettingType() {
        return authSettingType;
    }

    public void setAuthSettingType(String authSettingType) {
        this.authSettingType = authSettingType;
    }

    

    public String getAuthReaderIds() {
		// When the type is not "0", an empty shared value is replaced by the PC value and kept in
		// the field. For example, type "1" with pcAuthReaderIds "x" and authReaderIds null returns
		// "x", and later calls return "x" too.
		if (StringUtil.isNull(authReaderIds) && !"0".equals(getAuthSettingType())) {
			authReaderIds = pcAuthReaderIds;
		}
		return authReaderIds;
	}

	public void setAuthReaderIds(String authReaderIds) {
		// The copy to PC and mobile happens only if authSettingType is already "0" when this
		// setter runs, so the type must be bound before the reader values. The PC and mobile
		// setters run before the shared field is assigned here.
		if ("0".equals(getAuthSettingType())) {
			setPcAuthReaderIds(authReaderIds);
			setMobileAuthReaderIds(authReaderIds);
		}
		this.authReaderIds = authReaderIds;
	}

	public String getAuthReaderNames() {
		// Uses the same fallback as the shared IDs: outside unified mode, an empty shared name
		// string takes the PC names.
		if (StringUtil.isNull(authReaderNames) && !"0".equals(getAuthSettingType())) {
			authReaderNames = pcAuthReaderNames;
		}
		return authReaderNames;
	}

	public void setAuthReaderNames(String authReaderNames) {
		if ("0".equals(getAuthSettingType())) {
			setPcAuthReaderNames(authReaderNames);
			setMobileAuthReaderNames(authReaderNames);
		}
		this.authReaderNames = authReaderNames;
	}

	public String getPcAuthReaderIds() {
		// Under "0", an empty PC value takes the shared value from getAuthReaderIds, which does no
		// PC fallback in that mode. Because the two getters use opposite conditions, they never
		// call each other in a loop. Outside "0", the PC value is returned as it is.
		if (StringUtil.isNull(pcAuthReaderIds) && "0".equals(getAuthSettingType())) {
			pcAuthReaderIds = getAuthReaderIds();
		}
		return pcAuthReaderIds;
	}

	public void setPcAuthReaderIds(String pcAuthReaderIds) {
		// In unified mode an empty incoming value is replaced by the shared IDs before it is
		// stored, so the PC set stays equal to the shared set instead of being blanked.
		if (StringUtil.isNull(pcAuthReaderIds) && "0".equals(getAuthSettingType())) {
			pcAuthReaderIds = getAuthReaderIds();
		}
		
		this.pcAuthReaderIds = pcAuthReaderIds;
	}

	public String getPcAuthReaderNames() {
		if (StringUtil.isNull(pcAuthReaderNames) && "0".equals(getAuthSettingType())) {
			pcAuthReaderNames = getAuthReaderNames();
		}
		return pcAuthReaderNames;
	}

	public void setPcAuthReaderNames(String pcAuthReaderNames) {
		if (StringUtil.isNull(pcAuthReaderNames) && "0".equals(getAuthSettingType())) {
			pcAuthReaderNames = getAuthReaderNames();
		}
		this.pcAuthReaderNames = pcAuthReaderNames;
	}

	public String getMobileAuthReaderIds() {
		// The mobile getters and setters follow the same unified-mode fallback to the shared
		// values as the PC ones.
		if (StringUtil.isNull(mobileAuthReaderIds) && "0".equals(getAuthSettingType())) {
			mobileAuthReaderIds = getAuthReaderIds();
		}
		return mobileAuthReaderIds;
	}

	public void setMobileAuthReaderIds(String mobileAuthReaderIds) {
		if (StringUtil.isNull(mobileAuthReaderIds) && "0".equals(getAuthSettingType())) {
			mobileAuthReaderIds = getAuthReaderIds();
		}
		this.mobileAuthReaderIds = mobileAuthReaderIds;
	}

	public String getMobileAuthReaderNames() {
		if (StringUtil.isNull(mobileAuthReaderNames) && "0".equals(getAuthSettingType())) {
			mobileAuthReaderNames = getAuthReaderNames();
		}
		return mobileAuthReaderNames;
	}

	public void setMobileAuthReaderNames(String mobileAuthReaderNames) {
		if (StringUtil.isNull(mobileAuthReaderNames) && "0".equals(getAuthSettingType())) {
			mobileAuthReaderNames = getAuthReaderNames();
		}
		this.mobileAuthReaderNames = mobileAuthReaderNames;
	}
    @Override
    public Class getModelClass() {
        return ModelingAppCollectionView.class;
    }

    /**
     * fdType and the creator fields are not cleared here. authSettingType is cleared, so the
     * unified/independent rules above do not use an earlier request's type.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdName = null;
        authSettingType = null;
        fdConfig = null;
        fdModelId = null;
        fdModelName = null;
        pcAuthReaderIds = null;
        pcAuthReaderNames = null;
        mobileAuthReaderIds = null;
        mobileAuthReaderNames = null;
        authReaderIds = null;
        authReaderNames = null;
        super.reset(mapping, request);
    }

    /**
     * Built once per class and shared by all form instances.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is filled on the first call. The base mappings are copied first, then fdModelId
        // is resolved to a ModelingAppModel and the PC and mobile ID strings to SysOrgElement
        // lists. Later calls return the same instance.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

            toModelPropertyMap.put("fdModelId",
                    new FormConvertor_IDToModel("fdModel", ModelingAppModel.class));
            toModelPropertyMap.put("pcAuthReaderIds",
                    new FormConvertor_IDsToModelList("pcAuthReaders", SysOrgElement.class));
            toModelPropertyMap.put("mobileAuthReaderIds",
                    new FormConvertor_IDsToModelList("mobileAuthReaders", SysOrgElement.class));
        }
        return toModelPropertyMap;
    }
}
