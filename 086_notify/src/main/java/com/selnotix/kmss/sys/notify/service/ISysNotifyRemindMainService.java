/*
 * Declares remind-main operations keyed by a main record id: deletion, a single lookup and a raw
 * List lookup. It also declares scheduler setup from a remind context, a main model and a model
 * name, and the building of a quartz model context.
 */
package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindMainModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindQuartzModelContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindMain;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;

import java.util.List;

public interface ISysNotifyRemindMainService extends IBaseCoreInnerService {

	public void deleteSysNotifyRemindMain(String fdMainId) throws Exception;

	public SysNotifyRemindMain findSysNotifyRemindMain(String fdMainId)
			throws Exception;

	public List getSysNotifyRemindMainList(String fdMainId) throws Exception;
	
	public void addOrSaveScheduler(ISysNotifyRemindQuartzModelContext modelContext,
			ISysNotifyRemindMainModel mainModel, String modelName) throws Exception;
	
	/**
	 * Unlike the other methods here, this one declares no checked exception; it combines a remind
	 * context with a stored remind main record into a quartz model context.
	 */
	public SysQuartzModelContext initSysQuartzModelContext(ISysNotifyRemindQuartzModelContext modelContext, SysNotifyRemindMain remindMain);

}
