/*
 * Relays metadata extend-data events to every IPropertyExtendStorage bean registered as a
 * "storage" plugin extension. The bean list is built lazily on first use and kept in static fields
 * shared by all instances. Each add, delete and update call passes only the model to each bean in
 * registration order, and the parser argument is not forwarded. An exception from one bean stops
 * the loop, so later beans are not called for that event.
 */
package com.selnotix.kmss.sys.property.ext;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataEvent;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
  * 作用：在自定义属性进行CRUD时，对扩展字段处理 
  */
public class SysPropertyExtendStorage implements IExtendDataEvent {
	
	private static final Logger logger = LoggerFactory
			.getLogger(SysPropertyExtendStorage.class);
	
	private static List<IPropertyExtendStorage> serviceBeans = null;
	private static boolean isLoad=false;

	/**
	 * Synchronized so concurrent first calls build the list once. After the first call
	 * serviceBeans is a non-null list, possibly empty when no extension exists, and the plugin
	 * registry is not queried again. A serviceBean that is not an IPropertyExtendStorage fails the
	 * cast.
	 */
	private static synchronized List<IPropertyExtendStorage> getPropertyExtendStorage() {
		if (serviceBeans == null && !isLoad) {
			serviceBeans = new ArrayList<IPropertyExtendStorage>();
			IExtension[] ext = Plugin.getExtensions(
					"com.selnotix.kmss.sys.property.ext", "*", "storage");
			if (ext != null) {
				for (int i = 0; i < ext.length; i++) {
					IExtension extension = ext[i];
					serviceBeans.add((IPropertyExtendStorage) Plugin
							.getParamValue(extension, "serviceBean"));
				}
			}
			isLoad = true;
		}
		return serviceBeans;
	}

	/**
	 * Delegates to onAdd of every loaded bean in list order.
	 */
	@Override
	public void onAdd(IExtendDataModel model, ISysMetadataParser dataParser)
			throws Exception {
		List<IPropertyExtendStorage> beans = getPropertyExtendStorage();
		if (beans != null) {
			for (int i = 0; i < beans.size(); i++) {
				beans.get(i).onAdd(model);
			}
		}
	}

    @Override
	public void onDelete(IExtendDataModel model, ISysMetadataParser dataParser)
			throws Exception {
		List<IPropertyExtendStorage> beans = getPropertyExtendStorage();
		if (beans != null) {
			for (int i = 0; i < beans.size(); i++) {
				beans.get(i).onDelete(model);
			}
		}
	}

    @Override
	public void onUpdate(IExtendDataModel model, ISysMetadataParser dataParser)
			throws Exception {
		List<IPropertyExtendStorage> beans = getPropertyExtendStorage();
		if (beans != null) {
			for (int i = 0; i < beans.size(); i++) {
				beans.get(i).onUpdate(model);
			}
		}
	}

	/**
	 * Nothing is done at init time; only add, delete and update reach the storage beans.
	 */
	@Override
	public void onInit(RequestContext request, IExtendDataModel model, ISysMetadataParser dataParser)
			throws Exception {

	}
}
