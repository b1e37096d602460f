/*
 * Serves the recycle-bin settings pages and two JSON endpoints about moving data. edit loads the
 * map from a new SoftDeleteConfig into a form for the edit view. save merges the submitted map and
 * saves it, resets SoftDeletePlugin's enabled-module cache, sends the enabled modules to other
 * cluster nodes, and hands the data update to a background thread. checkTransfer counts pending
 * records per module and doTransfer calls update2Transfer for every extension model; both write
 * JSON straight to the response. The lazily resolved service is shared by these methods and by the
 * spawned thread.
 */
package com.selnotix.kmss.sys.recycle.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.recycle.cluster.SoftDeleteConfigMessage;
import com.selnotix.kmss.sys.recycle.forms.SoftDeleteConfigForm;
import com.selnotix.kmss.sys.recycle.model.SoftDeleteConfig;
import com.selnotix.kmss.sys.recycle.plugin.SoftDeletePlugin;
import com.selnotix.kmss.sys.recycle.plugin.SoftDeletePluginData;
import com.selnotix.kmss.sys.recycle.service.ISysRecycleService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 回收站参数配置
 */
public class SoftDeleteConfigAction extends BaseAction {
	/**
	 * Stays null until getSysRecycleService first resolves it from the Spring context.
	 */
	private ISysRecycleService sysRecycleService;

	public ISysRecycleService getSysRecycleService() {
		// Resolved on first use; later calls, including those from the save thread, reuse the same
		// reference.
		if (sysRecycleService == null) {
			sysRecycleService = (ISysRecycleService) SpringBeanUtil.getBean("sysRecycleService");
		}
		return sysRecycleService;
	}


	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// The edit view receives the map returned by getDataMap of a new SoftDeleteConfig,
			// wrapped in a SoftDeleteConfigForm.
			SoftDeleteConfig config = new SoftDeleteConfig();
			Map map = config.getDataMap();
			// 容器标准日志信息记录
			if (UserOperHelper.allowLogOper("sysAppConfigEdit", SoftDeleteConfig.class.getName())) {
				JSONObject json = JSONObject.fromObject(map);
				String message = json.toString();
				UserOperHelper.logMessage(message);
				UserOperHelper.setModelNameAndModelDesc(SoftDeleteConfig.class.getName(), ResourceUtil.getString("module.sys.recycle", "sys-recycle"));
			}
			SoftDeleteConfigForm softDeleteConfigForm = new SoftDeleteConfigForm();
			softDeleteConfigForm.setMap(map);
			request.setAttribute("softDeleteConfigForm",
					softDeleteConfigForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		// Any exception in the try block is collected in messages and leads to "failure" with a
		// return page carrying button 0; otherwise "edit" is used.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("edit");

	}

	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			SoftDeleteConfigForm softDeleteConfigForm = (SoftDeleteConfigForm) form;
			SoftDeleteConfig config = new SoftDeleteConfig();
			// Submitted entries are put over the map getDataMap returned, so keys the form does
			// not send keep the values already in that map.
			config.getDataMap().putAll(softDeleteConfigForm.getMap());
			// 容器标准日志信息记录
			if (UserOperHelper.allowLogOper("Service_Add", SoftDeleteConfig.class.getName())) {
				JSONObject json = JSONObject.fromObject(config.getDataMap());
				String message = json.toString();
				UserOperHelper.logMessage(message);
				UserOperHelper.setModelNameAndModelDesc(SoftDeleteConfig.class.getName(), ResourceUtil.getString("module.sys.recycle", "sys-recycle"));
			}
			// If save throws, the cache reset, cluster message and background thread below are all
			// skipped and the failure page is shown.
			config.save();
			
			// These parameters are read here on the request thread, because the background thread
			// receives only the RequestContext, not the request.
			String autoclose = request.getParameter("autoclose");
			String allOpertType = request.getParameter("allOpertType");
			String addModules = request.getParameter("addModules");
			String delModules = request.getParameter("delModules");
			// Only the exact value "false" sets the flag; a missing or other value leaves the
			// success page's default behaviour.
			if (StringUtil.isNotNull(autoclose) && "false".equals(autoclose)) { // 成功页面不自动关闭
				request.setAttribute("SUCCESS_PAGE_AUTO_CLOSE", "false");
			}
			// 重置缓存(管理配置时使用)
			SoftDeletePlugin.resetEnabledModelsMap(config.getSoftDeleteConfigEnableModules());

			// 通知其他集群
			MessageCenter.getInstance().sendToOther(
					new SoftDeleteConfigMessage(config.getSoftDeleteConfigEnableModules()));

