/*
 * Describes one module that takes part in score accumulation: its name, sort order, bound model
 * name, ranking coefficient, on/off flag, category flag, score server and category list. As a
 * BaseModel it pairs with KmsIntegralModuleForm, and getToFormPropertyMap tells the conversion
 * which nested server fields and which list go into that form.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralModuleForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 累计积分配置
 */
public class KmsIntegralModule extends BaseModel{

	/**
	 * 模块名称
	 */
	protected String fdName;
	
	public String getFdName() {
		return this.fdName;
	}
	
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	/**
	 * 模块排序号
	 */
	protected Integer fdOrder;
	
	public Integer getFdOrder() {
		return this.fdOrder;
	}
	
	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
	
	/**
	 * 绑定的模块名
	 */
	protected String modelName;
	
	public String getModelName() {
		return this.modelName;
	}
	
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	
	/**
	 * 排行榜系数，默认为"1"
	 */
	protected String fdModuleModulus = "1";
	
	public String getFdModuleModulus() {
		return this.fdModuleModulus;
	}
	
	public void setFdModuleModulus(String fdModuleModulus) {
		this.fdModuleModulus = fdModuleModulus;
	}
	
	/**
	 * 启用系数，TRUE启用，FALSE禁用
	 */
	protected Boolean fdStartOrStop;
	
	public Boolean getFdStartOrStop() {
		return this.fdStartOrStop;
	}
	
	public void setFdStartOrStop(Boolean fdStartOrStop) {
		this.fdStartOrStop = fdStartOrStop;
	}
	
	/**
	 * 是否有分类
	 */
	protected Boolean fdHaveCategory = Boolean.valueOf(false);
	
	public Boolean getFdHaveCategory() {
		return this.fdHaveCategory;
	}
	
	public void setFdHaveCategory(Boolean fdHaveCategory) {
		this.fdHaveCategory = fdHaveCategory;
	}
	
	/**
	 * 积分服务源
	 */
	protected KmsIntegralServer kmsIntegralServer;
	
	public KmsIntegralServer getKmsIntegralServer() {
		return this.kmsIntegralServer;
	}
	
	public void setKmsIntegralServer(KmsIntegralServer kmsIntegralServer) {
		this.kmsIntegralServer = kmsIntegralServer;
	}
	
	public Class getFormClass() {
		return KmsIntegralModuleForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call and kept in a static field that every instance shares. It starts
		// from the parent's mappings so the inherited properties still convert.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("kmsIntegralServer.fdId", "kmsIntegralServerId");
			toFormPropertyMap.put("kmsIntegralServer.fdName", "kmsIntegralServerName");
			// The category list gets a converter object instead of a plain form property name,
			// unlike the other entries.
			toFormPropertyMap.put("fdIntegralCateList", new ModelConvertor_ModelListToFormList("fdIntegralCateList"));
		}
		return toFormPropertyMap;
	}
	
	/**
	 * 分类数据
	 */
	protected List<KmsIntegralCategory> fdIntegralCateList = new ArrayList();
	
	public List<KmsIntegralCategory> getFdIntegralCateList() {
		return this.fdIntegralCateList;
	}
	
	public void setFdIntegralCateList(List<KmsIntegralCategory> fdIntegralCateList) {
		this.fdIntegralCateList = fdIntegralCateList;
	}
	
	private static ModelToFormPropertyMap toFormPropertyMap;
}
