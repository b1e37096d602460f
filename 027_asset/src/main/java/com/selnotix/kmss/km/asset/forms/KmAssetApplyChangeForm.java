/*
 * Extends the shared application form for change requests with one addition, a list of
 * change-detail line forms. reset swaps in an empty list typed to KmAssetApplyChangeListForm
 * before the base reset runs. The conversion map copies the base entries and adds one that turns
 * the list into the model's fdApplyChangeList, with fdApplyChange as the second name.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyChange;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyChangeForm extends KmAssetApplyBaseForm {

	/**
	 * (变更明细申请表单)明细
	 */
	protected AutoArrayList fdApplyChangeListForms = new AutoArrayList(
			KmAssetApplyChangeListForm.class);

	public AutoArrayList getFdApplyChangeListForms() {
		return fdApplyChangeListForms;
	}

	public void setFdApplyChangeListForms(AutoArrayList fdApplyChangeListForms) {
		this.fdApplyChangeListForms = fdApplyChangeListForms;
	}

	/**
	 * 重置表单
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// A new list rather than clearing the old one, so a list fetched earlier keeps its lines.
		this.fdApplyChangeListForms = new AutoArrayList(
				KmAssetApplyChangeListForm.class);
		super.reset(mapping, request);
	}

	/**
	 * 获取Model Class
	 */
	@Override
	public Class getModelClass() {
		return KmAssetApplyChange.class;
	}

	/**
	 * 获取表单到模型转换属性映射表
	 */
	static private FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Like the purchase form, it keeps its own static cache, and the list entry goes into this
	 * class's map after the base entries are copied in.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			toModelPropertyMap.put("fdApplyChangeListForms",
					new FormConvertor_FormListToModelList("fdApplyChangeList",
							"fdApplyChange"));

		}
		return toModelPropertyMap;
	}
}
