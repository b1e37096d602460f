/*
 * Web action that maps form definitions to database tables by building, reconciling and saving a
 * tree of table forms, each holding column forms and nested sub-table forms. When a mapping is
 * created, add reads the linked form's dictionary model and initFields turns each storable
 * property into a column form, recursing into sub-tables. In onekey mode the mapping is also
 * enabled in full and saved at once. When a mapping is edited, checkFields compares the saved
 * columns with the current dictionary and with the live database, recording type, length and
 * deletion changes in each column's error key and adding columns for new properties. Before save
 * or update, checkColumn drops unpublished sub-tables and disabled columns. Other entry points
 * pick the right page for a form, report whether a table is in use, and move history data into the
 * mapped table.
 */
package com.selnotix.kmss.sys.xform.base.actions;

import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.xform.base.forms.SysFormDbColumnForm;
import com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm;
import com.selnotix.kmss.sys.xform.base.model.MoveResultModel;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormCommonTemplateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.sys.xform.util.DbTableUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionRedirect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;

public class SysFormDbTableAction extends ExtendAction {

    /**
     * Logger for this class, used by checkColumn and the onekey branch of add; the other methods
     * write to the inherited log instead.
     */
    private static Log logger = LogFactory.getLog(SysFormDbTableAction.class);
    
	/**
	 * Service for the table mappings, looked up from the bean container on first use and then
	 * cached here.
	 */
	private ISysFormDbTableService sysFormDbTableService;

	private ISysFormTemplateService sysFormTemplateService;

	private ISysFormCommonTemplateService sysFormCommonTemplateService;

	/**
	 * Resolved under the bean name sysFormDictVarTree, which is also the bean behind
	 * sysFormDictVarTree below; this field uses it as an XML data source that lists field names
	 * and labels.
	 */
	private IXMLDataBean dictBean;

