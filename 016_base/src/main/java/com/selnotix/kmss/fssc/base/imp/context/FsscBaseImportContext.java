/*
 * Derives one model's import layout from the platform data dictionary, once, in the constructor.
 * Each kept property becomes a numbered column with a type and validator settings, and the key
 * list is then chosen from the finished columns. FsscBaseImportUtil caches one instance per model
 * and reads it through the getters and getColumnByProperty.
 */
package com.selnotix.kmss.fssc.base.imp.context;

import com.selnotix.kmss.fssc.base.imp.validator.FsscBaseValidateContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个模型的导入设置，由数据字典得出：可显示的业务属性依次为导入列（审计属性、层级属性除外）；
 * 对象属性为单选列，列表属性为多选列，只读属性不导入；必填属性加 required 校验，单选列加 radio 校验。
 * 关键列（用于查找已有记录及检查重复）为编码（没有时为名称），按公司区分的数据再加公司。
 */
public class FsscBaseImportContext {

	private final SysDictModel fdDict;

	private final List<FsscBaseImportColumn> fdColumns = new ArrayList<FsscBaseImportColumn>();

	private String fdKeyColumn;

	public FsscBaseImportContext(String modelName) {
		// Fails at once with IllegalArgumentException for a model that has no dictionary entry.
		fdDict = SysDataDict.getInstance().getModel(modelName);
		if (fdDict == null) {
			throw new IllegalArgumentException("no data dictionary for " + modelName);
		}
		for (SysDictCommonProperty property : fdDict.getPropertyList()) {
			String name = property.getName();
			if (!property.isCanDisplay() || "fdId".equals(name) || name.startsWith("doc")
					|| "fdHierarchyId".equals(name) || "hbmParent".equals(name)) {
				continue;
			}
			String type = "Text";
			// Read-only is tested first, so a read-only list or reference property is still Unused
			// and never written.
			if (property.isReadOnly()) {
				type = "Unused";
			} else if (property instanceof SysDictListProperty) {
				type = "Checkbox";
			} else if (property instanceof SysDictModelProperty) {
				type = "Radio";
			}
			// The column number is the count of columns kept so far plus one, so the third kept
			// property gets column 3.
			FsscBaseImportColumn column = new FsscBaseImportColumn(name, type, fdColumns.size() + 1);
			if (property.isNotNull()) {
				column.getFdValidators().add(new FsscBaseValidateContext("required"));
			}
			if ("Radio".equals(type)) {
				column.getFdValidators().add(new FsscBaseValidateContext("radio"));
			}
			fdColumns.add(column);
		}
		// Runs after all columns exist. With fdCode and fdCompany columns the key is
		// "fdCode;fdCompany"; with neither fdCode nor fdName it stays null.
		String key = getColumnByProperty("fdCode") != null ? "fdCode"
				: (getColumnByProperty("fdName") != null ? "fdName" : null);
		if (key != null && getColumnByProperty("fdCompany") != null) {
			key = key + ";fdCompany";
		}
		fdKeyColumn = key;
	}

	public SysDictModel getFdDict() {
		return fdDict;
	}

	public List<FsscBaseImportColumn> getFdColumns() {
		return fdColumns;
	}

	/**
	 * 关键列的属性名，分号分隔
	 */
	public String getFdKeyColumn() {
		// A null key is returned as an empty string, which parseData reads as having no keys.
		return StringUtil.isNull(fdKeyColumn) ? "" : fdKeyColumn;
	}

	/**
	 * 属性对应的导入列，没有时为null
	 */
	public FsscBaseImportColumn getColumnByProperty(String property) {
		// Linear scan by property name; the first match wins.
		for (FsscBaseImportColumn column : fdColumns) {
			if (column.getFdName().equals(property)) {
				return column;
			}
		}
		return null;
	}
}
