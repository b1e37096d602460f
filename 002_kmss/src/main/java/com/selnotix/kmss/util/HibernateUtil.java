package com.selnotix.kmss.util;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import org.hibernate.dialect.Dialect;

/**
 * Hibernate 工具类：the dialect of the hibernate.dialect setting and the columns of the models.
 */
public class HibernateUtil {

	private static Dialect dialect;

	/**
	 * The dialect named by the hibernate.dialect setting of kmssconfig.
	 */
	public static synchronized Dialect getDialect() {
		if (dialect == null) {
			String name = ResourceUtil.getKmssConfigString("hibernate.dialect");
			if (StringUtil.isNull(name)) {
				throw new IllegalStateException("hibernate.dialect is not set");
			}
			try {
				dialect = (Dialect) ClassUtils.forName(name.trim()).getDeclaredConstructor()
						.newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("hibernate.dialect: " + name, e);
			}
		}
		return dialect;
	}

	/**
	 * The SQL literal of the boolean for the dialect, e.g. "0" or "false".
	 */
	public static String toBooleanValueString(boolean value) {
		return getDialect().toBooleanValueString(value);
	}

	/**
	 * The table of the model in the data dictionary.
	 */
	public static String getTableName(Class<?> modelClass) {
		SysDictModel dict = SysDataDict.getInstance().getModel(modelClass.getName());
		if (dict == null || StringUtil.isNull(dict.getTable())) {
			throw new IllegalArgumentException("no table for " + modelClass.getName());
		}
		return dict.getTable();
	}

	/**
	 * The column of the model's property in the data dictionary; throws when the model has no
	 * such property.
	 */
	public static String getColumnName(Class<?> modelClass, String property) {
		SysDictModel dict = SysDataDict.getInstance().getModel(modelClass.getName());
		SysDictCommonProperty prop = dict == null ? null : dict.getPropertyMap().get(property);
		if (prop == null || StringUtil.isNull(prop.getColumn())) {
			throw new IllegalArgumentException(
					"no column for " + modelClass.getName() + "." + property);
		}
		return prop.getColumn();
	}
}
