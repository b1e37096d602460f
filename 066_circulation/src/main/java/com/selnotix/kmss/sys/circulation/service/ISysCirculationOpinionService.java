/*
 * Service for per-person circulation opinions. It updates an opinion from a form with request
 * context, from a model or from a servlet request. It sends reminders for one or many opinions
 * with JSON results, withdraws one, an expired one or several under a circulation, and opens an
 * opinion for editing. It also finds opinions by order within a circulation.
 */
package com.selnotix.kmss.sys.circulation.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.circulation.model.SysCirculationOpinion;

import javax.servlet.http.HttpServletRequest;

public interface ISysCirculationOpinionService extends IBaseService {
	public void updateOpinion(IExtendForm form, RequestContext requestInfo) throws Exception;
	
	public JSONObject addRemind(String opinionId) throws Exception;
	
	public JSONObject addReminds(String[] opinionIds) throws Exception;
	
	public void deleteBack(String opinionId) throws Exception;
	
	public void deleteBackExpired(String opinionId) throws Exception;
	
	public void deleteBacks(String[] opinionIds,String sysCirculationMain) throws Exception;
	
	public SysCirculationOpinion editOpinion(String sysOpinionId, String sysCirculationMain) throws Exception;
	
	/**
	 * 查找当前排序最大的已编辑的传阅人
	 */
	public SysCirculationOpinion findLatestDisOrderOpinion(String sysCirculationMain,String fdBelongPerson) throws Exception;
	
	public void updateOpinion(SysCirculationOpinion opinion) throws Exception;
	
	public void updateOpinion(HttpServletRequest request) throws Exception;
	
	/**
	 * Finds the opinion that follows the given one in order.
	 */
	public SysCirculationOpinion findNextOrderedOpinion(SysCirculationOpinion currOpinion) throws Exception;
	
	public boolean updateExistOpinion(String sysCirculationMain, String fdBelongPerson) throws Exception;
}
