/*
 * Shared department check used by the receive, send and sign validators through validateWorkItem.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmHistoryWorkItemService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 收文、发文、签报当前登录人是否可查看部门校验器
 */
public class KmImissiveMyDeptValidator{

	private Logger logger = LoggerFactory.getLogger(KmImissiveMyDeptValidator.class);
	/**
	 * Returns true when any person under the current user's parent element has a history work item
	 * on the document named by the fdId request parameter.
	 */
	public boolean validateWorkItem(ValidatorRequestContext validatorContext) throws Exception {
		String fdId = validatorContext.getParameter("fdId");
		// An empty or missing fdId returns false without any lookup.
		if(StringUtil.isNotNull(fdId)) {
			// Both services are fetched from the Spring context on every call rather than held as
			// fields.
			ILbpmHistoryWorkItemService lbpmHistoryWorkItemService = (ILbpmHistoryWorkItemService) SpringBeanUtil.getBean("lbpmHistoryWorkItemService");
			ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
			// Only the user's direct parent element is expanded to person ids, not any higher
			// level.
			SysOrgElement fdDept = UserUtil.getUser().getFdParent();
			List deptList = new ArrayList<>();
			deptList.add(fdDept);
			List<String> handlerIds = sysOrgCoreService.expandToPersonIds(deptList);
			// The document id is passed first and the expanded person ids second.
			List lbpmHistoryWorkItemList = lbpmHistoryWorkItemService.findByHandlerIdAndModelId(fdId, handlerIds);
			// 本部门有人处理过该文档才可查看
			if(lbpmHistoryWorkItemList != null && lbpmHistoryWorkItemList.size() > 0){
				return true;
			}
		}
		return false;
	}
}
