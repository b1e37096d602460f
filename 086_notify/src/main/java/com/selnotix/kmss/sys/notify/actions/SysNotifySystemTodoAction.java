/*
 * Serves the notification to-do screens: the current user's pending and finished items, the
 * administrator's lists of all users' items, counts by type and by category, starring, finishing
 * or deleting, and opening an item by redirecting to its link. Each public action method reads
 * request parameters and builds an HQLInfo with a where block, named parameters, ordering and
 * paging, mostly through prepareUserQueryData or prepareMngQueryData. It runs the query on a
 * service and formats the rows with formatTodoData. It then puts the results in request attributes
 * and returns a named forward. Errors are usually collected in KmssMessages, saved with
 * KmssReturnPage and routed to "failure". The only shared state is four service references that
 * are looked up lazily and then cached.
 */
package com.selnotix.kmss.sys.notify.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysNotifyConstant;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.model.SysLogLogin;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.notify.model.SysNotifyCategory;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCategoryService;
import com.selnotix.kmss.sys.notify.service.ISysNotifySystemTodoDoneService;
import com.selnotix.kmss.sys.notify.service.ISysNotifySystemTodoService;
import com.selnotix.kmss.sys.notify.service.spring.SysNotifyModuleCateTreeService;
import com.selnotix.kmss.sys.notify.util.SysNotifyConfigUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Keeps no per-request state in fields, so every action method takes all of its input from the
 * HttpServletRequest and the logged-in user. The only fields are the cached service references.
 */
