/*
 * Backs the custom field admin pages. checkUnique tests a proposed field name, length, column or
 * table against the data dictionary, the stored dynamic attribute configs and the database, and
 * getDataList turns a display label into a lowercase pinyin field name. updateMapping broadcasts a
 * cluster message whose receivers regenerate files and rebuild Hibernate, while updateDictModel
 * strips dynamic properties from one dictionary model and reloads local caches. getLoadedModel
 * lists Hibernate-mapped BaseModel classes that have a dictionary entry, sorted by module bundle,
 * with fillModelSelector resolving display and module names.
 */
package com.selnotix.kmss.sys.property.custom.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.ICheckUniqueBean;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendDynamicProperty;
import com.selnotix.kmss.sys.profile.util.SysProfileI18nConfigUtil;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeConfig;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeField;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeUtil;
import com.selnotix.kmss.sys.property.custom.entity.ModelSelector;
import com.selnotix.kmss.sys.property.custom.message.CustomFieldMessage;
import com.selnotix.kmss.sys.property.custom.service.ICustomFieldService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.hibernate.mapping.PersistentClass;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

public class CustomFieldServiceImp implements ICustomFieldService,
		ICheckUniqueBean, IXMLDataBean {

	@Override
	public String checkUnique(RequestContext requestInfo) throws Exception {
		// An empty result means no conflict; a non-empty value names what clashed, and empty is
		// also returned for unknown type codes or a missing model name.
		String result = "";
		String modelName = requestInfo.getParameter("modelName");
		String fieldName = requestInfo.getParameter("fieldName");
		// type selects the check: 1 field name, 2 field length, 3 column name, 4 table name, with
		// 1 as the default.
		int type = StringUtil.getIntFromString(
				requestInfo.getParameter("type"), 1);
		if (StringUtil.isNotNull(modelName)) {
			// 自定义字段
			if (type == 1) {
				String columnName = requestInfo.getParameter("columnName");
				if (StringUtil.isNotNull(fieldName)) {
					SysDictModel dictModel = SysDataDict.getInstance().getModel(
							modelName);
					List<SysDictCommonProperty> listProps = dictModel
							.getPropertyList();
					for (SysDictCommonProperty prop : listProps) {
						// A dictionary property with the same name clashes only when it maps to a
						// different column, so re-checking a field against its own column passes.
						if (fieldName.equals(prop.getName())
								&& (!prop.getColumn().equals(columnName))) {
							result = fieldName;
							break;
						}
					}
					if (StringUtil.isNull(result)) {
						// 判断自定义属性中是否存在
						DynamicAttributeConfig config = DynamicAttributeUtil
								.getDynamicAttributeConfig(modelName);
						if (config != null) {
							for (DynamicAttributeField field : config
									.getFields()) {
								if (fieldName.equals(field.getFieldName())) {
									// A dynamic attribute with this name is reported by returning
									// the column name, not the field name.
									result = columnName;
									break;
								}
							}
						}
					}
				}
			}
			// 自定义字段长度
			else if (type == 2) {
				String fieldLength = requestInfo.getParameter("fieldLength");
				if(StringUtil.isNull(modelName) || StringUtil.isNull(fieldName)
						|| StringUtil.isNull(fieldLength)){
					return result;
				}
				// 当前字段的长度不能小于自定义属性原有长度
				DynamicAttributeConfig config = DynamicAttributeUtil
						.getDynamicAttributeConfig(modelName);
				if (config != null) {
					DynamicAttributeField field=null;
					for (DynamicAttributeField _field : config
							.getFields()) {
						if (fieldName.equals(_field.getFieldName())) {
							field = _field;
							break;
						}
					}
					if(field!=null){
						// Both lengths are parsed with 0 as fallback; a new length of 50 against a
						// stored 100 gives 50 < 100 and returns "fieldLength", while 100 or more
						// passes.
						if(StringUtil.getIntFromString(fieldLength, 0)
								<StringUtil.getIntFromString(field.getFieldLength(), 0)){
							result = "fieldLength";
						}
					}
				}
			}
			// 自定义列名
			else if (type == 3) {
				String columnName = requestInfo.getParameter("columnName");
				if (StringUtil.isNotNull(columnName)) {
					SysDictModel dictModel = SysDataDict.getInstance().getModel(
							modelName);
					List<SysDictCommonProperty> listProps = dictModel
							.getPropertyList();
					for (SysDictCommonProperty prop : listProps) {
						// Any dictionary column with this name is a clash; unlike the name check,
						// there is no exemption for the field's own column.
						if (columnName.equals(prop.getColumn())) {
							result = columnName;
							break;
						}
					}
					if (StringUtil.isNull(result)) {
						// 判断自定义属性中是否存在
						DynamicAttributeConfig config = DynamicAttributeUtil
								.getDynamicAttributeConfig(modelName);
						if (config != null) {
							for (DynamicAttributeField field : config
									.getFields()) {
								if (columnName.equals(field.getColumnName())) {
									result = columnName;
									break;
								}
							}
						}
					}

				}
			}
			// 表名
			else if (type == 4) {
				String tableName = requestInfo.getParameter("tableName");
				if (StringUtil.isNotNull(tableName)) {
					// Table existence is checked through live JDBC metadata, not the dictionary.
					boolean flag = isExitedTable(tableName);
					if (flag) {
						result = tableName;
					}
				}

			}
		}

		return result;
	}

	private IBaseDao baseDao;

	/**
	 * Looked up from Spring on first use and then kept in the field.
	 */
	public IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"));
		}
		return baseDao;
	}

	@Override
	public void updateMapping() throws Exception {
		// The message carries no model name, so each receiver rebuilds the session factory after
		// regenerating the attribute file.
		CustomFieldMessage message = new CustomFieldMessage();
		MessageCenter.getInstance().sendToAll(message);
	}

	@Override
	public void updateDictModel(String modelName) throws Exception {
		// The model must exist in the dictionary. Removing through the iterator drops each
		// SysDictExtendDynamicProperty and leaves the other properties in place.
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		List<SysDictCommonProperty> listProps = dictModel.getPropertyList();
		Iterator<SysDictCommonProperty> iter = listProps.iterator();
		while (iter.hasNext()) {
			SysDictCommonProperty prop = iter.next();
			if (prop instanceof SysDictExtendDynamicProperty) {
				iter.remove();
			}
		}
		// Re-adding the model and reloading the dictionary before reloading the model's dynamic
		// attributes updates this node's caches directly.
		SysDataDict.getInstance().addModel(dictModel);
		// 立即更新本地缓存
		SysDataDict.reload();
		DynamicAttributeUtil.reload(modelName);
	}

	@Override
	public int deleteColumn(String modelName, DynamicAttributeField field)
			throws Exception {
		int count = 0;
		// The table name comes from the dictionary model and is null when the model is not
		// registered.
		String tableName = getTableName(modelName);
		String columnName = field.getColumnName();
		if (!StringUtil.isNull(tableName) && !StringUtil.isNull(columnName)) {
			// 待完善
		}
		return count;
	}

	public boolean isExitedTable(String tableName) throws SQLException {
		DataSource dataSource = (DataSource) SpringBeanUtil
				.getBean("dataSource");
		// try-with-resources closes both the result set and the connection; the name is passed as
		// a metadata pattern with no catalog or schema, so a match in any schema counts.
		try (Connection conn = dataSource.getConnection();
				ResultSet rs = conn.getMetaData().getTables(null, null, tableName, null)) {
			if (rs.next()) {
				return true;
			}
			return false;
		}
	}

	private String getTableName(String modelName) throws Exception {
		String tableName = null;
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		if (dictModel != null) {
			tableName = dictModel.getTable();
		}
		return tableName;
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		int type = StringUtil.getIntFromString(
				requestInfo.getParameter("type"), 1);
		if (type == 1) {
			String fieldText = requestInfo.getParameter("fieldText");
			if (StringUtil.isNotNull(fieldText)) {
				// fieldText arrives URL-encoded as UTF-8 and is decoded before conversion.
				fieldText = URLDecoder.decode(fieldText, "UTF-8");
			}

			Map<String, String> map = new HashMap<String, String>();
			// The label's pinyin, lowercased, becomes the suggested field name in a single-entry
			// list.
			map.put(
					"fieldName",
					ChinesePinyinComparator.getPinyinStringWithDefaultFormat(
							fieldText).toLowerCase());
			list.add(map);
		}

		return list;
	}

	@Override
	public Set<ModelSelector> getLoadedModel() throws Exception {
		// Ordered by module bundle, with null read as empty, then by model name. TreeSet treats a
		// comparison of 0 as a duplicate, so when either model name in the same bundle is null,
		// only the first selector is kept.
		Set<ModelSelector> modelSet = new TreeSet<ModelSelector>(new Comparator<ModelSelector>() {
			@Override
			public int compare(ModelSelector m1, ModelSelector m2) {
				if (m1 == null || m2 == null) {
					return 0;
				}
				String b1 = m1.getModuleBundle() == null ? "" : m1.getModuleBundle();
				String b2 = m2.getModuleBundle() == null ? "" : m2.getModuleBundle();
				int c = b1.compareTo(b2);
				if (c == 0) {
					if (m1.getModelName() == null || m2.getModelName() == null) {
						return 0;
					}
					return m1.getModelName().compareTo(m2.getModelName()); // 同模块按模型名排序
				}
				return c; // 不同模块按模块排序
			}
		});
		LocalSessionFactoryBean sessionFactory = (LocalSessionFactoryBean) SpringBeanUtil
				.getBean("&sessionFactory");
		Iterator<?> iterator = HibernateWrapper.getClassMappings();
		while (iterator.hasNext()) {
			// Each mapped class is instantiated to test for BaseModel; classes that cannot be
			// instantiated, such as those without a public no-argument constructor, are skipped
			// along with any other Throwable.
			PersistentClass rootClass = (PersistentClass) iterator.next();
			@SuppressWarnings("rawtypes")
			Class entityClass = rootClass.getMappedClass();
			try {
				if (!(entityClass.newInstance() instanceof BaseModel)) {
					continue;
				}
			} catch (Throwable e) {
				continue;
			}

			ModelSelector modelSelector = new ModelSelector();
			modelSelector.setModelName(entityClass.getName());
			// Models without a dictionary entry or message key are left out.
			boolean isDictExists = fillModelSelector(modelSelector);
			if (!isDictExists) {
				continue;
			}
			modelSet.add(modelSelector);
		}
		return modelSet;
	}

	private boolean fillModelSelector(ModelSelector modelSelector) {
		SysDictModel dictModel = SysDataDict.getInstance().getModel(
				modelSelector.getModelName());
		if (dictModel == null) {
			// 基本属性缺失，不导入
			return false;
		}
		String modelMessageKey = dictModel.getMessageKey();
		if (modelMessageKey == null) {
			// 基本属性缺失，不导入
			return false;
		}
		String modelDispName = ResourceUtil.getString(modelMessageKey);
		modelSelector.setModleMessageKey(modelMessageKey);
		modelSelector.setModelDispName(modelDispName);

		Map<String, String> moduleMap = SysProfileI18nConfigUtil.getModuleInfo();
		String bundle = null;
		// Splitting at the first colon, a key like "sys-property:table.x" gives bundle
		// "sys-property" and the lookup path "/sys/property/"; a key without a colon leaves the
		// bundle null and looks up "/".
		int i = modelMessageKey.indexOf(':');
		if (i > -1) {
			bundle = modelMessageKey.substring(0, i);
			modelMessageKey = modelMessageKey.substring(i + 1);
		}
		modelSelector.setModuleBundle(bundle);
		if (StringUtil.isNull(bundle)) {
			bundle = "/";
		} else {
			bundle = "/" + bundle.replaceAll("-", "/") + "/";
		}
		modelSelector.setModuleName(moduleMap.get(bundle));
		return true;
	}

}
