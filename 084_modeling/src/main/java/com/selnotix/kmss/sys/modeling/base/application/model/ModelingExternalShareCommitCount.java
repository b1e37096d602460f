/*
 * Persists a form template's share token together with the count of submissions made through it.
 * Its form mapping starts from the inherited base entries and adds the template's id and name, so
 * that form pages can show which template a count belongs to.
 */
package com.selnotix.kmss.sys.modeling.base.application.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.base.application.form.ModelingExternalShareCommitCountForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

/**
 * 表单外部分享功能，用作提交计数的外部分享结合
 *
 */
@SuppressWarnings("serial")
public class ModelingExternalShareCommitCount extends BaseCreateInfoModel {

    /**
     * 表单模板
     */
    private ModelingAppModel fdModel;

    public ModelingAppModel getFdModel() {
        return fdModel;
    }
    public void setFdModel(ModelingAppModel fdModel) {
        this.fdModel = fdModel;
    }

    /**
     * 分享提交次数
     */
    private Long fdCommitCount;

	/**
	 * The service's addCommitCount raises this value with a bulk HQL update, so an instance
	 * already loaded in the session keeps its old value until it is reloaded.
	 */
	public Long getFdCommitCount() {
		return fdCommitCount;
	}
	public void setFdCommitCount(Long fdCommitCount) {
		this.fdCommitCount = fdCommitCount;
	}

	/**
	 * 分享token
	 */
	private String fdToken;

	public String getFdToken() {
		return fdToken;
	}

	public void setFdToken(String fdToken) {
		this.fdToken = fdToken;
	}

	@Override
	public Class getFormClass() {
		return ModelingExternalShareCommitCountForm.class;
	}

	/**
	 * Static, so a single map is shared by every instance once it has been built.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// If two threads race here, each may build its own map. The map is filled completely
		// before the volatile write, so any reader sees either null or a finished map.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// The inherited entries are copied first, so the two template entries below are added
			// on top of them and replace any inherited entry with the same key.
			map.putAll(super.getToFormPropertyMap());
			map.put("fdModel.fdId","fdModelId");
			map.put("fdModel.fdName","fdModelName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
