/*
 * Reads, writes and converts model field values using a data-dictionary model that lists each
 * property and its kind. A read resolves a dotted path one segment at a time: plain properties
 * come through bean accessors, extended properties come from the model's extend-data map, and each
 * raw value is reshaped by formatOutputValue. A write runs the other way: formatInputValue turns
 * the incoming value into its stored form (a joined string, an id/name map, or a typed number,
 * date or record via formatValue), and the result goes into the extend-data map, a bean property,
 * or a row of a sub-table or detail list. A dictionary is loaded once per model and then cached on
 * it. Record lookups and saves go through the DAO, which starts null until setExtendDataDao is
 * called.
 */
package com.selnotix.kmss.sys.metadata.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectTypeException;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectValueException;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataDao;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.sql.TIMESTAMP;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.proxy.HibernateProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only instance state is the injected dictionary loader and DAO; every call works only on its
 * arguments and the model's cached dictionary.
 */
public class SysMetadataParseImp implements ISysMetadataParser {

	/**
	 * Fallback loader, used when no plugin extension registers a loader for the model's class.
	 */
	private ISysDictLoader sysDictLoader = null;

	private static Logger logger = LoggerFactory.getLogger(SysMetadataParseImp.class);

	/**
	 * Loads referenced records by id during conversion and saves models in saveModel.
	 */
	private IExtendDataDao extendDataDao = null;

	/**
	 * Looks up an extension under the metadata setting point, keyed by the model's class name and
	 * the "loader" element, and uses its "bean" parameter as the loader. Without such an extension
	 * the shared sysDictLoader is used.
	 */
	private ISysDictLoader getLoader(IBaseModel model) {
		String modelName = ModelUtil.getModelClassName(model);

		IExtension ext = Plugin.getExtension("com.selnotix.kmss.sys.metadata.setting", modelName, "loader");
		if (ext == null) {
			return sysDictLoader;
		}
		return (ISysDictLoader) Plugin.getParamValue(ext, "bean");
	}

