/*
 * Turns a dict extend model into a tree of table definitions and renders each table as a Hibernate
 * mapping XML string through the FreeMarker template hbm.xml.ftl. The public build stamps the
 * creation time and current user, fills the table recursively with initTable, then renders the top
 * table and each of its direct child tables with the private build. initTable adds the primary key
 * first, then the parent key for a child table, then one column or child table per property in
 * list order. The FreeMarker configuration and the template are created once and kept in static
 * fields.
 */
package com.selnotix.kmss.sys.property.builder.hbm;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.property.model.SysPropertyDbColumn;
import com.selnotix.kmss.sys.property.model.SysPropertyDbTable;
import com.selnotix.kmss.sys.property.util.HbmUtil;
import com.selnotix.kmss.util.UserUtil;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 根据dict扩展模型生成数据表定义及hbm映射
 * 
 */
public class HbmBuilder implements IHbmBuilder {

	@Override
	public SysPropertyDbTable build(SysDictExtendModel sysDictExtendModel)
			throws Exception {
		SysPropertyDbTable sysPropertyDbTable = new SysPropertyDbTable();
		sysPropertyDbTable.setDocCreateTime(new Date());
		sysPropertyDbTable.setDocCreator(UserUtil.getUser());
		initTable(sysPropertyDbTable, sysDictExtendModel, null);
		String string = build(sysPropertyDbTable);
		sysPropertyDbTable.setFdHbm(string);
		// Only the top table's direct child tables are rendered here; a child table declared
		// inside a child model sits in that child's own table list.
		for (SysPropertyDbTable t : sysPropertyDbTable.getFdTables()) {
			t.setFdHbm(build(t));
		}
		return sysPropertyDbTable;
	}