			// The service call in the thread reads all its inputs from this context: the three
			// module parameters plus the enable flag of the just-saved config.
			final RequestContext requestContext = new RequestContext(request);
			requestContext.setParameter("allOpertType", allOpertType);
			requestContext.setParameter("addModules", addModules);
			requestContext.setParameter("delModules", delModules);
			requestContext.setParameter("enable", config.getSoftDeleteConfigEnable());
			// save returns the success page without waiting for updateSoftDeleteConfig; an
			// exception in the thread is only printed and never reaches messages.
			new Thread(new AbstractSoftDeleteConfigThread(UserUtil.getUserName(request), form){
				@Override
				public void run() {
					try {
						getSysRecycleService().updateSoftDeleteConfig(requestContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			},"ekp_soft_delete_config_thread").start();
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		// Success uses button 1 instead of the failure page's button 0.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		return mapping.findForward("success");
	}
	
	//检查是否可以转移
	public void checkTransfer(ActionMapping mapping, ActionForm form, HttpServletRequest request,
							  HttpServletResponse response) throws Exception{
		// "modules" is a semicolon-separated list of module keys from SoftDeletePlugin's module
		// map.
		String modules = request.getParameter("modules");
		JSONObject obj = new JSONObject();
		boolean isTransfer = false;
		if(StringUtil.isNotNull(modules)){
			Map<String, List<SoftDeletePluginData>> moduleMap = SoftDeletePlugin.getModuleMap();
			Map<String,String> resultMaps = new HashMap<String, String>();
			// Each key's count sums findTransferCount over every model under that key. For
			// example, models with 3 and 0 pending records give 3, which sets isTransfer.
			for(String key:modules.split(";")){
				List<SoftDeletePluginData> list = moduleMap.get(key);
				int count=0;
				for(SoftDeletePluginData data:list){
					String modelName = data.getModelClassName();
					count+=getSysRecycleService().findTransferCount(modelName);
				}
				if(count>0){ //如果有需要迁移的数据
					isTransfer = true;
				}
				// Results are keyed by the localized module name, falling back to the raw key, so
				// two keys with the same localized name keep only the later count.
				String name = ResourceUtil.getString(key);//多语言
				if(StringUtil.isNull(name)){
					name = key;
				}
				resultMaps.put(name, String.valueOf(count));
			}
			obj.put("resultMaps", resultMaps);
		}
		// With no modules parameter the JSON holds only isTransfer false and no resultMaps.
		obj.put("isTransfer", isTransfer);
		//容器标准日志信息记录
		if (UserOperHelper.allowLogOper("checkTransfer", SoftDeleteConfig.class
				.getName())) {
			String message = obj.toString();
			UserOperHelper.logMessage(message);
			UserOperHelper.setModelNameAndModelDesc(
					SoftDeleteConfig.class.getName(), ResourceUtil.getString(
							"module.sys.recycle", "sys-recycle"));
		}
		// The JSON is written directly and the method returns nothing, so no forward is used.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(obj);
		response.getWriter().flush();
		response.getWriter().close();
	}
	
	//迁移
	public void doTransfer(ActionMapping mapping, ActionForm form, HttpServletRequest request,
							  HttpServletResponse response) throws Exception{
		JSONObject obj = new JSONObject();
		boolean state = false;
		try{
			// Covers every entry of the extension map, calling update2Transfer with each entry's
			// model class name.
			Map<String, SoftDeletePluginData> map = SoftDeletePlugin.getExtensionMap();
			Iterator<String> keys = map.keySet().iterator();
			while(keys.hasNext()){
				String 	key = keys.next();
				SoftDeletePluginData data = map.get(key);
				String modelName = data.getModelClassName();
				getSysRecycleService().update2Transfer(modelName);
			}
			state = true;
		}catch (Exception e){
			state = false;
			throw e;
		}
		obj.put("state", state);
		//容器标准日志信息记录
		if (UserOperHelper.allowLogOper("doTransfer", SoftDeleteConfig.class
				.getName())) {
			String message = obj.toString();
			UserOperHelper.logMessage(message);
			UserOperHelper.setModelNameAndModelDesc(
					SoftDeleteConfig.class.getName(), ResourceUtil.getString(
							"module.sys.recycle", "sys-recycle"));
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(obj);
		response.getWriter().flush();
		response.getWriter().close();
	}

	/**
	 * Base for the save thread: stores the operator name and form given at construction, and the
	 * anonymous subclass in save supplies only run.
	 */
	protected abstract class AbstractSoftDeleteConfigThread implements Runnable {
		protected Object form = null;
		protected String operator = null;

		AbstractSoftDeleteConfigThread(String operator, Object arguForm) {
			this.operator = operator;
			this.form = arguForm;
		}
	}
}
