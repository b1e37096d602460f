package com.selnotix.kmss.sys.lbpmservice.node.support;

import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeResult;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmNotifyService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractWorkitemBehaviour;
import com.selnotix.kmss.sys.lbpmservice.interfaces.AuthorizeHolder;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuthorizeHolderService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractManualWorkitemBehaviour extends AbstractWorkitemBehaviour {
	
	protected static final Logger logger = LoggerFactory.getLogger(AbstractManualWorkitemBehaviour.class);

	protected AccessManager accessManager;
	
	private ILbpmAuthorizeHolderService authorizeHolderService;
	
	protected SysOrgElement formatExpecter(TaskExecutionContext context, LbpmWorkitem workitem){
		SysOrgElement expecter = workitem.getFdExpecter();
		// 4: 岗位
		if(expecter.getFdOrgType()==4){
			return  context.getServiceManager().getOrgParseService().format(expecter);
		}
		return expecter;
	}
	
	protected void postOperationFinish(TaskExecutionContext context) {
		super.postOperationFinish(context);
		List<SysOrgElement> reader = new ArrayList<SysOrgElement>();
		reader.add(UserUtil.getUser());
		context.getServiceManager().getMainModelPerstenceService().addMainModelReadRight(context, reader);
		
		//这里需要通知代理人
		LbpmWorkitem workitem = context.getWorkitem();
		Collection<LbpmExpecterLog> authorizeRelations = authorizeHolderService.getAuthorizeRelations(workitem);
		for(LbpmExpecterLog log:authorizeRelations){
			if((ExpecterLogContext.HandlerType.byaccr.toString().equals(log.getFdHandlerType()) || 
					ExpecterLogContext.HandlerType.byproxy.toString().equals(log.getFdHandlerType()))
					&&UserUtil.getUser().equals(log.getFdHandler())){
				SysOrgElement org = context.getServiceManager().getOrgParseService().findByPrimaryKey(log.getFdAuthId(), null, true);
				List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();
				notifyTargets.add(org);
				NotifyContext notifyContext = new NotifyContext(notifyTargets, "sys-lbpmservice:lbpmProcess.handler.auth.notify.handler", context.getNotifyType(), 2, context.getProcessInstance(),context.getNotifyLevel());
	    		context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(), "notifyLevel", context.getNotifyLevel());
				context.getServiceManager().getNotifyService().send(notifyContext);
				break;
			}
		}
	}
	
	protected List<LbpmExpecterLog> findExpecterLogs(LbpmWorkitem workitem){
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("processId", workitem.getFdProcessInstanceId());
		paramMap.put("taskId", workitem.getFdId());
		paramMap.put("taskType", workitem.getFdActivityType());
		List<LbpmExpecterLog> logs = accessManager.find("LbpmExpecterLog.findByTaskInstance", paramMap);
		return logs == null ? new ArrayList<LbpmExpecterLog>() : logs;
	}
	
	protected void prepareTaskFinish(TaskExecutionContext context, String mode) throws Exception {
		ILbpmNotifyService service = context.getServiceManager().getNotifyService();
		if("prepare".equals(mode)){
			//预处理完成 清空待阅
			service.setTodoDone(context.getMainModel(), context.getTask());
		} else {
			String tp = (String) context.getExecuteParameters().getTempParameters("oprAdditionSign");
			String tp2 = (String) context.getExecuteParameters().getTempParameters("oprAssignRefuse_" + context.getTask().getFdId());
			//回退、加签、转办 则不清除待阅
			if ("true".equals(tp) || "true".equals(tp2)) {
				service.setTodoDone(context.getMainModel(), context.getTask());
				context.getExecuteParameters().removeTempParameters("oprAdditionSign");
				context.getExecuteParameters().removeTempParameters("oprAssignRefuse_" + context.getTask().getFdId());
			}
			else {
				service.remove(context.getMainModel(), context.getTask());
			}
		}
		context.getServiceManager().getLbpmCardService().updateToSendCard(context);
	}
		
	protected List<SysOrgElement> doAuthorize(TaskExecutionContext context, SysOrgElement expecter, List<AuthorizeHolder> holders){
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		//预发增加读阅权限
		addToReaderRight(context, expecter);
		Collection<SysOrgElement> expecters = getExpecters(expecter);
		List<SysOrgElement> unauthorizeds = new ArrayList<SysOrgElement>();
		unauthorizeds.addAll(expecters);
		NotifyMessageKey notifyMessageKey = getNotifyMessageKey(context);
		for(AuthorizeHolder holder:holders){
			holder.doAuthorize(context, expecter, notifyMessageKey);
			handlers.addAll(holder.getHandlers(expecter));
			unauthorizeds = removeAuthorizedExpecters(expecter,holder,unauthorizeds);
		}
		if(!unauthorizeds.isEmpty()){
			context.getServiceManager().getMainModelPerstenceService().addMainModelReadRight(context,unauthorizeds);
			authorizeHolderService.sendApprovalNotify(context,unauthorizeds,notifyMessageKey);
			if(expecter.getFdOrgType()==4){
				if(expecters.size() != unauthorizeds.size()){
					handlers.addAll(unauthorizeds);
				}else{
					handlers.add(expecter);
				}
			}else{
				handlers.addAll(unauthorizeds);
			}
		}
		if (isExpecterAllHandler(expecter, handlers)) {
			if (!handlers.contains(expecter)) {
				handlers.add(expecter);
			}
		}
		if(!expecters.contains(expecter)) {
			expecters.add(expecter);
		}
		doExpecterLogForExpecter(context, expecters, handlers);
		return handlers;
	}
	
	private boolean isExpecterAllHandler(SysOrgElement expecter, List<SysOrgElement> handlers){
		if(handlers.contains(expecter)){
			return true;
		}
		if(expecter.getFdOrgType()==4){
			SysOrgPost post = (SysOrgPost)expecter;
			List<?> persons = post.getFdPersons();
			for(int i=0;i<persons.size();i++){
				SysOrgElement person = (SysOrgElement)persons.get(i);
				if(person != null && !handlers.contains(person)){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	private void addToReaderRight(TaskExecutionContext context, SysOrgElement expecter){
		List<SysOrgElement> expecters = new ArrayList<SysOrgElement>();
		expecters.add(expecter);
		context.getServiceManager().getMainModelPerstenceService().addMainModelReadRight(context, expecters);
	}
	protected abstract NotifyMessageKey getNotifyMessageKey(TaskExecutionContext context);

	private void doExpecterLogForExpecter(TaskExecutionContext context,Collection<SysOrgElement> expecters,Collection<SysOrgElement> handlers){
		LbpmWorkitem workitem = context.getWorkitem();
		//由于工作项停留在转交中通过审批的情况会预生成一条记录
		//此时不需要再记录
		Boolean haveExpecterLog = (Boolean)workitem.getTempData().get("haveExpecterLog");
		if(haveExpecterLog!=null&&haveExpecterLog.booleanValue()){
			return ;
		}
		List<SysOrgElement> authorizes = new ArrayList<SysOrgElement>();
		for(SysOrgElement expecter : expecters){
			if(findElement(expecter,handlers)){
				authorizes.add(expecter);
			}
		}
		ExpecterLogContext logContext = new ExpecterLogContext(workitem, authorizes, ExpecterLogContext.HandlerType.expecter);
		context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
	}

	private List<SysOrgElement> getExpecters(SysOrgElement expecter){
		List<SysOrgElement> expecters = new ArrayList<SysOrgElement>();
		if(expecter.getFdOrgType()==4){
			SysOrgPost post = (SysOrgPost) expecter;
			expecters.addAll(post.getFdPersons());
		}else{
			expecters.add(expecter);
		}
		return expecters;
	}
	
	private List<SysOrgElement> removeAuthorizedExpecters(SysOrgElement expecter,AuthorizeHolder holder,List<SysOrgElement> remainds){
		List<SysOrgElement> results = new ArrayList<SysOrgElement>();
		Collection<SysOrgElement> authorizes = holder.getAuthorizes(expecter);
		for(SysOrgElement remaind:remainds){
			if(!findElement(remaind,authorizes)){
				results.add(remaind);
			}
		}
		return results;
	}
	
	private boolean findElement(SysOrgElement reference,Collection<SysOrgElement> elements){
		for(SysOrgElement element:elements){
			if(element.getFdId().equals(reference.getFdId())){
				return true;
			}
		}
		return false;
	}
	
	protected List<AuthorizeHolder> getAuthorizeHolders(TaskExecutionContext context,LbpmWorkitem workitem) throws Exception{
		List<AuthorizeHolder> holders = (List<AuthorizeHolder>)workitem.getTempData().get("authorizeHolders");
		if(holders == null){
			List<AuthorizeResult> authorizing = parseAuthorize(context, workitem);
			holders = authorizeHolderService.getHolders(authorizing,context);
			workitem.getTempData().put("authorizeHolders", holders);
		}
		return holders;
	}
	
	/**
	 * 解析授权信息
	 */
	private List<AuthorizeResult> parseAuthorize(TaskExecutionContext context, LbpmWorkitem workitem) throws Exception {
		AuthorizeContext authorizeContext = new AuthorizeContext(workitem.getFdExpecter(),context);

		return context.getServiceManager().getAuthorizeService()
				.getAuthorizeResults(authorizeContext);
	}
	
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
	
	public void setAuthorizeHolderService(ILbpmAuthorizeHolderService authorizeHolderService) {
		this.authorizeHolderService = authorizeHolderService;
	}
}
