package com.selnotix.kmss.util;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.design.SysCfgFilter;
import com.selnotix.kmss.sys.config.design.filter.SysCfgFilterLoader;
import com.selnotix.kmss.sys.config.design.filter.SysCfgFilterUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.proxy.HibernateProxy;

/**
 * 模型工具类：names, urls, properties and roles of the models, as the data dictionary and the
 * module design files define them.
 */
public class ModelUtil {

	/**
	 * The model's own class name, also for a Hibernate proxy or an enhanced subclass.
	 */
	public static String getModelClassName(Object model) {
		if (model instanceof HibernateProxy) {
			return ((HibernateProxy) model).getHibernateLazyInitializer().getPersistentClass()
					.getName();
		}
		String name = model.getClass().getName();
		int index = name.indexOf("_$$_");
		if (index < 0) {
			index = name.indexOf("$$");
		}
		return index > -1 ? name.substring(0, index) : name;
	}

	/**
	 * The HQL alias of a model: its simple name with a lower-case first letter, e.g.
	 * "com.x.KmReviewMain" gives "kmReviewMain".
	 */
	public static String getModelTableName(String modelName) {
		String name = modelName.substring(modelName.lastIndexOf('.') + 1);
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * The HQL alias of the record's model.
	 */
	public static String getModelTableName(Object model) {
		return getModelTableName(getModelClassName(model));
	}

	private static SysDictModel getDictModel(String modelName) {
		return modelName == null ? null : SysDataDict.getInstance().getModel(modelName);
	}

	/**
	 * The url the data dictionary gives the model, with its ${...} placeholders as written; null
	 * when there is none.
	 */
	public static String getModelUrl(String modelName) {
		SysDictModel dict = getDictModel(modelName);
		return dict == null ? null : dict.getUrl();
	}

	private static final Pattern URL_PROPERTY = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * The url of the record: the model's url with each ${property} replaced by the record's
	 * value, e.g. "...kmReviewMain.do?method=view&amp;fdId=${fdId}".
	 */
	public static String getModelUrl(Object model) {
		return model == null ? null : getModelUrl(model, getModelClassName(model));
	}

	/**
	 * The url the dictionary gives modelName, filled with the values of the record.
	 */
	public static String getModelUrl(Object model, String modelName) {
		String url = getModelUrl(modelName);
		if (url == null) {
			return null;
		}
		Matcher m = URL_PROPERTY.matcher(url);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value;
			try {
				value = PropertyUtils.getProperty(model, m.group(1));
			} catch (Exception e) {
				value = null;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(StringUtil.getString(value)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The dictionary type of a property path, e.g. "String", "DateTime" or a model class name;
	 * a list property gets "[]" after its element type. Null when the path is unknown.
	 */
	public static String getPropertyType(String modelName, String property) {
		String type = modelName;
		String[] names = property.split("\\.");
		for (String name : names) {
			SysDictModel dict = getDictModel(type.endsWith("[]")
					? type.substring(0, type.length() - 2) : type);
			SysDictCommonProperty prop = dict == null ? null : dict.getPropertyMap().get(name);
			if (prop == null) {
				return null;
			}
			type = prop.getType();
			if (prop instanceof SysDictListProperty && !type.endsWith("[]")) {
				type += "[]";
			}
		}
		return type;
	}

	/**
	 * The value of the property as text: dates in the locale's pattern for their dictionary type,
	 * records by their display property, lists joined with split (";" when null). Null values
	 * give "".
	 */
	public static String getModelPropertyString(Object model, String property, String split,
			Locale locale) throws Exception {
		Object value = PropertyUtils.getProperty(model, property);
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			String type = getPropertyType(getModelClassName(model), property);
			String dateType = "Date".equalsIgnoreCase(type) ? "date"
					: "Time".equalsIgnoreCase(type) ? "time" : "datetime";
			return DateUtil.convertDateToString((Date) value, dateType, locale);
		}
		if (value instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object obj : (Collection<?>) value) {
				if (sb.length() > 0) {
					sb.append(split == null ? ";" : split);
				}
				sb.append(getDisplayText(obj));
			}
			return sb.toString();
		}
		return getDisplayText(value);
	}

	private static String getDisplayText(Object value) throws Exception {
		if (value instanceof IBaseModel) {
			SysDictModel dict = getDictModel(getModelClassName(value));
			if (dict != null && StringUtil.isNotNull(dict.getDisplayProperty())) {
				return StringUtil.getString(
						PropertyUtils.getProperty(value, dict.getDisplayProperty()));
			}
		}
		return StringUtil.getString(value);
	}

	/**
	 * Whether the class is there, i.e. its module is installed.
	 */
	public static boolean isExisted(String className) {
		return StringUtil.isNotNull(className) && ClassUtils.forNameNullable(className) != null;
	}

	/**
	 * Whether the record of the model with that id exists; false too when the model's module is
	 * no longer installed.
	 */
	public static boolean isModelMerge(String modelName, String id) {
		if (StringUtil.isNull(id) || !isExisted(modelName)) {
			return false;
		}
		try {
			return ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).isExist(modelName, id);
		} catch (Exception e) {
			throw new KmssRuntimeException(e);
		}
	}

	public static boolean isModelMerge(IBaseModel model) {
		return model != null && isModelMerge(getModelClassName(model), model.getFdId());
	}

	/**
	 * The roles that the module design gives for the check type (e.g. "SYS_READER") of the
	 * model: the role parameters of its roleFilter(role=a;b) filters.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getModelRoles(String modelName, String type) {
		List<String> roles = new ArrayList<String>();
		SysDictModel dict = getDictModel(modelName);
		if (dict == null) {
			return roles;
		}
		Map<String, List<SysCfgFilter>> filters = SysCfgFilterLoader.getNativeFilter(dict);
		List<SysCfgFilter> list = filters == null ? null : filters.get(type);
		if (list == null) {
			return roles;
		}
		for (SysCfgFilter filter : list) {
			String expression = filter.getExpression();
			if ("roleFilter".equals(SysCfgFilterUtil.getFilterName(expression))) {
				for (String role : SysCfgFilterUtil.getParameterValues(
						SysCfgFilterUtil.getParameterMap(expression), "role")) {
					if (role.length() > 0 && !roles.contains(role)) {
						roles.add(role);
					}
				}
			}
		}
		return roles;
	}

	/**
	 * The roles that may read every record of the model.
	 */
	public static List<String> getModelRoles(String modelName) {
		return getModelRoles(modelName, SysAuthConstant.AuthCheck.SYS_READER.toString());
	}

	private static final Map<String, List<String>> readerRoles = new ConcurrentHashMap<String, List<String>>();

	/**
	 * As getModelRoles(modelName), kept once read.
	 */
	public static List<String> getModelRolesInMap(String modelName) {
		List<String> roles = readerRoles.get(modelName);
		if (roles == null) {
			roles = getModelRoles(modelName);
			readerRoles.put(modelName, roles);
		}
		return roles;
	}

	public static List<String> getModelRolesInMap(Object model) {
		return getModelRolesInMap(getModelClassName(model));
	}

	/**
	 * Refuses a parent that is the model itself or lies below it in the tree of the parent
	 * property, which would make the tree a cycle.
	 */
	public static void checkTreeCycle(IBaseModel model, Object parent, String parentProperty) {
		Object node = parent;
		int depth = 0;
		while (node != null && depth++ < 10000) {
			if (node == model || (model.getFdId() != null && node instanceof IBaseModel
					&& model.getFdId().equals(((IBaseModel) node).getFdId()))) {
				throw new KmssRuntimeException(new KmssMessage("errors.treeCycle"));
			}
			try {
				node = PropertyUtils.getProperty(node, parentProperty);
			} catch (Exception e) {
				throw new KmssRuntimeException(e);
			}
		}
	}

	/**
	 * A shallow copy of the bean: a new object of its class with the same property values.
	 */
	public static Object clone(Object model) {
		try {
			return BeanUtils.cloneBean(model);
		} catch (Exception e) {
			throw new KmssRuntimeException(e);
		}
	}
}
