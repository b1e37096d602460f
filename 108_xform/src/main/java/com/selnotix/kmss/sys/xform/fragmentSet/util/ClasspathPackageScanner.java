/*
 * Collects model class names from Spring beans of type ExtendDataServiceImp, fetched through
 * SpringBeanUtil with the key KmssExtendDataTarget. It then keeps only those names whose classes
 * are strict subtypes of the type named by SYS_FORM_MODEL_NAME. doScan fills allClassNameList.
 * getFullyQualifiedClassNameList and getImpXFormClassNameList cache their lists in instance fields
 * and return them while they are non-empty, so an empty result is computed again on the next call.
 * Both methods return the fields themselves, so callers share the cached lists.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.util;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class ClasspathPackageScanner {

	private static final Log logger = LogFactory
			.getLog(ClasspathPackageScanner.class);

	/**
	 * Distinct, non-blank model names in bean order; only doScan adds to this list.
	 */
	private List<String> allClassNameList = new ArrayList<String>();

	/**
	 * Names from the scan whose classes are strict subtypes of the SYS_FORM_MODEL_NAME type.
	 */
	private List<String> sysFormClassNameList = new ArrayList<String>();

	private String SYS_FORM_MODEL_NAME = "com.selnotix.kmss.sys.metadata"
			+ ".interfaces.IExtendDataModel";

	/**
	 * Beans found by the last doScan; each one is cast to IBaseService when it is read.
	 */
	private List mechanismServices;

	/**
	 * 获得Class对象
	 */
	public Class getModelClass(String className) {
		Class clazz = null;
		try {
			// Null or blank names, and names outside the com.selnotix.kmss prefix, give null
			// without any class loading.
			if (StringUtil.isNull(className)
					|| !className.startsWith("com.selnotix.kmss")) {
				return clazz;
			}
			// A class is loaded only when ModelUtil.isExisted accepts the name; a
			// ClassNotFoundException is logged and null is returned.
			if (ModelUtil.isExisted(className)) {
				clazz = ClassUtils.forName(className);
			}
		} catch (ClassNotFoundException e) {
			logger.error("不存在 className 为：" + className, e);
		}
		return clazz;
	}

	/**
	 * Creates an instance through the class's accessible no-argument constructor; instantiation or
	 * access failures are logged and give null.
	 */
	public Object getInstance(Class clazz) {
		Object newInstance = null;
		try {
			newInstance = clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			logger.error("构建实例" + clazz.toString() + "失败", e);
		}
		return newInstance;
	}

	public List<String> getImpXFormClassNameList()
			throws IOException, ClassNotFoundException {
		if (!ArrayUtil.isEmpty(sysFormClassNameList)) {
			return sysFormClassNameList;
		}
		List<String> allClassNameList = getFullyQualifiedClassNameList();
		Class clazz = null;
		// Throws ClassNotFoundException if the SYS_FORM_MODEL_NAME type cannot be loaded, before
		// any name is filtered.
		Class<?> sysFormModelClass = ClassUtils.forName(
				SYS_FORM_MODEL_NAME);
		for (String className : allClassNameList) {
			clazz = getModelClass(className);
			// A model class implementing that type is kept, the type itself is excluded, and names
			// for which getModelClass returns null are dropped.
			if (clazz != null && sysFormModelClass.isAssignableFrom(clazz) && !sysFormModelClass.equals(clazz)) {
				sysFormClassNameList.add(className);
			}
		}
		return sysFormClassNameList;
	}

	/**
	 * 获得扩展数据服务对应的所有模型类全路径名
	 * 
	 * @return 所有的类的全路径名
	 * @throws IOException
	 */
	public List<String> getFullyQualifiedClassNameList()
			throws IOException {
		if (!ArrayUtil.isEmpty(allClassNameList)) {
			return allClassNameList;
		}
		logger.info("开始扫描包{}下的所有类");
		doScan();
		return allClassNameList;
	}

	private void doScan() throws IOException {
		mechanismServices = SpringBeanUtil.getBeansForType(ExtendDataServiceImp.class, "KmssExtendDataTarget");
		if (ArrayUtil.isEmpty(mechanismServices)) {
			return;
		}
		for (int i = 0; i < mechanismServices.size(); i++) {
			IBaseService service = (IBaseService) mechanismServices.get(i);
			// 获取dao可能抛出异常，记录后继续处理
			try {
				// A null DAO skips the service; if getBaseDao throws, the error is logged and the
				// service's model name is still collected.
				if(service.getBaseDao() == null) {
					continue;
				}
			} catch (Exception e) {
				logger.error("片段集扫描service获取dao异常", e);
			}
			String modelName = service.getModelName();
			// contains keeps each model name once when several services report the same one.
			if (StringUtil.isNotNull(modelName) && !allClassNameList.contains(modelName)) {
				allClassNameList.add(modelName);
			}
		}
	}
}
