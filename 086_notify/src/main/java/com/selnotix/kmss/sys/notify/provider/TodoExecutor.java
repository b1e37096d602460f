package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.notify.interfaces.INotifyExecutor;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.queue.service.ISysNotifyQueueService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.notify.util.SysNotifyPluginUtil;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TodoExecutor implements INotifyExecutor {
	private static final Log logger = LogFactory.getLog(TodoExecutor.class);

	private ISysNotifyQueueService sysNotifyQueueService = null;

	public void setSysNotifyQueueService(ISysNotifyQueueService sysNotifyQueueService) {
		this.sysNotifyQueueService = sysNotifyQueueService;
	}

	private ISysNotifyTodoService sysNotifyTodoNotAsynchService;

	public void setSysNotifyTodoService(
			ISysNotifyTodoService sysNotifyTodoNotAsynchService) {
		this.sysNotifyTodoNotAsynchService = sysNotifyTodoNotAsynchService;
	}
	
	
	private ISysOrgPersonService sysOrgPersonService = null;
	public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	@Override
    public void execute(SysNotifyQueue notifyQueue) throws Exception {
        if (logger.isDebugEnabled()) {
			logger.debug("@@enter TodoExecutor "+notifyQueue.getFdMethodType()+" executing.....................");
		}
        NotifyContextImp ctx = NotifyContextImp.getInstance();
		JSONObject json = JSONObject.fromObject(notifyQueue.getFdJson());

		if (logger.isDebugEnabled()) {
			logger.debug("@@JSON " + notifyQueue.getFdJson());
		}
		ctx.fromJson(json);
		TodoContext todoContxt = ctx.getExtendContext(TodoContext.class);
		todoContxt.fromJson(json.getJSONObject("extendContext"));

		// A missing method type counts as a send. An unrecognised type matches no branch, so the
		// entry is consumed without doing anything.
		if (StringUtil.isNull(notifyQueue.getFdMethodType()) || "send".equals(notifyQueue.getFdMethodType())) {
			// The send is skipped only when a model name is set and ModelUtil.isModelMerge returns
			// false; with an empty model name the check is not made and the send goes ahead.
			if(StringUtil.isNotNull(notifyQueue.getFdModelName()) && !ModelUtil.isModelMerge(notifyQueue.getFdModelName(), notifyQueue.getFdModelId())){ 
				if (logger.isDebugEnabled()) {
					logger.debug("主域模块已删除，忽略待办发送操作");
				}
				return;
			}
			ISysNotifyProvider provider = SysNotifyPluginUtil.getProviderMap().get("todo");
			provider.send(ctx);
		} else if ("remove".equals(notifyQueue.getFdMethodType())) {
			SysNotifyQueue sendQueue = sysNotifyQueueService.findTodoNotSend(notifyQueue);
			// 没有未发送的队列，直接处理已有待办
			if (sendQueue == null) {
				List todos = getTodos(json);
				for (int i = 0; i < todos.size(); i++) {
					SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
					sysNotifyTodoNotAsynchService.remove(todo);
				}
			}else{
				if (logger.isDebugEnabled()) {
					logger.debug("@@根据消息参数查找对应未发送的待办，如果能找到则说明消息还未发送，则删除未发送的待办消息队列");
				}
				sysNotifyQueueService.delete(sendQueue);
				return;
			}
		}else if ("removePersons".equals(notifyQueue.getFdMethodType())) {
			SysNotifyQueue sendQueue = sysNotifyQueueService
					.findTodoNotSend(notifyQueue);
			// 没有未发送的队列，直接处理已有待办
			if (sendQueue == null) {
				String personIds = json.getString("notifyTarget");
				if (StringUtil.isNotNull(personIds)) {//广播给某些人
					List persons = sysOrgPersonService.findByPrimaryKeys(personIds
							.split(";"));
					List todos = getTodos(json);
					for (int i = 0; i < todos.size(); i++) {
						SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
						// 只是把人从待办中删除
						sysNotifyTodoNotAsynchService.setPersonsDone(todo, persons);
					}
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("@@根据消息参数查找对应未发送的待办，如果能找到则说明消息还未发送，则删除未发送的待办消息队列");
				}
				sysNotifyQueueService.delete(sendQueue);
				return;
			}
		} else if ("clearTodoPersons".equals(notifyQueue.getFdMethodType())) {
			SysNotifyQueue sendQueue = sysNotifyQueueService.findTodoNotSend(notifyQueue);
			// 没有未发送的队列，直接处理已有待办
			if (sendQueue == null) {
				List todos = getTodos(json);
				for (int i = 0; i < todos.size(); i++) {
					SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
					// 清空所有人员
					sysNotifyTodoNotAsynchService.clearTodoPersons(todo);
				}
			}else{
				if (logger.isDebugEnabled()) {
					logger.debug("@@根据消息参数查找对应未发送的待办，如果能找到则说明消息还未发送，则删除未发送的待办消息队列");
				}
				sysNotifyQueueService.delete(sendQueue);
				return;
			}
		} else if ("removeTodo".equals(notifyQueue.getFdMethodType())) {
			List todos = getTodos(json);
			for (int i = 0; i < todos.size(); i++) {
				SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
				sysNotifyTodoNotAsynchService.setTodoDone(todo);
			}
		}
	}

	/**
	 * 获取待办对象
	 * 
	 * @param json
	 * @return
	 */
	private List getTodos(JSONObject json) throws Exception {
		String key = null;
		String parameter1 = null;
		String parameter2 = null;
		String todoFdIds = null;
		// Empty strings stay null, which makes getCoreModels leave out that filter.
		if (StringUtil.isNotNull(json.getString("key"))) {
			key = json.getString("key");
		}

		if (StringUtil.isNotNull(json.getString("parameter1"))) {
			parameter1 = json.getString("parameter1");
		}

		if (StringUtil.isNotNull(json.getString("parameter2"))) {
			parameter2 = json.getString("parameter2");
		}

		Integer type = null;
		if (json.get("flag") != null) {
			// Only the low four bits of flag are kept, e.g. flag 19 (0x13) gives type 3.
			type = new Integer(json.getInt("flag") & 0x000F);
		}
		if (json.has("todoFdIds")) {
			todoFdIds = json.getString("todoFdIds");
		}

		List todos = getCoreModels(json.getString("modelName"),
				json.getString("modelId"), key, parameter1, parameter2, type,
				todoFdIds);

		if (todos.isEmpty()) {// 如果待办已经被删除了，基于缓存的一份信息来进行处理：补充已办或者删除待办
			logger.debug("@@待办:'" + json.getString("subject")+ "'已在同步中已删除，需要构建缓存待办信息.");
			SysNotifyTodo todo = new SysNotifyTodo();
			if (json.has("todoFdIds")) {
			todoFdIds = json.getString("todoFdIds");
			if (StringUtil.isNotNull(todoFdIds)) {
				todo.setFdId(todoFdIds.split(";")[0]);
				}
			}
			todo.setCache(true);
			todo.setFdModelName(json.getString("modelName"));
			todo.setFdModelId(json.getString("modelId"));
			todo.setFdKey(key);
			todo.setFdParameter1(parameter1);
			todo.setFdParameter2(parameter2);
			todo.setFdSubject(json.getString("subject"));
			todo.setFdSubjectOri(json.getString("subject"));
			if (type != null) {
				todo.setFdType(type);
			}
			todos.add(todo);

		}
		return todos;
	}

	private List getCoreModels(String mainModelName, String mainModelId,
			String key, String parameter1, String parameter2, Integer type, String todoFdIds)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();

		String tableName = "sysNotifyTodo";

		StringBuilder whereBlock = new StringBuilder();

		// Explicit ids take precedence. Only the id IN clause is used, so model, key, parameters,
		// type and the delete-flag condition are all ignored.
		if (StringUtil.isNotNull(todoFdIds)) {
			String[] split = todoFdIds.split(";");
			List<String> asList = Arrays.asList(split);
			String buildLogicIN = HQLUtil.buildLogicIN(tableName + ".fdId",
					asList);
			whereBlock.append(buildLogicIN);
		} else {
			// Without ids, model name and model id are always required, and each optional filter
			// is appended only when it is non-null. With only key set the block reads:
			// sysNotifyTodo.fdModelName=:fdModelName and sysNotifyTodo.fdModelId=:fdModelId and
			// sysNotifyTodo.fdKey=:fdKey and sysNotifyTodo.fdDeleteFlag is null.
			whereBlock.append(tableName).append(".fdModelName=:fdModelName");
			hqlInfo.setParameter("fdModelName", mainModelName);
			whereBlock.append(" and ").append(tableName).append(
					".fdModelId=:fdModelId");
			hqlInfo.setParameter("fdModelId", mainModelId);

			if (key != null) {
				whereBlock.append(" and ").append(tableName).append(
						".fdKey=:fdKey");
				hqlInfo.setParameter("fdKey", key);
			}
			if (parameter1 != null) {
				whereBlock.append(" and ").append(tableName).append(
						".fdParameter1=:fdParameter1");
				hqlInfo.setParameter("fdParameter1", parameter1);
			}
			if (parameter2 != null) {
				whereBlock.append(" and ").append(tableName).append(
						".fdParameter2=:fdParameter2");
				hqlInfo.setParameter("fdParameter2", parameter2);
			}
			if (type != null) {
				whereBlock.append(" and ").append(tableName).append(
						".fdType=:type");
				hqlInfo.setParameter("type", type);
			}
			whereBlock.append(" and ").append(tableName).append(".fdDeleteFlag is null");
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		if (logger.isInfoEnabled()) {
			logger.info("getCoreModels with where block: "
					+ whereBlock.toString());
		}
		// getTodos appends its cached placeholder to this returned list when it is empty.
		return sysNotifyTodoNotAsynchService.findList(hqlInfo);
	}
}
