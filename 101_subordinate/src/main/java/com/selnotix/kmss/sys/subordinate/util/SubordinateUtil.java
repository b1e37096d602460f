/*
 * Wraps the subordinate mapping service behind one shared instance, so callers can get
 * SysSubordinateModel lists by module, by module and current user, or by user alone. Each lookup
 * gets the service lazily, logs any exception, and passes the result through format, so a failure
 * or a null result comes back as an empty list.
 */
package com.selnotix.kmss.sys.subordinate.util;

import com.selnotix.kmss.sys.subordinate.model.SysSubordinateModel;
import com.selnotix.kmss.sys.subordinate.service.ISysSubordinateMappingService;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.List;

public class SubordinateUtil {
	
	/**
	 * Created eagerly, but the service bean is only looked up when first needed.
	 */
	private static SubordinateUtil instance = new SubordinateUtil();

	private static final Logger logger = LoggerFactory.getLogger(SubordinateUtil.class);

	private ISysSubordinateMappingService sysSubordinateMappingService;

	public ISysSubordinateMappingService getSysSubordinateMappingService() {
		if (sysSubordinateMappingService == null) {
			// Looked up by bean name on the first call, then cached in the field for later calls.
			sysSubordinateMappingService = (ISysSubordinateMappingService) SpringBeanUtil.getBean("sysSubordinateMappingService");
		}
		return sysSubordinateMappingService;
	}
	
	public static SubordinateUtil getInstance()
	{
		return instance;
	}

	//获取关联定义
	public List<SysSubordinateModel> getModelByModule(String moduleMessageKey) {
		List<SysSubordinateModel> list = null;
		try {
			list = getSysSubordinateMappingService().getModelByModule(moduleMessageKey);
		} catch (Exception e) {
			logger.error("Failed to get models by module: " + moduleMessageKey, e);
			
		}
		// If the call throws, list stays null, so the caller gets an empty list instead of an
		// error.
		return format(list);
	}
	
	//当前人可以访问的相关文档
	public List<SysSubordinateModel> getModelByModuleAndUser(String moduleMessageKey) {
		List<SysSubordinateModel> list = null;
		try {
			list = getSysSubordinateMappingService().getModelByModuleAndUser(moduleMessageKey);
		} catch (Exception e) {
			logger.error("Failed to get models by module and user: " + moduleMessageKey, e);
			
		}
		return format(list);
	}
	public List<SysSubordinateModel> getModelByUser() {
		List<SysSubordinateModel> list = null;
		try {
			list = getSysSubordinateMappingService().getModelByUser();
		} catch (Exception e) {
			logger.error("Failed to get models by user", e);
			
		}
		return format(list);
    }
	private List<SysSubordinateModel> format(List<SysSubordinateModel> list) {
		if (list == null) {
			// The shared empty list is immutable, so callers must not add to the returned list.
			return Collections.EMPTY_LIST;
		} else {
			return list;
		}
	}
}
