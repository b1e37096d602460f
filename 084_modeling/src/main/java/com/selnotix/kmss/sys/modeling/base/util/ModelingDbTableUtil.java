/*
 * Builds the table and column metadata for an extended model from its dictionary, recursing into
 * sub-tables. createTable names the table, adds an fd_id primary key and an optional parent link,
 * then walks the dictionary properties. Each sub-table property becomes a child SysFormDbTable,
 * built recursively with its own fd_parent_id column. Every other stored, unencrypted property
 * becomes a column described by initColumnByDict. That method is also public for callers that pass
 * "edit" and update an existing column. Table names are kept to 30 characters.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.dao.ClobStringType;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.util.DbTableUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingDbTableUtil {
	private static Logger logger = LoggerFactory
			.getLogger(ModelingDbTableUtil.class);

	/**
	 * Appends to the model's existing column and table lists; fdOrder is set to the list size
	 * before each add, so orders follow insertion position.
	 */
	public static void createTable(SysFormDbTable dbTableModel,
			SysDictExtendModel dictExtendModel, SysFormDbColumn parent,
			String tableName) {
		//表名
		tableName = buildTableName(dbTableModel, tableName);
		// Must run before the loop, because each sub-table's name is derived from this table's
		// fdTable.
		dbTableModel.setFdTable(tableName);
		//字段以及子表
		List<SysFormDbColumn> columns = dbTableModel.getFdColumns();
		List<SysFormDbTable> tables = dbTableModel.getFdTables();
		//id
		SysFormDbColumn xColumn = new SysFormDbColumn();
		xColumn.setFdName("fdId");
		xColumn.setFdColumn("fd_id");
		xColumn.setFdDataType("VARCHAR");
		xColumn.setFdType("java.lang.String");
		xColumn.setFdLength(36);
		xColumn.setFdIsPk(true);
		xColumn.setFdOrder(columns.size());
		xColumn.setFdIsEnable(true);
		xColumn.setFdParent(dbTableModel);
		columns.add(xColumn);
		//parent,子表的parent字段
		if(parent!=null){
			// Only sub-tables receive a parent column, and it is placed right after fd_id.
			parent.setFdOrder(columns.size());
			columns.add(parent);
		}
		//field属性处理
		List<SysDictCommonProperty> fields = dictExtendModel.getPropertyList();
		for (int i = 0; i < fields.size(); i++) {
			SysDictCommonProperty property = fields.get(i);
			// Id properties are skipped because fd_id was already added above; unstored and
			// encrypted properties get no column.
			if (property instanceof SysDictIdProperty) {
				//id
				continue;
			} else if (!property.isStore()) {
				//不存储的字段，暂不处理
				continue;
			}else if(property.isEncrypt()){
				//密文，暂不处理
				continue;
			}
			xColumn = new SysFormDbColumn();
			if (property instanceof SysDictExtendSubTableProperty) {
				// 子表
				SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
				SysDictExtendModel subDictExtendModel = subTable
						.getElementDictExtendModel();
				SysFormDbTable xTable = new SysFormDbTable();
				xTable.setFdName(subTable.getName());
				xTable.setFdIsPublish(true);
				xTable.setFdTableType("manual");
				xTable.setFdParent(dbTableModel);
				//子表的parent字段
				xColumn.setFdName("fdParent");
				xColumn.setFdColumn("fd_parent_id");
				xColumn.setFdDataType("VARCHAR");
				xColumn.setFdType("java.lang.String");
				xColumn.setFdLength(36);
				xColumn.setFdIsForm(true);
				xColumn.setFdIsEnable(true);
				xColumn.setFdParent(xTable);
				// Passes a null name, so buildTableName derives one; xTable has no model id set
				// here, so its name comes from the parent's fdTable and the sub-table's name.
				createTable(xTable, subDictExtendModel, xColumn, null);
				tables.add(xTable);
			}  else {
				// 其他类型属性
				xColumn.setFdOrder(columns.size());
				xColumn.setFdParent(dbTableModel);
				xColumn.setFdIsEnable(true);
				initColumnByDict(xColumn, property, "add");
				columns.add(xColumn);
			}
			
		}
	}

	/**
	 * A blank name is derived: for a model, "ekp_" plus the last 20 characters of the model id (24
	 * characters in total); for a sub-table, "ekp_" plus the last 10 characters of the parent
	 * table, "_", and the last 10 of the name with "fd_" removed. For example, parent
	 * "ekp_abcdefghijklmnop" and name "fd_detail" give "ekp_ghijklmnop_detail". A given name that
	 * starts with a digit is prefixed with "ekp_". Either result is then cut to 30 characters.
	 */
	private static String buildTableName(SysFormDbTable dbTableModel,
			String tableName) {
		if (StringUtil.isNull(tableName)) {
			tableName = "ekp_";
			if (dbTableModel.getFdModelId() == null) {
				String fdParentTable = dbTableModel.getFdParent().getFdTable();
				if (fdParentTable.length() > 10) {
					fdParentTable = fdParentTable
							.substring(fdParentTable.length() - 10);
				}
				String detailName = dbTableModel.getFdName().replace("fd_", "");
				if (detailName.length() > 10) {
					detailName = detailName
							.substring(detailName.length() - 10);
				}
				tableName = tableName + fdParentTable + "_" + detailName;
			} else {
				String fdModelId = dbTableModel.getFdModelId();
				tableName = tableName
						+ fdModelId.substring(fdModelId.length() - 20);
			}
		} else if (tableName.charAt(0) >= '0' && tableName.charAt(0) <= '9') {
			tableName = "ekp_" + tableName;
		}

		if (tableName.length() > 30) {
			tableName = getSubstring(tableName, 30);
		}
		return tableName;
	}

	/**
	 * 字符串长度截取
	 */
	private static String getSubstring(String fdName, int end) {
		// Returns the first end characters; a shorter string is returned whole instead of
		// throwing.
		if (fdName == null) {
			return null;
		} else if (fdName.length() < end) {
			end = fdName.length();
		}
		return fdName.substring(0, end);
	}

	/**
	 * Only extend properties are handled; for any other property the column is left untouched.
	 * operaType is "add" or "edit", and "edit" keeps some settings of the existing column.
	 */
	public static void initColumnByDict(SysFormDbColumn xColumn,
			SysDictCommonProperty property, String operaType) {

		if (property instanceof SysDictExtendProperty) {
			SysDictExtendProperty extendProperty = (SysDictExtendProperty) property;
			if (extendProperty instanceof SysDictExtendElementProperty) {
				// 关联字段

				if (extendProperty.getMutiValueSplit() != null) {
					// 多选值——关联表
					SysDictModel dictModel = SysDataDict.getInstance()
							.getModel(extendProperty.getType());
					// On edit, an existing join table name is kept so the column still points at
					// its data; otherwise the name is "ekporg_" plus the first 20 characters of a
					// new generated id.
					if (!"edit".equals(operaType)
							|| xColumn.getFdTableName() == null) {
						xColumn.setFdTableName("ekporg_"
								+ getSubstring(IDGenerator.generateID(), 20));
					}
					xColumn.setFdName(extendProperty.getName());
					xColumn.setFdElementColumn(
							dictModel.getTable() + "_id");
					xColumn.setFdModelName(extendProperty.getType());
					xColumn.setFdModelText(
							ResourceUtil.getString(dictModel.getMessageKey()));
					xColumn.setFdMainColumn("fd_parent_id");
					xColumn.setFdDataType("表");
					xColumn.setFdType(extendProperty.getType());
					xColumn.setFdColumn(xColumn.getFdTableName());
					xColumn.setFdIsPk(false);
					xColumn.setFdLength(0);
					xColumn.setFdRelation("manyToMany");

				} else {
					// A single reference is a 36-character id column, the same width as fd_id,
					// named after the property.
					SysDictModel dictModel = SysDataDict.getInstance()
							.getModel(extendProperty.getType());
					xColumn.setFdModelName(extendProperty.getType());
					xColumn.setFdModelText(
							ResourceUtil.getString(dictModel.getMessageKey()));
					xColumn.setFdDataType(
							DbTableUtil.getDbType(extendProperty.getType()));
					xColumn.setFdType(extendProperty.getType());
					xColumn.setFdName(extendProperty.getName());
					xColumn.setFdColumn(extendProperty.getName());
					xColumn.setFdIsPk(false);
					xColumn.setFdLength(36);
					xColumn.setFdRelation("manyToOne");
				}
			} else {
				xColumn.setFdName(extendProperty.getName());
				xColumn.setFdColumn(extendProperty.getName());

				// On edit of a textarea, the stored data and Java types are not overwritten, so a
				// column already converted to CLOB keeps that type.
				if ("add".equals(operaType) || ("edit".equals(operaType)
						&& !"textarea".equals(extendProperty.getBusinessType()))) {
					xColumn.setFdDataType(
							DbTableUtil.getDbType(extendProperty.getType()));
					xColumn.setFdType(
							DbTableUtil.getJavaName(extendProperty.getType()));
				}

				if (extendProperty.isNumber()) {
					xColumn.setFdLength(0);
					if ("BigDecimal".equals(extendProperty.getType())
							&& extendProperty instanceof SysDictExtendSimpleProperty) {
						int scale = ((SysDictExtendSimpleProperty) extendProperty)
								.getScale();
						// The scale is set only when it is positive; a scale of 0 leaves the
						// column's scale as it was.
						if (scale > 0) {
							xColumn.setFdScale(scale);
						}
					}

				} else if (extendProperty.isDateTime()) {
					xColumn.setFdLength(0);

				} else if (extendProperty.isString()) {
					if ("String".equalsIgnoreCase(extendProperty.getType())
							&& extendProperty instanceof SysDictExtendSimpleProperty) {
						int length = 0;
						// Edit takes the length from the dictionary and add takes the declared
						// length; any other operaType leaves 0, which becomes 4000 below.
						if ("edit".equals(operaType)) {
							length = ((SysDictExtendSimpleProperty) extendProperty)
									.getDictLength();
						} else if ("add".equals(operaType)) {
							length = ((SysDictExtendSimpleProperty) extendProperty)
									.getLength();
						}
						if (length == 0 || length > 4000) {
							//未设置或超长时取4000
							length = 4000;
						}
						xColumn.setFdLength(length);
						// Only a new textarea longer than 1000 characters becomes a CLOB: a length
						// of 2000 switches, 800 stays VARCHAR.
						if ("add".equals(operaType) && "textarea"
								.equals(extendProperty.getBusinessType())
								&& xColumn.getFdLength() > 1000) {
							xColumn.setFdDataType("CLOB");
							xColumn.setFdType(ClobStringType.class.getName());
						}

					} else {
						// String-like properties that are not simple "String" properties get a
						// length of 1000000.
						xColumn.setFdLength(1000000);
					}

				}
				xColumn.setFdIsPk(false);
			}
		}

	}

}