	@Override
	public SysDictModel getDictModel(IBaseModel model) throws Exception {
		// The dictionary is loaded only once per model instance. Later calls reuse the copy cached
		// on the model, so a model that already holds a dictionary won't see later changes to it.
		if (model.getSysDictModel() == null) {
			model.setSysDictModel(getLoader(model).loadDict(model));
		}
		return model.getSysDictModel();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object getFieldValue(IBaseModel model, String propertyName,
			boolean initDefaultValue)
			throws Exception, KmssUnExpectFieldException {
		// 判断propertyName是否是子属性访问
		int index = propertyName.indexOf('.');
		String subPropertyName = null;
		String firstPropertyName = propertyName;

		// The path is split at its first dot only: "a.b.c" gives "a" and "b.c". The remainder is
		// split again at each level of the recursion.
		if (index > -1) {
			subPropertyName = propertyName.substring(index + 1);
			firstPropertyName = propertyName.substring(0, index);
		}

		SysDictModel dictModel = getDictModel(model);

		return getFieldValue(model, dictModel, firstPropertyName, subPropertyName,
				initDefaultValue);
	}

	/**
	 * Resolves one path segment against dictModel, formats its value, and then recurses into the
	 * rest of the path using that property's own dictionary. Here data is a bean, an extend-data
	 * model, or a plain row map taken from a sub-table.
	 */
	@SuppressWarnings("rawtypes")
	private Object getFieldValue(Object data, SysDictModel dictModel,
			String propertyName, String subPropertyName,
			boolean initDefaultValue)
			throws Exception, KmssUnExpectFieldException {
		SysDictCommonProperty property = dictModel
				.getPropertyMap().get(propertyName);

		// 属性不存在时抛出异常
		if (property == null) {
			// An unknown name fails at any depth of the path, not only at its first segment.
			throw new KmssUnExpectFieldException(dictModel, propertyName);
		}

		Object rtnVal = null;
		// Extend properties live in a map. That map is the model's extend-data map, or the row
		// itself when data is a sub-table row, which is why any other data is cast to Map.
		if (property instanceof SysDictExtendProperty) {
			// 获取扩展的属性对象
			Map<String, Object> m_data = null;
			if (data instanceof IExtendDataModel) {
				m_data = ((IExtendDataModel) data).getExtendDataModelInfo()
						.getModelData();
			} else {
				m_data = (Map) data;
			}
			rtnVal = m_data.get(property.getName());

		} else if (property instanceof SysDictListProperty
				&& ((SysDictListProperty) property).isDetailed()) {

			// Detail list properties are read by the path segment itself rather than by
			// property.getName().
			rtnVal = PropertyUtils.getProperty(data, propertyName );

		} else {
			// 获取非扩展的属性对象
			rtnVal = PropertyUtils.getProperty(data, property.getName());
		}
		// Formatting comes before descending, so a sub-path walks the formatted value. For a
		// multi-value element property, for example, it walks the list of loaded records, not the
		// stored id string.
		rtnVal = formatOutputValue(rtnVal, property, initDefaultValue);

		if (subPropertyName == null) {
			return rtnVal;
		}

		// A null value ends the whole path with null. The exception is when initDefaultValue has
		// already turned it into an empty list, which then yields an empty result.
		if (rtnVal == null) {
			return null;
		}

		// 判断是否还存在子属性，即判断propertyName是否还有'.'
		String firstPropertyName = null;

		int index = subPropertyName.indexOf('.');
		if (index > -1) {
			// 子属性还存在子属性
			firstPropertyName = subPropertyName.substring(0, index);
			subPropertyName = subPropertyName.substring(index + 1);
		} else {
			// 子属性不存在
			firstPropertyName = subPropertyName;
			subPropertyName = null;
		}

		// 判断当前属性是虚拟对象还是真实对象，执行不同的获取方式
		SysDictModel subModel = null;
		// Sub-table rows use their element dictionary. Other nested values must have a type in the
		// platform model package: they take their dictionary from the loader when the value
		// carries extend data, and from the global data dictionary by type name otherwise.
		if (property instanceof SysDictExtendSubTableProperty) {
			subModel = ((SysDictExtendSubTableProperty) property)
					.getElementDictExtendModel();

			// 虚拟对象如果rtnVal为null，需要初始化集合
			if (rtnVal == null) {
				rtnVal = new ArrayList();
			}
		} else if (property.getType().startsWith("com.selnotix.kmss")) {
			if (rtnVal instanceof IExtendDataModel) {
				subModel = getLoader((IBaseModel) rtnVal)
						.loadDict((IExtendDataModel) rtnVal);
			} else {
				subModel = SysDataDict.getInstance().getModel(property.getType());
			}
		} else {
			// Any other property type, such as a String, cannot be walked into, so a sub-path on
			// it is rejected as an unknown field.
			throw new KmssUnExpectFieldException(dictModel, propertyName);
		}

		// 访问子属性
		if (rtnVal instanceof List) {
			// 集合数据需要循环获取，构造一个返回对象
			List results = new ArrayList();
			// Every element is resolved against the same sub-dictionary, and nested list results
			// are flattened. So "rows.items.name" returns one flat list of names, not a list of
			// lists.
			List valueList = (List) rtnVal;


			for (int i = 0; i < valueList.size(); i++) {
				Object result = getFieldValue(valueList.get(i), subModel, firstPropertyName,
								subPropertyName,
								initDefaultValue);
				if (result instanceof List) {
					results.addAll((List) result);
				} else {
					results.add(result);
				}
			}
			return results;
		}
		// A single object recurses once with the next segment and whatever path remains.
		return getFieldValue(rtnVal, subModel, firstPropertyName,
						subPropertyName, initDefaultValue);
	}

	/**
	 * Returns the zero value for a type name, compared ignoring case. A "[]" type gives an empty
	 * list, String and RTF give "", Boolean gives false, and Integer, Long, Double and BigDecimal
	 * give 0. Any other type, dates included, gives null. A non-null value is returned as given.
	 */
	@Override
	public Object getVarDefaultValue(Object value, String type) {
		// 有值不用初始化默认值
		if (value != null) {
			return value;
		}
		// 数组类型默认值为空的集合
		if (type.endsWith("[]")) {
			return new ArrayList();
		}
		// 字符串默认值为空字符串
		if ("String".equalsIgnoreCase(type) || "RTF".equalsIgnoreCase(type)) {
			return "";
		}
		// 日期类型不设默认值
		if ("Boolean".equalsIgnoreCase(type)) {
			return new Boolean(false);
		}
		if ("Integer".equalsIgnoreCase(type)) {
			return new Integer(0);
		}
		if ("Long".equalsIgnoreCase(type)) {
			return new Long(0);
		}
		if ("Double".equalsIgnoreCase(type)) {
			return new Double(0);
		}
		if ("BigDecimal".equalsIgnoreCase(type)) {
			return new BigDecimal(0);
		}
		return null;
	}

	/**
	 * Turns a stored value into the form callers read. If the value is null and initDefaultValue
	 * is set, list and sub-table properties get an empty list and every other property gets the
	 * default for its type. Non-null values of simple and element extend properties are expanded;
	 * all other values pass through unchanged.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object formatOutputValue(Object value, SysDictCommonProperty property, boolean initDefaultValue)
			throws Exception {
		if (value == null) {
			if (initDefaultValue) {
				if (property instanceof SysDictListProperty
						|| property instanceof SysDictExtendSubTableProperty) {
					return new ArrayList();
				} else {
					return this.getVarDefaultValue(value, property.getType());
				}
			}
			return null;
		}

		// 格式化多个字段的实现
		if (property instanceof SysDictExtendSimpleProperty) {
			SysDictExtendSimpleProperty extendSimpleProperty = (SysDictExtendSimpleProperty) property;
			// The separator is escaped with a backslash so that characters such as "|" or "." are
			// matched literally by the regex split. For example, "a;b;c" with separator ";" gives
			// [a, b, c].
			if (StringUtil.isNotNull(extendSimpleProperty.getMutiValueSplit())) {
				return Arrays.asList(((String) value).split(
						"\\" + extendSimpleProperty.getMutiValueSplit()));
			} else {
				return value;
			}
		} else if (property instanceof SysDictExtendElementProperty) {
			SysDictExtendElementProperty extendElementProperty = (SysDictExtendElementProperty) property;
			// Element values are stored as a map with "id" and "name" keys, the shape built by
			// formatElementProperty on input.
			Map<String, String> m_value = (Map<String, String>) value;
			// For model types the stored ids are turned back into records through the DAO. A blank
			// id gives null and no lookup is made.
			if (property.getType().startsWith("com.selnotix.kmss")) {
				if (StringUtil.isNull(extendElementProperty.getMutiValueSplit())) {
					String id = m_value.get("id");
					if (StringUtil.isNull(id)) {
						return null;
					}else {
						return extendDataDao.findByPrimaryKey(m_value.get("id"), property.getType(), false);
					}
				} else {
					if (StringUtil.isNull(m_value.get("id"))) {
						return null;
					}
					// Empty pieces left by doubled separators are skipped, so "1;;2" makes two
					// lookups.
					String[] ids = m_value.get("id").split("\\"
							+ extendElementProperty.getMutiValueSplit());
					List rtnVal = new ArrayList();
					for (int i = 0; i < ids.length; i++) {
						if (StringUtil.isNull(ids[i])) {
							continue;
						}
						Object oneValue = extendDataDao.findByPrimaryKey(ids[i], property.getType(),
								false);

						rtnVal.add(oneValue);
					}
					return rtnVal;
				}
			} else {
				// Non-model element types keep the map as it is. When there is a separator, the id
				// string and the name string are split and paired by position.
				if (StringUtil.isNull(extendElementProperty.getMutiValueSplit())) {
					return m_value;
				} else {
					if (StringUtil.isNull(m_value.get("id"))) {
						return null;
					}
					String[] ids = m_value.get("id").split("\\"
							+ extendElementProperty.getMutiValueSplit());
					// The -1 limit keeps trailing empty names so positions stay aligned. If there
					// are fewer names than ids, the extra ids get a null name: ids "1;2" with
					// names "A" give {1, A} and {2, null}.
					String[] names = StringUtils.defaultString(m_value.get("name")).split("\\"
							+ extendElementProperty.getMutiValueSplit(), -1);
					List rtnVal = new ArrayList();
					for (int i = 0; i < ids.length; i++) {
						Map oneValue = new HashMap();
						oneValue.put("id", ids[i]);
						oneValue.put("name", i < names.length ? names[i] : null);
						rtnVal.add(oneValue);
					}
					return rtnVal;
				}
			}
		}

		return value;
	}

	/**
	 * Writes one field. A name that is not in the dictionary and contains a dot is treated as
	 * "table.column" and sent to the sub-table or detail-list writer. Any other name is converted
	 * by formatInputValue and then stored in the extend-data map, merged into the model's existing
	 * list, or set as a bean property.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setFieldValue(IBaseModel model, String fieldName, Object value)
			throws Exception, KmssUnExpectFieldException {
		SysDictModel dictModel = getDictModel(model);

		SysDictCommonProperty property = dictModel
				.getPropertyMap().get(fieldName);
		if (property == null) {
			// Only the first dot counts here, so "t.c.d" writes column "c.d" of table "t".
			int index = fieldName.indexOf('.');
			if (index > -1) {
				String subPropertyName = fieldName.substring(index + 1);
				String firstPropertyName = fieldName.substring(0, index);
				property = dictModel
						.getPropertyMap().get(firstPropertyName);
				// 明细表（虚拟表）属性
				if (property instanceof SysDictExtendSubTableProperty) {
					setSubTableProperty(model, (SysDictExtendSubTableProperty)property, firstPropertyName, subPropertyName, value);
				}
				// 明细列表属性
				if (property instanceof  SysDictListProperty
						&& ((SysDictListProperty) property).isDetailed()) {
					setSysDictListProperty(model, (SysDictListProperty)property, firstPropertyName, subPropertyName, value);
				}
				// If the head of a dotted name is neither a sub-table nor a detailed list
				// property, the method returns without writing anything.
				return;
			}
			throw new KmssUnExpectFieldException(dictModel, fieldName);
		}


		// The value is converted before the branch on kind, so every branch stores the typed
		// result.
		Object m_value = formatInputValue(value, property);
		// For this cast to succeed, the model must implement IExtendDataModel whenever the
		// dictionary marks the field as an extend property.
		if (property instanceof SysDictExtendProperty) {
			((IExtendDataModel) model).getExtendDataModelInfo().getModelData()
					.put(fieldName, m_value);
		} else if (m_value instanceof List) {
			// The list object the model already holds is cleared and refilled instead of replaced,
			// so the model keeps the same collection instance.
			List valueList = (List) PropertyUtils.getProperty(model,
					fieldName);
			if (valueList == null) {
				valueList = new ArrayList();
			} else {
				valueList.clear();
			}
			List new_m_value = new ArrayList();
			List new_value = new ArrayList();
			new_m_value = (List) m_value;
			// Each element is copied into a fresh instance of its class. For a Hibernate proxy,
			// the class of the underlying implementation is instantiated, so the copy is a plain
			// object rather than another proxy.
			for(int i=0 ;i < new_m_value.size();i ++) {
				if(new_m_value.get(i) instanceof HibernateProxy) {
					Object oT = ((HibernateProxy)new_m_value.get(i)).getHibernateLazyInitializer().getImplementation();
					Object o = oT.getClass().newInstance();
					PropertyUtils.copyProperties(o, new_m_value.get(i));

					// Copies of the two agreement detail models are given a newly generated id, so
					// they don't keep the id of the element they were copied from.
					if(("com.selnotix.kmss.km.agreement.model.KmAgreementRelative".equals(getDictModel((IBaseModel) o).getModelName())
							|| "com.selnotix.kmss.km.agreement.model.KmAgreementTarget".equals(getDictModel((IBaseModel) o).getModelName())
					)&&o!=null&&o instanceof IBaseModel) {
						((IBaseModel) o).setFdId(IDGenerator.generateID());
					}
					new_value.add(o);
				}else {
					Object o = new_m_value.get(i).getClass().newInstance();
					PropertyUtils.copyProperties(o,new_m_value.get(i));
					if(o instanceof IBaseModel && ("com.selnotix.kmss.km.agreement.model.KmAgreementRelative".equals(getDictModel((IBaseModel) o).getModelName())
							|| "com.selnotix.kmss.km.agreement.model.KmAgreementTarget".equals(getDictModel((IBaseModel) o).getModelName()))
							&&o!=null&&o instanceof IBaseModel) {
						((IBaseModel) o).setFdId(IDGenerator.generateID());
					}
					new_value.add(o);
				}
			}


			// The copies, not the caller's elements, end up in the model's list.
			valueList.addAll(new_value);
			PropertyUtils.setProperty(model, fieldName, valueList);
		} else {
			PropertyUtils.setProperty(model, fieldName, m_value);
		}
	}

	/**
	 * 设置虚拟表的属性。
	 */
	private void setSubTableProperty(IBaseModel model, SysDictExtendSubTableProperty subTableProperty,
			String firstPropertyName, String subPropertyName, Object value) throws Exception {
		// 虚拟表
		IExtendDataModel dataModel = ((IExtendDataModel) model);
		// 取出当前虚拟表中的数据。
		List<Map<String, Object>> subValue = (List<Map<String, Object>>) dataModel.getExtendDataModelInfo().getModelData().get(firstPropertyName);
		// A missing table is created and stored in the extend-data map, so columns written later
		// in the same request fill the same list of rows.
		if (subValue == null) {
			subValue = new ArrayList<>();
			dataModel.getExtendDataModelInfo().getModelData().put(firstPropertyName, subValue);
		}
		// The column is looked up in the sub-table's element dictionary by its bare name.
		SysDictCommonProperty subProperty = subTableProperty.getElementDictExtendModel()
				.getPropertyMap().get(subPropertyName);
		if(subProperty == null) {
            // Attachment columns are not in the element property map, so a matching attachment
            // name is treated as a String column. When nothing matches, a warning is logged and
            // the column is skipped.
            List<SysDictAttachmentProperty> attachmentPropertyList = subTableProperty.getElementDictExtendModel().getAttachmentPropertyList();
            for (SysDictAttachmentProperty attachProperty : attachmentPropertyList) {
                if (attachProperty.getName().equals(subPropertyName)) {
                    SysDictCommonProperty property = new SysDictCommonProperty();
                    property.setName(attachProperty.getName());
					property.setType("String");
					subProperty = property;
                }
            }
			// The warning message reads that the named table column is empty.
			if(subProperty == null) {
				logger.warn(firstPropertyName + "." + subPropertyName + "为空！");
				return;
			}
		}
		// List and array values fill rows by index and add empty row maps when the table is too
		// short. For example, a two-element list on an empty table creates rows 0 and 1 and sets
		// this column in each. Rows past the end of the list keep their old value for this column.
		if (value instanceof List) {
			List vs = (List) value;
			for (int vIndex = 0; vIndex < vs.size(); vIndex ++) {
				Object v = formatInputValue(vs.get(vIndex), subProperty);
				if (subValue.size() <= vIndex) {
					subValue.add(new HashMap<>());
				}
				Map<String, Object> row = subValue.get(vIndex);

				row.put(subPropertyName, v);
			}
		} else if (value instanceof Object[]) {
			Object[] vs = (Object[]) value;
			for (int vIndex = 0; vIndex < vs.length; vIndex ++) {
				Object v = formatInputValue(vs[vIndex], subProperty);
				if (subValue.size() <= vIndex) {
					subValue.add(new HashMap<>());
				}
				Map<String, Object> row = subValue.get(vIndex);

				row.put(subPropertyName, v);
			}
		} else if (value instanceof Object) {
			// A single value writes only into row 0, which is created if the table is still empty.
			if (subValue.size() <= 0) {
				subValue.add(new HashMap<>());
			}
			Map<String, Object> row = subValue.get(0);

			row.put(subPropertyName, formatInputValue(value, subProperty));
		}
	}

	/**
	 * Writes column subPropertyName of a detail list kept in a field that is declared on the
	 * model's own class and read by reflection. Rows are matched by index, and missing rows are
	 * new instances of the dictionary's list type. List and array elements are set on the field as
	 * given, with no formatInputValue conversion.
	 */
	private void setSysDictListProperty(IBaseModel model, SysDictListProperty sysDictListProperty,
			String firstPropertyName, String subPropertyName, Object value) throws Exception {

		// 通过反射取明细列表字段
		Field field = model.getClass().getDeclaredField(firstPropertyName);
		if (field == null) {
			throw new IllegalArgumentException("字段不存在");
		}
		// 获取该字段值
		field.setAccessible(true);
		Object o = field.get(model);
		List<IBaseModel> subModels = null;
		// A null list is replaced by a new one, which is written back into the field so that the
		// rows added below stay on the model.
		if (o == null) {
			subModels = new ArrayList<>();

			// 字段为空时设置新的列表
			field.set(model, subModels);
		} else {
			subModels = (List<IBaseModel>) o;
		}
		if (value instanceof List) {
			List vs = (List) value;
			for (int vIndex = 0; vIndex < vs.size(); vIndex ++) {

				IBaseModel subModel = null;
				if (subModels.size() <= vIndex) {

					// The row class comes from the type in the data dictionary, and it must be an
					// IBaseModel with a no-argument constructor.
					Class<?> aClass = ClassUtils.forNameNullable(sysDictListProperty.getType());
					if (aClass == null) {
						throw new IllegalArgumentException("字段类型无法识别，请完善数据字典！");
					}
					subModel = (IBaseModel) aClass.newInstance();
					subModels.add(subModel);
				} else {
					subModel = subModels.get(vIndex);
				}

				// The column is found on the runtime class of each row, and it must be declared
				// directly on that class.
				Field subField = subModel.getClass().getDeclaredField(subPropertyName);
				if (subField == null) {
					throw new IllegalArgumentException("字段不存在");
				}
				subField.setAccessible(true);
				subField.set(subModel, vs.get(vIndex));
			}
		} else if (value instanceof Object[]) {
			Object[] vs = (Object[]) value;
			for (int vIndex = 0; vIndex < vs.length; vIndex ++) {
				IBaseModel subModel = null;
				if (subModels.size() <= vIndex) {

					// 按数据字典类型创建明细对象
					Class<?> aClass = ClassUtils.forNameNullable(sysDictListProperty.getType());
					if (aClass == null) {
						throw new IllegalArgumentException("字段类型无法识别，请完善数据字典！");
					}
					subModel = (IBaseModel) aClass.newInstance();
					subModels.add(subModel);
				} else {
					subModel = subModels.get(vIndex);
				}

				Field subField = subModel.getClass().getDeclaredField(subPropertyName);
				if (subField == null) {
					throw new IllegalArgumentException("字段不存在");
				}
				subField.setAccessible(true);
				subField.set(subModel, vs[vIndex]);
			}
		} else if (value instanceof Object) {
			IBaseModel subModel = null;
			// A single value goes into the first row, which is created if the list is empty.
			if (ArrayUtil.isEmpty(subModels)) {
				// 按数据字典类型创建明细对象
				Class<?> aClass = ClassUtils.forNameNullable(sysDictListProperty.getType());
				if (aClass == null) {
					throw new IllegalArgumentException("字段类型无法识别，请完善数据字典！");
				}
				subModel = (IBaseModel) aClass.newInstance();
				subModels.add(subModel);
			} else {
				subModel = subModels.get(0);
			}

			Field subField = subModel.getClass().getDeclaredField(subPropertyName);
			if (subField == null) {
				throw new IllegalArgumentException("字段不存在");
			}
			subField.setAccessible(true);

			Class<?> type = subField.getType();

			// Only this single-value branch converts a string for a Date field, parsing it with
			// DateUtil's default conversion.
			if(type.equals(Date.class)) {
				Date date = value instanceof Date ? (Date) value : DateUtil.convertStringToDate((String) value);
				subField.set(subModel, date);
			} else {
				subField.set(subModel, value);
			}
		}
	}

	/**
	 * Converts an incoming value into its stored form. Element properties become id/name maps. A
	 * list given for a simple property that has a separator is joined into one string. Everything
	 * else goes through formatValue, with "[]" appended to the type for list properties and with
	 * the extend property's dimension. A type failure is rethrown as KmssUnExpectValueException
	 * carrying the property name.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object formatInputValue(Object value, SysDictCommonProperty property)
			throws Exception {
		if (value == null) {
			return null;
		}
		if (property instanceof SysDictExtendElementProperty) {
			return formatElementProperty(value, property);
		} else if (value instanceof List
				&& property instanceof SysDictExtendSimpleProperty) {
			// 格式化是否多值转单值的实现
			SysDictExtendSimpleProperty extendSimpleProperty = (SysDictExtendSimpleProperty) property;
			if (StringUtil.isNotNull(extendSimpleProperty.getMutiValueSplit())) {
				List m_value = (List) value;
				// Null entries are dropped, and a separator goes only between kept values, so [a,
				// null, b] with ";" gives "a;b".
				StringBuffer rtnVal = new StringBuffer();
				for (int i = 0; i < m_value.size(); i++) {
					Object oneValue = m_value.get(i);
					if (oneValue != null) {
						if (rtnVal.length() > 0) {
							rtnVal.append(extendSimpleProperty.getMutiValueSplit());
						}
						rtnVal.append(oneValue);
					}
				}
				return rtnVal.toString();
			}
		}

		// The dimension stays empty for non-extend properties, so the yearMonth and year date
		// rules never apply to them.
		String dimension = "";
		if (property instanceof SysDictExtendProperty) {
			SysDictExtendProperty extendProperty = (SysDictExtendProperty) property;
			dimension = extendProperty.getDimension();
		}
		String type = property.getType();
		if (property instanceof SysDictListProperty) {
			type = type + "[]";
		}
		try {
			return formatValue(value, type, dimension);
		}catch(KmssUnExpectTypeException e) {
			throw new KmssUnExpectValueException(property.getName(), e);
		}
	}

	/**
	 * Converts a value to the type named by a dictionary type string. A "[]" type gives a new list
	 * whose elements are each converted to the element type. Other types cover Clob, Object,
	 * String/RTF, dates, Integer, Long, BigDecimal, Double, Boolean, and model types loaded by id.
	 * Any exception thrown inside is wrapped in KmssUnExpectTypeException, which is also thrown
	 * when no branch accepts the value.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object formatValue(Object value, String type, String dimension)
			throws KmssUnExpectTypeException {
		try {
			if (value == null) {
				return null;
			}

			boolean isArray = type.endsWith("[]");
			if (isArray) {
				String m_type = type.substring(0, type.length() - 2);
				List rtnVal = null;
				// Arrays and lists are copied, so converting elements in place leaves the caller's
				// collection unchanged. Any other single value becomes a one-element list.
				if (value instanceof Object[]) {
					rtnVal = new ArrayList(Arrays.asList((Object[]) value));
				} else if (value instanceof List) {
					rtnVal = new ArrayList((Collection) value);
				} else if (StringUtils.equalsIgnoreCase("com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeMainAuthor", m_type)
						&& value instanceof SysOrgElement) {
					SysDocAuthor author = (SysDocAuthor) Class
							.forName("com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeMainAuthor")
							.newInstance();
					author.setFdSysOrgElement((SysOrgElement) value);
					author.setFdAuthorFag(0);
					rtnVal = new ArrayList();
					rtnVal.add(author);
				} else {
					rtnVal = new ArrayList();
					rtnVal.add(value);
				}
				for (int i = 0; i < rtnVal.size(); i++) {
					// Elements go through the two-argument overload, so the dimension is not
					// passed down into list elements.
					rtnVal.set(i, formatValue(rtnVal.get(i), m_type));
				}
				return rtnVal;
			} else {
				// The whole Clob is read into a String. Any error while reading yields null instead
				// of an exception.
				if (value instanceof Clob) {
                    Clob m_value = (Clob) value;
                    try{
                        int length = (int) m_value.length();
                        value = m_value.getSubString(1, length);
                    }catch(Exception e){
                        return null;
                    }
				}
				// "Object" accepts any value unchanged, including the String just read from a
				// Clob.
				if ("Object".equalsIgnoreCase(type)) {
					return value;
				} else if ("String".equalsIgnoreCase(type)
						|| "RTF".equalsIgnoreCase(type)) {
					// 支持日期类型和数字类型自动转换为String类型
					return value.toString();

				} else {
					// For all types below, strings are trimmed and a blank string becomes null
					// instead of a parse error.
					if (value instanceof String) {
						String m_value = ((String) value).trim();
						if ("".equals(m_value)) {
							return null;
						}
						value = m_value;
					}
					// Date7 holds a date to the month. A string shorter than 8 characters, such as
					// a seven-character year-month string, gets "-01" appended, and the value is
					// then handled as an ordinary Date.
					if ("Date7".equalsIgnoreCase(type)) {
						type = "Date";
						if ("String".equals(value.getClass().getSimpleName())
								&& ((String) value).length() < 8) {
							value = ((String) value) + "-01";
						}
					}
					if ("Date".equalsIgnoreCase(type)
							|| "Time".equalsIgnoreCase(type)
							|| "DateTime".equalsIgnoreCase(type)) {
						// 判断是否为Date类型
						if (value instanceof Date) {
							// A new Date with the same time is returned, so the result doesn't
							// share the caller's mutable object.
							return new Date(((Date) value).getTime());
						}
						// 判断是否为String类型
						if (value instanceof String) {

							// With the yearMonth dimension, the current locale's year-month
							// pattern is tried first. If that fails, the English pattern is tried
							// for strings containing "/" and the Chinese pattern for strings
							// containing "-". A string with neither separator falls through to the
							// general parse.
							if( "Date".equalsIgnoreCase(type) &&
									"yearMonth".equals(dimension) )
							{
								// 按年月格式转换成Date
								try {
									return DateUtil.convertStringToDate(
											value.toString(), ResourceUtil.getString("date.format.yearMonth"));
								}
								catch (Exception ex ) {
									if( ((String)value).indexOf("/") >= 0 ) {
										return DateUtil.convertStringToDate(
												value.toString(), ResourceUtil.getStringValue("date.format.yearMonth", null, Locale.ENGLISH));
									}
									else if( ((String)value).indexOf("-") >= 0 ){
										return DateUtil.convertStringToDate(
												value.toString(), ResourceUtil.getStringValue("date.format.yearMonth", null, Locale.CHINA));
									}
								}
							}
							else if( "year".equals(dimension) ) {
								// The year dimension has no fallback, so a parse error surfaces as
								// KmssUnExpectTypeException.
								return DateUtil.convertStringToDate(
										value.toString(), ResourceUtil.getString("date.format.year"));
							}
							// 先按类型对应的格式解析，失败时按yyyy-MM-dd或MM/dd/yyyy（可带HH:mm）解析
							try {
								return DateUtil.convertStringToDate(
										(String) value, type.toLowerCase(), null);
							}
							catch (Exception ex ) {
								// The fallback patterns only cover Date and DateTime. A Time
								// string, or a string with no separator, goes past these checks
								// and ends in KmssUnExpectTypeException.
								if( ((String)value).indexOf("/") >= 0 ) {
									if( "Date".equals(type) ) {
										return DateUtil.convertStringToDate(
												(String) value, "MM/dd/yyyy");
									} else if( "DateTime".equalsIgnoreCase(type)) {
										return DateUtil.convertStringToDate(
												(String) value, "MM/dd/yyyy HH:mm");
									}
								}
								else if( ((String)value).indexOf("-") >= 0 ) {
									if( "Date".equals(type) ) {
										return DateUtil.convertStringToDate(
												(String) value, "yyyy-MM-dd");
									} else if( "DateTime".equalsIgnoreCase(type)) {
										return DateUtil.convertStringToDate(
												(String) value, "yyyy-MM-dd HH:mm");
									}
								}
							}
						}
						// 判断是否为Number类型
						if (Number.class.isInstance(value)) {
							// A number is taken as milliseconds since the epoch.
							return new Date(new Long(value.toString())
									.longValue());
						}
						// 判断是否为Oracle的时间类型TIMESTAMP
						if (value instanceof TIMESTAMP) {
							// Oracle TIMESTAMP values from native queries are converted through
							// their java.sql.Timestamp form.
							return new Date(
									((oracle.sql.TIMESTAMP) value)
											.timestampValue().getTime());
						}
					} else if ("Integer".equalsIgnoreCase(type)) {
						if (Number.class.isInstance(value)) {
							return new Integer(((Number) value).intValue());
						}
						if (value instanceof String) {
							// Strings are parsed as a double and then truncated toward zero, so
							// "12.9" gives 12 and "1e3" gives 1000.
							return new Integer(new Double(value.toString())
									.intValue());
						}
					} else if ("Long".equalsIgnoreCase(type)) {
						if (Number.class.isInstance(value)) {
							return new Long(((Number) value).longValue());
						}
						if (value instanceof String) {
							// Parsing works as for Integer: the string is read as a double and cut
							// to a long, so "7.8" gives 7.
							return new Long(new Double(value.toString())
									.longValue());
						}
					} else if ("BigDecimal".equalsIgnoreCase(type)) {
						if (value instanceof BigDecimal) {
							return value;
						} else if (value instanceof BigInteger) {
							return new BigDecimal((BigInteger) value);
						} else if (Number.class.isInstance(value)) {
							// NaN and infinity give null instead of throwing.
							double _value_ = ((Number) value).doubleValue();
							if (Double.isInfinite(_value_)
									|| Double.isNaN(_value_)) {
								return null;
							}
							// BigDecimal.valueOf uses the double's shortest decimal string, so 0.1
							// gives 0.1 rather than its full binary expansion.
							return BigDecimal.valueOf(_value_);
						} else if (value instanceof String) {
							return new BigDecimal((String) value);
						}
					} else if ("Double".equalsIgnoreCase(type)) {
						if (Number.class.isInstance(value)) {
							double _value_ = ((Number) value).doubleValue();
							if (Double.isInfinite(_value_)
									|| Double.isNaN(_value_)) {
								return null;
							}
							// NaN and infinite values give null, and finite values are passed
							// through NumberUtil.correctDouble first.
							return new Double(NumberUtil
									.correctDouble(_value_));
						}
						if (value instanceof String) {
							return new Double(NumberUtil
									.correctDouble(new Double(value.toString())));
						}
					} else if ("Boolean".equalsIgnoreCase(type)) {
						if (value instanceof Boolean) {
							return ((Boolean) value).booleanValue();
						}
						// Other values are compared as text, ignoring case. A word outside the
						// listed true and false forms, such as "maybe", falls through to the type
						// exception.
						String m_value = value.toString();
						if ("true".equalsIgnoreCase(m_value)
								|| "t".equalsIgnoreCase(m_value)
								|| "yes".equalsIgnoreCase(m_value)
								|| "y".equalsIgnoreCase(m_value)
								|| "1".equalsIgnoreCase(m_value)) {
							return new Boolean(true);
						}
						if ("false".equalsIgnoreCase(m_value)
								|| "f".equalsIgnoreCase(m_value)
								|| "no".equalsIgnoreCase(m_value)
								|| "n".equalsIgnoreCase(m_value)
								|| "0".equalsIgnoreCase(m_value)) {
							return new Boolean(false);
						}
					} else if (type.startsWith("com.selnotix.kmss")) {
						// A model type accepts an id/name map, an id string, or an instance of the
						// type. Map lookups pass false as the DAO's third argument, while string
						// lookups pass true.
						if (value instanceof Map) {
							String id = (((Map<String, String>) value).get("id"));
							if (StringUtil.isNull(id)) {
								return null;
							}
							return extendDataDao.findByPrimaryKey(id.toString(), type, false);
						} else if (value instanceof String) {
							if (StringUtil.isNull(value.toString())) {
								return null;
							}else {
								return extendDataDao.findByPrimaryKey(value.toString(), type, true);
							}
						} else if (ClassUtils.forName(type).isAssignableFrom(
								value.getClass())) {
							// An instance that is already of the target type, or a subtype of it,
							// is returned unchanged.
							return value;
						}
					}
				}
			}
		} catch (Exception e) {
			throw new KmssUnExpectTypeException(type, e);
		}
		// Reached when no branch returned a value, for example when an Integer type is given a
		// Boolean.
		throw new KmssUnExpectTypeException(type);
	}

	/**
	 * Same conversion with no dimension, so the yearMonth and year rules don't apply.
	 */
	@Override
	public Object formatValue(Object value, String type)
			throws KmssUnExpectTypeException {
		return formatValue(value, type, null);
	}

	/**
	 * 格式化扩展模块数据值
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object formatElementProperty(Object value, SysDictCommonProperty property)
					throws Exception, KmssUnExpectValueException {
		// A list is allowed only when the property has a separator. Each item is normalised to an
		// id/name map, items without an id are dropped, and the ids and names are joined with the
		// separator in matching order. For example, records a and b named A and B give {"id":
		// "a;b", "name": "A;B"}.
		if (value instanceof List) {
			// 格式化是否多值转单值的实现
			SysDictExtendElementProperty elementProperty = (SysDictExtendElementProperty) property;
			if (StringUtil.isNotNull(elementProperty.getMutiValueSplit())) {
				List m_value = (List) value;
				StringBuffer ids = new StringBuffer();
				StringBuffer names = new StringBuffer();
				for (int i = 0; i < m_value.size(); i++) {
					Map oneValue = (Map) formatElementProperty(m_value.get(i),
							property.getType(), property.getName());
					String id = oneValue == null ? null : (String) oneValue.get("id");
					if (id != null) {
						if (ids.length() > 0) {
							ids.append(elementProperty.getMutiValueSplit());
							names.append(elementProperty.getMutiValueSplit());
						}
						ids.append(id);
						names.append(oneValue.get("name"));
					}
				}
				Map rtnVal = new HashMap();
				rtnVal.put("id", ids.toString());
				rtnVal.put("name", names.toString());
				return rtnVal;
			}
			// A list for an element property without a separator has no stored form and is
			// rejected.
			throw new KmssUnExpectValueException(property.getName());
		}
		return formatElementProperty(value, property.getType(), property.getName());
	}

	/**
	 * 格式化扩展模块数据值
	 */
	private Object formatElementProperty(Object value, String type, String name)
					throws Exception, KmssUnExpectValueException {
		// A map is passed through after its blank "id" and "name" entries are removed. The removal
		// changes the caller's map itself.
		if (value instanceof Map) {
			Map m = (Map) value;
			Object id = m.get("id");
			if (id instanceof String && StringUtils.isBlank((String) id)) {
				m.remove("id");
			}

			Object v_name = m.get("name");
			if (v_name instanceof String && StringUtils.isBlank((String) v_name)) {
				m.remove("name");
			}

			return value;
		}
		// For model types, an id string is first loaded through the DAO. A blank id or a missing
		// record gives null.
		if (type.startsWith("com.selnotix.kmss")) {
			if (value instanceof String) {
				if (StringUtil.isNull(value.toString())) {
					return null;
				}else {
					value = extendDataDao.findByPrimaryKey(value.toString(), type, true);
					if (value == null) {
						return null;
					}
				}
			}
			// A person-typed property also accepts an organization element. The type is switched
			// so that the assignability check and the display name below follow element rules.
			if ("com.selnotix.kmss.sys.organization.model.SysOrgPerson".equals(type)
							&& value.getClass().getName()
											.indexOf("com.selnotix.kmss.sys.organization.model.SysOrgElement") > -1) {
				// 值为SysOrgElement类型时按SysOrgElement处理
				type = "com.selnotix.kmss.sys.organization.model.SysOrgElement";
			}
			if (value instanceof String || ClassUtils.forName(type).isAssignableFrom(value.getClass())) {
				String disProperty = null;
				// Organization elements show their department-level names. Other types use the
				// display property from the global dictionary, and a type without one is rejected.
				if("com.selnotix.kmss.sys.organization.model.SysOrgElement".equals(type)) {
					disProperty = "deptLevelNames";
				}
				else {
					disProperty =  SysDataDict.getInstance().getModel(type).getDisplayProperty();
				}
				if (StringUtil.isNotNull(disProperty)) {
					Map m_value = new HashMap();
					// The stored map keeps the record's fdId and display text, not the record
					// itself.
					m_value.put("id", PropertyUtils.getProperty(value, "fdId"));
					m_value.put("name", PropertyUtils.getProperty(value, disProperty));
					return m_value;
				}
				throw new KmssUnExpectValueException(name);
			}
			throw new KmssUnExpectValueException(name);
		}
		// A non-model type uses a plain string as both its id and its name.
		if (value instanceof String) {
			Map m_value = new HashMap();
			m_value.put("id", value);
			m_value.put("name", value);
			return m_value;
		}
		throw new KmssUnExpectValueException(name);
	}

	/**
	 * Builds a map from label to property name. For extend dictionaries, the name-to-label map is
	 * inverted first. Then each dictionary property that is not yet mapped adds its label: the
	 * extend label, or the resource text for its message key. When two properties share a label,
	 * the first one keeps it.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Map<String, String> getPropertyNameIdMap(IBaseModel model)
			throws Exception {
		SysDictModel dictModel = getDictModel(model);
		Map<String, String> rtnVal = new HashMap();
		// 映射扩展表单中自定义字段
		if (dictModel instanceof SysDictExtendModel) {
			Map<String, String> nameLabelMap = ((SysDictExtendModel) dictModel)
					.getNameLabelMap();
			if (nameLabelMap != null) {
				for (Iterator<String> it = nameLabelMap.keySet().iterator(); it
						.hasNext();) {
					String key = it.next();
					String value = nameLabelMap.get(key);
					rtnVal.put(value, key);
				}
			}
		}
		List properties = dictModel.getPropertyList();
		// 已映射的字段不再重复映射
		for (int i = 0; i < properties.size(); i++) {
			SysDictCommonProperty property = (SysDictCommonProperty) properties.get(i);
			// containsValue scans the whole map, so this loop costs time proportional to
			// properties times entries.
			if (!rtnVal.containsValue(property.getName())) {
				String label = null;
				if (property instanceof SysDictExtendProperty) {
					SysDictExtendProperty extendProperty = (SysDictExtendProperty) property;
					label = extendProperty.getLabel();
				} else {
					if (StringUtil.isNotNull(property.getMessageKey())) {
						label = ResourceUtil.getString(property.getMessageKey());
					}
				}
				if (StringUtil.isNotNull(label) && !rtnVal.containsKey(label)) {
					rtnVal.put(label, property.getName());
				}
			}
		}
		return rtnVal;
	}

	/**
	 * Persistence is handed entirely to the DAO's update.
	 */
	@Override
	public void saveModel(IBaseModel model) throws Exception {
		extendDataDao.update(model);
	}
	
	/**
	 * Sets the fallback loader that getLoader uses when no plugin extension supplies one.
	 */
	public void setSysDictLoader(ISysDictLoader sysDictLoader) {
		this.sysDictLoader = sysDictLoader;
	}

	/**
	 * Sets the DAO used for record lookups in conversion and for saveModel.
	 */
	public void setExtendDataDao(IExtendDataDao extendDataDao) {
		this.extendDataDao = extendDataDao;
	}
}
