package com.selnotix.kmss.util;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * HQL 语句工具类
 */
public class HQLUtil {

	/**
	 * At most this many values go into one "in" list; longer lists are split and joined with
	 * "or", since some databases refuse longer lists.
	 */
	public static final int IN_SIZE = 1000;

	private static final AtomicInteger fieldIndex = new AtomicInteger();

	/**
	 * A number not given out before, for parameter names that must not clash within a query.
	 */
	public static int getFieldIndex() {
		return fieldIndex.incrementAndGet() & Integer.MAX_VALUE;
	}

	private static final Pattern PROPERTY_LIST = Pattern.compile("[\\w.]+(\\s*,\\s*[\\w.]+)*");

	/**
	 * Whether a requested order by names properties alone, such as "fdCreateTime, fdId", as
	 * ExtendAction's page query requires; "fdId desc" or any other clause is not one.
	 */
	public static boolean isPropertyList(String orderBy) {
		return PROPERTY_LIST.matcher(orderBy).matches();
	}

	private static String toSQLValue(Object value) {
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		return "'" + StringUtil.replace(String.valueOf(value), "'", "''") + "'";
	}

	/**
	 * "item in ('a','b')" with the values written in the text (quotes doubled); over IN_SIZE
	 * values give "(item in (...) or item in (...))". An empty list gives "1=2", which matches
	 * nothing.
	 */
	public static String buildLogicIN(String item, Collection<?> values) {
		if (values == null || values.isEmpty()) {
			return "1=2";
		}
		List<String> parts = new ArrayList<String>();
		StringBuilder sb = null;
		int count = 0;
		for (Object value : values) {
			if (count % IN_SIZE == 0) {
				if (sb != null) {
					parts.add(sb.append(')').toString());
				}
				sb = new StringBuilder(item).append(" in (");
			} else {
				sb.append(',');
			}
			sb.append(toSQLValue(value));
			count++;
		}
		parts.add(sb.append(')').toString());
		if (parts.size() == 1) {
			return parts.get(0);
		}
		return "(" + StringUtil.join(parts, " or ") + ")";
	}

	/**
	 * Like buildLogicIN, but the values are bound as parameters: "item in (:kmss_in_0)".
	 */
	public static HQLWrapper buildPreparedLogicIN(String item, List<?> values) {
		return buildPreparedLogicIN(item, "kmss_in_" + getFieldIndex() + "_", values);
	}

	/**
	 * The parameters are named paramPrefix + 0, 1, ... one per IN_SIZE values.
	 */
	public static HQLWrapper buildPreparedLogicIN(String item, String paramPrefix,
			List<?> values) {
		List<HQLParameter> params = new ArrayList<HQLParameter>();
		if (values == null || values.isEmpty()) {
			return new HQLWrapper("1=2", params);
		}
		List<String> parts = new ArrayList<String>();
		int index = 0;
		for (List<?> piece : ArrayUtil.averageAssign(values, IN_SIZE)) {
			String name = paramPrefix + index++;
			parts.add(item + " in (:" + name + ")");
			params.add(new HQLParameter(name, piece));
		}
		String hql = parts.size() == 1 ? parts.get(0) : "(" + StringUtil.join(parts, " or ") + ")";
		return new HQLWrapper(hql, params);
	}

	/**
	 * Binds each parameter by name; a collection is bound as a list, and a parameter with a type
	 * is bound with that type. Returns the query.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <Q extends Query> Q setParameters(Q query, List<HQLParameter> params) {
		if (params == null) {
			return query;
		}
		for (HQLParameter param : params) {
			Object value = param.getValue();
			if (param.getType() == null) {
				if (value instanceof Collection) {
					query.setParameterList(param.getName(), (Collection) value);
				} else {
					query.setParameter(param.getName(), value);
				}
			} else {
				if (value instanceof Collection) {
					query.setParameterList(param.getName(), (Collection) value, param.getType());
				} else {
					query.setParameter(param.getName(), value, param.getType());
				}
			}
		}
		return query;
	}

	/**
	 * "a,b;c" as "'a','b','c'" for an "in (...)" list.
	 */
	public static String replaceToSQLString(String ids) {
		if (ids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split("\\s*[,;]\\s*")) {
			if (id.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(toSQLValue(id.trim()));
		}
		return sb.toString();
	}

	/**
	 * The ids of the models as "'id1','id2'".
	 */
	public static String buildModelIds(List<?> models) {
		StringBuilder sb = new StringBuilder();
		if (models != null) {
			for (Object model : models) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(toSQLValue(((IBaseModel) model).getFdId()));
			}
		}
		return sb.toString();
	}

	/**
	 * A property path of the model written for HQL: [0] the path from the model's alias and [1]
	 * the join block its list properties need, or null. For example "authReaders.fdName" of a
	 * document gives "authReaders_0.fdName" and "left join kmDoc.authReaders authReaders_0".
	 * A name the data dictionary does not know throws IllegalArgumentException.
	 */
	public static String[] formatPropertyWithJoin(String modelName, String property) {
		String path = ModelUtil.getModelTableName(modelName);
		StringBuilder join = null;
		String current = modelName;
		String[] names = property.split("\\.");
		for (int i = 0; i < names.length; i++) {
			SysDictModel dict = current == null ? null : SysDataDict.getInstance().getModel(current);
			SysDictCommonProperty prop = dict == null ? null : dict.getPropertyMap().get(names[i]);
			if (prop == null) {
				if (i > 0 && "fdId".equals(names[i])) {
					path += ".fdId";
					continue;
				}
				throw new IllegalArgumentException(
						"在数据字典中找不到属性：" + modelName + "." + property);
			}
			if (prop instanceof SysDictListProperty && i < names.length - 1) {
				String alias = names[i] + "_" + i;
				join = join == null ? new StringBuilder() : join.append(' ');
				join.append("left join ").append(path).append('.').append(names[i]).append(' ')
						.append(alias);
				path = alias;
			} else {
				path += "." + names[i];
			}
			current = prop.getType();
		}
		return new String[] { path, join == null ? null : join.toString() };
	}

	/**
	 * Runs a SQL of two columns (id, related id) and maps each id to its related ids.
	 */
	public static Map<String, List<String>> buildManyToManyIDMap(Session session, String sql) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<?> rows = session.createNativeQuery(sql).list();
		for (Object row : rows) {
			Object[] cols = (Object[]) row;
			if (cols[0] == null || cols[1] == null) {
				continue;
			}
			String key = cols[0].toString();
			List<String> list = map.get(key);
			if (list == null) {
				list = new ArrayList<String>();
				map.put(key, list);
			}
			list.add(cols[1].toString());
		}
		return map;
	}

	/**
	 * The ids with every id they reach through the map, directly or indirectly, each once.
	 */
	@SuppressWarnings("rawtypes")
	public static List fetchManyToManyIDList(List<?> ids, Map map) {
		Set<Object> rtn = new LinkedHashSet<Object>();
		List<Object> todo = new ArrayList<Object>(ids);
		while (!todo.isEmpty()) {
			Object id = todo.remove(0);
			if (rtn.add(id) && map != null) {
				Collection<?> related = (Collection<?>) map.get(id);
				if (related != null) {
					todo.addAll(related);
				}
			}
		}
		return new ArrayList<Object>(rtn);
	}
}
