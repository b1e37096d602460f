/*
 * Models a points role with a name, a Float balance and a list of selected people. Its form
 * mapping hands that list to a convertor that produces id and name strings.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonRoleForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分角色
 */
@SuppressWarnings("serial")
public class KmsIntegralPersonRole extends BaseModel {
	/**
	 * 角色名称
	 */
	/**
	 * 角色名称
	 */
	protected String fdName;

	/**
	 * 角色名称
	 *
	 * @return
	 */
	public String getFdName() {
		return fdName;
	}

	/**
	 * 角色名称
	 *
	 */
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 角色包含总经验值
	 */
	/**
	 * 角色包含总经验值
	 */
	protected Float fdBalance;

	/**
	 * 角色包含总经验值
	 *
	 * @return
	 */
	public Float getFdBalance() {
		// A Float wrapper, so the balance may be null, and it holds binary fractions; for example,
		// 0.1 is stored only approximately.
		return fdBalance;
	}

	/**
	 * 角色包含总经验值
	 *
	 */
	public void setFdBalance(Float fdBalance) {
		this.fdBalance = fdBalance;
	}

	/**
	 * 人员选择集合(用于存放内容，不对应数据库字段)
	 */
	/**
	 * 人员选择集合(用于存放内容，不对应数据库字段)
	 */
	protected List allPersons = new ArrayList<>();

	/**
	 * 人员选择集合(用于存放内容，不对应数据库字段)
	 *
	 * @return
	 */
	public List getAllPersons() {
		// Returns the live list. The diamond on a raw List creates an ArrayList<Object>, so no
		// element type is enforced.
		return allPersons;
	}

	/**
	 * 人员选择集合(用于存放内容，不对应数据库字段)
	 *
	 */
	public void setAllPersons(List allPersons) {
		this.allPersons = allPersons;
	}

	public Class getFormClass() {
		return KmsIntegralPersonRoleForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The person list goes through a list-to-string convertor that is given the form names
			// fdPersonIds:fdPersonNames and the element properties fdId:fdName.
			toFormPropertyMap.put("allPersons",
					new ModelConvertor_ModelListToString(
							"fdPersonIds:fdPersonNames",
							"fdId:fdName"));
		}
		return toFormPropertyMap;
	}

}
