/*
 * Extends IBaseService with reply operations: sending and withdrawing to-do notices for a reply's
 * main document, and deleting a reply. In KmCollaborateMainReplyServiceImp, all three to-do
 * methods use the same key, "kmCollaborateMainReply".
 */
package com.selnotix.kmss.km.collaborate.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMainReply;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

public interface IKmCollaborateMainReplyService extends IBaseService {
	public void addSendTodoFromResource(KmCollaborateMainReply modelObj,
			List<SysOrgElement> elements,int notifyType) throws Exception;
	
	public void cancelTodo(KmCollaborateMainReply modelObj) throws Exception;
	
	public void addCancelTodo(KmCollaborateMainReply modelObj,SysOrgPerson person) throws Exception;

	public void deleteReply(KmCollaborateMainReply modelObj) throws Exception;
}
