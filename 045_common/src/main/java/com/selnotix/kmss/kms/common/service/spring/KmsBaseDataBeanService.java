/*
 * Lets a subclass expose several JSON-returning methods through one entry point. getDataJSON reads
 * the s_method request parameter, finds the subclass's own method of that name through a shared
 * reflective cache, checks that it returns JSON, and invokes it with the request context.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSON;

/**
 * 后台数据bean的基类，按请求参数s_method反射调用子类中返回JSON的同名方法
 */
public abstract class KmsBaseDataBeanService implements IKmsDataBean {
	/**
	 * Shared by all subclasses and keyed by class name plus method name, e.g. com.x.Foo[list].
	 * Overloads of one name share a key, so the last one put is the one kept.
	 */
	private static Map<String, Method> cache = new ConcurrentHashMap<String, Method>();

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		Object result = null;
		String methodName = requestInfo.getParameter("s_method");
		if (StringUtil.isNotNull(methodName)) {
			Method invokeMethod = null;
			Class clazz = this.getClass();
			String cacheKey = clazz.getName() + "[" + methodName + "]";
			invokeMethod = cache.get(cacheKey);

			// On a miss, every method declared by the class is cached, not only the one requested.
			// Inherited methods are not declared methods, so they are never found.
			if (invokeMethod == null) {
				Method[] declaredMethods = clazz.getDeclaredMethods();
				for (Method method : declaredMethods) {
					cacheKey = clazz.getName() + "[" + method.getName() + "]";
					cache.put(cacheKey, method);
					if (method.getName().equals(methodName)) {
						invokeMethod = method;
					}
				}
			}

			// The return type must equal JSON exactly, so a method declared to return a subtype
			// such as JSONObject is rejected.
			checkResultClass(invokeMethod, JSON.class);

			// The target method must take exactly one RequestContext argument, or invoke throws.
			result = invokeMethod.invoke(this, new Object[] { requestInfo });
			return (JSON) result;
		}else{
			throw new Exception("方法为空，请检查！");
		}
	}

	private void checkResultClass(Method method, Class clazz) throws Exception {
		if (method == null) {
			throw new Exception("无法解析传入的方法！");
		}
		if (!method.getReturnType().equals(clazz)) {
			throw new Exception(method.getClass() + "返回值不是JSON类型！");
		}
	}

}
