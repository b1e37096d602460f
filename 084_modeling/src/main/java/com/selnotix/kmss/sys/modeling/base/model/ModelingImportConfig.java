/*
 * Persists an import config for a form model, keeping its imported properties and its primary key
 * properties as raw lists, and maps it to ModelingImportConfigForm. The mapping flattens the model
 * to an id and a name and the creator to a name string. It hands propertyList to RawListConvertor,
 * which copies the list of property models onto the form instead of converting each element.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.convertor.IModelToFormConvertor;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingImportConfigForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Excel import config of a modeling application model: the imported properties, up to three
 * primary key properties that find existing records, and the import type (1 only adds, 2 only
 * updates, 3 does either).
 */
public class ModelingImportConfig extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/**
	 * Boxed, so it is null until a type is chosen.
	 */
	private Integer fdImportType;

	private ModelingAppModel fdModel;

	private SysOrgPerson fdCreator;

	private Date fdCreateTime;

	/**
	 * Raw list whose elements are property models; RawListConvertor copies them onto the form as
	 * they are.
	 */
	private List propertyList = new ArrayList();

	private List primaryKeyPropertyList = new ArrayList();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(Integer fdImportType) {
		this.fdImportType = fdImportType;
	}

	public ModelingAppModel getFdModel() {
		return fdModel;
	}

	public void setFdModel(ModelingAppModel fdModel) {
		this.fdModel = fdModel;
	}

	public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public List getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(List propertyList) {
		this.propertyList = propertyList;
	}

	public List getPrimaryKeyPropertyList() {
		return primaryKeyPropertyList;
	}

	public void setPrimaryKeyPropertyList(List primaryKeyPropertyList) {
		this.primaryKeyPropertyList = primaryKeyPropertyList;
	}

	@Override
	public Class getFormClass() {
		return ModelingImportConfigForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("fdModel.fdId", "fdModelId");
			map.put("fdModel.fdName", "fdModelName");
			// The form property fdCreator receives the creator's name string, not the person
			// model.
			map.put("fdCreator.fdName", "fdCreator");
			map.put("propertyList", new RawListConvertor("propertyList"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	/**
	 * Puts the property models themselves on the form; the config page turns them into
	 * ModelingTransportPropertyForm rows.
	 */
	private static class RawListConvertor implements IModelToFormConvertor {

		private final String tPropertyName;

		RawListConvertor(String tPropertyName) {
			this.tPropertyName = tPropertyName;
		}

		@Override
		public void excute(ConvertorContext ctx) throws Exception {
			// Reads the model property named by the context, which need not be the same as
			// tPropertyName.
			Object value = PropertyUtils.getProperty(ctx.getSObject(), ctx.getSPropertyName());
			// A null list leaves the form property untouched instead of setting it to null.
			if (value != null) {
				// A new ArrayList, so adding or removing rows on the form's list does not change
				// the model's list, though both hold the same property objects.
				PropertyUtils.setProperty(ctx.getTObject(), tPropertyName, new ArrayList((List) value));
			}
		}

		@Override
		public String getTPropertyName() {
			// Returns the same name that excute writes to.
			return tPropertyName;
		}
	}
}
