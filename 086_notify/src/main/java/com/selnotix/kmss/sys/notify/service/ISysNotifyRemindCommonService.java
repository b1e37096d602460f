/*
 * Declares access to common remind records. They can be found by their own id or by a model name
 * and model id pair. A record is saved from a quartz model context tied to a main model name and
 * id, and is deleted by that same pair.
 */
package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindQuartzModelContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindCommon;

public interface ISysNotifyRemindCommonService extends IBaseCoreInnerService {

	public SysNotifyRemindCommon findSysNotifyRemindCommon(String fdId) throws Exception;

	public SysNotifyRemindCommon findSysNotifyRemindCommon(String fdModelName,
			String fdModelId) throws Exception;
	
	public void saveSysNotifyRemindCommon(ISysNotifyRemindQuartzModelContext modelContext,
			String fdMainModelName, String fdMainId) throws Exception;
	
	public void deleteSysNotifyRemindCommon(String fdMainModelName,
			String fdMainId) throws Exception;
}
