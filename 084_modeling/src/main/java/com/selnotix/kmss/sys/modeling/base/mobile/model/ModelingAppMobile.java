/*
 * Holds one mobile home page of an application as a persistent model and decides who may open it.
 * getToFormPropertyMap flattens the application and creator references into id and name strings
 * for ModelingAppMobileForm. isPassed checks the current user against the reader lists inherited
 * from BaseAuthModel.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.UserUtil;

/**
 * Mobile home page of a modeling application; fdDesignCfg holds its JSON design and fdIndex is "custom" for a custom design. Its readers decide who sees it.
 */
public class ModelingAppMobile extends BaseAuthModel {

	private static final long serialVersionUID = 1L;

	private String docSubject;

	private String fdDesignCfg;

	private String fdIndex;

	private Integer fdOrder;

	/**
	 * Owning application; the form sees only its fdId and fdName, through the mapping below.
	 */
	private ModelingApplication fdApplication;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdDesignCfg() {
		return fdDesignCfg;
	}

	public void setFdDesignCfg(String fdDesignCfg) {
		this.fdDesignCfg = fdDesignCfg;
	}

	public String getFdIndex() {
		return fdIndex;
	}

	public void setFdIndex(String fdIndex) {
		this.fdIndex = fdIndex;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public ModelingApplication getFdApplication() {
		return fdApplication;
	}

	public void setFdApplication(ModelingApplication fdApplication) {
		this.fdApplication = fdApplication;
	}

	@Override
	public Class getFormClass() {
		return ModelingAppMobileForm.class;
	}

	/**
	 * Built on the first getToFormPropertyMap call and then shared by every instance of this
	 * class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Inherited entries go in first, so an entry put after them wins for any key both
			// define.
			map.putAll(super.getToFormPropertyMap());
			map.put("fdApplication.fdId", "fdApplicationId");
			map.put("fdApplication.fdName", "fdApplicationName");
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			// Turns the creation time into text with both a date part and a time part.
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	/**
	 * Whether the current user may open this mobile home: anyone when no reader is set, otherwise
	 * its readers, editors and creator.
	 */
	public boolean isPassed() {
		// Checked before any user lookup; ArrayUtil.isEmpty decides what counts as an empty reader
		// list.
		if (ArrayUtil.isEmpty(getAuthReaders())) {
			return true;
		}
		// The three checks run left to right and stop at the first match, so the creator is looked
		// up only when neither reader list holds the current user.
		return UserUtil.checkUserModels(getAuthReaders())
				|| UserUtil.checkUserModels(getAuthAllReaders())
				|| UserUtil.checkUserModel(getDocCreator());
	}
}
