/*
 * Holds the text fields of a score module: name, order, model name, coefficient, start or stop
 * state, category switch, and the server id and name, plus a list of category row forms. reset
 * clears the fields and gives the category list a new empty AutoArrayList before calling the
 * superclass reset. getToModelPropertyMap builds, once, a static map shared by all instances. It
 * holds the superclass entries plus convertors for the server id and the category rows, and
 * getModelClass pairs the form with KmsIntegralModule.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 积分模块表单
 * 
 */
public class KmsIntegralModuleForm extends ExtendForm {

	/**
	 * 模块名称
	 */
	protected String fdName = null;

	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 序号
	 */
	protected String fdOrder = null;

	public String getFdOrder() {
		return this.fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 模块模型名称
	 */
	protected String modelName = null;

	public String getModelName() {
		return this.modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * 模块系数
	 */
	protected String fdModuleModulus = null;

	public String getFdModuleModulus() {
		return this.fdModuleModulus;
	}

	public void setFdModuleModulus(String fdModuleModulus) {
		this.fdModuleModulus = fdModuleModulus;
	}

	/**
	 * 启动停用状态
	 */
	protected String fdStartOrStop = null;

	public String getFdStartOrStop() {
		return this.fdStartOrStop;
	}

	public void setFdStartOrStop(String fdStartOrStop) {
		this.fdStartOrStop = fdStartOrStop;
	}

	/**
	 * 启用分类
	 */
	protected String fdHaveCategory;

	/**
	 * Unlike the other fields this one has no initializer, but a String field defaults to null, so
	 * it starts in the same state.
	 */
	public String getFdHaveCategory() {
		return fdHaveCategory;
	}
	public void setFdHaveCategory(String fdHaveCategory) {
		this.fdHaveCategory = fdHaveCategory;
	}
	/**
	 * 服务器
	 */
	protected String kmsIntegralServerId = null;

	/**
	 * Only the id is mapped to the model, as kmsIntegralServer of type KmsIntegralServer;
	 * kmsIntegralServerName has no entry of its own in getToModelPropertyMap.
	 */
	public String getKmsIntegralServerId() {
		return this.kmsIntegralServerId;
	}

	public void setKmsIntegralServerId(String kmsIntegralServerId) {
		this.kmsIntegralServerId = kmsIntegralServerId;
	}

	/**
	 * 服务器
	 */
	protected String kmsIntegralServerName = null;

	public String getKmsIntegralServerName() {
		return this.kmsIntegralServerName;
	}

	public void setKmsIntegralServerName(String kmsIntegralServerName) {
		this.kmsIntegralServerName = kmsIntegralServerName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field goes back to null so that values from an earlier use of this form instance
		// do not remain.
		fdName = null;
		fdOrder = null;
		modelName = null;
		fdModuleModulus = null;
		fdStartOrStop = null;
		kmsIntegralServerId = null;
		kmsIntegralServerName = null;
		fdHaveCategory = null;	
		// The category list is replaced, not cleared, so a list obtained earlier from
		// getFdIntegralCateList is detached from the form.
		fdIntegralCateList = new AutoArrayList(KmsIntegralCategoryForm.class);
		super.reset(mapping, request);
	}
	/**
	 * An empty AutoArrayList of KmsIntegralCategoryForm rows, so the getter is not null on a fresh
	 * instance.
	 */
	protected List<KmsIntegralCategoryForm> fdIntegralCateList=new AutoArrayList(KmsIntegralCategoryForm.class);

	public List<KmsIntegralCategoryForm> getFdIntegralCateList() {
		return fdIntegralCateList;
	}

	public void setFdIntegralCateList(List<KmsIntegralCategoryForm> fdIntegralCateList) {
		this.fdIntegralCateList = fdIntegralCateList;
	}

	public Class getModelClass() {
		return KmsIntegralModule.class;
	}

	/**
	 * Static and lazily filled, so all instances of this form share one map once it exists.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The superclass entries are copied in first, and the two entries below are added
			// after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			toModelPropertyMap.put("kmsIntegralServerId",
					new FormConvertor_IDToModel("kmsIntegralServer",
							KmsIntegralServer.class));
			// The category row forms are converted into the model's fdIntegralCateList, each row
			// linked to this module through fdIntegralModule.
			toModelPropertyMap.put("fdIntegralCateList",new FormConvertor_FormListToModelList("fdIntegralCateList","fdIntegralModule"));
		}
		return toModelPropertyMap;
	}

}