public class SysNotifySystemTodoAction extends BaseAction implements
		SysNotifyConstant {

	/**
	 * Cached on the first call to getTodoService. Code should read it through that getter, because
	 * the field stays null until the getter has run once.
	 */
	private ISysNotifySystemTodoService todoService;

	private ISysNotifySystemTodoDoneService todoDoneService;

	private ISysNotifyCategoryService sysNotifyCategoryService;
	private ISysOrgCoreService sysOrgCoreService;

	/**
	 * Looks up the category service bean by name on first use and caches it in the field. Later
	 * calls return the cached reference without going back to Spring.
	 */
	public ISysNotifyCategoryService getSysNotifyCategoryService() {
		if (sysNotifyCategoryService == null) {
			sysNotifyCategoryService = (ISysNotifyCategoryService) SpringBeanUtil
					.getBean("sysNotifyCategoryService");
		}
		return sysNotifyCategoryService;
	}

	/**
	 * Same lazy lookup as the other getters, for the service that queries finished records.
	 * prepareUserQueryData, prepareMngQueryData and countTodoCategoryInfo use it whenever finished
	 * items are requested.
	 */
	public ISysNotifySystemTodoDoneService getTodoDoneInfoService() {
		if (todoDoneService == null) {
			todoDoneService = (ISysNotifySystemTodoDoneService) SpringBeanUtil
					.getBean("sysNotifySystemTodoDoneService");
		}
		return todoDoneService;
	}

	/**
	 * Lazily fetched and cached. Nearly every action in this class goes through it, so this getter
	 * is the single place where the pending-item service is obtained.
	 */
	public ISysNotifySystemTodoService getTodoService() {
		if (todoService == null) {
			todoService = (ISysNotifySystemTodoService) SpringBeanUtil
					.getBean("sysNotifySystemTodoService");
		}
		return todoService;
	}

	/**
	 * Lazily fetched and cached. mngDelete uses it to resolve the q.userId parameter to an org
	 * element and to format that element as a person.
	 */
	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	// 获取不同待办类型数量
	public ActionForward sumTodoCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Whatever sumTodoCount returns is turned into a JSON object and written straight to the
		// response body. Returning null tells the framework that no forward or page should be
		// rendered.
		JSONObject json = JSONObject
				.fromObject(getTodoService().sumTodoCount());
		response.getWriter().append(json.toString());
		return null;
	}

	/**
	 * 删除或完成当前用户选中的待办
	 */
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Both branches report through the same KmssReturnPage, which shows one button. Only the
		// operation key and the final forward depend on what happened.
		KmssMessages messages = new KmssMessages();
		// The label is decided before the POST check, so a rejected GET still shows the right
		// operation name. finish=1 selects the delete label, and any other value selects the
		// finish label.
		String operationKey = "";
		try {
			String para = request.getParameter("finish");
			if (StringUtil.isNotNull(para) && para.equals("1")) {
				operationKey = "button.deleteall";
			} else {
				operationKey = "sys-notify:sysNotifyTodo.button.finish";
			}
			// A non-POST request throws here. The catch turns the exception into an error message,
			// and the method forwards to "failure" without touching any item.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// When no checkbox is sent, ids is null, nothing is processed, and the method forwards
			// to "success".
			String[] ids = request.getParameterValues("List_Selected");
			para = request.getParameter("finish");
			boolean isFinish = false;
			// isFinish is true only for finish=1. It is passed straight to deleteCurUser for every
			// selected item.
			if (!StringUtil.isNull(para) && para.equals("1")) {
				isFinish = true;
			}
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					// Each id is loaded and passed to deleteCurUser one at a time. The first
					// exception stops the loop, and the caught error is reported on the return
					// page.
					getTodoService().deleteCurUser(
							(SysNotifySystemTodo) getTodoService()
									.findByPrimaryKey(ids[i]), isFinish);
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.setOperationKey(operationKey).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	/**
	 * 打开流程(跳转链接)
	 */
	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			SysNotifySystemTodo todo = null;
			String id = request.getParameter("fdId");
			if (!StringUtil.isNull(id)) {
				todo = (SysNotifySystemTodo) getTodoService()
						.findByPrimaryKey(id, null, true);
			}
			// When the item cannot be found, the user sees a tip page instead of an error.
			// S_DocLink is stored in the session so that page can link back to the mobile index.
			// The forward is "success", not "failure".
			if (todo == null) {
				KmssMessages messages = new KmssMessages();
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(1)
						.setTitle(
								new KmssMessage(
										"sys-notify:sysNotifyTodo.todo.optTip"))
						.save(request);
				request.getSession().setAttribute("S_DocLink",
						"/sys/notify/mobile/index.jsp");
				return mapping.findForward("success");
			}
			// 日志记录
			if (UserOperHelper.allowLogOper("Action_Find",
					getTodoService().getModelName())) {
				UserOperContentHelper.putFind(todo.getFdId(),
						todo.getFdSubject(), getTodoService().getModelName());
			}

			if (todo.getFdType().intValue() == 4) {
				// 待阅类型，打开后即从当前用户的待办中移除
				getTodoService().deleteCurUser(todo, false);
			}
			// The desktop link is the default. The mobile link replaces it only when the client
			// type is recognised, meaning not -1, and a mobile link is actually set.
			String redirectUrl = todo.getFdLink();
			if (MobileUtil.getClientType(request) != -1
					&& StringUtil.isNotNull(todo.getFdMobileLink())) {
				redirectUrl = todo.getFdMobileLink();
			}

			/*
			 * 判断是否为删除的文档
			 */
			String modelId = todo.getFdModelId();
			String modelName = todo.getFdModelName();

			// For JSON callers the model id and model name are exposed as request attributes, so
			// the client can identify the underlying document.
			String jType = request.getParameter("j_dataType");
			if ("json".equals(jType)) {
				request.setAttribute("modelId", modelId);
				request.setAttribute("modelName", modelName);
			}

			// The deleted-document check runs only for items with no app name whose model is known
			// to the data dictionary. Items with an app name go straight to their stored link.
			if (StringUtil.isNull(todo.getFdAppName())
					&& SysDataDict.getInstance().getModel(modelName) != null) {
				IBaseModel _model = getTodoService().findByPrimaryKey(modelId,
						modelName, true);
				// docDeleteFlag is read reflectively because only some models carry it. A null or
				// non-numeric value counts as 0, which means not deleted.
				if (_model != null && PropertyUtils.isReadable(_model, "docDeleteFlag")) {
					Object _docDeleteFlag = PropertyUtils.getProperty(_model, "docDeleteFlag");
					int docDeleteFlag = _docDeleteFlag == null ? 0
							: StringUtil.getIntFromString(_docDeleteFlag
									.toString(), 0);
					// Any non-zero flag sends the user to the recycle view instead. For example,
					// modelName X and modelId Y give
					// "/sys/recycle/sys_recycle_doc/sysRecycle.do?method=view&modelName=X&modelId=Y".
					if (docDeleteFlag != 0) {
						redirectUrl = new StringBuilder(
								"/sys/recycle/sys_recycle_doc/sysRecycle.do?method=view&modelName=")
								.append(modelName).append("&modelId=")
								.append(modelId).toString();
					}
				}
			}

			// The "redirect" forward reads the target from the redirectto request attribute. The
			// attribute must be set before that forward is returned.
			request.setAttribute("redirectto", redirectUrl);
			return mapping.findForward("redirect");
		} catch (Exception e) {
			// Any exception in lookup, logging or reflection ends on the failure page, shown with
			// button style 0.
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}

	/**
	 * 手动清理待办功能
	 */
	public ActionForward clearTodo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// Failures here are swallowed without a message. The caller only learns that the
			// forward was "failure" instead of "success".
			getTodoService().clearEmptyTodo();
		} catch (Exception e) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	/**
	 * 获取待办所属的模块
	 */
	public ActionForward getModules(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The timer is started here and stopped after the try block, so both the success path and
		// the error path are timed.
		TimeCounter.logCurrentTime("Action-getModules", true, getClass());
		KmssMessages messages = new KmssMessages();
		String oprType = request.getParameter("oprType");
		try {
			// Each row is an Object array of {appName, modelName}. oprType is passed through to
			// the service unchanged.
			List list = getTodoService().getModelNames(oprType, false);
			JSONArray array = new JSONArray();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Object[] rowsInfo = (Object[]) iter.next();
				Object appName = rowsInfo[0];
				Object modelName = rowsInfo[1];
				// Rows are skipped when they have no model name, when the model is unknown to the
				// data dictionary, or when its message key resolves to empty text. Only models
				// with a readable label appear in the list.
				if (modelName != null) {
					StringBuffer text = new StringBuffer();
					SysDictModel dict = SysDataDict.getInstance().getModel(
							(String) modelName);
					if (dict != null && StringUtil.isNotNull(dict.getMessageKey())) {
						String module = ResourceUtil.getString(dict.getMessageKey());
						if (StringUtil.isNotNull(module)) {
							text.append(module);
							// The app name is appended in brackets. For example, label "Docs" with
							// app "app1" gives the text "Docs[app1]", while the value stays the
							// model name.
							if (appName != null) {
								text.append(new StringBuilder("[")
										.append(appName).append("]").toString());
							}
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("text", text.toString());
							jsonObj.put("value", modelName);
							array.add(jsonObj);
						}
					}
				}
			}
			// The "lui-source" forward renders whatever is stored under the attribute of the same
			// name. The same convention is used by getCount, getSingleCategoryCount,
			// listDatasByCate and getAppModules.
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-getModules", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

	/**
	 * 我的待办数量统计
	 */
	public ActionForward getCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// A logged-in user is required, because the person id is read from it for the count query.
		KMSSUser user = UserUtil.getKMSSUser();
		String tmpType = request.getParameter("fdType");
		String _oldFdType = request.getParameter("_oldFdType");
		// fdType wins, and _oldFdType is only a fallback. This is the same fallback
		// prepareUserQueryData uses.
		tmpType = StringUtil.isNotNull(tmpType) ? tmpType : _oldFdType;
		Integer type = null;
		if ("todo".equals(tmpType)) {
			type = 13;
		} else if ("systoview".equals(tmpType)) {
			type = 4;
		} else if (StringUtil.isNotNull(tmpType)) {
			try {
				if ("suspend".equals(tmpType)) {
					tmpType = "3";
				}
				type = Integer.valueOf(tmpType);
			} catch (Exception e) {
			}
		}
		String fdAppName = request.getParameter("fdAppName");
		Long todoCount = getTodoService().getTodoCount(
				user.getPerson().getFdId(), type, fdAppName);
		JSONObject count = new JSONObject();
		// On a fresh JSONObject, accumulate simply sets one key. The response looks like {"count":
		// 7}.
		count.accumulate("count", todoCount);
		request.setAttribute("lui-source", count);
		return mapping.findForward("lui-source");
	}

	/**
	 * 缺省按照平级(级别相同)方式显示待办
	 */
	public ActionForward updateLevelByDefault(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Timed like getModules. Any failure from the service is shown on the return page and
		// routed to "failure".
		TimeCounter
				.logCurrentTime("Action-updateLevelByDefault", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			getTodoService().updateLevelByDefault();
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		TimeCounter
				.logCurrentTime("Action-updateLevelByDefault", false, getClass());
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	/**
	 * 标记星标或去除星标
	 */
	public ActionForward doStar(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-doStar", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Starring changes data, so only POST is accepted. Other methods throw and end on the
			// failure page.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			// Only star=1 marks items as starred. Any other value, or no value at all, removes the
			// star for the current user.
			String star = request.getParameter("star");

			if (ids != null) {
				for (String id : ids) {
					SysNotifySystemTodo todo = (SysNotifySystemTodo) getTodoService()
							.findByPrimaryKey(id,
									SysNotifySystemTodo.class.getName(), true);
					// Ids that no longer resolve to an item are skipped silently. The remaining
					// selection is still processed.
					if (todo != null) {
						getTodoService().updateStar4CurUser(todo,
								"1".equals(star));
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		TimeCounter.logCurrentTime("Action-doStar", false, getClass());
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	/**
	 * 管理员删除选中的待办或将其置为已办
	 */
	public ActionForward mngDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		String operationKey = "";
		try {
			// The operation label is chosen the same way as in deleteall, before the POST check.
			String para = request.getParameter("finish");
			if (StringUtil.isNotNull(para) && para.equals("1")) {
				operationKey = "button.deleteall";
			} else {
				operationKey = "sys-notify:sysNotifyTodo.button.finish";
			}
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			para = request.getParameter("finish");
			boolean isFinish = false;
			if (!StringUtil.isNull(para) && para.equals("1")) {
				isFinish = true;
			}

			// When q.userId names an existing org element, every change is limited to that person.
			// Otherwise the whole matching item is changed for everyone.
			String userId = request.getParameter("q.userId");
			if (ids != null) {
				List<SysOrgElement> orgList = new ArrayList<SysOrgElement>();
				if (StringUtil.isNotNull(userId)) {
					SysOrgElement element = getSysOrgCoreService()
							.findByPrimaryKey(userId);
					if (element != null) {
						orgList.add(element);
					}
				}

				// Each selected id acts as a template. Every item that shares its app name, model
				// name, model id, key, both parameters and type is treated alike, so copies of the
				// same notification are handled together.
				for (int i = 0; i < ids.length; i++) {
					SysNotifySystemTodo todo = (SysNotifySystemTodo) getTodoService()
							.findByPrimaryKey(ids[i]);

					if (todo != null) {

						// 查询所有符合条件的待办
						HQLInfo info = new HQLInfo();
						List<HQLParameter> paramList = new ArrayList<HQLParameter>();
						String whereBlock = getWhereBlockFromContext(todo,
								paramList);
						info.setWhereBlock(whereBlock);
						info.setParameter(paramList);
						List list = getTodoService().findList(info);

						for (int j = 0; j < list.size(); j++) {
							SysNotifySystemTodo todo_temp = (SysNotifySystemTodo) list
									.get(j);
							// finish=1 removes things: either this person's finished record or the
							// whole item. Any other value marks the item done, either for the
							// person or for everyone.
							if (isFinish) {

								if (!orgList.isEmpty()) {
									getTodoService().removeDonePerson(
											todo_temp,
											(SysOrgPerson) getSysOrgCoreService()
													.format(orgList.get(0)));
								} else {
									getTodoService().remove(todo_temp);
								}

							} else {
								if (!orgList.isEmpty()) {
									getTodoService().setPersonsDone(todo_temp,
											orgList);
								} else {
									getTodoService().setTodoDone(todo_temp);
								}

							}

						}
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.setOperationKey(operationKey).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	/**
	 * 管理员查询条件
	 */
	private String getWhereBlockFromContext(SysNotifySystemTodo todo,
			List<HQLParameter> hqlParam) {
		// Each field contributes either an equality condition with a named parameter or an "is
		// null" condition. Null fields therefore match only null values and are never left out of
		// the match.
		String whereBlock = "";

		// 系统标识
		whereBlock += getTodoSqlBlock("fdAppName", todo.getFdAppName(),
				hqlParam);

		// 模块名
		whereBlock += getTodoSqlBlock("fdModelName", todo.getFdModelName(),
				hqlParam);

		// 模块ID
		whereBlock += getTodoSqlBlock("fdModelId", todo.getFdModelId(),
				hqlParam);

		// key
		whereBlock += getTodoSqlBlock("fdKey", todo.getFdKey(), hqlParam);

		// 参数1
		whereBlock += getTodoSqlBlock("fdParameter1", todo.getFdParameter1(),
				hqlParam);

		// 参数2
		whereBlock += getTodoSqlBlock("fdParameter2", todo.getFdParameter2(),
				hqlParam);

		// 类型
		whereBlock += getTodoSqlBlock("fdType", todo.getFdType(), hqlParam);

		// All seven calls always append text, so the block is never empty here. substring(5)
		// strips the five characters of the leading " and ". For example, " and
		// sysNotifySystemTodo.fdKey=:fdKey" becomes "sysNotifySystemTodo.fdKey=:fdKey".
		return StringUtil.isNotNull(whereBlock) ? whereBlock.substring(5) : ""; // 去掉开头的 " and "
	}

	/**
	 * The parameter name is the same as the property name. This works because each property
	 * appears only once in the block.
	 */
	private String getTodoSqlBlock(String keyword, Object value,
			List<HQLParameter> hqlParam) {
		return getTodoSqlBlock(keyword, value, keyword, hqlParam);
	}

	private String getTodoSqlBlock(String keyword, Object value,
			String extendKey, List<HQLParameter> hqlParam) {
		// A parameter is registered only for non-null values. The "is null" form needs no binding,
		// so the parameter list can be shorter than seven entries.
		if (value != null) {
			hqlParam.add(new HQLParameter(extendKey, value));
			return new StringBuilder(" and sysNotifySystemTodo.")
					.append(keyword).append("=").append(":").append(extendKey)
					.toString();
		} else {
			return new StringBuilder(" and sysNotifySystemTodo.")
					.append(keyword).append(" is null").toString();
		}
	}

	/**
	 * 管理员查询所有用户的待办
	 */
	public ActionForward mngList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// oprType "done" switches both the query in prepareMngQueryData and the logged model
			// to finished records.
			boolean isShowFinish = "done".equals(request.getParameter("oprType"));
			Page queryPage = prepareMngQueryData(request);

			List list = queryPage.getList();
			// 日志记录
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String evenType = "";
				String modelName = "";
				if (isShowFinish) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.done.item");
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodoDone";
				} else {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.doing.item");
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo";
				}
				UserOperHelper.setEventType(evenType);
				UserOperHelper.setModelNameAndModelDesc(modelName);
				// Individual records are logged only when the page holds model objects. An empty
				// page, or rows of another kind, logs just the event type and the model.
				if (!ArrayUtil.isEmpty(list) && list.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(list);
				}
			}
			// These names tell formatTodoData which derived values to fill in for each row: finish
			// time, model label and extended contents.
			List<String> cfgList = new ArrayList<String>();
			// 处理日期
			cfgList.add("finishTime");
			// 模块名
			cfgList.add("modelNameText");
			// 扩展属性
			cfgList.add("extendContents");
			// owner defaults to true. Read and star state are per user, so they are added only
			// when the list shows the current user's own items.
			if (!"false".equals(request.getParameter("owner"))) {
				// 已读
				cfgList.add("read");
				// 星标
				cfgList.add("star");
			}

			queryPage.setList(getTodoService().formatTodoData(
					new RequestContext(request), queryPage.getList(), cfgList));
			request.setAttribute("queryPage", queryPage);

			request.setAttribute("showApp", SysNotifyConfigUtil
					.getFdDisplayAppName());
			request.setAttribute("showAppHome", SysNotifyConfigUtil
					.getFdDisplayAppNameHome());
			request.setAttribute("fdType", request.getParameter("fdType"));
			request.setAttribute("owner", request.getParameter("owner"));
			request.setAttribute("oprType", request.getParameter("oprType"));
			// The new-UI forwards are used only when the forward parameter names the variant that
			// matches the chosen branch. Any other value falls back to the classic admin list.
			String forward = request.getParameter("forward");
			if (isShowFinish) {
				if (StringUtil.isNotNull(forward) && "newUiDone".equals(forward)) {
					return mapping.findForward("newUiDone");
				} else {
					return mapping.findForward("listMngDone");
				}
			} else {
				if (StringUtil.isNotNull(forward) && "newUiTodo".equals(forward)) {
					return mapping.findForward("newUiTodo");
				} else {
					return mapping.findForward("listMngTodo");
				}
			}
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}

	/**
	 * 我的待办查询
	 */
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			String forward = null;
			boolean isShowInHome = "1".equals(request.getParameter("home"));
			// Outside home mode, prepareUserQueryData does not set the dataType attribute. That is
			// why the checks below treat a null dataType as pending.
			Page queryPage = prepareUserQueryData(request, isShowInHome, "");
			String dataType = (String) request.getAttribute("dataType");
			List list = queryPage.getList();
			// 日志记录
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String evenType = "";
				String modelName = "";
				// An item counts as pending unless dataType contains "done" or finish=1. The same
				// test decides isShowFinish further down.
				if ((dataType == null || dataType.indexOf("done") == -1)
						&& !"1".equals(request.getParameter("finish"))) {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo";
				} else {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodoDone";
				}
				if ("todo".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title1");
				}
				if ("systoview".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title2");
				}
				if ("tododone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title3");
				}
				if ("systoviewdone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title4");
				}
				UserOperHelper.setEventType(evenType);
				UserOperHelper.setModelNameAndModelDesc(modelName);
				if (!ArrayUtil.isEmpty(list) && list.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(list);
				}
			}
			// Names of extra fields for formatTodoData. Only the pending home view asks for
			// "read".
			List<String> extFiledList = new ArrayList<String>();
			boolean isShowFinish = (dataType != null && dataType
					.indexOf("done") != -1)
					|| "1".equals(request.getParameter("finish"));
			// Both home branches load the per-type counts through prepareDataForHomeView and share
			// the "listHomeUi" page. Outside home, finished and pending items use separate pages.
			if (isShowFinish) {
				if (isShowInHome) {
					prepareDataForHomeView(request);
					forward = "listHomeUi";
				} else {
					forward = "listDone";
				}
			} else {
				if (isShowInHome) {
					extFiledList.add("read");
					prepareDataForHomeView(request);
					forward = "listHomeUi";
				} else {
					forward = "listTodo";
				}
			}
			queryPage.setList(getTodoService().formatTodoData(
					new RequestContext(request), queryPage.getList(),
					extFiledList));
			request.setAttribute("queryPage", queryPage);
			return mapping.findForward(forward);
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}

	/**
	 * 门户图文方式展示待办列表
	 */
	public ActionForward listByGraphic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// forceHome is true, so prepareUserQueryData always sets the dataType attribute. That
			// is why dataType can be used below without a null check.
			Page queryPage = prepareUserQueryData(request, true, "graphic");
			String dataType = (String) request.getAttribute("dataType");
			List list = queryPage.getList();
			// 日志记录
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String evenType = "";
				String modelName = "";
				if (dataType.indexOf("done") == -1
						&& !"1".equals(request.getParameter("finish"))) {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo";
				} else {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodoDone";
				}
				if ("todo".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title1");
				}
				if ("systoview".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title2");
				}
				if ("tododone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title3");
				}
				if ("systoviewdone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title4");
				}
				UserOperHelper.setEventType(evenType);
				UserOperHelper.setModelNameAndModelDesc(modelName);
				if (!ArrayUtil.isEmpty(list) && list.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(list);
				}
			}
			List<String> extFiledList = new ArrayList<String>();
			boolean isShowFinish = (dataType != null && dataType
					.indexOf("done") != -1)
					|| "1".equals(request.getParameter("finish"));
			// Finished rows need the finish time and pending rows need the read flag. The model
			// label, extended contents and creator avatar are requested for every row in the
			// graphic layout.
			if (isShowFinish) {
				extFiledList.add("finishTime");
			} else {
				extFiledList.add("read");
			}
			extFiledList.add("modelNameText");
			extFiledList.add("extendContents");
			extFiledList.add("creatorHeadUrl");
			queryPage.setList(getTodoService().formatTodoData(
					new RequestContext(request), queryPage.getList(),
					extFiledList));
			request.setAttribute("queryPage", queryPage);
			return mapping.findForward("listHomeUi");
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}

	/**
	 * 门户列表展现方式--按分类方式显示
	 */
	public ActionForward listByCate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// singleCategory mode, together with a category id, narrows the query to that one
			// category. Otherwise every category whose fdCateType is not 1 is listed in fdOrder.
			String displayMode = request.getParameter("displayMode");
			String notifyCategoryId = request.getParameter("notifyCategoryId");
			HQLInfo cateHqlInfo = new HQLInfo();
			cateHqlInfo.setOrderBy("sysNotifyCategory.fdOrder");
			String whereBlock = "sysNotifyCategory.fdCateType !=1";
			// 显示方式
			if (StringUtil.isNotNull(displayMode)
					&& displayMode.equals("singleCategory")
					&& StringUtil.isNotNull(notifyCategoryId)) {
				whereBlock += " and sysNotifyCategory.fdId = :notifyCategoryId";
				cateHqlInfo.setParameter("notifyCategoryId", notifyCategoryId);
			}
			cateHqlInfo.setWhereBlock(whereBlock);
			List<SysNotifyCategory> cateList = getSysNotifyCategoryService()
					.findList(cateHqlInfo);
			// Each entry of the result is a map holding the category's fdName, fdId and cateCount.
			// cateListTotal is simply the number of categories shown.
			List list = countTodoCategoryInfo(request, cateList);
			request.setAttribute("showAppHome", SysNotifyConfigUtil
					.getFdDisplayAppNameHome());
			request.setAttribute("portletType", "category");
			request.setAttribute("LUI_ID", request.getParameter("LUIID"));
			request.setAttribute("cateList", list);
			request.setAttribute("cateListTotal", list.size());
			request.setAttribute("displayMode", displayMode);
			request.setAttribute("dataType", request.getParameter("dataType"));
			return mapping.findForward("listHomeUi");
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}

	/**
	 * 获取单个分类的待办数量
	 */
	public ActionForward getSingleCategoryCount(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String displayMode = request.getParameter("displayMode");
		String notifyCategoryId = request.getParameter("notifyCategoryId");
		// The count stays 0 unless the request is in singleCategory mode with a category id. It
		// also stays 0 when that category does not exist or its count is null.
		Long todoCount = 0L;
		if (StringUtil.isNotNull(displayMode)
				&& displayMode.equals("singleCategory")
				&& StringUtil.isNotNull(notifyCategoryId)) {
			HQLInfo cateHqlInfo = new HQLInfo();
			cateHqlInfo.setOrderBy("sysNotifyCategory.fdOrder");
			String whereBlock = "sysNotifyCategory.fdCateType !=1";
			whereBlock += " and sysNotifyCategory.fdId = :notifyCategoryId";
			cateHqlInfo.setParameter("notifyCategoryId", notifyCategoryId);
			cateHqlInfo.setWhereBlock(whereBlock);
			List<SysNotifyCategory> cateList = getSysNotifyCategoryService()
					.findList(cateHqlInfo);
			// The category query matches at most one id, so only the first map is read. Its
			// cateCount is the total computed by countTodoCategoryInfo.
			List list = countTodoCategoryInfo(request, cateList);
			if ((list != null) && (list.size() > 0)) {
				Map<String, Object> map = (Map<String, Object>) list.get(0);
				if (map.get("cateCount") != null) {
					todoCount = (Long) map.get("cateCount");
				}
			}
		}
		JSONObject count = new JSONObject();
		count.accumulate("count", todoCount);
		request.setAttribute("lui-source", count);
		return mapping.findForward("lui-source");
	}

	/**
	 * 根据分类，返回数据
	 */
	public ActionForward listDatasByCate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			String cateId = request.getParameter("cateFdId");
			String showDocCreator = request.getParameter("showDocCreator");
			String showFdCreateTime = request.getParameter("showFdCreateTime");
			boolean isMobile = "true".equals(request.getParameter("mobile"));
			boolean isPC = "true".equals(request.getParameter("pc"));
			String fdAppName = request.getParameter("fdAppName");
			request.setAttribute("cateFdId", cateId);
			String target = request.getParameter("target");
			// Any target other than "_blank" becomes "_top", so only these two link targets reach
			// the page.
			target = "_blank".equals(target) ? target : "_top";
			// 判断是否有分类或模块
			boolean isNull = true;
			// A category counts as present only when it resolves to at least one model name. An
			// unknown id or a category with no models leaves isNull true.
			if (StringUtil.isNotNull(cateId)) {
				List<String> modelNameList = getSysNotifyCategoryService()
						.getCateModelNames(cateId);
				if (!modelNameList.isEmpty()) {
					isNull = false;
				}
			}

			// 如没有分类传入或统计不到模块时直接返回空
			if (isNull && StringUtil.isNull(fdAppName)) {
				request.setAttribute("lui-source", new JSONArray());
				return mapping.findForward("lui-source");
			}

			// forceHome is true here as well, so the dataType attribute used below is always set.
			Page queryPage = prepareUserQueryData(request, true, "");
			String dataType = (String) request.getAttribute("dataType");
			List list = queryPage.getList();
			// 日志记录
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String evenType = "";
				String modelName = "";
				if (dataType.indexOf("done") == -1
						&& !"1".equals(request.getParameter("finish"))) {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo";
				} else {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodoDone";
				}
				if ("todo".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title1");
				}
				if ("systoview".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title2");
				}
				if ("tododone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title3");
				}
				if ("systoviewdone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title4");
				}
				UserOperHelper.setEventType(evenType);
				UserOperHelper.setModelNameAndModelDesc(modelName);
				if (!ArrayUtil.isEmpty(list) && list.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(list);
				}
			}
			List<String> extFiledList = new ArrayList<String>();
			boolean isShowFinish = (dataType != null && dataType
					.indexOf("done") != -1)
					|| "1".equals(request.getParameter("finish"));
			// 手机端附加模块名与扩展内容
			if (isMobile) {
				extFiledList.add("modelNameText");
				extFiledList.add("extendContents");
			}
			if (!isShowFinish) {
				extFiledList.add("read");
			}
			queryPage.setList(getTodoService().formatTodoData(
					new RequestContext(request), queryPage.getList(),
					extFiledList));
			JSONArray array = new JSONArray();
			// The JSON rows are built from the formatted list. subject4View and the read flag are
			// therefore filled in by formatTodoData before they are read here.
			for (Object tmpTodo : queryPage.getList()) {
				SysNotifySystemTodo todo = (SysNotifySystemTodo) tmpTodo;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("fdId", todo.getFdId());
				jsonObject.put("subject4View", todo.getSubject4View());
				jsonObject.put("fdLevel", todo.getFdLevel());
				jsonObject.put("fdLink", todo.getFdLink());
				jsonObject.put("fdType", todo.getFdType());
				jsonObject.put("read", todo.isRead());
				// lbpmPress is set only when extended content exists. It is true when that text
				// contains "lbpmPress", and the key is left out when there is no extended content.
				if (todo.getFdExtendContent() != null) {
					jsonObject.put("lbpmPress", todo.getFdExtendContent()
							.contains("lbpmPress"));
				}
				array.add(jsonObject);
			}
			// Mobile and PC callers get the rendered table page. PC callers additionally get the
			// creator, create-time and target display options. All other callers receive the JSON
			// array.
			if (isMobile || isPC) {
				if (isPC) {
					request.setAttribute("showDocCreator", showDocCreator);
					request.setAttribute("showFdCreateTime", showFdCreateTime);
					request.setAttribute("target", target);
				}
				request.setAttribute("queryPage", queryPage);
				return mapping.findForward("listTableUi");
			}
			request.setAttribute("lui-source", array);
			return mapping.findForward("lui-source");
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}

	/**
	 * 统计各分类的待办数量
	 */
	private List countTodoCategoryInfo(HttpServletRequest request,
			List<SysNotifyCategory> cateList) throws Exception {
		// Builds one map per category, in the order the categories were given. An empty category
		// list returns an empty list immediately, without running a query.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (cateList.size() == 0) {
			return list;
		}
		// 计算分类模块
		List<String> modelNameList = new ArrayList<String>();
		for (SysNotifyCategory cate : cateList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fdName", cate.getFdName());
			map.put("fdId", cate.getFdId());
			// fdModelNames holds a JSON array of objects, each with a "name". A category with such
			// names is flagged with "calc" and keeps its own models list. modelNameList collects
			// the names of all categories without duplicates, so one grouped query can cover them
			// all.
			String fdModelNames = cate.getFdModelNames();
			if (StringUtil.isNotNull(fdModelNames)) {
				JSONArray modelNames = JSONArray.fromObject(fdModelNames);
				if (!modelNames.isEmpty()) {
					List<String> models = new ArrayList<String>();
					for (int i = 0; i < modelNames.size(); i++) {
						JSONObject obj = modelNames.getJSONObject(i);
						String modelName = obj.getString("name");
						models.add(modelName);
						if (!modelNameList.contains(modelName)) {
							modelNameList.add(obj.getString("name"));
						}
					}
					map.put("calc", "1");
					map.put("models", models);
				}
			}
			// Every category starts at 0, so categories with no models, or with no matching items,
			// still report a count.
			map.put("cateCount", 0L);
			list.add(map);
		}

		List<String> dataType = new ArrayList<String>();
		String para = request.getParameter("dataType");
		if (StringUtil.isNotNull(para)) {
			dataType = ArrayUtil.convertArrayToList(para.split(";"));
		}
		boolean isShowFinish = dataType.toString().indexOf("done") != -1
				|| "1".equals(request.getParameter("finish"));
		Set<Integer> fdTypes = getFdType(dataType);

		// When no category lists any model, no query is run. Every count stays 0, and each map
		// keeps whatever keys it was built with.
		if (!modelNameList.isEmpty()) {
			HQLInfo hqlInfo = new HQLInfo();
			List modelCount = null;
			// Finished records are counted per model name for the current user. The group-by is
			// appended to the where block because HQLInfo receives it as part of that text.
			if (isShowFinish) {
				hqlInfo
						.setSelectBlock("count(sysNotifySystemTodoDone.todo.fdId), sysNotifySystemTodoDone.todo.fdModelName");
				hqlInfo
						.setWhereBlock(" sysNotifySystemTodoDone.orgElement.fdId=:curUserID");
				hqlInfo.setParameter("curUserID", UserUtil.getUser().getFdId());
				if (!fdTypes.isEmpty()) {
					hqlInfo
							.setWhereBlock(hqlInfo.getWhereBlock()
									+ " and sysNotifySystemTodoDone.todo.fdType in (:fdTypes)");
					hqlInfo.setParameter("fdTypes", fdTypes);
				}
				hqlInfo
						.setWhereBlock(hqlInfo.getWhereBlock()
								+ " and sysNotifySystemTodoDone.todo.fdModelName in (:fdModelNames) group by sysNotifySystemTodoDone.todo.fdModelName");

				hqlInfo.setParameter("fdModelNames", modelNameList);
				modelCount = getTodoDoneInfoService().findValue(hqlInfo);
			} else {
				hqlInfo
						.setSelectBlock("count(sysNotifySystemTodo.fdId), sysNotifySystemTodo.fdModelName");
				hqlInfo
						.setWhereBlock(" sysNotifySystemTodo.hbmTodoTargets.fdId=:curUserID");
				hqlInfo.setParameter("curUserID", UserUtil.getUser().getFdId());
				if (!fdTypes.isEmpty()) {
					hqlInfo
							.setWhereBlock(hqlInfo.getWhereBlock()
									+ " and sysNotifySystemTodo.fdType in (:fdTypes)");
					hqlInfo.setParameter("fdTypes", fdTypes);
				}
				hqlInfo
						.setWhereBlock(hqlInfo.getWhereBlock()
								+ " and sysNotifySystemTodo.fdModelName in (:fdModelNames) group by sysNotifySystemTodo.fdModelName");
				hqlInfo.setParameter("fdModelNames", modelNameList);
				modelCount = getTodoService().findValue(hqlInfo);
			}
			// Each result row is {count, modelName}. A null count is stored as 0.
			Map<String, Long> countInfo = new HashMap<String, Long>();
			for (Iterator iterator = modelCount.iterator(); iterator.hasNext();) {
				Object[] counts = (Object[]) iterator.next();
				if (counts[0] == null) {
					countInfo.put((String) counts[1], 0L);
				} else {
					countInfo.put((String) counts[1], (Long) counts[0]);
				}
			}

			// 计算分类的数量
			for (Map<String, Object> cateInfo : list) {
				if (cateInfo.get("calc") != null) {
					Long countNum = 0L;
					List<String> models = (List<String>) cateInfo.get("models");
					for (String modelName : models) {
						Long tmpCount = countInfo.get(modelName);
						if (tmpCount == null) {
							tmpCount = 0L;
						}
						countNum = countNum + tmpCount;
					}
					cateInfo.put("cateCount", countNum);
				}
				// The "calc" flag is only needed inside this method, so it is removed before the
				// maps reach the page.
				cateInfo.remove("calc");
				cateInfo.remove("modelNames");
			}
			return list;
		}
		return list;
	}

	/**
	 * Loads the three counts shown on the home view: 13 (work to-dos), 4 (to-view) and 3
	 * (suspended), all for the current user. forKK=true also loads the user's last login record.
	 */
	private void prepareDataForHomeView(HttpServletRequest request) {
		String curUserID = UserUtil.getUser(request).getFdId();
		Long toDoCount = getTodoService().getTodoCount(curUserID,
				Integer.valueOf(13)); // 工作待办
		request.setAttribute("toDoCount", toDoCount);
		Long toViewCount = getTodoService().getTodoCount(curUserID,
				Integer.valueOf(4)); // 待阅
		request.setAttribute("toViewCount", toViewCount);
		Long suspendCount = getTodoService().getTodoCount(curUserID,
				Integer.valueOf(3)); // 挂起待办
		request.setAttribute("suspendCount", suspendCount);
		if ("true".equals(request.getParameter("forKK"))) {
			SysLogLogin sysLogLogin = getTodoService().findUserLastLoginInfo(
					curUserID);
			request.setAttribute("lastLoginInfo", sysLogLogin);
		}
	}

	private Set<Integer> getFdType(List<String> dataType) {
		Set<Integer> fdTypes = new HashSet<Integer>();
		if (dataType.contains("tododone") || dataType.contains("13")) {
			fdTypes.add(1);
			fdTypes.add(3);
		}
		if (dataType.contains("systoviewdone") || dataType.contains("4")) {
			fdTypes.add(4);
		}
		if (dataType.contains("todo") || dataType.contains("13")) {
			fdTypes.add(1);
			fdTypes.add(3);
		}
		if (dataType.contains("systoview") || dataType.contains("4")) {
			fdTypes.add(4);
		}
		if (dataType.contains("1")) { // 工作
			fdTypes.add(1);
		}
		if (dataType.contains("3")) {
			fdTypes.add(3);
		}
		if (dataType.contains("done") || dataType.contains("14")) {
		}
		if (dataType.contains("suspend")) { // 挂起待办
			fdTypes.add(3);
		}
		return fdTypes;
	}

	private Page prepareUserQueryData(HttpServletRequest request,
			boolean forceHome, String portalType) throws Exception {
		// Home mode is either forced by the caller or requested with home=1. It decides which
		// filters apply and which request attributes are set at the end.
		boolean isShowInHome = forceHome || "1".equals(request.getParameter("home"));
		// 查询页面标识dataType
		List<String> dataType = new ArrayList<String>();
		String para = request.getParameter("dataType");
		if (StringUtil.isNotNull(para)) {
			dataType = ArrayUtil.convertArrayToList(para.split(";"));
		}
		// 列表为单个待办类型
		String fdType = request.getParameter("fdType");
		String _oldFdType = request.getParameter("_oldFdType");
		// fdType为空时取_oldFdType
		fdType = StringUtil.isNotNull(fdType) ? fdType : _oldFdType;
		if (StringUtil.isNotNull(fdType)) {
			dataType.add(fdType);
		}
		// dataType含done或finish为1时查询已办
		boolean isShowFinish = dataType.toString().indexOf("done") != -1
				|| "1".equals(request.getParameter("finish")); // 已办
		// 分页
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		para = request.getParameter("pageno");
		if (!StringUtil.isNull(para)) {
			// pageno and rowsize are parsed without a guard. A non-numeric value throws
			// NumberFormatException, which ends on the caller's failure page.
			pageno = Integer.parseInt(para);
		}
		para = request.getParameter("rowsize");
		if (!StringUtil.isNull(para)) {
			rowsize = Integer.parseInt(para);
		}

		// 排序
		String orderby = request.getParameter("orderby");
		boolean sortByLevel = "level".equals(request.getParameter("sortType")); // 紧急程度
		// 生成待办分类查询条件
		String cateId = request.getParameter("cateFdId"); // 查询分类的列表
		// 门户单个分类展现方式，获取单个分类查询条件
		List<String> modelNameList = new ArrayList<String>();
		if (StringUtil.isNotNull(cateId)) {
			modelNameList = getSysNotifyCategoryService().getCateModelNames(
					cateId);
		}
		Page queryPage = null;
		HQLInfo hqlInfo = new HQLInfo();

		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setOrderBy(orderby);

		Set<Integer> fdTypes = getFdType(dataType);
		String fdAppName = request.getParameter("fdAppName");
		// fdAppName "all" means no app filter. "ekp", in any letter case, selects items whose app
		// name is null. Any other value must match exactly.
		if (StringUtil.isNotNull(fdAppName) && "all".equals(fdAppName)) {
			fdAppName = null;
		}
		// Finished records are ordered by the related item's level ascending, or by finish time
		// descending, and are filtered to the current user's finished records.
		if (isShowFinish) {
			// 已办
			orderby = sortByLevel ? "sysNotifySystemTodoDone.todo.fdLevel asc"
					: "sysNotifySystemTodoDone.fdFinishTime desc";
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setWhereBlock("sysNotifySystemTodoDone.orgElement.fdId=:curUserID ");
			hqlInfo.setParameter("curUserID", UserUtil.getUser().getFdId());
			if (fdTypes.size() > 0) {
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
						+ " and sysNotifySystemTodoDone.todo.fdType in (:fdType)");
				hqlInfo.setParameter("fdType", fdTypes);
			}
			if (StringUtil.isNotNull(fdAppName)) {
				if ("ekp".equalsIgnoreCase(fdAppName)) {
					hqlInfo
							.setWhereBlock(hqlInfo.getWhereBlock()
									+ " and sysNotifySystemTodoDone.todo.fdAppName is null ");
				} else {
					hqlInfo
							.setWhereBlock(hqlInfo.getWhereBlock()
									+ " and sysNotifySystemTodoDone.todo.fdAppName=:fdAppName ");
					hqlInfo.setParameter("fdAppName", fdAppName);
				}
			}
			// In the finished branch, the star filter applies only outside home mode, and the
			// category filter applies only in home mode.
			if (!isShowInHome) {
				setStarCondition(request, hqlInfo, "done");
			} else {
				if (modelNameList.size() > 0) {
					String where;
					// cateFdId "-1" turns the category filter into an exclusion: items whose model
					// is in the list are left out.
					if ("-1".equals(cateId)) {
						where = " and sysNotifySystemTodoDone.todo.fdModelName not in (:fdModelNames)";
					} else {
						where = " and sysNotifySystemTodoDone.todo.fdModelName in (:fdModelNames)";
					}
					hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + where);
					hqlInfo.setParameter("fdModelNames", modelNameList);
				}
			}
			queryPage = getTodoDoneInfoService().findPage(hqlInfo);
		} else {
			// 未办
			hqlInfo.setWhereBlock("sysNotifySystemTodo.hbmTodoTargets.fdId=:curUserID ");
			hqlInfo.setParameter("curUserID", UserUtil.getUser().getFdId());
			if (!fdTypes.isEmpty()) {
				hqlInfo
						.setWhereBlock(hqlInfo.getWhereBlock()
								+ " and sysNotifySystemTodo.fdType in (:fdTypes)");
				hqlInfo.setParameter("fdTypes", fdTypes);
			}
			if (StringUtil.isNotNull(fdAppName)) {
				if ("ekp".equalsIgnoreCase(fdAppName)) {
					hqlInfo
							.setWhereBlock(hqlInfo.getWhereBlock()
									+ " and sysNotifySystemTodo.fdAppName is null ");
				} else {
					hqlInfo
							.setWhereBlock(hqlInfo.getWhereBlock()
									+ " and sysNotifySystemTodo.fdAppName=:fdAppName ");
					hqlInfo.setParameter("fdAppName", fdAppName);
				}
			}
			// Level sorting is ascending in home mode and descending in full lists. Without level
			// sorting, the newest created items come first in both cases.
			if (isShowInHome) {
				orderby = sortByLevel ? "sysNotifySystemTodo.fdLevel asc"
						: "sysNotifySystemTodo.fdCreateTime desc";
			} else {
				orderby = sortByLevel ? "sysNotifySystemTodo.fdLevel desc"
						: "sysNotifySystemTodo.fdCreateTime desc";
				setStarCondition(request, hqlInfo, null);
			}

			// In the pending branch the category filter applies in both home and non-home modes.
			if (modelNameList.size() > 0) {
				String where;
				if ("-1".equals(cateId)) {
					where = " and sysNotifySystemTodo.fdModelName not in (:fdModelNames)";
				} else {
					where = " and sysNotifySystemTodo.fdModelName in (:fdModelNames)";
				}
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + where);
				hqlInfo.setParameter("fdModelNames", modelNameList);
			}

			hqlInfo.setOrderBy(orderby);
			// A rowsize of 0 in home mode becomes 10000 rows for pending items. The finished
			// branch keeps the rowsize it was given.
			if (rowsize == 0 && isShowInHome) { // 首页视图默认显示10000条
				hqlInfo.setRowSize(10000);
			}
			queryPage = getTodoService().findPage(hqlInfo);
		}

		if (isShowInHome) {
			request.setAttribute("showAppHome", SysNotifyConfigUtil
					.getFdDisplayAppNameHome());
			request.setAttribute("portletType", portalType);
			request.setAttribute("LUI_ID", request.getParameter("LUIID"));
			request.setAttribute("dataTypeList", dataType); // 类型列表
			// 已办页面显示类型
			if (isShowFinish) {
				request
						.setAttribute(
								"dataType",
								(dataType.contains("systoviewdone") && !dataType
										.contains("tododone")) ? "systoviewdone"
										: "tododone");
			} else {
				request.setAttribute("dataType",
						(dataType.contains("4") || (dataType
								.contains("systoview") && !dataType
								.contains("todo"))) ? "systoview"
								: ("14".equals(fdType) ? "" : "todo"));
			}
		}
		return queryPage;
	}

	private Page prepareMngQueryData(HttpServletRequest request)
			throws Exception {
		boolean isShowFinish = "done".equals(request.getParameter("oprType"));

		// Any owner value except "false" limits the query to the current user's own items.
		boolean owner = !"false".equals(request.getParameter("owner"));

		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		String para = request.getParameter("pageno");
		if (!StringUtil.isNull(para)) {
			pageno = Integer.parseInt(para);
		}
		para = request.getParameter("rowsize");
		if (!StringUtil.isNull(para)) {
			rowsize = Integer.parseInt(para);
		}

		HQLInfo hqlInfo = new HQLInfo();
		// The order is set before paging, from validated request input or an oprType default.
		loadOrderBy(request, hqlInfo);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);

		StringBuffer sb = new StringBuffer();
		String prefixTodo = "";
		if (isShowFinish) {
			sb.append("sysNotifySystemTodoDone.orgElement.");
			prefixTodo = "sysNotifySystemTodoDone.todo.";
		} else {
			sb.append("sysNotifySystemTodo.hbmTodoTargets.");
			prefixTodo = "sysNotifySystemTodo.";
		}
		// With no owner and no user id, every user's items are listed. In the finished view, only
		// records whose related item has a null fdDeleteFlag are kept.
		if (owner) {
			sb.append("fdId = :userId ");
			hqlInfo.setParameter("userId", UserUtil.getKMSSUser().getUserId());
		} else {
			String userId = request.getParameter("q.userId");
			if (StringUtil.isNull(userId)) {
				userId = request.getParameter("userId");
			}
			if (StringUtil.isNotNull(userId)) {
				sb.append("fdId = :userId ");
				hqlInfo.setParameter("userId", userId);
			} else {
				sb.append("fdId is not null ");
				if (isShowFinish) {
					// 未指定用户时只查询未删除的已办
					sb.append("and " + prefixTodo + "fdDeleteFlag is null ");
				}
			}
		}
		// "13" expands to types 1 and 3. Any other value must parse as an integer, otherwise a
		// RuntimeException stops the query.
		String fdType = request.getParameter("q.fdType");
		if (StringUtil.isNull(fdType)) {
			fdType = request.getParameter("fdType");
		}
		if (StringUtil.isNotNull(fdType)) {
			if ("13".equals(fdType)) {
				List<Integer> fdTypes = new ArrayList<Integer>();
				fdTypes.add(Integer.valueOf(1));
				fdTypes.add(Integer.valueOf(3));
				sb.append("and " + prefixTodo + "fdType in (:fdTypes) ");
				hqlInfo.setParameter("fdTypes", fdTypes);
			} else {
				sb.append("and " + prefixTodo + "fdType=:fdType ");
				try {
					hqlInfo.setParameter("fdType", Integer.valueOf(fdType));
				} catch (Exception ex) {
					throw new RuntimeException("SQL参数fdType中包括非法值");
				}
			}
		}

		String _fdAppName = request.getParameter("q.fdAppName");
		if (StringUtil.isNull(_fdAppName)) {
			_fdAppName = request.getParameter("_fdAppName");
		}
		// The app filter is used only when the value starts with "_app_". For example, "_app_x"
		// filters on "x", and a value without the prefix becomes empty and adds no condition.
		_fdAppName = _fdAppName != null && _fdAppName.startsWith("_app_") ? _fdAppName
				.replace("_app_", "")
				: "";
		if (StringUtil.isNotNull(_fdAppName)) {
			// "ekp.notify" and "ekp", in any letter case, both select items whose app name is
			// null.
			if ("ekp.notify".equalsIgnoreCase(_fdAppName)
					|| "ekp".equalsIgnoreCase(_fdAppName)) {
				sb.append("and " + prefixTodo + "fdAppName is null ");
			} else {
				sb.append("and " + prefixTodo + "fdAppName=:fdAppName ");
				hqlInfo.setParameter("fdAppName", _fdAppName);
			}
		}

		String _fdModelName = request.getParameter("q.fdModelName");
		if (StringUtil.isNull(_fdModelName)) {
			_fdModelName = request.getParameter("_fdModelName");
		}

		// A value carrying the "_app_" prefix is never used as a model name. Only unprefixed
		// values filter on fdModelName.
		_fdModelName = _fdModelName != null && _fdModelName.startsWith("_app_") ? ""
				: _fdModelName;
		if (StringUtil.isNotNull(_fdModelName)) {
			sb.append("and " + prefixTodo + "fdModelName = :fdModelName ");
			hqlInfo.setParameter("fdModelName", _fdModelName);
		}

		String fdSubject = request.getParameter("q.fdSubject");
		if (StringUtil.isNull(fdSubject)) {
			fdSubject = request.getParameter("fdSubject");
		}
		if (StringUtil.isNotNull(fdSubject)) {
			sb.append(" and " + prefixTodo + "fdSubject like :fdSubject");
			// The subject is wrapped in % on both sides, so it matches anywhere within fdSubject.
			hqlInfo.setParameter("fdSubject", "%" + fdSubject + "%");
		}
		// 待办开始日期
		String fdBeginCreateTime = request.getParameter("fdBeginCreateTime");
		if (StringUtil.isNotNull(fdBeginCreateTime)) {
			sb.append(" and " + prefixTodo
					+ "fdCreateTime >=:fdBeginCreateTime");
			// Dates are parsed with the "date" pattern in the request's locale.
			hqlInfo.setParameter("fdBeginCreateTime", DateUtil
					.convertStringToDate(fdBeginCreateTime, "date",
							request.getLocale()));
		}
		// 待办截至日期
		String fdEndCreateTime = request.getParameter("fdEndCreateTime");
		if (StringUtil.isNotNull(fdEndCreateTime)) {
			sb.append(" and " + prefixTodo + "fdCreateTime <=:fdEndCreateTime");
			Date d = DateUtil.convertStringToDate(fdEndCreateTime,
					"date", request.getLocale());
			// One day is added to the end date, so an end day D becomes midnight of D+1. Items
			// created at any time on D are therefore included.
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.DATE, 1);
			hqlInfo.setParameter("fdEndCreateTime", c.getTime());
		}
		// Finish-time ranges exist only on finished records, so they are read only in the finished
		// view. They use the same end-of-day rule as the creation dates.
		if (isShowFinish) {
			// 已办开始日期
			String fdBeginFinishTime = request.getParameter("fdBeginFinishTime");
			if (StringUtil.isNotNull(fdBeginFinishTime)) {
				sb.append(" and sysNotifySystemTodoDone.fdFinishTime >=:"
						+ "fdBeginFinishTime");
				hqlInfo.setParameter("fdBeginFinishTime", DateUtil
						.convertStringToDate(fdBeginFinishTime,
								"date", request.getLocale()));
			}
			// 已办截至日期
			String fdEndFinishTime = request.getParameter("fdEndFinishTime");
			if (StringUtil.isNotNull(fdEndFinishTime)) {
				sb.append(" and sysNotifySystemTodoDone.fdFinishTime <=:"
						+ "fdEndFinishTime");
				Date d = DateUtil.convertStringToDate(fdEndFinishTime,
						"date", request.getLocale());
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				c.add(Calendar.DATE, 1);
				hqlInfo.setParameter("fdEndFinishTime", c.getTime());
			}
		}

		// The where block is complete at this point. The distinct type and the chgHqlInfo hook are
		// applied last, so a subclass sees every condition before the query runs.
		hqlInfo.setWhereBlock(sb.toString());
		hqlInfo.setDistinctType(1);
		chgHqlInfo(hqlInfo, isShowFinish);

		if (isShowFinish) {
			return getTodoDoneInfoService().findPage(hqlInfo);
		} else {
			return getTodoService().findPage(hqlInfo);
		}
	}

	/**
	 * An empty extension point. A subclass can override it to adjust the admin query after all
	 * filters are built and before the page is fetched.
	 */
	protected void chgHqlInfo(HQLInfo hqlInfo, boolean isShowFinish)
			throws Exception {
	}

	private void loadOrderBy(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		// ordertype "down", in any letter case, appends " desc" to a request-supplied order. It
		// has no effect on the defaults.
		boolean isReserve = false;
		String para = request.getParameter("ordertype");
		if (!StringUtil.isNull(para) && para.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		String orderBy = request.getParameter("orderby");
		// A supplied order that fails validation is discarded, and the oprType default is used
		// instead.
		if (StringUtil.isNotNull(orderBy) && !isValidOrderBy(orderBy)) {
			orderBy = null;
		}

		String oprType = request.getParameter("oprType");
		if (StringUtil.isNull(orderBy)) {
			if ("doing".equals(oprType)) {
				orderBy = "sysNotifySystemTodo.fdCreateTime desc";
			} else if ("done".equals(oprType)) {
				orderBy = "sysNotifySystemTodoDone.fdFinishTime desc";
			} else {
				orderBy = "sysNotifySystemTodo.fdCreateTime desc";
			}
		} else {
			if (isReserve) {
				orderBy = orderBy + " desc";
			}
			if ("done".equals(oprType)) {
				if (orderBy.contains("fdCreateTime")) {
					// 已办按完成时间排序
					orderBy = orderBy.replace("fdCreateTime",
							"sysNotifySystemTodoDone.fdFinishTime");
				}
				if (orderBy.contains("fdLevel")) {
					// 已办的紧急程度取自关联的待办
					orderBy = orderBy.replace("fdLevel",
							"sysNotifySystemTodoDone.todo.fdLevel");
				}
			}
		}
		hqlInfo.setOrderBy(orderBy);
	}

	/**
	 * Every comma-separated part must be a dotted property path, optionally followed by asc or
	 * desc in any letter case. For example, "a.fdLevel desc, b" passes and "fdLevel)" fails, so
	 * only such paths reach the order clause.
	 */
	private boolean isValidOrderBy(String orderBy) {
		for (String item : orderBy.split(",")) {
			if (!item.trim().matches(
					"[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据待办星标数据 过滤
	 *
	 * @param request
	 * @param hqlInfo
	 * @param flag
	 */
	private void setStarCondition(HttpServletRequest request, HQLInfo hqlInfo,
			String flag) {
		// Only q.star=1 adds a condition. It requires the current user to be among the star
		// targets and shares the curUserID parameter name with the caller's owner condition.
		String star = request.getParameter("q.star");
		if ("1".equals(star)) {// 查询星标待办
			if ("done".equals(flag)) {
				hqlInfo
						.setWhereBlock(StringUtil.isNull(hqlInfo
								.getWhereBlock()) ? "sysNotifySystemTodoDone.todo.hbmStarTodoTargets.fdId=:curUserID"
								: (hqlInfo.getWhereBlock() + " and sysNotifySystemTodoDone.todo.hbmStarTodoTargets.fdId=:curUserID"));
				hqlInfo.setParameter("curUserID", UserUtil.getKMSSUser()
						.getUserId());
			} else {
				hqlInfo
						.setWhereBlock(StringUtil.isNull(hqlInfo
								.getWhereBlock()) ? "sysNotifySystemTodo.hbmStarTodoTargets.fdId=:curUserID"
								: (hqlInfo.getWhereBlock() + " and sysNotifySystemTodo.hbmStarTodoTargets.fdId=:curUserID"));
				hqlInfo.setParameter("curUserID", UserUtil.getKMSSUser()
						.getUserId());
			}
		}
	}

	/**
	 * 获取待办设置的模块
	 */
	public ActionForward getAppModules(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-getAppModules", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {

			// 通过模块分类树服务获取模块列表
			SysNotifyModuleCateTreeService sysNotifyModuleCateTreeService = (SysNotifyModuleCateTreeService) SpringBeanUtil
					.getBean("sysNotifyModuleCateTreeService");
			List<Map<String, String>> list = sysNotifyModuleCateTreeService
					.getDataList(new RequestContext(request));
			JSONArray array = new JSONArray();
			for (Map<String, String> map : list) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("text", map.get("text"));
				jsonObj.put("value", map.get("value"));
				array.add(jsonObj);
			}
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}
		// Stopped before the error check, so failed requests are timed as well.
		TimeCounter.logCurrentTime("Action-getAppModules", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

	public int compare_date(String DATE1, String DATE2) {

		// Only the day part is compared, because both strings are parsed with yyyy-MM-dd. A parse
		// failure prints the stack trace and returns 0, the same result as equal days.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	/**
	 * 返回指定日期前 day 天的日期
	 *
	 * @param d
	 * @param day
	 * @return
	 */
	public static Date getDateBefore(Date d, int day) {
		// Subtracting from the day of month relies on Calendar's lenient rollover. For example,
		// day 3 minus 5 moves into the last days of the previous month. The time of day is kept.
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		return now.getTime();
	}

	public ActionForward listByTable(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			String forward = null;
			// Same query and logging as list, but the result is rendered as a table with optional
			// new-item marks.
			boolean isShowInHome = "1".equals(request.getParameter("home"));
			Page queryPage = prepareUserQueryData(request, isShowInHome, "");
			String dataType = (String) request.getAttribute("dataType");
			List pagelist = queryPage.getList();
			// 日志记录
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String evenType = "";
				String modelName = "";
				if ((dataType == null || dataType.indexOf("done") == -1)
						&& !"1".equals(request.getParameter("finish"))) {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo";
				} else {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodoDone";
				}
				if ("todo".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title1");
				}
				if ("systoview".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title2");
				}
				if ("tododone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title3");
				}
				if ("systoviewdone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title4");
				}
				UserOperHelper.setEventType(evenType);
				UserOperHelper.setModelNameAndModelDesc(modelName);
				if (!ArrayUtil.isEmpty(pagelist) && pagelist.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(pagelist);
				}
			}
			List<String> extFiledList = new ArrayList<String>();
			String showDocCreator = request.getParameter("showDocCreator");
			String showFdCreateTime = request.getParameter("showFdCreateTime");
			String Day = request.getParameter("newDay");
			int newDay = 0;
			// A missing or empty newDay leaves 0, and no items are marked. A non-numeric value
			// throws NumberFormatException, which ends on the failure page.
			if (!("").equals(request.getParameter("newDay"))
					&& request.getParameter("newDay") != null) {
				newDay = Integer.parseInt(Day);
			}
			String target = request.getParameter("target");
			target = "_blank".equals(target) ? target : "_top";
			boolean isShowFinish = (dataType != null && dataType
					.indexOf("done") != -1)
					|| "1".equals(request.getParameter("finish"));
			// Both branches load the home counts and use the same table page. Only pending rows
			// request the read flag.
			if (isShowFinish) {
				prepareDataForHomeView(request);
				forward = "listTableUi";
			} else {
				extFiledList.add("read");
				prepareDataForHomeView(request);
				forward = "listTableUi";
			}
			String cloudIframe = request.getParameter("cloudIframe");
			// cloudIframe=1 swaps in a separate table page. The data placed in the request is the
			// same.
			if ("1".equals(cloudIframe)) {
				forward = "listTableUiForCloud";
			}
			queryPage.setList(getTodoService().formatTodoData(
					new RequestContext(request), queryPage.getList(),
					extFiledList));
			request.setAttribute("showDocCreator", showDocCreator);
			request.setAttribute("showFdCreateTime", showFdCreateTime);
			List list = new ArrayList();
			Boolean date = false;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Map map = new HashMap();
			// map pairs each list position with whether the item is new, meaning its creation day
			// is after the day newDay days ago. For example, with newDay 3 and today D, an item
			// from D-2 gives compare_date(D-3, D-2) = -1 and is marked, while an item from D-3
			// gives 0 and is not. The map stays empty when newDay is 0 or less.
			if (newDay > 0) {
				list = queryPage.getList();
				for (int i = 0; i < list.size(); i++) {
					date = false;
					SysNotifySystemTodo todo = (SysNotifySystemTodo) list.get(i);
					Date showNewDate = new Date();
					String str1 = sdf.format(getDateBefore(showNewDate, newDay));
					String str2 = sdf.format(todo.getFdCreateTime());
					int time = compare_date(str1, str2); // 是否标记为新待办
					if (time == -1) {
						date = true;
					}
					map.put(i, date);
				}
			}
			// The keys are positions in the formatted page list, so the page must look up marks by
			// the same index it iterates with.
			request.setAttribute("map", map);
			request.setAttribute("target", target);
			request.setAttribute("queryPage", queryPage);
			return mapping.findForward(forward);
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}

}
