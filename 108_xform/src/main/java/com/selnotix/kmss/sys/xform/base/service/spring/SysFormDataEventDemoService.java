/*
 * Implements the form data storage event hooks for add, delete, update and init by writing one
 * debug log line each. The model and parser it receives are left unchanged.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataEvent;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormDataEventDemoService implements IExtendDataEvent {

	private static final Log logger = LogFactory
			.getLog(SysFormDataEventDemoService.class);

	/**
	 * Each hook has a visible effect only when debug logging is enabled for this class.
	 */
	public void onAdd(IExtendDataModel model, ISysMetadataParser dataParser)
			throws Exception {
		logger.debug(">>>>> 表单存储事件 执行 onAdd !");

	}

	public void onDelete(IExtendDataModel model, ISysMetadataParser dataParser)
			throws Exception {
		logger.debug(">>>>> 表单存储事件 执行 onDelete !");
	}

	public void onUpdate(IExtendDataModel model, ISysMetadataParser dataParser)
			throws Exception {
		logger.debug(">>>>> 表单存储事件 执行 onUpdate !");
	}

	public void onInit(RequestContext request, IExtendDataModel model,
			ISysMetadataParser dataParser) throws Exception {
		logger.debug(">>>>> 表单存储事件 执行 onInit !");
	}

}
