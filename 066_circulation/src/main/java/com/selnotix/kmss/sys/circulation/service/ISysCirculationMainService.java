/*
 * Service for circulation main records. It counts the circulations of a document model, adds a
 * temporary one for a principal, and sends notices, reminders and recall notices to a list of
 * circulators. It also has two scheduled job entry points that take a SysQuartzJobContext: one
 * recalls expired circulations and the other handles expiry.
 */
package com.selnotix.kmss.sys.circulation.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

public interface ISysCirculationMainService extends IBaseCoreInnerService {
	public int getRecordCountByModel(ISysCirculationModel mainModel);
	
	public void addOneTemporary(ISysCirculationModel mainModel, SysOrgPerson principal) throws Exception;
	
	public void sendMsg(SysCirculationMain circulationMain,List circulators, Boolean isSpread) throws Exception;  // 发送通知
	
	public void sendUrgeMsg(SysCirculationMain circulationMain,List circulators, Boolean isSpread) throws Exception;  // 发送催办通知
	
	public void sendRecallMsg(SysCirculationMain circulationMain,List circulators, Boolean isMobile, Boolean afterReceived) throws Exception;  // 发送撤回通知
	
	public void updateRecallExpired(SysQuartzJobContext jobContext) throws Exception;  // 撤回过期的传阅
	
	public void doCirculation(SysQuartzJobContext jobContext) throws Exception;  // 过期处理
}