	private SysFormDictTreeVarService sysFormDictVarTree;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Points the inherited CRUD operations (list, save, findByPrimaryKey, update) at the table
		// mapping records.
		return getSysFormDbTableService();
	}

	protected ISysFormDbTableService getSysFormDbTableService() {
		// Fetched on first call and reused afterwards; the other lazy getters in this class follow
		// the same pattern.
		if (sysFormDbTableService == null) {
			sysFormDbTableService = (ISysFormDbTableService) getBean("sysFormDbTableService");
		}
		return sysFormDbTableService;
	}

	protected ISysFormTemplateService getSysFormTemplateService() {
		if (sysFormTemplateService == null) {
			sysFormTemplateService = (ISysFormTemplateService) getBean("sysFormTemplateService");
		}
		return sysFormTemplateService;
	}

	protected ISysFormCommonTemplateService getSysFormCommonTemplateService() {
		if (sysFormCommonTemplateService == null) {
			sysFormCommonTemplateService = (ISysFormCommonTemplateService) getBean("sysFormCommonTemplateService");
		}
		return sysFormCommonTemplateService;
	}

	public IXMLDataBean getDictBean() {
		if (dictBean == null) {
			dictBean = (IXMLDataBean) getBean("sysFormDictVarTree");
		}
		return dictBean;
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// super.list runs first even when the newUi forward is chosen, so the list data is already
		// in the request; its own forward is then discarded.
		ActionForward list = super.list(mapping, form, request, response);
		if ("true".equals(request.getParameter("newUi"))) {
			return getActionForward("listUi", mapping, form, request, response);
		}
		return list;
	}

	/**
	 * Appends one equality test per request parameter that is present, joined by " and ". For
	 * example, fdModelName=x with fdKey empty gives "sysFormDbTable.fdModelName = :fdModelName"
	 * and binds x. Each key serves as both the property name and the parameter name, so every key
	 * passed in must be a property of the mapped model.
	 */
	private void linkAndToHQL(HttpServletRequest request, HQLInfo hqlInfo,
			StringBuilder where, String... argKeys) {
		for (String key : argKeys) {
			String arg = request.getParameter(key);
			if (StringUtil.isNotNull(arg)) {
				if (where.length() > 0) {
					where.append(" and ");
				}
				where.append("sysFormDbTable.").append(key).append(" = :")
						.append(key);
				hqlInfo.setParameter(key, arg);
			}
		}
	}

	/**
	 * Fills an empty table form from a dictionary model. The table name is "ekp_" plus the first
	 * 20 characters of a generated ID, so it is 24 characters long, and the generated ID must be
	 * at least 20 characters. Each column's order is the list size just before it is appended, so
	 * orders count up from the current size in insertion order. Sub-tables get their own table
	 * form, built by a recursive call that passes an fdParent key column.
	 */
	public void initFields(SysFormDbTableForm dbTableForm,
			SysDictExtendModel dictExtendModel, SysFormDbColumnForm parentKey)
			throws Exception {
		String tableName = new StringBuilder("ekp_").append(IDGenerator
				.generateID().substring(0, 20)).toString();
		dbTableForm.setFdTable(tableName);
		List columns = dbTableForm.getFdColumns();
		List tables = dbTableForm.getFdTables();
		// 添加fdId
		SysFormDbColumnForm xColumn = new SysFormDbColumnForm();
		xColumn.setFdName("fdId");
		xColumn.setFdColumn("fd_id");
		xColumn.setFdDataType("VARCHAR");
		xColumn.setFdType("java.lang.String");
		xColumn.setFdLength("36");
		xColumn.setFdIsPk("true");
		// On a fresh list fdId gets order 0, and the parent key, if any, gets order 1.
		xColumn.setFdOrder(String.valueOf(columns.size()));
		columns.add(xColumn);
		// 添加fdParentId
		if (parentKey != null) {
			parentKey.setFdOrder(String.valueOf(columns.size()));
			columns.add(parentKey);
		}
		List fields = dictExtendModel.getPropertyList();
		for (int i = 0; i < fields.size(); i++) {
			Object value = fields.get(i);
			// 组件类型字段
			if (value instanceof SysDictCommonProperty) {
				SysDictCommonProperty property = (SysDictCommonProperty) value;
				// 子表单字段，组件类型字段不存够数据信息，不生成字段
				boolean isStore = property.isStore();
				if (!isStore) {
					continue;
				}
				// 加密类型不生成字段
				if (property.isEncrypt()) {
					continue;
				}
			}
			// 子表单
			if (value instanceof SysDictExtendSubTableProperty) {
				// A sub-table starts out editable and unpublished. Its fd_parent_id column
				// (VARCHAR 36, the same width as fdId) is enabled, while none of the other new
				// columns are. checkColumn removes tables whose publish flag is set to anything
				// but "1" or "true", so the sub-table is kept on save only if the page publishes
				// it or onekeyColumn sets the flag.
				SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) value;
				SysDictExtendModel subDictExtendModel = subTable
						.getElementDictExtendModel();
				SysFormDbTableForm xTable = new SysFormDbTableForm();
				xTable.setFdName(subTable.getName());
				xTable.setFdAllowEdit("true");
				xTable.setFdIsPublish("false");
				// 子表外键
				xColumn = new SysFormDbColumnForm();
				xColumn.setFdName("fdParent");
				xColumn.setFdColumn("fd_parent_id");
				xColumn.setFdDataType("VARCHAR");
				xColumn.setFdType("java.lang.String");
				xColumn.setFdLength("36");
				xColumn.setFdIsEnable("true");
				initFields(xTable, subDictExtendModel, xColumn);
				tables.add(xTable);
				// 文本类型
			} else if (value instanceof SysDictExtendProperty) {
				SysDictExtendProperty property = (SysDictExtendProperty) value;
				// 多选和单选
				if (value instanceof SysDictExtendElementProperty) {
					// A non-null value split marks a multi-value selection. It is stored as
					// many-to-many in its own link table, named "ekporg_" plus 20 generated
					// characters. The element column is the dictionary table name plus "_id", so a
					// dictionary table t_org gives t_org_id. fdColumn is set to the link table
					// name so that checkColumn and checkFields can treat it as the table's
					// identifier.
					if (property.getMutiValueSplit() != null) { // 多选
						SysDictModel dictModel = SysDataDict.getInstance()
								.getModel(property.getType());
						xColumn = new SysFormDbColumnForm();
						xColumn
								.setFdTableName(new StringBuilder("ekporg_")
										.append(
												IDGenerator.generateID()
														.substring(0, 20))
										.toString());
						xColumn.setFdName(property.getName());
						xColumn
								.setFdElementColumn(new StringBuilder(
										String.valueOf(dictModel.getTable())).append("_id")
										.toString());
						xColumn.setFdModelName(property.getType());
						xColumn.setFdModelText(ResourceUtil.getString(dictModel
								.getMessageKey()));
						xColumn.setFdMainColumn("fd_parent_id");

						xColumn.setFdDataType("表");
						xColumn.setFdType(property.getType());
						xColumn.setFdColumn(xColumn.getFdTableName());

						xColumn.setFdIsPk("false");
						xColumn.setFdAllowEdit("true");
						xColumn.setFdOrder(String.valueOf(columns.size()));
						xColumn.setFdLength("0");
						// 多选
						xColumn.setFdRelation("manyToMany");
						columns.add(xColumn);
					} else { // 单选
						// Single selection is stored as many-to-one in one column named after the
						// property. Length 36 matches the width of the fdId key it refers to.
						SysDictModel dictModel = SysDataDict.getInstance()
								.getModel(property.getType());
						xColumn = new SysFormDbColumnForm();
						xColumn.setFdModelName(property.getType());
						xColumn.setFdModelText(ResourceUtil.getString(dictModel
								.getMessageKey()));
						xColumn
								.setFdDataType(DbTableUtil.getDbType(property
										.getType()));
						xColumn.setFdType(property.getType());
						xColumn.setFdName(property.getName());
						xColumn.setFdColumn(property.getName());
						xColumn.setFdIsPk("false");
						xColumn.setFdAllowEdit("true");
						xColumn.setFdOrder(String.valueOf(columns.size()));
						xColumn.setFdLength("36");
						// 单选
						xColumn.setFdRelation("manyToOne");
						columns.add(xColumn);
					}
				} else {
					// Plain value fields use the property name as the column name. In checkFields,
					// columns added later get generated fd_ names instead.
					xColumn = new SysFormDbColumnForm();
					xColumn.setFdName(property.getName());
					xColumn.setFdColumn(property.getName());
					xColumn.setFdDataType(DbTableUtil.getDbType(property
							.getType()));
					xColumn.setFdType(DbTableUtil.getJavaName(property
							.getType()));
					// 数字
					if (property.isNumber()) {
						xColumn.setFdLength("0");
						if (property.getType().equals("BigDecimal")
								&& property instanceof SysDictExtendSimpleProperty) {
							int scale = ((SysDictExtendSimpleProperty) property)
									.getScale();
							if (scale > 0) {
								xColumn.setFdScale(scale);
							}
						}
						// 日期
					} else if (property.isDateTime()) {
						xColumn.setFdLength("0");
						// 文本（文本，多行，富文本）
					} else if (property.isString()) {
						// A String simple property with length 0 gets 4000, and otherwise its
						// declared length, so 200 gives "200". All other string kinds get 1000000.
						// A property that is neither number, date nor string keeps no length.
						if ("String".equalsIgnoreCase(property.getType())
								&& value instanceof SysDictExtendSimpleProperty) {
							if (((SysDictExtendSimpleProperty) property)
									.getLength() == 0) {
								xColumn.setFdLength("4000");
							} else {
								xColumn
										.setFdLength(String
												.valueOf(((SysDictExtendSimpleProperty) property)
														.getLength()));
							}
						} else {// 多行文本与富文本
							xColumn.setFdLength("1000000");
						}
					}
					xColumn.setFdOrder(String.valueOf(columns.size()));
					xColumn.setFdIsPk("false");
					xColumn.setFdAllowEdit("true");
					columns.add(xColumn);
				}
			}
		}
	}

	/**
	 * Reconciles a saved table form with the current dictionary in three passes. The first pass
	 * walks the columns backwards, so remove(i) never shifts an index still to be visited, and
	 * decides for each column whether to keep, disable or drop it and whether its type or length
	 * changed. The second pass restores a missing fdParent column on sub-tables. The third pass
	 * adds tables and columns for properties that have no column yet. Live column data comes from
	 * sysFormDbColumnListService, keyed by the form's table name.
	 */
	public void checkFields(SysFormDbTableForm dbTableForm,
			SysDictExtendModel dictExtendModel, Boolean isSubTable)
			throws Exception {
		IXMLDataBean columnListService = (IXMLDataBean) SpringBeanUtil
				.getBean("sysFormDbColumnListService");
		RequestContext requestInfo = new RequestContext();
		requestInfo.setParameter("table", dbTableForm.getFdTable());
		// Each element is read below as a map with the keys column, type and maxLength.
		List dbColumns = columnListService.getDataList(requestInfo);
		// Loaded only when a many-to-many column is met, and at most once per call.
		List dbTables = null;
		List columns = dbTableForm.getFdColumns();
		Boolean fdParentExist = false;
		for (int i = columns.size() - 1; i >= 0; i--) {
			Boolean needDelete = true;
			Boolean typeChanged = false;
			Boolean lengthChanged = false;
			SysFormDbColumnForm col = (SysFormDbColumnForm) columns.get(i);
			// Primary keys ("1" or "true") and the fdParent column are never treated as deleted
			// from the form, so this requires fdIsPk to be non-null on every column.
			if (col.getFdIsPk().equals("1") || col.getFdIsPk().equals("true")) {
				needDelete = false;
			} else if ("fdParent".equals(col.getFdName())) {
				needDelete = false;
				fdParentExist = true;
			} else if (col.getFdIsEnable() != null
					&& col.getFdIsEnable().equals("true")) {
				for (Iterator iterator = dictExtendModel.getPropertyMap()
						.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					entry.getKey();
					Object value = entry.getValue();
					if (value instanceof SysDictExtendProperty) {
						SysDictExtendProperty property = (SysDictExtendProperty) value;
						if (property.getName().equals(col.getFdName())) {
							needDelete = false;
							// 数据类型改变如String改为Double
							if (!(value instanceof SysDictExtendElementProperty)) {
								// 未同步之前的
								String propertyTypeJavaName = DbTableUtil
										.getJavaName(property.getType());
								// The column's stored Java type is compared with the Java type of
								// the current property type. When they differ, a live column with
								// the same name that already has the new type means the database
								// has caught up, so the column takes over the live length and
								// types and no change is flagged. Otherwise the proposed types and
								// the dictionary length go into separate fields and the column's
								// own types stay as they are. For example, a java.lang.String
								// column whose property is now Double is flagged unless the
								// database already reports the Double type for it.
								if (!col.getFdType()
										.equals(propertyTypeJavaName)) {
									// 查找dbColumn
									String dbType = DbTableUtil
											.getDbType(property.getType());
									typeChanged = true;
									for (int j = 0; j < dbColumns.size(); j++) {
										Map<String, String> dbcol = (Map) dbColumns
												.get(j);
										if (col.getFdColumn().equalsIgnoreCase(
												dbcol.get("column"))
												&& propertyTypeJavaName
														.equalsIgnoreCase(dbcol
																.get("type"))) {
											typeChanged = false;
											// 写入表结构中的类型、长度
											col.setFdLength(dbcol
													.get("maxLength"));
											col.setFdType(propertyTypeJavaName);
											col.setFdDataType(dbType);
											break;
										}
									}
									if (typeChanged) {
										col
												.setFdPropertyJavaType(propertyTypeJavaName);
										col.setFdPropertyDataType(dbType);
										if (property instanceof SysDictExtendSimpleProperty) {
											col
													.setDictLength(""
															+ ((SysDictExtendSimpleProperty) property)
																	.getLength());
										}
									}
								}
								// The length check reads getDictLength, not getLength, and "0"
								// means no declared length, so nothing is flagged. For example, a
								// column length of "200" with a dictionary length of 500 sets
								// lengthChanged and records "500" as the dictionary length.
								if (!typeChanged
										&& property.getType()
												.equalsIgnoreCase("string")
										&& StringUtil.isNotNull(col
												.getFdLength())
										&& property instanceof SysDictExtendSimpleProperty) {
									// 类型未变时检查字符串字段长度是否变化
									String propertyLength = ""
											+ ((SysDictExtendSimpleProperty) property)
													.getDictLength();
									if (!propertyLength
											.equalsIgnoreCase("0")
											&& !col
													.getFdLength()
													.equalsIgnoreCase(
															propertyLength)) {
										lengthChanged = true;
										col.setDictLength(propertyLength);
									}
								}
							}
							break;
						}
					}
				}
			}
			// The error key is rebuilt from scratch on every pass as ";"-joined tokens in a fixed
			// order: lengthChanged, typeChanged, formUserDelete, dbUserDelete. For example,
			// "typeChanged;dbUserDelete".
			StringBuffer fdErrMsgKey = new StringBuffer();
			if(lengthChanged) {
				fdErrMsgKey.append("lengthChanged");
			}
			if(typeChanged) {
				if(fdErrMsgKey.length() > 0) {
					fdErrMsgKey.append(";typeChanged");
				} else {
					fdErrMsgKey.append("typeChanged");
				}
			}
			col.setFdErrMsgKey(fdErrMsgKey.toString());
			// An enabled column whose property is gone is kept but disabled and marked formDelete,
			// so it can still be shown. A disabled column that needs deleting is taken out of the
			// list.
			if (col.getFdIsEnable() != null
					&& col.getFdIsEnable().equals("true")) {
				if (needDelete) {
					col.setFdIsEnable("false");
					col.setFdUserColumn("formDelete");
					if (col.getFdErrMsgKey() != null
							&& !col.getFdErrMsgKey().equals("")) {
						col.setFdErrMsgKey(col.getFdErrMsgKey()
								+ ";formUserDelete");
					} else {
						col.setFdErrMsgKey("formUserDelete");
					}
				}
			} else {
				if (needDelete) {
					columns.remove(i);
				}
			}
			Boolean dbColumnExist = false;
			// Many-to-many columns are checked by their link table name against all tables found
			// by the keywords "ekp_" and "ekporg_", each given as a String[] with the name at
			// index 0. Every other column is checked by its column name, ignoring case.
			if (col.getFdRelation() != null
					&& col.getFdRelation().toLowerCase().equals("manytomany")) {
				if (dbTables == null) {
					IXMLDataBean tableListService = (IXMLDataBean) SpringBeanUtil
							.getBean("sysFormDbSearchService");
					RequestContext tableRequestInfo = new RequestContext();
					tableRequestInfo.setParameter("keyword", "ekp_");
					dbTables = tableListService
							.getDataList(tableRequestInfo);
					tableRequestInfo = new RequestContext();
					tableRequestInfo.setParameter("keyword", "ekporg_");
					List ekporgList = tableListService
							.getDataList(tableRequestInfo);
					dbTables.addAll(ekporgList);
				}
				for (int j = 0; j < dbTables.size(); j++) {
					String[] dbTable = (String[]) dbTables.get(j);
					if (col.getFdTableName().equalsIgnoreCase(dbTable[0])) {
						dbColumnExist = true;
						break;
					}
				}
			} else {
				for (int j = 0; j < dbColumns.size(); j++) {
					Map<String, String> dbcol = (Map) dbColumns.get(j);
					if (col.getFdColumn().equalsIgnoreCase(
							dbcol.get("column"))) {
						dbColumnExist = true;
						break;
					}
				}
			}
			// A column with no live counterpart is disabled and marked dbDelete, whatever was
			// decided above. This also applies to primary key and fdParent columns.
			if (!dbColumnExist) {
				col.setFdIsEnable("false");
				col.setFdUserColumn("dbDelete");
				if (col.getFdErrMsgKey() != null
						&& !col.getFdErrMsgKey().equals("")) {
					col.setFdErrMsgKey(col.getFdErrMsgKey()
							+ ";dbUserDelete");
				} else {
					col.setFdErrMsgKey("dbUserDelete");
				}
			}
		}
		// 添加fdParentId
		if (isSubTable && !fdParentExist) {
			SysFormDbColumnForm xColumn = new SysFormDbColumnForm();
			xColumn.setFdName("fdParent");
			xColumn.setFdColumn("fd_parent_id");
			xColumn.setFdDataType("VARCHAR");
			xColumn.setFdType("java.lang.String");
			xColumn.setFdLength("36");
			xColumn.setFdIsEnable("true");
			xColumn.setFdOrder(String.valueOf(columns.size()));
			columns.add(xColumn);
		}
		// Uses the same skip rules as initFields, so properties that are not stored or are
		// encrypted never get a column here either.
		List fields = dictExtendModel.getPropertyList();
		for (int k = 0; k < fields.size(); k++) {
			Object value = fields.get(k);
			// 组件类型字段
			if (value instanceof SysDictCommonProperty) {
				SysDictCommonProperty property = (SysDictCommonProperty) value;
				// 子表单字段，组件类型字段不存够数据信息，不生成字段
				boolean isStore = property.isStore();
				if (!isStore) {
					continue;
				}
				// 加密类型不生成字段
				if (property.isEncrypt()) {
					continue;
				}
			}
			// 子表单
			if (value instanceof SysDictExtendSubTableProperty) {
				SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) value;
				SysDictExtendModel subDictExtendModel = subTable
						.getElementDictExtendModel();
				List tables = dbTableForm.getFdTables();
				Boolean tableExist = false;
				// Sub-tables are matched by name. A match is reconciled recursively as a
				// sub-table, and a name with no match is built fresh through initFields, as on
				// creation.
				for (int i = 0; i < tables.size(); i++) {
					SysFormDbTableForm table = (SysFormDbTableForm) tables
							.get(i);
					if (table.getFdName().equals(subTable.getName())) {
						tableExist = true;
						checkFields(table, subDictExtendModel, true);
						break;
					}
				}
				if (!tableExist) {
					SysFormDbTableForm xTable = new SysFormDbTableForm();
					xTable.setFdName(subTable.getName());
					xTable.setFdAllowEdit("true");
					xTable.setFdIsPublish("false");
					SysFormDbColumnForm xColumn = new SysFormDbColumnForm();
					xColumn.setFdName("fdParent");
					xColumn.setFdColumn("fd_parent_id");
					xColumn.setFdDataType("VARCHAR");
					xColumn.setFdType("java.lang.String");
					xColumn.setFdLength("36");
					xColumn.setFdIsEnable("true");
					initFields(xTable, subDictExtendModel, xColumn);
					tables.add(xTable);
				}
				// 文本类型
			} else if (value instanceof SysDictExtendProperty) {
				SysDictExtendProperty property = (SysDictExtendProperty) value;
				// Columns are matched to properties by name. Any existing column, even a disabled
				// one flagged for deletion, stops the property from being added again.
				columns = dbTableForm.getFdColumns();
				Boolean needAdd = true;
				for (int i = 0; i < columns.size(); i++) {
					SysFormDbColumnForm col = (SysFormDbColumnForm) columns
							.get(i);
					if (property.getName().equals(col.getFdName())) {
						needAdd = false;
						break;
					}
				}
				if (needAdd) {
					// 添加字段
					SysFormDbColumnForm xColumn = new SysFormDbColumnForm();
					// 多选和单选
					if (value instanceof SysDictExtendElementProperty) {
						if (property.getMutiValueSplit() != null) { // 多选
							SysDictModel dictModel = SysDataDict.getInstance()
									.getModel(property.getType());
							xColumn = new SysFormDbColumnForm();
							xColumn.setFdTableName(new StringBuilder(
									"ekporg_").append(
									IDGenerator.generateID().substring(0, 20))
									.toString());
							xColumn.setFdName(property.getName());
							xColumn.setFdElementColumn(new StringBuilder(
									String.valueOf(dictModel.getTable())).append("_id")
									.toString());
							xColumn.setFdModelName(property.getType());
							xColumn.setFdModelText(ResourceUtil
									.getString(dictModel.getMessageKey()));
							xColumn.setFdMainColumn("fd_parent_id");

							xColumn.setFdDataType("表");
							xColumn.setFdType(property.getType());
							xColumn.setFdColumn(xColumn.getFdTableName());

							xColumn.setFdIsPk("false");
							xColumn.setFdAllowEdit("true");
							xColumn.setFdOrder(String.valueOf(columns.size()));
							xColumn.setFdLength("0");
							// 多选
							xColumn.setFdRelation("manyToMany");
							columns.add(xColumn);
						} else { // 单选
							SysDictModel dictModel = SysDataDict.getInstance()
									.getModel(property.getType());
							xColumn = new SysFormDbColumnForm();
							xColumn.setFdModelName(property.getType());
							xColumn.setFdModelText(ResourceUtil
									.getString(dictModel.getMessageKey()));
							xColumn.setFdDataType(DbTableUtil
									.getDbType(property.getType()));
							xColumn.setFdType(property.getType());
							xColumn.setFdName(property.getName());
							// Unlike initFields, columns added here for single selections and
							// plain values get a generated name: "fd_" plus 20 generated
							// characters, 23 in all.
							xColumn
									.setFdColumn(new StringBuilder("fd_")
											.append(
													IDGenerator.generateID()
															.substring(0, 20))
											.toString());
							xColumn.setFdIsPk("false");
							xColumn.setFdAllowEdit("true");
							xColumn.setFdOrder(String.valueOf(columns.size()));
							xColumn.setFdLength("36");
							// 单选
							xColumn.setFdRelation("manyToOne");
							columns.add(xColumn);
						}
					} else {
						xColumn.setFdName(property.getName());
						xColumn.setFdColumn(new StringBuilder("fd_")
								.append(
										IDGenerator.generateID().substring(0,
												20)).toString());
						xColumn.setFdDataType(DbTableUtil.getDbType(property
								.getType()));
						xColumn.setFdType(DbTableUtil.getJavaName(property
								.getType()));
						// 数字
						if (property.isNumber()) {
							xColumn.setFdLength("0");
							if (property.getType().equals("BigDecimal")
									&& property instanceof SysDictExtendSimpleProperty) {
								int scale = ((SysDictExtendSimpleProperty) property)
										.getScale();
								if (scale > 0) {
									xColumn.setFdScale(scale);
								}
							}
							// 日期
						} else if (property.isDateTime()) {
							xColumn.setFdLength("0");
							// 文本
						} else if (property.isString()) {
							if ("String".equalsIgnoreCase(property.getType())
									&& value instanceof SysDictExtendSimpleProperty) {
								if (((SysDictExtendSimpleProperty) property)
										.getLength() == 0) {
									xColumn.setFdLength("4000");
								} else {
									xColumn
											.setFdLength(String
													.valueOf(((SysDictExtendSimpleProperty) property)
															.getLength()));
								}
							} else {// 多行文本与富文本
								xColumn.setFdLength("1000000");
							}
						}
						xColumn.setFdOrder(String.valueOf(columns.size()));
						xColumn.setFdIsPk("false");
						xColumn.setFdAllowEdit("true");
						columns.add(xColumn);
					}
				}
			}
		}
	}

	/**
	 * Prunes a table form before it is saved. Sub-tables are pruned first, and then the surviving
	 * ones are processed recursively. Both loops run backwards so that removal keeps the unvisited
	 * indices valid. Table publish flags and column enable flags that are null count as kept, and
	 * only values other than "1" or "true" cause removal.
	 */
	public void checkColumn(SysFormDbTableForm dbTableForm) throws Exception {
		List tables = dbTableForm.getFdTables();
		for (int i = tables.size() - 1; i >= 0; i--) {
			SysFormDbTableForm table = (SysFormDbTableForm) tables.get(i);
			// 移除未发布的子表
			if (table.getFdIsPublish() != null
					&& !table.getFdIsPublish().equals("1")
					&& !table.getFdIsPublish().equals("true")) {
				tables.remove(i);
			}
		}
		List columns = dbTableForm.getFdColumns();
		for (int i = columns.size() - 1; i >= 0; i--) {
			SysFormDbColumnForm column = (SysFormDbColumnForm) columns.get(i);
			if (column == null) {
				// Every column name is logged at error level, so it shows even when lower log
				// levels are switched off.
				if (logger.isErrorEnabled()) {
					logger.error("checkColumn column is null");
				}
				continue;
			} else {
				if (logger.isErrorEnabled()) {
					logger.error("checkColumn coulumnName is : "
							+ column.getFdName());
				}
				// Columns that are null or have no name are skipped and stay in the list
				// untouched.
				if (StringUtil.isNull(column.getFdName())) {
					continue;
				}
			}
			// The key and parent columns are forced on so that the enable check below can never
			// remove them.
			if ("fdParent".equals(column.getFdName())
				|| "fdId".equals(column.getFdName())) {
				column.setFdIsEnable("true");
			}
			if (column.getFdIsEnable() != null
					&& !column.getFdIsEnable().equals("1")
					&& !column.getFdIsEnable().equals("true")) {
				columns.remove(i);
			}
			// For an editable many-to-many column, fdColumn holds the link table name (see
			// initFields), so it is copied into fdTableName for saving.
			if (column.getFdRelation() != null
					&& column.getFdRelation().toLowerCase().equals(
							"manytomany")
					&& column.getFdAllowEdit() != null
					&& (column.getFdAllowEdit().equals("1") || column
							.getFdAllowEdit().equals("true"))) {
				column.setFdTableName(column.getFdColumn());
			}
		}
		for (int i = 0; i < tables.size(); i++) {
			SysFormDbTableForm table = (SysFormDbTableForm) tables.get(i);
			checkColumn(table);
		}
	}

	/**
	 * Marks the table as published and enables every column, recursively through sub-tables, so
	 * that checkColumn later keeps the whole structure.
	 */
	public void onekeyColumn(SysFormDbTableForm dbTableForm) throws Exception {
		dbTableForm.setFdIsPublish("true");
		List columns = dbTableForm.getFdColumns();
		for (int i = columns.size() - 1; i >= 0; i--) {
			SysFormDbColumnForm column = (SysFormDbColumnForm) columns
					.get(i);
			column.setFdIsEnable("true");
		}
		List tables = dbTableForm.getFdTables();
		for (int i = tables.size() - 1; i >= 0; i--) {
			SysFormDbTableForm table = (SysFormDbTableForm) tables.get(i);
			onekeyColumn(table);
		}
	}

	public SysFormDictTreeVarService getSysFormDictVarTree() {
		if (sysFormDictVarTree == null) {
			sysFormDictVarTree = (SysFormDictTreeVarService) SpringBeanUtil
					.getBean("sysFormDictVarTree");
		}
		return sysFormDictVarTree;
	}

	/**
	 * Starts a new mapping in one of three modes, chosen by fdTableType. "auto" builds the columns
	 * from the dictionary and shows the auto page. "onekey" builds the columns, enables them all,
	 * saves at once and returns success or failure. Any other value selects manual mode and shows
	 * the edit page. The lower-cased dialect is stored for the page. If the setting is missing,
	 * the exception that follows is caught below and the failure page is shown.
	 */
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ActionForm newForm = createNewForm(mapping, form, request, response);
			SysFormDbTableForm mainForm = (SysFormDbTableForm) newForm;
			String dialect = ResourceUtil
					.getKmssConfigString("hibernate.dialect");
			request.setAttribute("dialect", dialect.toLowerCase());
			if (request.getParameter("fdTableType") != null
					&& request.getParameter("fdTableType").equals("auto")) {
				// 利用系统自动生成
				SysDictExtendModel dictExtendModel = getSysFormDictVarTree()
						.getDict(request.getParameter("fdFormId"),
								request.getParameter("fdFormType"));
				mainForm.setFdTableType("auto");
				// Passing null means the main table gets no parent key column.
				initFields(mainForm, dictExtendModel, null);
			} else if (request.getParameter("fdTableType") != null
					&& request.getParameter("fdTableType").equals("onekey")) {
				// 利用系统自动生成+一键上表
				SysDictExtendModel dictExtendModel = getSysFormDictVarTree()
						.getDict(request.getParameter("fdFormId"),
								request.getParameter("fdFormType"));
				mainForm.setFdTableType("auto");
				mainForm.setFdModelId(request.getParameter("fdModelId"));
				mainForm.setFdIsOneKey("true");
				initFields(mainForm, dictExtendModel, null);
				onekeyColumn(mainForm);
				// Save errors are caught here and turned into the failure page at once, so the
				// outer catch only sees errors from the steps before saving.
				try {
					getServiceImp(request).add(mainForm,
							new RequestContext(request));
					KmssReturnPage.getInstance(request).addMessages(messages)
							.addButton(0).save(
									request);
					return getActionForward("success", mapping, form, request,
							response);
				} catch (Exception e) {
					logger.error("onekey add failed", e);
					messages.addError(e);
					KmssReturnPage.getInstance(request).addMessages(messages)
							.addButton(0).save(request);
					return getActionForward("failure", mapping, form, request,
							response);
				}

			} else {
				// 手工编辑模式
				mainForm.setFdTableType("manual");
			}
			// createNewForm in this class returns the form it was given, so this branch runs only
			// if a subclass returns a different instance.
			if (newForm != form) {
				request
						.setAttribute(getFormName(newForm, request), newForm);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		// Onekey mode has already returned, so only auto and manual reach this point.
		if (request.getParameter("fdTableType") != null
				&& request.getParameter("fdTableType").equals("auto")) {
			return getActionForward("auto", mapping, form, request, response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	/**
	 * Loads the saved mapping into the form, reconciles it with the current dictionary of its
	 * linked form as a main table, and always shows the auto page on success.
	 */
	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			loadActionForm(mapping, form, request, response);
			SysFormDbTableForm mainForm = (SysFormDbTableForm) form;
			SysDictExtendModel dictExtendModel = getSysFormDictVarTree()
					.getDict(mainForm.getFdFormId(),
							mainForm.getFdFormType());
			checkFields(mainForm, dictExtendModel, false);
			String dialect = ResourceUtil
					.getKmssConfigString("hibernate.dialect");
			request.setAttribute("dialect", dialect.toLowerCase());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}

		return getActionForward("auto", mapping, form, request, response);
	}

	/**
	 * Page that config sends the user to when a form has no table mapping yet.
	 */
	public ActionForward prompt(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return getActionForward("prompt", mapping, form, request, response);
	}

	/**
	 * Filters by fdModelName and fdKey when given, then applies the generic criteria. With no sort
	 * order, fdId desc is used. A sort that does not mention docCreateTime gets fdId desc appended
	 * as a tie breaker, so "fdName asc" becomes "fdName asc,fdId desc".
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		StringBuilder where = new StringBuilder();
		linkAndToHQL(request, hqlInfo, where, "fdModelName", "fdKey");
		hqlInfo.setWhereBlock(where.toString());
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, SysFormDbTable.class);
		if (StringUtil.isNull(hqlInfo.getOrderBy())) {
			hqlInfo.setOrderBy("fdId desc");
		} else {
			if (hqlInfo.getOrderBy().indexOf("docCreateTime") < 0) {
				hqlInfo.setOrderBy(hqlInfo.getOrderBy() + ",fdId desc");
			}
		}
	}

	/**
	 * Resets the form and fills it from the request and the linked form. For fdFormType "common",
	 * the common template supplies the form name and return link. Otherwise the template record is
	 * loaded by fdFormId and its main template supplies them. Either way the template must exist,
	 * since its fields are read without a null check. The same form instance is returned.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		form.reset(mapping, request);
		String fdModelName = request.getParameter("fdModelName");
		String fdKey = request.getParameter("fdKey");
		String fdTemplateModel = request.getParameter("fdTemplateModel");
		// 关联表单类型
		String fdFormType = request.getParameter("fdFormType");
		// 关联表单id
		String fdFormId = request.getParameter("fdFormId");
		SysFormDbTableForm dbForm = (SysFormDbTableForm) form;
		if ("common".equals(fdFormType)) {
			SysFormCommonTemplate template = (SysFormCommonTemplate) getSysFormCommonTemplateService()
					.findByPrimaryKey(fdFormId);
			dbForm.setFdFormName(template.getFdName());
			saveReFormUrlToReq(request, template);
		} else {
			SysFormTemplate template = (SysFormTemplate) getSysFormTemplateService()
					.findByPrimaryKey(fdFormId);
			IBaseModel tempModel = getMainTemplate(template.getFdModelId(),
					template.getFdModelName());
			dbForm.setFdFormName(getModelSubject(tempModel));
			saveReFormUrlToReq(request, tempModel, fdModelName);
		}
		// 表名
		if (dbForm.getFdFormName() != null) {
			dbForm
					.setFdName(new StringBuilder(dbForm.getFdFormName())
							.append(
									ResourceUtil
											.getString("sys-xform:table.sysFormDbTable"))
							.toString());
		}
		// 所属的字段类型、模板类型
		dbForm.setFdKey(fdKey);
		dbForm.setFdModelName(fdModelName);
		dbForm.setFdTemplateModel(fdTemplateModel);
		dbForm.setFdFormType(fdFormType);
		dbForm.setFdFormId(fdFormId);
		return form;
	}

	/**
	 * Fills the form from an existing mapping and targets the edit method; with no mapping it
	 * builds a new form and targets add. Either form is stored in the request under its form name.
	 */
	@Deprecated
	private SysFormDbTableForm loadForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			SysFormDbTable main) throws Exception {
		SysFormDbTableForm tableForm = null;
		if (main != null) {
			form.reset(mapping, request);
			IExtendForm rtnForm = getServiceImp(request).convertModelToForm(
					(IExtendForm) form, main, new RequestContext(request));
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
			tableForm = (SysFormDbTableForm) rtnForm;
			tableForm.setTagerMethod("edit");
		} else {
			ActionForm newForm = createNewForm(mapping, form, request, response);
			request.setAttribute(getFormName(newForm, request), newForm);
			tableForm = (SysFormDbTableForm) newForm;
			tableForm.setTagerMethod("add");
		}
		return tableForm;
	}

	/**
	 * Returns the first mapping linked to the form id, or null when there is none.
	 */
	private SysFormDbTable getTableByFormId(String id) throws Exception {
		HQLInfo info = new HQLInfo();
		info.setWhereBlock("fdFormId = :fdFormId");
		info.setParameter("fdFormId", id);
		List<?> list = getSysFormDbTableService().findList(info);
		SysFormDbTable main = null;
		if (!ArrayUtil.isEmpty(list)) {
			main = (SysFormDbTable) list.get(0);
		}
		return main;
	}

	/**
	 * Expects at least one template that matches model id, model name and key, since the first one
	 * is read without a check. Mode 2 delegates to the common template it refers to, mode 3 maps
	 * the template itself, and any other mode raises the not-usable error.
	 */
	@Deprecated
	private void mappingTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			String fdTempId) throws Exception {
		String fdModelName = request.getParameter("fdTemplateModel");
		String fdKey = request.getParameter("fdKey");
		HQLInfo info = new HQLInfo();
		info
				.setWhereBlock("fdModelId = :fdModelId and fdModelName = :fdModelName and fdKey = :fdKey");
		info.setParameter("fdModelId", fdTempId);
		info.setParameter("fdModelName", fdModelName);
		info.setParameter("fdKey", fdKey);
		List<?> list = getSysFormTemplateService().findList(info);
		SysFormTemplate template = (SysFormTemplate) list.get(0);
		if (template.getFdMode() == 2) {
			mappingCommon(mapping, form, request, response, template
					.getFdCommonTemplate().getFdId());
		} else if (template.getFdMode() == 3) {
			SysFormDbTable main = getTableByFormId(template.getFdId());
			SysFormDbTableForm tableForm = loadForm(mapping, form, request,
					response, main);
			String modelId = template.getFdModelId();
			String modelName = template.getFdModelName();
			IBaseModel tempModel = getMainTemplate(modelId, modelName);
			tableForm.setFdFormId(template.getFdId());
			// 保存表单名称
			tableForm.setFdFormName(getModelSubject(tempModel));
			tableForm.setFdFormType("template");
			saveReFormUrlToReq(request, tempModel, modelName);
		} else {
			throw new KmssRuntimeException(new KmssMessage(
					"sys-xform:sysFormDbTable.error.notuse"));
		}
	}

	/**
	 * Builds the return link from the dictionary URL of the model's class: ${fdId} is replaced by
	 * the model id and the context path is put in front. For example, "/x/view.do?fdId=${fdId}"
	 * with id abc under context /app gives "/app/x/view.do?fdId=abc".
	 */
	private void saveReFormUrlToReq(HttpServletRequest request,
			IBaseModel tempModel, String modelName) {
		SysDictModel dict = SysDataDict.getInstance().getModel(
				tempModel.getClass().getName());
		String baseUrl = dict.getUrl();
		baseUrl = request.getContextPath()
				+ baseUrl.replace("${fdId}", tempModel.getFdId());
		request.setAttribute("reToFormUrl", baseUrl);
	}

	/**
	 * 获取表单对应的主模板
	 * 
	 * @param fdModelId
	 * @param fdModelName
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private IBaseModel getMainTemplate(String fdModelId, String fdModelName) throws Exception {
		// Looks the main template up by id within the given model name.
		return  sysFormTemplateService.findByPrimaryKey(fdModelId, fdModelName, true);

	}

	/*
	 * return doc_subject or fdName maybe null
	 */
	private String getModelSubject(IBaseModel model) throws Exception {
		if (model == null) {
			return null;
		}
		if (model instanceof IDocSubjectModel) {
			return ((IDocSubjectModel) model).getDocSubject();
		} else {
			try {
				return (String) PropertyUtils.getSimpleProperty(model,
						"fdName");
			} catch (Exception e) {
				log.error("既没有 docSubject，又无法获取 fdName", e);
			}
		}
		return "";
	}

	@Deprecated
	private void mappingCommon(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			String fdFormId) throws Exception {
		// Loads or creates the mapping for a common form and stores the form id, name, type and
		// the common template's view link.
		SysFormDbTable main = getTableByFormId(fdFormId);
		SysFormCommonTemplate template = (SysFormCommonTemplate) getSysFormCommonTemplateService()
				.findByPrimaryKey(fdFormId);
		SysFormDbTableForm tableForm = loadForm(mapping, form, request,
				response, main);
		tableForm.setFdFormId(fdFormId);
		tableForm.setFdFormName(template.getFdName());
		tableForm.setFdFormType("common");
		saveReFormUrlToReq(request, template);
	}

	private void saveReFormUrlToReq(HttpServletRequest request,
			SysFormCommonTemplate template) {
		// The link goes to the common template's view page and carries the template's id, model
		// name and key, plus the request's fdModelName as the main model name.
		StringBuilder sb = new StringBuilder(200);
		sb.append(request.getContextPath());
		sb.append("/sys/xform/sys_form_common_template/sysFormCommonTemplate.do");
		sb.append("?method=view");
		sb.append("&fdId=").append(template.getFdId());
		sb.append("&fdModelName=").append(template.getFdModelName());
		sb.append("&fdKey=").append(template.getFdKey());
		sb.append("&fdMainModelName=").append(
				request.getParameter("fdModelName"));
		request.setAttribute("reToFormUrl", sb.toString());
	}

	/**
	 * 重新通导到已查建字段
	 */
	@Deprecated
	public ActionForward mapping(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Reads the form id from the formId parameter, not from fdFormId. A common form is mapped
		// directly and any other type goes through the template lookup. Success shows the edit
		// page.
		TimeCounter.logCurrentTime("Action-mapping", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdType = request.getParameter("fdFormType");
			String fdFormId = request.getParameter("formId");
			if ("common".equals(fdType)) {
				mappingCommon(mapping, form, request, response, fdFormId);
			} else {
				mappingTemplate(mapping, form, request, response, fdFormId);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-mapping", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	/**
	 * Removes, from the loaded model, every column whose property is encrypted in the current
	 * dictionary, so that such columns never reach the form. The loop runs backwards, so removing
	 * the current column leaves the columns still to be checked in place.
	 */
	private void checkDbFilesIsEncrypt(SysFormDbTable model) throws Exception {
		SysDictExtendModel dictExtendModel = getSysFormDictVarTree()
				.getDict(model.getFdFormId(), model.getFdFormType());
		List columns = model.getFdColumns();
		if (columns == null || columns.isEmpty()) {
			return;
		}
		for (int i = columns.size() - 1; i >= 0; i--) {
			SysFormDbColumn col = (SysFormDbColumn) columns.get(i);
			for (Iterator iterator = dictExtendModel.getPropertyMap()
					.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				Object value = entry.getValue();
				if (value instanceof SysDictExtendProperty) {
					SysDictExtendProperty property = (SysDictExtendProperty) value;
					if (property.getName().equals(col.getFdName())) {
						if (property.isEncrypt()) {
							columns.remove(col);
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the mapping named by fdId, strips encrypted columns, stores the return link and
	 * converts the model to a form. NoRecordException is raised when fdId is empty or no record
	 * exists.
	 */
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			SysFormDbTable model = (SysFormDbTable) getServiceImp(request)
					.findByPrimaryKey(id, null, true);
			if (model != null) {
				checkDbFilesIsEncrypt(model);
				if ("common".equals(model.getFdFormType())) {
					SysFormCommonTemplate template = (SysFormCommonTemplate) getSysFormCommonTemplateService()
							.findByPrimaryKey(model.getFdFormId());
					saveReFormUrlToReq(request, template);
				} else {
					SysFormTemplate template = (SysFormTemplate) getSysFormTemplateService()
							.findByPrimaryKey(model.getFdFormId());
					String fdModelName = template.getFdModelName();
					IBaseModel tempModel = getMainTemplate(template
							.getFdModelId(), fdModelName);
					saveReFormUrlToReq(request, tempModel, fdModelName);
				}

				rtnForm = getServiceImp(request).convertModelToForm(
						(IExtendForm) form, model, new RequestContext(request));
			}
			ExtendForm baseForm = (ExtendForm) rtnForm;
			// 如果是view就获取字段定义信息
			if (baseForm != null && "view".endsWith(baseForm.getMethod_GET())) {
				IXMLDataBean dataBean = getDictBean();
				RequestContext rc = new RequestContext();
				rc.setParameter("tempType", model.getFdFormType());
				rc.setParameter("tempId", model.getFdFormId());
				List<Map<String, Object>> propertis = dataBean.getDataList(rc);
				Map<String, String> pNames = new HashMap();
				for (Map<String, Object> p : propertis) {
					String name = (String) p.get("name");
					String label = (String) p.get("label");
					int index = name.indexOf(".");
					if (index > -1) {
						name = name.substring(index + 1);
						index = label.indexOf(".");
						label = label.substring(index + 1);
					}
					pNames.put(name, label);
				}
				pNames.put("fdParent", ResourceUtil.getString(
						"sysFormDbColumn.fdParent.parent", "sys-xform"));
				request.setAttribute("dictNames", pNames);
			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

	/**
	 * Entry point from a form that decides where to send the user. fdFormId is required. When
	 * fdFormType is missing, the type is derived from the template mode: 2 gives common with the
	 * common template's id, 3 gives template, and any other mode is an error. The redirect opens
	 * the existing mapping, or the prompt page when there is none, and carries all the context
	 * parameters along.
	 */
	public ActionForward config(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-config", true, getClass());
		KmssMessages messages = new KmssMessages();
		ActionRedirect redirect = new ActionRedirect();
		try {
			String fdModelId = request.getParameter("fdModelId");
			String fdModelName = request.getParameter("fdModelName");
			String fdTemplateModel = request.getParameter("fdTemplateModel");
			String fdKey = request.getParameter("fdKey");
			String fdType = request.getParameter("fdFormType");
			String fdFormId = request.getParameter("fdFormId");
			if (StringUtil.isNull(fdFormId)) {
				throw new KmssRuntimeException(new KmssMessage(
						"sys-xform:sysFormDbTable.paramIsNull", "fdFormId"));
			}
			if (log.isDebugEnabled()) {
				log.debug("fdFormId=" + fdFormId);
			}
			// Looked up with the id as passed, before any remapping, so a mapping stored under the
			// original id wins over one stored under the common template id.
			String dbTableId = getTableIdByFormId(fdFormId);
			redirect.setPath(mapping.findForward("redirect").getPath());
			if (StringUtil.isNull(fdType)) {// 之前使用方式，必须做一次映射
				SysFormTemplate template = (SysFormTemplate) getSysFormTemplateService()
						.findByPrimaryKey(fdFormId);
				if (template.getFdMode() == 2) {
					fdType = "common";
					fdFormId = template.getFdCommonTemplate().getFdId();
				} else if (template.getFdMode() == 3) {
					fdType = "template";
					fdFormId = template.getFdId();
				} else {
					throw new KmssRuntimeException(new KmssMessage(
							"sys-xform:sysFormDbTable.error.notuse"));
				}
			}
			// 跳转链接
			if (dbTableId != null) {
				redirect.addParameter("method", "view");
				redirect.addParameter("fdId", dbTableId);
			} else {
				// Second lookup uses the possibly remapped id, such as the common template's id
				// for mode 2.
				dbTableId = getTableIdByFormId(fdFormId);
				if (dbTableId != null) {
					redirect.addParameter("method", "view");
					redirect.addParameter("fdId", dbTableId);
				} else {
					redirect.addParameter("method", "prompt");
				}
			}
			redirect.addParameter("fdModelName", fdModelName);
			redirect.addParameter("fdTemplateModel", fdTemplateModel);
			redirect.addParameter("fdKey", fdKey);
			redirect.addParameter("fdFormType", fdType);
			redirect.addParameter("fdFormId", fdFormId);
			redirect.addParameter("fdModelId", fdModelId);
			if (log.isDebugEnabled()) {
				log.debug("映射跳转链接:" + redirect.getPath());
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-config", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return redirect;
	}

	/**
	 * Writes the plain text true or false, depending on whether any template uses the named table.
	 * It returns null so that no forward follows the response.
	 */
	public ActionForward tableIsUse(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String tableName = request.getParameter("tableName");
		List list = getSysFormDbTableService().findTemplate(tableName);
		if (ArrayUtil.isEmpty(list)) {
			response.getWriter().write(String.valueOf(false));
		} else {
			response.getWriter().write(String.valueOf(true));
		}
		return null;
	}

	/**
	 * Selects only fdId and returns the first match, or null when no mapping is linked to the form
	 * id.
	 */
	private String getTableIdByFormId(String id) throws Exception {
		HQLInfo info = new HQLInfo();
		info.setSelectBlock("fdId");
		info.setWhereBlock("fdFormId = :fdFormId");
		info.setParameter("fdFormId", id);
		List<?> list = getSysFormDbTableService().findValue(info);
		if (!ArrayUtil.isEmpty(list)) {
			return (String) list.get(0);
		}
		return null;
	}

	/**
	 * Logs all request parameters in key order, one per line, with array values shown as lists.
	 * Nothing is built when debug logging is off.
	 */
	private void debugPrint(HttpServletRequest request) {
		if (!log.isDebugEnabled()) {
			return;
		}
		@SuppressWarnings("rawtypes")
		Set set = request.getParameterMap().entrySet();
		StringBuilder sb = new StringBuilder(set.size() * 50);
		sb.append("上传数据>>>>>>>\n");
		Set<Map.Entry<String, Object>> orderSet = new TreeSet<Map.Entry<String, Object>>(
				new Comparator<Map.Entry<String, Object>>() {

					@Override
					public int compare(Map.Entry<String, Object> o1,
							Map.Entry<String, Object> o2) {
						return o1.getKey().compareTo(o2.getKey());
					}

				});
		orderSet.addAll(set);
		for (Map.Entry<String, Object> entry : orderSet) {
			Object value = entry.getValue();
			if (value instanceof Object[]) {
				value = Arrays.asList((Object[]) value);
			}
			sb.append(entry.getKey()).append("=").append(value);
			sb.append("\n");
		}
		log.debug(sb);
	}

	/**
	 * Removes unpublished sub-tables and disabled columns before the inherited save stores the
	 * form.
	 */
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		debugPrint(request);
		SysFormDbTableForm mainForm = (SysFormDbTableForm) form;
		checkColumn(mainForm);
		return super.save(mapping, form, request, response);
	}

	/**
	 * Prunes the form, then updates only for POST requests. Any other method raises
	 * UnexpectedRequestException, which is caught like a service error and leads back to the edit
	 * page with the messages.
	 */
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		debugPrint(request);
		SysFormDbTableForm mainForm = (SysFormDbTableForm) form;
		checkColumn(mainForm);
		KmssMessages messages = new KmssMessages();
		try {
			if (request.getMethod().equals("POST")) {
				getServiceImp(request).update((IExtendForm) form,
						new RequestContext(request));
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Moves history data into the mapped table. It resolves the main model's table and the column
	 * behind its template property, then calls the service once for each template id and sums the
	 * totals. The result is written as JSON with the fields total, success and error. A missing
	 * mapping prints a zero total.
	 */
	public ActionForward moveMappingHistoryData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		SysFormDbTable sysDbModel = (SysFormDbTable)getServiceImp(request).findByPrimaryKey(request.getParameter("fdId"),null, true);
		JSONObject  json = new JSONObject();
		if(sysDbModel == null) {
			response.getWriter().print("{total:0}");
			return null;
		}
		//获取主文档的流程配置
		SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByMain(sysDbModel.getFdModelName());
		if (UserOperHelper.allowLogOper("moveMappingHistoryData", null)) {
			UserOperHelper.setModelNameAndModelDesc(sysDbModel.getFdModelName());
		}
		// With the "&" prefix, the container returns the factory bean itself rather than the
		// session factory it produces, which gives access to the Hibernate configuration.
		KmssHibernateLocalSessionFactoryBean factory = (KmssHibernateLocalSessionFactoryBean)SpringBeanUtil.getBean("&sessionFactory"); 
		Configuration configuration = factory.getConfiguration();
		PersistentClass persistentClass = HibernateWrapper.getClassMapping(sysDbModel.getFdModelName());
		//获取主表名
		String tableName = persistentClass.getTable().getName();	
		//获取模版字段对应的表字段名称
		Property property = persistentClass.getProperty(sysCfgFlowDef.getTemplatePropertyName());
		Iterator columnIterator = property.getValue().getColumnIterator() ;
		// Only the first column mapped to the template property is used.
		Column col = (Column) columnIterator.next();
		String colName = col.getName();
		List modelIds = new ArrayList();
		//通用表单时取引用该表单的所有模板，否则只取当前模板
		if("common".equals(sysDbModel.getFdFormType())) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("fdModelId");
			StringBuffer sb = new StringBuffer();
			sb.append("fdCommonTemplate.fdId = :fdFormId");
			hqlInfo.setWhereBlock(sb.toString());
			hqlInfo.setParameter("fdFormId", sysDbModel.getFdFormId());
			modelIds = ((ISysFormTemplateService)SpringBeanUtil.getBean("sysFormTemplateService")).findList(hqlInfo);
		}else {
			modelIds = Collections.singletonList(sysDbModel.getFdModelId());
		}
		int total =0;
		int success =0;
		int error = 0;
		for(Object modelId : modelIds) {
			// Each template id is processed separately and the three counters are added across all
			// calls.
			MoveResultModel moveMappingHistoryData = getSysFormDbTableService().moveMappingHistoryData(tableName, colName,sysDbModel.getFdTable(),modelId.toString(), sysDbModel.getFdModelName());	
			total += moveMappingHistoryData.getTotal();
			success += moveMappingHistoryData.getSuccess();
			error+= moveMappingHistoryData.getError();
		}
		json.put("total", total);
		json.put("success", success);
		json.put("error", error);
		String jsonString = json.toString();
		if (UserOperHelper.allowLogOper("moveMappingHistoryData", null)) {
			UserOperHelper.logMessage(jsonString);
		}
		response.getWriter().print(jsonString);
		return null;
	}
}