	private void initTable(SysPropertyDbTable sysPropertyDbTable,
			SysDictExtendModel sysDictExtendModel,
			SysPropertyDbColumn parentKey) {
		String entityName = sysDictExtendModel.getEntityName();
		// Table names keep at most 30 characters, so a 35-character entity name becomes its first
		// 30; the entity name itself stays whole.
		if (entityName.length() > 30) {
			sysPropertyDbTable.setFdTable(entityName.substring(0, 30));
		} else {
			sysPropertyDbTable.setFdTable(entityName);
		}
		sysPropertyDbTable.setFdEntityName(entityName);
		List<SysPropertyDbColumn> fdColumns = sysPropertyDbTable.getFdColumns();
		// 生成pk
		List<SysPropertyDbTable> fdTables = sysPropertyDbTable.getFdTables();
		SysPropertyDbColumn xColumn = new SysPropertyDbColumn(sysPropertyDbTable);
		xColumn.setFdName("fdId");
		xColumn.setFdColumn("fd_id");
		xColumn.setFdType(HbmUtil.getJavaTypeName("String"));
		xColumn.setFdLength(36);
		xColumn.setFdIsPk(true);
		// Each column's order is the list size before it is added, so orders run 0, 1, 2 in
		// insertion order: fd_id is 0, a parent key is 1, and the first property comes next.
		xColumn.setFdOrder(fdColumns.size());
		fdColumns.add(xColumn);
		if (parentKey != null) {
			parentKey.setFdOrder(fdColumns.size());
			fdColumns.add(parentKey);
		}
		List<?> fields = sysDictExtendModel.getPropertyList();
		for (int i = 0; i < fields.size(); i++) {
			Object value = fields.get(i);
			// 子表
			if (value instanceof SysDictExtendSubTableProperty) {
				// A subtable property becomes a child table linked back through an fd_parent_id
				// column of length 36. It is filled by this same method with that column as its
				// parent key, then added to this table's list of child tables.
				SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) value;
				SysDictExtendModel subDictExtendModel = subTable
						.getElementDictExtendModel();
				SysPropertyDbTable xTable = new SysPropertyDbTable(sysPropertyDbTable);
				xTable.setDocCreateTime(new Date());
				xTable.setDocCreator(UserUtil.getUser());
				xTable.setFdName(subTable.getName());
				xTable.setFdEntityName(subDictExtendModel.getEntityName());
				xColumn = new SysPropertyDbColumn(xTable);
				xColumn.setFdName("fdParent");
				xColumn.setFdColumn("fd_parent_id");
				xColumn.setFdType(HbmUtil.getJavaTypeName("String"));
				xColumn.setFdLength(36);
				initTable(xTable, subDictExtendModel, xColumn);
				fdTables.add(xTable);
			} else if (value instanceof SysDictExtendProperty) {
				if (value instanceof SysDictExtendSimpleProperty) {
					SysDictExtendSimpleProperty simpleProperty = (SysDictExtendSimpleProperty) value;
					xColumn = new SysPropertyDbColumn(sysPropertyDbTable);
					xColumn.setFdName(simpleProperty.getName());
					xColumn.setFdColumn(simpleProperty.getName());
					xColumn.setFdType(HbmUtil.getJavaTypeName(simpleProperty
							.getType()));
					// String columns default to 200 when no length is set, and RTF columns get
					// 1000000; numbers default to 10; date and time columns carry no length.
					if (simpleProperty.isString()) {
						if ("String".equalsIgnoreCase(simpleProperty
								.getType())) {
							if (simpleProperty.getLength() == 0) {
								xColumn.setFdLength(200);
							} else {
								xColumn.setFdLength(simpleProperty.getLength());
							}
						} else if ("RTF"
								.equalsIgnoreCase(simpleProperty.getType())) {
							xColumn.setFdLength(1000000);
						}
					} else if (simpleProperty.isNumber()) {
						if (simpleProperty.getLength() == 0) {
							xColumn.setFdLength(10);
						} else {
							xColumn.setFdLength(simpleProperty.getLength());
						}
					} else if (simpleProperty.isDateTime()) {
						xColumn.setFdLength(null);
					}
					xColumn.setFdOrder(fdColumns.size());
					xColumn.setFdIsPk(false);
					fdColumns.add(xColumn);
				} else if (value instanceof SysDictExtendElementProperty) {
					SysDictExtendElementProperty elementProperty = (SysDictExtendElementProperty) value;
					// The target model is looked up for every element property but is read only in
					// the multi-valued case, to name the join column.
					SysDictModel dictModel = SysDataDict.getInstance().getModel(
							elementProperty.getType());
					// A single-valued reference becomes a many-to-one column of length 36 named
					// after the property.
					if (!elementProperty.isMutiValueToDb()) {
						xColumn = new SysPropertyDbColumn(sysPropertyDbTable);
						xColumn.setFdType(elementProperty.getType());
						xColumn.setFdName(elementProperty.getName());
						xColumn.setFdColumn(elementProperty.getName());
						xColumn.setFdModelName(elementProperty.getType());
						xColumn.setFdIsPk(false);
						xColumn.setFdLength(36);
						xColumn.setFdRelation(RELATION_MANY_TO_ONE);
						xColumn.setFdOrder(fdColumns.size());
						fdColumns.add(xColumn);
					} else {
						// A multi-valued reference becomes a many-to-many join table named after
						// the property and cut to 30 characters. fd_main_id points back, and the
						// target model's table name plus _id points to the element, so a target
						// table fs gives fs_id.
						xColumn = new SysPropertyDbColumn(sysPropertyDbTable);
						xColumn.setFdType(elementProperty.getType());
						xColumn.setFdName(elementProperty.getName());
						String name = elementProperty.getName();
						if (name.length() > 30) {
							name = name.substring(0, 30);
						}
						xColumn.setFdTableName(name);
						xColumn.setFdColumn(xColumn.getFdTableName());
						xColumn.setFdMainColumn("fd_main_id");
						xColumn.setFdElementColumn(dictModel.getTable() + "_id");
						xColumn.setFdModelName(elementProperty.getType());
						xColumn.setFdIsPk(false);
						xColumn.setFdLength(null);
						xColumn.setFdRelation(RELATION_MANY_TO_MANY);
						xColumn.setFdOrder(fdColumns.size());
						fdColumns.add(xColumn);
					}
				}
			}
		}
	}

	private static Configuration defaultConfiguration = null;

	/**
	 * Synchronized so that concurrent first calls create a single configuration; templates load
	 * from this package's classpath directory as UTF-8.
	 */
	private final static synchronized Configuration getDefaultConfiguration()
			throws IOException {
		if (defaultConfiguration == null) {
			defaultConfiguration = new Configuration();
			TemplateLoader loader = new ClassTemplateLoader(HbmBuilder.class,
					"/com/selnotix/kmss/sys/property/builder/hbm/");
			defaultConfiguration.setTemplateLoader(loader);
			// The 0.# number format keeps grouping separators out of rendered numbers, so 1000000
			// prints as 1000000.
			defaultConfiguration.setNumberFormat("0.#");
			defaultConfiguration.setLocale(Locale.CHINA);
			defaultConfiguration.setDefaultEncoding("UTF-8");
		}
		return defaultConfiguration;
	}

	private final static Template getTemplate(String name) throws IOException {
		return getDefaultConfiguration().getTemplate(name);
	}

	private static Template formHbmTemplate;

	private final static Template getTemaplate() throws IOException {
		if (formHbmTemplate == null) {
			formHbmTemplate = getTemplate("hbm.xml.ftl");
		}
		return formHbmTemplate;
	}

	/**
	 * Renders one table; the template sees it under the name model, and the whole output is
	 * returned as a string.
	 */
	private String build(SysPropertyDbTable model) throws Exception {
		Template temp = getTemaplate();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("model", model);
		StringWriter out = new StringWriter();
		temp.process(map, out);
		return out.toString();
	}

}
