/*
 * Answers page requests for the people who have already handled a process. loadHistoryHandlers
 * builds a distinct list of [id, name] pairs from the process's history work items and caches it
 * per process in TempDataAccess. getDataList removes the logged-in user from that list. It then
 * either returns the count, or reloads each handler, drops unavailable ones, applies an optional
 * keyword filter and formats each match into a map of display fields.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.TempDataAccess;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.spring.OrgDialogUtil;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流程历史处理人数据源
 */
public class NoticeHistoryHandlersService implements IXMLDataBean{

	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public List<String[]> loadHistoryHandlers(LbpmProcess process){
		// A cached list for this process is returned without querying again; filterLoginUser
		// copies it rather than editing it.
		List<String[]> historyHandlers = TempDataAccess.getHistoryHandlers(process);
		if (historyHandlers != null) {
			return historyHandlers;
		}
				
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		
		List<LbpmHistoryWorkitem> historys = accessManager
				.find("LbpmHistoryWorkitem.findByProcessIdOrderByFinishDate", new Object[]{process.getFdId()});
		
		//跳过子工作项，指派产生的工作项除外
		for (LbpmHistoryWorkitem history : historys) {
			// A work item is skipped when it has a parent and its activity type is not
			// assignWorkitem; items without a parent always count.
			if (history.getFdParent()!=null&&(history.getFdParent()==null||!history.getFdActivityType().equals("assignWorkitem"))) {
				continue;
			}
			
			handlers.add(history.getFdHandler());
		}
				
		// distinct keeps each handler at the position of its first work item in the query result.
		historyHandlers = distinct(handlers);
		
		TempDataAccess.setHistoryHandlers(process, historyHandlers);
		return historyHandlers;		
	}
	
	/**
	 * Keeps the first occurrence of each org id and skips null entries; for example, handlers A,
	 * B, A yield [A id, A name], [B id, B name]. Returns null only for a null input.
	 */
	private List<String[]> distinct(List<SysOrgElement> orgs) {
		if(orgs==null){
			return null;
		}
		
		Set<String> set = new HashSet();
		List<String[]> rtn= new ArrayList<String[]>();
		
		for(SysOrgElement org : orgs){
			if(org!=null && !set.contains(org.getFdId())){
				String[] newStr = new String[2];
				newStr[0] = org.getFdId();
				newStr[1] = org.getFdName();
				rtn.add(newStr);
				set.add(newStr[0]);
			}
		}
		return rtn;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		String processId = requestInfo.getParameter("processId");
		String keyword = requestInfo.getParameter("keyword");
		String type = requestInfo.getParameter("type");
		
		// An unknown processId gives an empty list.
		LbpmProcess lbpmProcess = accessManager.get(LbpmProcess.class, processId);
		if(lbpmProcess!=null){
			List<String[]> handlerIdAndNames = loadHistoryHandlers(lbpmProcess);
			handlerIdAndNames = filterLoginUser(handlerIdAndNames);
			// With type count, only the number of other handlers is returned, taken before any
			// availability or keyword filtering.
			if (StringUtil.isNotNull(type) && "count".equals(type)) {
				Map<String, Object> node = new HashMap<String, Object>();
				node.put("count", handlerIdAndNames.size());
				rtnList.add(node);
				return rtnList;
			}
			for (String[] handlerIdAndName : handlerIdAndNames) {
				String handlerId = handlerIdAndName[0];
				// Each handler is reloaded, so a deleted or unavailable org element is dropped
				// from the result.
				SysOrgElement sysOrgElement = accessManager.get(SysOrgElement.class, handlerId);
				if (sysOrgElement != null && sysOrgElement.getFdIsAvailable()) {
					// A keyword that still contains the literal text !{keyword} is treated as no
					// keyword. People match when the keyword is a substring of their name, login
					// name, nickname, full pinyin or short pinyin; other org types match on name
					// only. Matching is case-sensitive.
					if (StringUtil.isNotNull(keyword) && keyword.indexOf("!{keyword}") == -1) {
						if(sysOrgElement instanceof SysOrgPerson){
							SysOrgPerson sysOrgPerson = (SysOrgPerson)sysOrgElement;
							if (!sysOrgPerson.getFdName().contains(keyword)
									&& !(StringUtil.isNotNull(sysOrgPerson.getFdLoginName()) && sysOrgPerson.getFdLoginName().contains(keyword))
									&& !(StringUtil.isNotNull(sysOrgPerson.getFdNickName()) && sysOrgPerson.getFdNickName().contains(keyword))
									&& !(StringUtil.isNotNull(sysOrgPerson.getFdNamePinYin()) && sysOrgPerson.getFdNamePinYin().contains(keyword))
									&& !(StringUtil.isNotNull(sysOrgPerson.getFdNameSimplePinyin()) && sysOrgPerson.getFdNameSimplePinyin().contains(keyword))) {
								continue;
							}
							Map<String, Object> node = formart(sysOrgElement,requestInfo);
							rtnList.add(node);
						}else{
							if (sysOrgElement.getFdName().contains(keyword)) {
								Map<String, Object> node = formart(sysOrgElement,requestInfo);
								rtnList.add(node);
							}
						}
					}else{
						Map<String, Object> node = formart(sysOrgElement,requestInfo);
						rtnList.add(node);
					}
				}
			}
		}
		return rtnList;
	}

	/**
	 * Starts from the org dialog entry for the element, then overwrites fdId, label, type and
	 * pinyin with the element's own values.
	 */
	private Map<String, Object> formart(SysOrgElement handler,RequestContext requestInfo) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, String> node = OrgDialogUtil.getResultEntry(handler);
		result.putAll(node);
		result.put("fdId", handler.getFdId());
		result.put("label", handler.getFdName());
		result.put("type", handler.getFdOrgType());
		result.put("pinyin", handler.getFdNamePinYin());
		//人员、岗位的上级名称
		if(handler.getFdOrgType().equals(8) || handler.getFdOrgType().equals(4)) {
			// Parent names are joined with _, and an empty string is used when there are none.
			result.put("parentNames", StringUtil.isNotNull(handler.getFdParentsName("_")) ? handler.getFdParentsName("_") : "");
		}

		//人员头像
		if(handler.getFdOrgType().intValue() == 8) {
            String src = PersonInfoServiceGetter.getPersonHeadimageUrl(handler.getFdId());
            // A relative image path is prefixed with the request's context path.
            if (!PersonInfoServiceGetter.isFullPath(src)) {
                src = requestInfo.getContextPath() + src;
            }
            result.put("img", src);
        }
		return result;
	}

	/**
	 * Returns a new list without the entries whose id equals the current user's id; a null input
	 * gives an empty list.
	 */
	private List<String[]> filterLoginUser(List<String[]> handlerIdAndNames){
		List<String[]> rtnList = new ArrayList();
		if(handlerIdAndNames!=null){
			for(String[] handlerIdAndName:handlerIdAndNames){
				String handlerId = handlerIdAndName[0];
				if(!UserUtil.getUser().getFdId().equals(handlerId)){
					rtnList.add(handlerIdAndName);
				}
			}
			return rtnList;
		}else{
			return rtnList;
		}
	}
}
