package com.selnotix.kmss.sys.log.util.elastic;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the type arguments a class gives its generic superclass.
 */
public class GenericsUtils {

	/**
	 * The first type argument of clazz's generic superclass, e.g. SysLogSystem for
	 * "SysLogSystemDaoImp extends DocBaseDaoImpl&lt;SysLogSystem&gt;"; Object.class when the
	 * superclass has none that is a class.
	 */
	@SuppressWarnings("rawtypes")
	public static Class getSuperClassGenricType(Class clazz) {
		Type type = clazz.getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			Type[] params = ((ParameterizedType) type).getActualTypeArguments();
			if (params.length > 0 && params[0] instanceof Class) {
				return (Class) params[0];
			}
		}
		return Object.class;
	}
}
