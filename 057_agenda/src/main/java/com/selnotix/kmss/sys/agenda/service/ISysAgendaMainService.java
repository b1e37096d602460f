package com.selnotix.kmss.sys.agenda.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.agenda.interfaces.IAgendaSyncroService;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainContextFormula;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainContextGeneral;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainModel;
import com.selnotix.kmss.sys.agenda.model.SysAgendaMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * 日程安排 - 业务接口层
 */

public interface ISysAgendaMainService extends IBaseCoreInnerService {
	
	/**
	 * 删除一条日程安排记录
	 * @param fdId 日程安排的记录Id
	 * @throws Exception
	 */
	public void deleteSysAgendaMain(String fdId) throws Exception;
	
	/***
	 * 根据日程安排的关键字查询相关的信息
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public SysAgendaMain findSysAgendaMain(String key) throws Exception;
	
	
	/**
	 * 返回一个日程同步的service
	 * @return
	 * @throws Exception
	 */
	public IAgendaSyncroService getAgendaSyncroService () throws Exception;
	
	/**
	 * 一般业务模块将业务信息同步到日程安排中时调用
	 * @param context 业务信息同步的上下文
	 * @throws Exception
	 */
	
	public void saveSyncDataToCalendar(ISysAgendaMainContextGeneral context, ISysAgendaMainModel model) throws Exception;
	
	/**
	 * 删除同步日程的信息
	 * @param elems 需要删除的提醒人
	 * @param model 业务模块的模型对象
	 * @throws Exception
	 */
	public void deleteSyncDataToCalendar(List<SysOrgElement> elems, ISysAgendaMainModel model) throws Exception;
	
	/**
	 * 流程业务模块将业务信息同步到日程安排中时调用
	 * @param context 业务信息同步的上下文
	 * @throws Exception
	 */
	public void saveSyncDataToCalendar(ISysAgendaMainContextFormula context, ISysAgendaMainModel model) throws Exception;

	 /**
	  * 删除同步日程信息
	  * @param model 需要删除同步日程信息的数据模型
	  * @throws Exception
	  */
	 public void deleteSyncDataToCalendar(ISysAgendaMainModel model) throws Exception;

	 /**
		 * 一般业务模块添加同步日程安排
		 * @param context 业务信息同步的上下文
		 * @throws Exception
		 */
		public void addSyncDataToCalendar(ISysAgendaMainContextGeneral context, ISysAgendaMainModel model) throws Exception;
		
		/**
		 * 流程业务模块将业务信息同步到日程安排中时调用
		 * @param context 业务信息同步的上下文
		 * @throws Exception
		 */
		public void addSyncDataToCalendar(ISysAgendaMainContextFormula context, ISysAgendaMainModel model) throws Exception;
}
