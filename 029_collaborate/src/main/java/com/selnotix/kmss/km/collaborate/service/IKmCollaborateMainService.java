/*
 * Extends IBaseService with operations on main collaboration documents. These cover concluding a
 * document by id; addTodo overloads taking no receiver, one element or a list of elements; to-do
 * removal for everyone or for one person; attachment and draft-publish updates; and a reminder run
 * from a Quartz job context. It also covers moving documents to a category, adding a file to a
 * document, and reading participants as a string array. The three constants name keys for to-dos,
 * for reminders and for the main model; the reply service in this document uses its own literal
 * key instead.
 */
package com.selnotix.kmss.km.collaborate.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

public interface IKmCollaborateMainService extends IBaseService {
	
	public static final String KEY_TODO_KMCOLLABORATE_MAIN ="kmCollaborateMainToDo";
	
	public static final String KEY_TODO_KMCOLLABORATE_MAIN_REMINDERS ="kmCollaborateMainToDo_Reminders";
	
	public static final String KEY_KMCOLLABORATE_MAIN ="kmCollaborateMain";
	
	public void doConclude(String id) throws Exception;
	
	public void addTodo(KmCollaborateMain mainModel,List<SysOrgElement> receiverElement)throws Exception;
	
	public void addTodo(KmCollaborateMain mainModel)throws Exception;
	
	public void addTodo(KmCollaborateMain mainModel,SysOrgElement receiverElement)throws Exception;
	
	public void deleteTodo(KmCollaborateMain mainModel) throws Exception;
	
	public void deleteTodo(KmCollaborateMain mainModel,SysOrgPerson person) throws Exception;
	
	public void updateAttachment(KmCollaborateMain modelObj);
	
	public void updateDraftPublish(KmCollaborateMain modelObj) throws Exception;
	
	public void kmCollaborateReminder(SysQuartzJobContext context) throws Exception;
	
	/**
	 * 移动沟通文档
	 * 
	 * @param mailIds
	 * @param categoryId
	 * @throws Exception
	 */
	public void updateTransfer(String[] mailIds, String categoryId) throws Exception;

	// 添加附件
	public  void addAttachment(String fdId,String fdFileId) throws Exception;
	
	// 获取参与人的ID及姓名
	public String[] getParticipantIdsAndNames(String fdId) throws Exception;
}
