/*
 * Describes a sub-table extended property whose rows are defined by a nested SysDictExtendModel.
 * Its type is that model's entity name, and it counts as written to the database only if some
 * nested extended property is. The id and add methods delegate to the nested model and create it
 * on first use, so a property can be filled before any model is attached. Static helpers recognise
 * and produce template-row names marked by _index_.
 */
package com.selnotix.kmss.sys.metadata.dict;

import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;

import java.util.List;
import java.util.regex.Pattern;

public class SysDictExtendSubTableProperty extends SysDictExtendProperty {

	/**
	 * 模板行在字段名中的标识名
	 */
	public static final String TEMPLATE_ROW_REPLACE_NAME = "_index_";

	/**
	 * Matches the literal text .!{index}., including both dots.
	 */
	public static final Pattern TEMPLATE_ROW_REPLACE_PATTERN = Pattern.compile("\\.!\\{index\\}\\.");

	/**
	 * 模板行的标识名的判断
	 */
	public static final boolean isTemplateRowName(String propertyName) {
		if (propertyName == null) {
			return false;
		}
		if (propertyName.length() == 0) {
			return false;
		}
		// Any occurrence of _index_ counts, not only a whole path segment.
		if (propertyName.indexOf(SysDictExtendSubTableProperty.TEMPLATE_ROW_REPLACE_NAME) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * 将传入模板行代码替换为模板行在字段名中的标识名
	 */
	public static final String replaceToTemplateRowName(String propertyName) {
		// Example: a.!{index}.b becomes a_index_.b, since the replacement restores only the
		// trailing dot. A null name throws NullPointerException.
		return TEMPLATE_ROW_REPLACE_PATTERN.matcher(propertyName).replaceAll("_index_.");
	}

	/**
	 * 自动列表标识，固定为 "__autolist__"
	 */
	public static final String DOCLIST_AUTO_LIST = "__autolist__";

	private SysDictExtendModel elementDictExtendModel;

	public SysDictExtendModel getElementDictExtendModel() {
		return elementDictExtendModel;
	}

	public void setElementDictExtendModel(SysDictExtendModel elementDictExtendModel) {
		this.elementDictExtendModel = elementDictExtendModel;
	}

	/**
	 * 子表类型为元素模型的实体名
	 */
	@Override
	public String getType() {
		// Returns null while no nested model is attached.
		if (elementDictExtendModel == null) {
			return null;
		}
		return elementDictExtendModel.getEntityName();
	}

	@Override
	public boolean isWriteToDb() {
		// Stops at the first nested extended property that writes to the database. Other property
		// kinds are ignored, and an empty list gives false.
		if (elementDictExtendModel != null) {
			@SuppressWarnings("rawtypes")
			List properties = elementDictExtendModel.getPropertyList();
			for (int i = 0; i < properties.size(); i++) {
				Object property = properties.get(i);
				if (property instanceof SysDictExtendProperty) {
					SysDictExtendProperty extendProperty = (SysDictExtendProperty) property;
					if (extendProperty.isWriteToDb()) {
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	protected SysDictExtendModel getNotNullElementDictExtendModel() {
		if (elementDictExtendModel == null) {
			// Lazily creates the nested model so the delegating methods below can run before a
			// model is assigned. Calling getIdProperty also creates it.
			elementDictExtendModel = new SysDictExtendModel();
		}
		return elementDictExtendModel;
	}

	public SysDictIdProperty getIdProperty() {
		return getNotNullElementDictExtendModel().getIdProperty();
	}

	public void setIdProperty(SysDictIdProperty id) {
		getNotNullElementDictExtendModel().setIdProperty(id);
	}

	public void addSimpleProperty(SysDictSimpleProperty prop) {
		getNotNullElementDictExtendModel().addSimpleProperty(prop);
	}

	public void addComplexProperty(SysDictComplexProperty prop) {
		getNotNullElementDictExtendModel().addComplexProperty(prop);
	}

	public void addListProperty(SysDictListProperty prop) {
		getNotNullElementDictExtendModel().addListProperty(prop);
	}

	public void addModelProperty(SysDictModelProperty prop) {
		getNotNullElementDictExtendModel().addModelProperty(prop);
	}

	public void addExtendSimpleProperty(SysDictExtendSimpleProperty prop) {
		getNotNullElementDictExtendModel().addExtendSimpleProperty(prop);
	}

	public void addExtendElementProperty(SysDictExtendElementProperty prop) {
		getNotNullElementDictExtendModel().addExtendElementProperty(prop);
	}

	/**
	 * 附件表单
	 */
	public void addAttachmentProperty(SysDictAttachmentProperty prop) {
		getNotNullElementDictExtendModel().addAttachmentProperty(prop);
	}

	public void addExtendSubTableProperty(SysDictExtendSubTableProperty prop) {
		getNotNullElementDictExtendModel().addExtendSubTableProperty(prop);
	}
}
