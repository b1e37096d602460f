package com.selnotix.kmss.sys.lbpmext.notify;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyExtendContent;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DefaultContextConvertor implements ContextConvertor {

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	@Override
	public NotifyContext getContext(
			com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext context) {

		IBaseModel mainModel = context.getMainModel();

		// 确保含有docSubject替换变量
		if (!context.getReplaceHolderMap().containsKey("docSubject")
				&& mainModel instanceof IDocSubjectModel) {
			IDocSubjectModel docSubjectModel = (IDocSubjectModel) mainModel;
			// The holder carries the subject text, a placeholder expression and the model as its
			// argument. A docSubject value supplied by the caller is kept.
			context.putReplaceText("docSubject",
					new NotifyTextHolder(docSubjectModel.getDocSubject(),
							"$mainModel.docSubject$",
							new Object[] { docSubjectModel }));
		}

		// The message key selects the base context. A null service fails here.
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext(context.getMsgKey());

		// 设置类型和标志
		notifyContext.setNotifyType(context.getNotifyType());
		// The flag may still be replaced by 3 further down, for press notices.
		notifyContext.setFlag(context.getNotifyFlag());
		notifyContext.setNotifyTarget(context.getNotifyTargets());
		// 根据节点情况计算
		TaskInstance taskInstance = context.getTask();
		if (taskInstance != null) {
			// fdKey、fdParameter1、fdParameter2分别取流程实例、节点和任务的ID
			notifyContext.setKey(taskInstance.getFdProcessInstanceId());
			notifyContext.setParameter1(taskInstance.getFdNode().getFdId());
			// When the task id equals its node id, parameter2 stays unset and the press flag is
			// never applied.
			if (!taskInstance.getFdNode().getFdId()
					.equals(taskInstance.getFdId())) {
				notifyContext.setParameter2(taskInstance.getFdId());
				// 督办且任务状态为50时，传入特殊的标识
				if (context.isPress()
						&& "50".equals(taskInstance.getFdStatus())) {
					// The flag becomes 3 only if this is a press notice and the task status is
					// "50".
					notifyContext.setFlag(3);
				}
			}

		} else if (context.getProcess() != null) {
			// With no task, only the key is set, to the process id.
			notifyContext.setKey(context.getProcess().getFdId());
		}

		// Runs after the task branch, so an explicit parameter1 overrides the node id set there.
		if (StringUtil.isNotNull(context.getParameter1())) {
			notifyContext.setParameter1(context.getParameter1());
		}

		// 设置内容
		if (StringUtil.isNotNull(context.getContent())) {
			// Empty content keeps whatever content the base context already had.
			notifyContext.setContent(context.getContent());
		}
		// 设置级别
		notifyContext
				.setFdLevel(Integer.parseInt(context.getNotifyLevel()));
		
		/**
		 * 设置起草人
		 */
		notifyContext.setDocCreator(findDocCreator(context));
		/**
		 * 增加扩展内容：文档的节点信息。
		 */
		NotifyExtendContent extendContent = buildExtendContent(context);
		// Null means neither the task nor the process gave a node, so nothing is added.
		if (extendContent != null) {
			notifyContext.addFdExtendContent(extendContent);
		}
		if(context.isPress()){
			JSONArray fdExtendContent = notifyContext.getFdExtendContent();
			if(!ArrayUtil.isEmpty(fdExtendContent)){
				// The press marker is set only on the first extension entry. With no entries,
				// nothing is marked.
				JSONObject object = (JSONObject) fdExtendContent.get(0);
				object.put("lbpmPress", true);
			}
		}
		if(context.getTask()!=null
				&&context.getTask() instanceof LbpmWorkitem){
			String todoLink = notifyContext.getLink();
			if (StringUtil.isNull(todoLink))
				todoLink = ModelUtil.getModelUrl(mainModel);
			if(StringUtil.isNotNull(todoLink))
				todoLink = todoLink + "&fdTaskInstanceId=" + context.getTask().getFdId();
			notifyContext.setLink(todoLink);
		}
		return notifyContext;
	}

	/**
	 * Builds the "lbpmCurrNode" extension from the task's node, or else from the process's first
	 * node. It returns null if neither exists.
	 */
	private NotifyExtendContent buildExtendContent(
			com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext context) {
		NotifyExtendContent extendContent = new NotifyExtendContent();
		LbpmNode node = null;

		TaskInstance taskInstance = context.getTask();
		if (taskInstance != null) {
			// 设置当前节点等情况
			node = (LbpmNode) taskInstance.getFdNode();
		}
		if (node == null) {
			LbpmProcess process = (LbpmProcess) context.getProcess();
			if (process != null && !process.getFdNodes().isEmpty()) {
				node = process.getFdNodes().get(0);
			}
		}
		if (node == null) {
			return null;
		}

		extendContent.setKey("lbpmCurrNode");
		extendContent.setTitleMsgKey(
				"sys-lbpmservice:lbpmSupport.STATUS_RUNNING");
		// Example: with fact name "Approve" and langs [{"lang":"en-US","value":"Review"}], the
		// value is [{"lang":"default","value":"Approve"},{"lang":"en-US","value":"Review"}].
		String langs = node.getFdLangs();
		if(StringUtil.isNotNull(langs)){

			JSONArray array=new JSONArray();
			JSONArray fdLangs = JSONArray.fromObject(langs);
			JSONObject def=new JSONObject();
			def.put("lang", "default");
			def.put("value",node.getFdFactNodeName());
			array.add(def);

			// Each language entry is copied with only its lang and value fields, after the default
			// entry.
			for(int i=0;i<fdLangs.size();i++){
				JSONObject nodeJson=new JSONObject();
				JSONObject jo = fdLangs.getJSONObject(i);
				nodeJson.put("lang", jo.getString("lang"));
				nodeJson.put("value",jo.getString("value"));
				array.add(nodeJson);
			}
			extendContent.setValue(array);
			return extendContent;
		}

		// Without language data, the value is the plain fact node name.
		extendContent.setValue(node.getFdFactNodeName());
		return extendContent;
	}

	/**
	 * Picks the creator in this order: the context's creator, then the main model's creator, then
	 * the current user.
	 */
	private SysOrgPerson findDocCreator(
			com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext context) {
		SysOrgPerson creator = context.getDocCreator();
		if (creator != null) {
			return creator;
		}
		IBaseModel mainModel = context.getMainModel();
		if (mainModel instanceof IBaseCreateInfoModel) {
			IBaseCreateInfoModel model = (IBaseCreateInfoModel) mainModel;
			return model.getDocCreator();
		}
		return UserUtil.getUser();
	}

	/**
	 * Builds a one-element array holding key, titleMsgKey and node name. It returns null when no
	 * node name is found.
	 */
	private JSONArray findExtendContent(
			com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext context) {
		// 设置当前节点等情况
		String nodeName = getNodeName(context);
		if (StringUtil.isNull(nodeName))
			return null;
		JSONObject nodeJson = new JSONObject();
		nodeJson.accumulate("key", "lbpmCurrNode");
		nodeJson.accumulate("titleMsgKey", "sys-lbpmservice:lbpmSupport.STATUS_RUNNING");
		nodeJson.accumulate("value", nodeName);
		JSONArray ctxExt = new JSONArray();
		ctxExt.add(nodeJson);
		return ctxExt;
	}

	/**
	 * Reads the task's node name if a task is present, otherwise the process's first node's name,
	 * or else null.
	 */
	private String getNodeName(
			com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext context) {
		TaskInstance taskInstance = context.getTask();
		if (taskInstance != null) {
			// 设置当前节点等情况
			LbpmNode node = (LbpmNode) taskInstance.getFdNode();
			return node.getFdFactNodeName();
		} else {
			LbpmProcess process = (LbpmProcess) context.getProcess();
			if (process != null && !process.getFdNodes().isEmpty()) {
				LbpmNode node = process.getFdNodes().get(0);
				return node.getFdFactNodeName();
			}
		}
		return null;
	}

	/**
	 * Injection point for the core notify service that getContext relies on.
	 */
	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

}
