/*
 * Reflection helpers over model beans and Spring beans. getProperty walks a comma-separated
 * property path. After each step, a non-null value with a readable and writable fdId is replaced
 * by the record reloaded by primary key through the service its metadata dictionary names, so the
 * next step reads that loaded object. invokeMethod calls a named public method on a Spring bean.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Method;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.util.Assert;

public class KmsPropertyUtil {
	
	/**
	 * 按逗号分隔的属性路径逐级取值，遇到带fdId的模型时通过其服务重新加载
	 */
	public static Object getProperty(Object bean, String key, String bundle) throws Exception{
		ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
		String fields = key;
		
		if(StringUtil.isNotNull(bundle)){
			// With a bundle, key is a resource key and the path is that resource's text. For
			// example, a value "a,b" reads property a from bean, reloads it if it has an fdId,
			// then reads b from the result.
			fields = ResourceUtil.getString(key, bundle);
		}
		
		Object property = bean;
		for(String field : fields.split(",")){
			Assert.isTrue(PropertyUtils.isReadable(property, field),
					property.getClass() + "属性" + field + "没有getter方法");
			Assert.isTrue(PropertyUtils.isWriteable(property, field),
					property.getClass() + "属性" + field + "没有setter方法");
			
			property = PropertyUtils.getProperty(property, field);
			
			if(property == null || !PropertyUtils.isReadable(property, "fdId") || !PropertyUtils.isWriteable(property, "fdId")){
				continue;
			}
			
			Object fdId = PropertyUtils.getProperty(property, "fdId");
			String beanName = sysMetadataParser.getDictModel((IBaseModel) property).getServiceBean();
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(beanName);
			property = baseService.findByPrimaryKey((String)fdId, null, true);
		}
		
		return property;
	}
	
	/**
	 * 调用spring中注入的bean的方法
	 * @param beanName  spring名 例如（sysMetadataModuleService）
	 * @param methodName  方法名
	 * @param args  参数数组
	 * @return 方法返回值
	 * @throws Exception
	 */
	public static Object invokeMethod(String beanName,String methodName,Object[] args)throws Exception{
		Object service = SpringBeanUtil.getBean(beanName);
		Class serviceClass = service.getClass();
		Class[] argsClass= new Class[args.length];
		for (int i = 0, j = args.length; i < j; i++) {
			// Each argument must be non-null, since getClass is called on it. The lookup matches
			// exact runtime classes, so a method declared with int or an interface parameter is
			// not found for an Integer or an implementing class.
			argsClass[i] = args[i].getClass(); 
		}
		Method method = serviceClass.getMethod(methodName, argsClass);
		return method.invoke(service, args);
	}
}
