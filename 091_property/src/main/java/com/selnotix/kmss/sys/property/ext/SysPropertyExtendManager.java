/*
 * Passes each property and template add, update and delete event to every IPropertyExtendManager
 * bean registered as a "manager" extension. The bean list is built lazily on the first event and
 * kept in a static field, so extensions registered after that are not picked up. Each event walks
 * the list in extension order, and an exception from one manager propagates at once.
 */
package com.selnotix.kmss.sys.property.ext;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用：自定义属性及属性模板增删改前，依次调用各模块以 "manager" 扩展注册的 IPropertyExtendManager
 */
public class SysPropertyExtendManager implements IPropertyExtendManager {

	/**
	 * Shared by all instances; stays null until getManagers first runs.
	 */
	private static List<IPropertyExtendManager> serviceBeans = null;

	/**
	 * Synchronized so that concurrent first calls build the list only once; later calls still take
	 * the lock but just return the cached list.
	 */
	private static synchronized List<IPropertyExtendManager> getManagers() {
		if (serviceBeans == null) {
			List<IPropertyExtendManager> beans = new ArrayList<IPropertyExtendManager>();
			IExtension[] ext = Plugin.getExtensions(
					"com.selnotix.kmss.sys.property.ext", "*", "manager");
			// With no extensions found the cached list is empty, and every event becomes a no-op.
			if (ext != null) {
				for (int i = 0; i < ext.length; i++) {
					beans.add((IPropertyExtendManager) Plugin.getParamValue(
							ext[i], "serviceBean"));
				}
			}
			// Published only after the list is fully built, so no caller sees a partial list.
			serviceBeans = beans;
		}
		return serviceBeans;
	}

	@Override
	public void onPropertyAdd(SysPropertyDefine sysPropertyDefine)
			throws Exception {
		// A manager that throws stops the loop, and the remaining managers are not called for this
		// event.
		for (IPropertyExtendManager manager : getManagers()) {
			manager.onPropertyAdd(sysPropertyDefine);
		}
	}

	@Override
	public void onPropertyUpdate(SysPropertyDefine sysPropertyDefine)
			throws Exception {
		for (IPropertyExtendManager manager : getManagers()) {
			manager.onPropertyUpdate(sysPropertyDefine);
		}
	}

	@Override
	public void onPropertyDelete(SysPropertyDefine sysPropertyDefine)
			throws Exception {
		for (IPropertyExtendManager manager : getManagers()) {
			manager.onPropertyDelete(sysPropertyDefine);
		}
	}

	@Override
	public void onPropertyTemplateAdd(SysPropertyTemplate sysPropertyTemplate)
			throws Exception {
		for (IPropertyExtendManager manager : getManagers()) {
			manager.onPropertyTemplateAdd(sysPropertyTemplate);
		}
	}

	@Override
	public void onPropertyTemplateUpdate(
			SysPropertyTemplate sysPropertyTemplate) throws Exception {
		for (IPropertyExtendManager manager : getManagers()) {
			manager.onPropertyTemplateUpdate(sysPropertyTemplate);
		}
	}

	@Override
	public void onPropertyTemplateDelete(
			SysPropertyTemplate sysPropertyTemplate) throws Exception {
		for (IPropertyExtendManager manager : getManagers()) {
			manager.onPropertyTemplateDelete(sysPropertyTemplate);
		}
	}
}
