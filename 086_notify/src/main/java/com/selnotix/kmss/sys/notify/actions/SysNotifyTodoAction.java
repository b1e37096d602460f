/*
 * Handles the web requests for to-do notifications: opening a to-do's target link, finishing or
 * starring selected items, admin-side bulk completion, per-user and admin listings, and counts by
 * category or type. Service beans are looked up by name on first use and cached in fields, so
 * action methods reach them only through the getters. Listing actions build an HQLInfo in
 * prepareUserQueryData or prepareMngQueryData, run it against the to-do or done-info service to
 * get a Page, pass the rows through formatTodoData with a list of extra fields, and hand results
 * to views as request attributes before forwarding. Category counts build one count query per
 * category from the category's model, hierarchy and template conditions plus its
 * creator-organization filter. getActionForward lets a "forward" request parameter replace any
 * default forward except "failure".
 */
package com.selnotix.kmss.sys.notify.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysNotifyConstant;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.log.model.SysLogLogin;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.notify.model.SysNotifyCategory;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCategoryService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoDoneInfoService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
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
import com.selnotix.kmss.util.SecureUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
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

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.beans.BeanUtils;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 待办信息 Action
 */
public class SysNotifyTodoAction extends BaseAction
		implements SysNotifyConstant {
	/**
	 * Cached service references, null until the matching getter first runs; reading a field
	 * directly before that returns null.
	 */
	private ISysNotifyTodoService todoService;

	private ISysNotifyTodoDoneInfoService todoDoneInfoService;

	private ISysNotifyCategoryService sysNotifyCategoryService;
	private ISysOrgCoreService sysOrgCoreService;

	/**
	 * Resolves the "sysNotifyCategoryService" bean by name on the first call and returns the
	 * cached instance on every later call; the three getters below follow the same lazy pattern.
	 */
	public ISysNotifyCategoryService getSysNotifyCategoryService() {
		if (sysNotifyCategoryService == null) {
			sysNotifyCategoryService = (ISysNotifyCategoryService) SpringBeanUtil.getBean(
					"sysNotifyCategoryService");
		}
		return sysNotifyCategoryService;
	}

	public ISysNotifyTodoDoneInfoService getTodoDoneInfoService() {
		if (todoDoneInfoService == null) {
			todoDoneInfoService = (ISysNotifyTodoDoneInfoService) SpringBeanUtil.getBean(
					"sysNotifyTodoDoneInfoService");
		}
		return todoDoneInfoService;
	}

	public ISysNotifyTodoService getTodoService() {
		if (todoService == null) {
			todoService = (ISysNotifyTodoService) SpringBeanUtil.getBean(
					"sysNotifyTodoService");
		}
		return todoService;
	}

	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean(
					"sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	/**
	 * Writes the service's count summary straight to the response as JSON and returns null, so no
	 * view forward is rendered after the body.
	 */
	public ActionForward sumTodoCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = JSONObject
				.fromObject(getTodoService().sumTodoCount());
		// The character encoding is set before getWriter is called, because the servlet writer
		// takes its encoding at the moment it is obtained.
		response.setHeader("content-type", "application/json;charset=utf-8");
		response.setCharacterEncoding("utf-8");
		response.getWriter().append(json.toString());
		return null;
	}

    /**
     * 完成所有待阅
     */
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Finishes each selected to-do for the current user through deleteCurUser, with finish=1
		// passing true; errors are collected into messages rather than thrown, so the method
		// always ends on a success or failure forward.
		KmssMessages messages = new KmssMessages();
		String operationKey = "";
		// The operation key is chosen before the POST check so the result page carries the right
		// button label even when the request is rejected.
		try {
			String para = request.getParameter("finish");
			if (StringUtil.isNotNull(para) && para.equals("1")) {
				operationKey = "button.deleteall";
			} else {
				operationKey = "sys-notify:sysNotifyTodo.button.finish";
			}
			// A non-POST request throws here; the catch below turns it into an error message and
			// the failure forward, so no item is touched.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");

			para = request.getParameter("finish");
			boolean isFinish = false;
			if (!StringUtil.isNull(para) && para.equals("1")) {
				isFinish = true;
			}
			// With nothing selected the parameter array is null and the action reports success
			// without changing anything.
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					getTodoService().deleteCurUser(
							(SysNotifyTodo) getTodoService()
									.findByPrimaryKey(ids[i]),
							isFinish);
				}
			}
		} catch (Exception e) {
			// An exception from any id stops the loop, so ids after the failing one are not
			// processed in this request.
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1)
				.setOperationKey(operationKey)
				.save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("success");
		}
	}

    /**
	 * 获取到相应文档的跳转路径<br/>
	 * j_dataType 为 json 时，额外输出 modelId 和 modelName
	 */
	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
            // When this license value is "true" the method reads extra link data from the to-do's
            // extension content and at the end redirects with sendRedirect instead of the
            // "redirect" forward.
            String licenseLding = LicenseUtil.get("license-lding");
			SysNotifyTodo todo = null;
			String id = request.getParameter("fdId");
            String dingOut = request.getParameter("dingOut");
            String govding = request.getParameter("govding");
			// Without an fdId the to-do stays null and the request falls into the not-found branch
			// below.
			if (!StringUtil.isNull(id)) {
				todo = (SysNotifyTodo) getTodoService()
						.findByPrimaryKey(id, null, true);
			}
			// A missing to-do shows a tip page and stores the mobile notify index in the session
			// under S_DocLink, then forwards to "success" rather than "failure".
			if (todo == null) {
				KmssMessages messages = new KmssMessages();
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(1).setTitle(
								new KmssMessage("sys-notify:sysNotifyTodo.todo.optTip"))
						.save(request);
				request.getSession()
						.setAttribute("S_DocLink", "/sys/notify/mobile/index.jsp");
				return mapping.findForward("success");
			}
			if (UserOperHelper.allowLogOper("Action_Find",
					getTodoService().getModelName())) {
				UserOperContentHelper.putFind(todo.getFdId(),
						todo.getFdSubject(), getTodoService().getModelName());
			}
			// 获取到内容之后，待阅置为已阅，待办标记为已读
			if (todo.getFdType().intValue() == 2) {
				getTodoService().deleteCurUser(todo, false);
			}
			if (todo.getFdType().intValue() == 1) {
				getTodoService().addCurUser2Read(todo);
			}
            int dingtalk = MobileUtil.getClientType(request);
            // The ding redirect runs only when dingOut is "true" and the client type is not 11;
            // the config class is created reflectively by name, and the branch returns only when
            // its dingEnabled value is "true".
            if (StringUtil.isNotNull(id) && "true".equals(dingOut)
                    && (11 != dingtalk) && todo != null) {
                // 在钉钉中重定向
                String url = todo.getFdLink();
                // 判断ding项目是否引入
                Class<?> configClass = ClassUtils
                        .forName("com.selnotix.kmss.third.ding.model.DingConfig");
                BaseAppConfig appConfig = (BaseAppConfig) configClass
                        .newInstance();
                if (appConfig != null) {
                    // 三方服务器地址
                    String domainName = appConfig.getDataMap().get("dingDomain");
                    // An empty dingDomain falls back to the kmss.urlPrefix setting, so relative
                    // links are still made absolute.
                    if (StringUtil.isNull(domainName)) {
                        // 如果三方服务器地址为空，则使用EKP配置的地址
                        domainName = ResourceUtil
                                .getKmssConfigString("kmss.urlPrefix");
                    }
                    String appId = appConfig.getDataMap().get("dingAgentid");
                    String dingEnabled = appConfig.getDataMap().get("dingEnabled");
                    if ("true".equals(dingEnabled)) {
                        // Only relative links are prefixed; for example, domain "D" and link
                        // "/a.do" give "D/a.do", while a link already starting with "http" is kept
                        // as is.
                        if (!url.startsWith("http")) {
                            if (StringUtil.isNotNull(domainName)) {
                                url = domainName + url;
                            } else {
                                url = StringUtil.formatUrl(url);
                            }
                        }
                        request.setAttribute("message_url", url);
                        // PC端地址
                        String pcViewUrl = domainName
                                + "/third/ding/pc/pcopen.jsp?fdTodoId=" + id
                                + "&appId=" + appId + "&oauth=ekp&url="
                                + SecureUtil.BASE64Encoder(todo.getFdLink());
                        request.setAttribute("pc_message_url", pcViewUrl);
                        return mapping.findForward("dingView");
                    }
                }
            }
            // Same flow as the ding branch for the govding config class, but without a PC URL;
            // Class.forName throws if that class cannot be loaded, and the catch turns this into
            // the failure page.
            if (StringUtil.isNotNull(id) && "true".equals(govding) && todo != null) {
                // 在政务钉钉中重定向
                String url = todo.getFdLink();
                // 判断ding项目是否引入
                BaseAppConfig appConfig = (BaseAppConfig) Class
                        .forName("com.selnotix.kmss.third.govding.model.GovDingConfig")
                        .newInstance();
                if (appConfig != null) {
                    // 三方服务器地址
                    String domainName = appConfig.getDataMap().get("dingDomain");
                    if (StringUtil.isNull(domainName)) {
                        // 如果三方服务器地址为空，则使用EKP配置的地址
                        domainName = ResourceUtil
                                .getKmssConfigString("kmss.urlPrefix");
                    }
                    String dingEnabled = appConfig.getDataMap().get("dingEnabled");
                    if ("true".equals(dingEnabled)) {
                        if (!url.startsWith("http")) {
                            if (StringUtil.isNotNull(domainName)) {
                                url = domainName + url;
                            } else {
                                url = StringUtil.formatUrl(url);
                            }
                        }
                        request.setAttribute("message_url", url);
                        return mapping.findForward("govdingView");
                    }
                }
            }
            if ("true".equals(licenseLding)) {
                String linkPC = "";
                String sysOapiSystemId = "";
                // The extension content is parsed as a JSON array of objects with "key" and
                // "value"; when a key repeats, the last matching entry wins.
                String extStr = todo.getFdExtendContent();
                if (extStr != null) {
                    JSONArray exts = JSON.parseArray(extStr);
                    if (exts != null && exts.size() > 0) {
                        for (int i = 0; i < exts.size(); i++) {
                            Map<?, ?> ext = exts.getJSONObject(i);
                            String key = (String) ext.get("key");
                            if ("linkPC".equals(key)) {
                                linkPC = (String) ext.get("value");
                            }
                            if ("sysOapiSystemId".equals(key)) {
                                sysOapiSystemId = (String) ext.get("value");
                            }
                        }
                    }
                }
                // The PC link replaces fdLink only for client types -3 and -1, and only when the
                // extension supplied a non-empty linkPC.
                if ((-3 == MobileUtil.getClientType(request)
                        || -1 == MobileUtil.getClientType(request))
                        && !"".equals(linkPC)) { // PC跳转地址
                    todo.setFdLink(linkPC);
                }
                if (!"".equals(sysOapiSystemId)) {
                    // I钉钉应用快速打开
                    IBaseService service = (IBaseService) SpringBeanUtil.getBean("ldingOapiSystemService");
                    IBaseModel sysOapiSystem = service
                            .findByPrimaryKey(sysOapiSystemId);
                    if (sysOapiSystem != null) {// 查到自己内部应用
                        // The open type is read reflectively through the fdPcOpenType property, so
                        // the looked-up model must expose that getter.
                        PropertyDescriptor tp = BeanUtils.getPropertyDescriptor(
                                sysOapiSystem.getClass(), "fdPcOpenType");
                        Method getMethod = tp.getReadMethod();
                        Integer openType = (Integer) getMethod
                                .invoke(sysOapiSystem);
                        String urlPrefix = ResourceUtil
                                .getKmssConfig("kmss.urlPrefix")
                                .get("kmss.urlPrefix");
                        // For open types 1 and 2 the link is wrapped in the single sign-on auth
                        // URL, with the current fdLink URL-encoded as sourceUrl; any other type
                        // leaves the link unchanged.
                        if (1 == openType || 2 == openType) {
                            // 1 免登录跳转应用首页
                            // 2 免登录跳转PC或H5地址
                            String oauthUrl = urlPrefix
                                    + "/lding/oapi/lding_oapi_sso/ldingOapiSSO.do?method=auth&pcOpenType="
                                    + openType + "&sourceUrl=";
                            String sourceUrl = URLEncoder
                                    .encode(todo.getFdLink(), "UTF-8");
                            todo.setFdLink(oauthUrl + sourceUrl);
                        }
                    }
                }
            }
			// The desktop link is the default; any client type other than -1 switches to the
			// mobile link when one is set.
			String redirectUrl = todo.getFdLink();
			if (-1 != MobileUtil.getClientType(request)
					&& StringUtil.isNotNull(todo.getFdMobileLink())) {
				redirectUrl = todo.getFdMobileLink();
			}
			String modelId = todo.getFdModelId();
			String modelName = todo.getFdModelName();
			String jType = request.getParameter("j_dataType");
			// With j_dataType=json the model id and name are also exposed as request attributes
			// for the view to output.
			if ("json".equals(jType)) {
				request.setAttribute("modelId", modelId);
				request.setAttribute("modelName", modelName);
			}
			// 此处处理菜单 “删除的文档” 点击后跳转向“回收站”的逻辑
			if (StringUtil.isNull(todo.getFdAppName()) && SysDataDict.getInstance()
					.getModel(modelName) != null) {
				IBaseModel _model = getTodoService()
						.findByPrimaryKey(modelId, modelName, true);
				if (_model != null) {
					if (PropertyUtils.isReadable(_model, "docDeleteFlag")) {
						Object _docDeleteFlag = PropertyUtils
								.getProperty(_model, "docDeleteFlag");
						int docDeleteFlag;
						// A null or non-numeric flag counts as 0; for example, a flag of "1"
						// parses to 1 and sends the user to the recycle view built from modelName
						// and modelId.
						if (_docDeleteFlag == null) {
							docDeleteFlag = 0;
						} else {
							docDeleteFlag = StringUtil.getIntFromString(
									_docDeleteFlag.toString(), 0);
						}
						if (docDeleteFlag != 0) {
							redirectUrl = new StringBuilder(
									"/sys/recycle/sys_recycle_doc/sysRecycle.do?method=view&modelName=")
											.append(modelName)
											.append("&modelId=")
											.append(modelId)
											.toString();
						}
					}
				}

			}
            // Under the license flag the browser is redirected directly and null is returned;
            // otherwise the URL goes to the "redirect" view as the redirectto attribute.
            if ("true".equals(licenseLding)) {
                response.sendRedirect(redirectUrl);
                return null;
            }
			request.setAttribute("redirectto", redirectUrl);
			return mapping.findForward("redirect");
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}

	/**
	 * 清理无效的待办
	 */
	public ActionForward clearTodo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Errors here go to the failure forward without any message being saved for the page.
		try {
			getTodoService().clearEmptyTodo();
		} catch (Exception e) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

    /**
     * [展示组件]：获取所有模块
     */
	@SuppressWarnings("unchecked")
	public ActionForward getModules(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Timing is logged at the start and end, around the whole body including the error path.
		TimeCounter.logCurrentTime("Action-getModules", true, getClass());
		KmssMessages messages = new KmssMessages();
		String oprType = request.getParameter("oprType");
		try {
			// Each row is an Object[] of {appName, modelName}; rows with a null model name are
			// skipped.
			List<Object> list = getTodoService().getModelNames(oprType, false);
			net.sf.json.JSONArray array = new net.sf.json.JSONArray();

			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Object[] rowsInfo = (Object[]) iter.next();
				Object appName = rowsInfo[0];
				Object modelName = rowsInfo[1];
				if (modelName != null) {
					StringBuffer text = new StringBuffer();

					SysDictModel dict = SysDataDict.getInstance()
							.getModel((String) modelName);
					// Only models in the data dictionary with a non-empty resolved message become
					// options; the text reads "Module[app]" when an app name exists, and the value
					// is the model name.
					if (dict != null && StringUtil.isNotNull(dict.getMessageKey())) {
						String module = ResourceUtil.getString(dict.getMessageKey());
						if (StringUtil.isNotNull(module)) {
							text.append(module);
							if (appName != null) {
								text.append("[" + appName + "]");
							}
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("text", text.toString());
							jsonObj.put("value", modelName);
							array.add(jsonObj);
						}
					}
				}

			}
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getModules", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}
	}

    /**
     * [展示组件]：获取待办数量
     */
	public ActionForward getCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		KMSSUser user = UserUtil.getKMSSUser();

		String tmpType = request.getParameter("fdType");
		String _oldFdType = request.getParameter("_oldFdType");

		// fdType wins, and _oldFdType is used only when fdType is empty, for older callers.
		tmpType = StringUtil.isNotNull(tmpType) ? tmpType : _oldFdType;
		Integer type = null;
		if ("todo".equals(tmpType)) {
			type = Integer.valueOf(13);
		} else if ("toview".equals(tmpType)) {
			type = Integer.valueOf(2);
		} else if (StringUtil.isNotNull(tmpType)) {
			try {
				if ("suspend".equals(tmpType)) {
					tmpType = "3"; // Suspend = 3
				}
				type = Integer.valueOf(tmpType);
			} catch(Exception e) {
			}
		}
		String fdAppName = request.getParameter("fdAppName");
		// The current user must be logged in, since the count is taken for that user's person id.
		Long todoCount = getTodoService().getTodoCount(user.getPerson().getFdId(), type, fdAppName);

		JSONObject count = new JSONObject();
		count.accumulate("count", todoCount);
		request.setAttribute("lui-source", count);
		return mapping.findForward("lui-source");
	}

	/**
	 * 重新设置默认待办优先级
	 */
	public ActionForward updateLevelByDefault(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Resets default priorities through the service and reports the result on the standard
		// return page with one button.
		TimeCounter.logCurrentTime("Action-updateLevelByDefault", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			getTodoService().updateLevelByDefault();
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-updateLevelByDefault", false,
				getClass());

		if (messages.hasError()) {
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("success");
		}
	}

    /**
     * 更新打星状态
     */
	public ActionForward doStar(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Sets or clears the star flag of each selected to-do for the current user; only POST
		// requests are processed.
		TimeCounter.logCurrentTime("Action-doStar", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			// Only "1" stars; any other value, including a missing parameter, removes the star.
			String star = request.getParameter("star"); // 1打星，0取消打星
			if (ids != null) {
				for (String id : ids) {
					SysNotifyTodo todo = (SysNotifyTodo) getTodoService()
							.findByPrimaryKey(id, SysNotifyTodo.class.getName(),
									true);
					// Ids that no longer match a to-do are skipped instead of failing the batch.
					if (todo != null) {
						getTodoService().updateStar4CurUser(todo,
								"1".equals(star));
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-doStar", false, getClass());
		if (messages.hasError()) {
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("success");
		}
	}

    /**
     * 管理员删除
     */
	public ActionForward mngDelete(ActionMapping mapping, ActionForm form,
					HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Admin version of finishing: each selected to-do is expanded to every to-do sharing its
		// identifying fields, and the chosen action is applied to each of them.
		KmssMessages messages = new KmssMessages();
		String operationKey = "";
		try {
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

			// When q.userId names a known org element, the actions below apply to that one person;
			// an unknown or empty id leaves orgList empty and the action applies to the whole
			// to-do.
			String userId = request.getParameter("q.userId");
			if (ids != null) {
				List<SysOrgElement> orgList = new ArrayList<>();
				if (StringUtil.isNotNull(userId))  {
					SysOrgElement element = getSysOrgCoreService().findByPrimaryKey(userId);
					if (element != null) {
						orgList.add(element);
					}
				}
				for (int i = 0; i < ids.length; i++) {
					SysNotifyTodo todo = (SysNotifyTodo) getTodoService().findByPrimaryKey(ids[i]);
					if(todo != null) {
						HQLInfo info = new HQLInfo();
						List<HQLParameter> paramList = new ArrayList<>();
						// The where block matches every to-do with the same app, model, model id,
						// key, both parameters and type as the selected one, so duplicates created
						// for the same document are handled together.
						info.setWhereBlock(getWhereBlockFromContext(todo, paramList));
						info.setParameter(paramList);
						List list = getTodoService().findList(info);
						for (int j=0; j < list.size(); j++) {
							SysNotifyTodo todo_temp =(SysNotifyTodo)list.get(j);
							// finish=1 removes: either only the given person as a done target, or
							// the whole to-do. Otherwise the item is marked done, for that person
							// or for everyone.
							if (isFinish) {
								if (!orgList.isEmpty()) {
									// format converts the org element into its concrete model,
									// which is cast to a person, so q.userId must identify a
									// person rather than a department.
									getTodoService().removeDonePerson(todo_temp,(SysOrgPerson)getSysOrgCoreService().format(orgList.get(0)));
								} else {
									getTodoService().remove(todo_temp);
								}
							} else {
								if (!orgList.isEmpty()) {
									getTodoService().setPersonsDone(todo_temp, orgList);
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
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1)
				.setOperationKey(operationKey)
				.save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("success");
		}
	}

	/**
	 * Builds one condition per field and strips the first five characters, the leading " and ".
	 * For example, a null app name and model "M" give "sysNotifyTodo.fdAppName is null and
	 * sysNotifyTodo.fdModelName=:fdModelName and ...".
	 */
	private String getWhereBlockFromContext(SysNotifyTodo todo, List<HQLParameter> hqlParam) {
		String whereBlock = "";
		whereBlock += getTodoSqlBlock("fdAppName", todo.getFdAppName(), hqlParam);
		whereBlock += getTodoSqlBlock("fdModelName", todo.getFdModelName(), hqlParam);
		whereBlock += getTodoSqlBlock("fdModelId", todo.getFdModelId(), hqlParam);
		whereBlock += getTodoSqlBlock("fdKey", todo.getFdKey(), hqlParam);
		whereBlock += getTodoSqlBlock("fdParameter1", todo.getFdParameter1(), hqlParam);
		whereBlock += getTodoSqlBlock("fdParameter2", todo.getFdParameter2(), hqlParam);
		whereBlock += getTodoSqlBlock("fdType", todo.getFdType(), hqlParam);

		return StringUtil.isNotNull(whereBlock) ? whereBlock.substring(5) : "";
	}

	/**
	 * Uses the property name as the parameter name, so each of the seven fields binds one distinct
	 * named parameter.
	 */
	private String getTodoSqlBlock(String keyword, Object value, List<HQLParameter> hqlParam) {
		return getTodoSqlBlock(keyword, value, keyword, hqlParam);
	}

	/**
	 * A null value adds no parameter and produces an "is null" test, so null fields only match
	 * null fields.
	 */
	private String getTodoSqlBlock(String keyword, Object value, String extendKey, List<HQLParameter> hqlParam) {
		if (value != null) {
			hqlParam.add(new HQLParameter(extendKey, value));
			return new StringBuilder(" and sysNotifyTodo.").append(keyword).append("=").append(":").append(extendKey).toString();
		}
		return new StringBuilder(" and sysNotifyTodo.").append(keyword).append(" is null").toString();
	}

    /**
     * 我的待办
     */
	public ActionForward mngList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// oprType=done switches the listing to done-info records; any other value lists open
			// to-dos.
			boolean isShowFinish = "done".equals(request.getParameter("oprType"));

			Page queryPage = prepareMngQueryData(request);
			List list = queryPage.getList();
			// The operation log gets an event label and model name that depend on the done or open
			// view; the rows are recorded only when the list holds model objects.
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String evenType = "";
				String modelName = "";
				if (isShowFinish) {
					evenType = ResourceUtil.getString("sys-notify:sysNotifyTodo.done.item");
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifyTodoDoneInfo";
				} else {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.doing.item");
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifyTodo";
				}
				UserOperHelper.setEventType(evenType);
				UserOperHelper.setModelNameAndModelDesc(modelName);
				if (!ArrayUtil.isEmpty(list)
						&& list.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(list);
				}
			}
			// Finish time, model name text and extension contents are always formatted; read and
			// star flags are added unless owner is "false".
			List<String> cfgList = new ArrayList<>();
			cfgList.add("finishTime");
			cfgList.add("modelNameText");
			cfgList.add("extendContents");
			if (!"false".equals(request.getParameter("owner"))) {
				cfgList.add("read");
				cfgList.add("star");
			}
			queryPage.setList(getTodoService().formatTodoData(
					new RequestContext(request), queryPage.getList(), cfgList));
			request.setAttribute("queryPage", queryPage);
			request.setAttribute("showApp",
					SysNotifyConfigUtil.getFdDisplayAppName());
			request.setAttribute("showAppHome",
					SysNotifyConfigUtil.getFdDisplayAppNameHome());
			request.setAttribute("fdType", request.getParameter("fdType"));
			request.setAttribute("owner", request.getParameter("owner"));
			request.setAttribute("oprType", request.getParameter("oprType"));
			// The forward parameter selects the newer UI page only for its exact values; otherwise
			// the standard done or to-do list page is used.
			String forward = request.getParameter("forward");

			if (isShowFinish) {
				if (StringUtil.isNotNull(forward)
						&& "newUiDone".equals(forward)) {
					return mapping.findForward("newUiDone");
				}
				return mapping.findForward("listMngDone");
			}
			if (StringUtil.isNotNull(forward) && "newUiTodo".equals(forward)) {
				return mapping.findForward("newUiTodo");
			}
			return mapping.findForward("listMngTodo");
		} catch (Exception e) {
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}



    /**
     * 用户首页待办
     */
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			String forward = null;
			// home=1 sends the query through the portal path of prepareUserQueryData, which also
			// sets dataType and other portal attributes.
			boolean isShowInHome = "1".equals(request.getParameter("home"));

			Page queryPage = prepareUserQueryData(request, isShowInHome, "");

			// The dataType attribute is set by prepareUserQueryData only in home mode, so it is
			// null here for normal listings, and the checks below allow for that.
			String dataType = (String) request.getAttribute("dataType");
			// 判断待办门户类型
			if ("header".equals(request.getParameter("source"))) {
				request.setAttribute("isHeader", "1");
			}

			List list = queryPage.getList();
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String evenType = "";
				// A dataType containing "done" or finish=1 means done-info rows, so the log uses
				// the done-info model name.
				String modelName = (dataType == null || dataType.indexOf("done") == -1) && !"1".equals(request.getParameter("finish"))
								   ? "com.selnotix.kmss.sys.notify.model.SysNotifyTodo"
								   : "com.selnotix.kmss.sys.notify.model.SysNotifyTodoDoneInfo";
				if ("todo".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title1");
				}
				if ("toview".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title2");
				}
				if ("tododone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title3");
				}
				if ("toviewdone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title4");
				}
				UserOperHelper.setEventType(evenType);
				UserOperHelper.setModelNameAndModelDesc(modelName);

				if (!ArrayUtil.isEmpty(list)
						&& list.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(list);
				}
			}

			List<String> extFiledList = new ArrayList<>();
			// The same done test picks the view: home requests get the tab counts and the portal
			// page, others get the plain done or to-do list.
			boolean isShowFinish = (dataType != null && dataType.indexOf("done") != -1)
								   || "1".equals(request.getParameter("finish"));

			if (isShowFinish) {
				if (isShowInHome) {
					prepareDataForHomeView(request);
					forward = "listHomeUi";
				} else {
					forward = "listDone";
				}
			} else {
				if (isShowInHome) {	// 首页待办
					// The read flag is requested only for open to-dos shown on the home page.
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
	 * Graphic portal listing; home mode is forced, so prepareUserQueryData always sets the
	 * dataType attribute read below.
	 */
	public ActionForward listByGraphic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			Page queryPage = prepareUserQueryData(request, true, "graphic");

			String dataType = (String) request.getAttribute("dataType");
			String type = "1";
			String evenType = "";
			if ("todo".equals(dataType)) {
				evenType = ResourceUtil
						.getString("sys-notify:sysNotifyTodo.tab.title1");
				type = "1";
			}
			if ("toview".equals(dataType)) {
				evenType = ResourceUtil
						.getString("sys-notify:sysNotifyTodo.tab.title2");
				type = "2";
			}
			if ("tododone".equals(dataType)) {
				evenType = ResourceUtil
						.getString("sys-notify:sysNotifyTodo.tab.title3");
				type = "3";
			}
			if ("toviewdone".equals(dataType)) {
				evenType = ResourceUtil
						.getString("sys-notify:sysNotifyTodo.tab.title4");
				type = "3";
			}
			List list = queryPage.getList();
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String modelName = "";
				// dataType is non-null here because home mode is forced above.
				if (dataType.indexOf("done") == -1 && !"1".equals(request.getParameter("finish"))) {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifyTodo";
				} else {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifyTodoDoneInfo";
				}
				UserOperHelper.setEventType(evenType);
				UserOperHelper.setModelNameAndModelDesc(modelName);
				if (!ArrayUtil.isEmpty(list)
						&& list.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(list);
				}
			}
			// A given rowsize is passed on to the view unchanged as a string.
			String rowsize = request.getParameter("rowsize");
			if (StringUtil.isNotNull(rowsize)) {
				request.setAttribute("rowsize", rowsize);
			}
			request.setAttribute("type", type);

			List<String> extFiledList = new ArrayList<>();
			boolean isShowFinish = (dataType != null && dataType.indexOf("done") != -1)
								   || "1".equals(request.getParameter("finish"));

			// Done rows get finish time, open rows get the read flag; every row also gets model
			// text, extension contents and the creator's avatar URL.
			if (isShowFinish) {
				extFiledList.add("finishTime");
			} else {
				extFiledList.add("read");
			}
			extFiledList.add("modelNameText");
			extFiledList.add("extendContents");
			extFiledList.add("creatorHeadUrl");
			queryPage.setList(getTodoService().formatTodoData(
					new RequestContext(request),
					queryPage.getList(), extFiledList));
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
	 * Portal listing of categories with counts; category rows come from the category service,
	 * ordered by fdOrder.
	 */
	public ActionForward listByCate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// 两种显示方式：singleCategory/multipleCategories
			String displayMode = request.getParameter("displayMode");
			String notifyCategoryId = request.getParameter("notifyCategoryId");
			HQLInfo cateHqlInfo = new HQLInfo();
			cateHqlInfo.setOrderBy("sysNotifyCategory.fdOrder");
			// Categories whose fdCateType is 1 are always excluded; singleCategory with an id
			// narrows the list to that one category.
			String whereBlock = "sysNotifyCategory.fdCateType !=1";
			// 单个特定分类显示
			if (StringUtil.isNotNull(displayMode)
					&& displayMode.equals("singleCategory")
					&& StringUtil.isNotNull(notifyCategoryId)) {
				whereBlock += " and sysNotifyCategory.fdId = :notifyCategoryId";
				cateHqlInfo.setParameter("notifyCategoryId", notifyCategoryId);
			}
			cateHqlInfo.setWhereBlock(whereBlock);
			List<SysNotifyCategory> cateList = getSysNotifyCategoryService()
					.findList(cateHqlInfo);
			// Each category becomes a map with fdName, fdId and cateCount, counted for the current
			// user and the requested dataType.
			List list = countTodoCategory(request, cateList);
			request.setAttribute("showAppHome",
					SysNotifyConfigUtil.getFdDisplayAppNameHome());
			request.setAttribute("portletType", "category");
			request.setAttribute("LUI_ID",
					request.getParameter("LUIID"));
			request.setAttribute("cateList", list);
			request.setAttribute("cateListTotal", list.size());
			request.setAttribute("displayMode", displayMode);
			String dataType = request.getParameter("dataType");
			request.setAttribute("dataType", dataType);
			String type = "1";
			if ("todo".equals(dataType)) {
				type = "1";
			}
			if ("toview".equals(dataType)) {
				type = "2";
			}
			if ("tododone".equals(dataType)) {
				type = "3";
			}
			if ("toviewdone".equals(dataType)) {
				type = "3";
			}
			String rowsize = request.getParameter("rowsize");
			if (StringUtil.isNotNull(rowsize)) {
				request.setAttribute("rowsize", rowsize);
			}
			request.setAttribute("type", type);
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
	 * Returns 0 unless displayMode is singleCategory and a category id is given; otherwise the
	 * count of the first matching category is used.
	 */
	public ActionForward getSingleCategoryCount(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String displayMode = request.getParameter("displayMode");
		String notifyCategoryId = request.getParameter("notifyCategoryId");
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
			List list = countTodoCategory(request, cateList);
			if (list != null && list.size() > 0) {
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
	 * Lists a category's to-dos either as JSON for the portal or, for mobile and PC callers, as
	 * the table view.
	 */
	public ActionForward listDatasByCate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			String cateId = request.getParameter("cateFdId");
			String showDocCreator = request.getParameter("showDocCreator");
			String showFdCreateTime = request.getParameter("showFdCreateTime");

			boolean isMobile = "true".equals(request.getParameter("mobile"));
			boolean isPC = "true".equals(request
					.getParameter("pc"));
			String fdAppName = request.getParameter("fdAppName");

			request.setAttribute("cateFdId", cateId);

			// 连接目标
			String target = request.getParameter("target");
			// Any target other than "_blank" becomes "_top".
			target = ("_blank".equals(target)) ? target : "_top";

			boolean isNull = true;
			// A category with no model names and no fdAppName filter returns an empty JSON array
			// at once, with no query run.
			if (StringUtil.isNotNull(cateId)) {
				List<String> modelNameList = getSysNotifyCategoryService()
						.getCateModelNames(cateId);
				if (!modelNameList.isEmpty()) {
					isNull = false;
				}
			}
			// 应用无消息时
			if (isNull && StringUtil.isNull(fdAppName)) {
				request.setAttribute("lui-source", new net.sf.json.JSONArray());
				return mapping.findForward("lui-source");
			}

			// Home mode is forced, so the dataType attribute is set and safe to call indexOf on
			// below.
			Page queryPage = prepareUserQueryData(request, true, "");

			String dataType = (String) request.getAttribute("dataType");

			List list = queryPage.getList();
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String evenType = "";
				String modelName = "";
                if (dataType.indexOf("done") == -1 && !"1".equals(request.getParameter("finish"))) {
                    modelName = "com.selnotix.kmss.sys.notify.model.SysNotifyTodo";
                } else {
                    modelName = "com.selnotix.kmss.sys.notify.model.SysNotifyTodoDoneInfo";
                }
				if ("todo".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title1");
				}
				if ("toview".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title2");
				}
				if ("tododone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title3");
				}
				if ("toviewdone".equals(dataType)) {
					evenType = ResourceUtil
							.getString("sys-notify:sysNotifyTodo.tab.title4");
				}
				UserOperHelper.setEventType(evenType);
				UserOperHelper.setModelNameAndModelDesc(modelName);
				if (!ArrayUtil.isEmpty(list)
						&& list.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(list);
				}
			}
			List<String> extFiledList = new ArrayList<>();
			boolean isShowFinish = (dataType != null && dataType.indexOf("done") != -1)
								   || "1".equals(request.getParameter("finish"));
			// Mobile callers also get model text and extension contents; the read flag is
			// requested only for open to-dos.
			if(isMobile) {
				extFiledList.add("modelNameText");
				extFiledList.add("extendContents");
			}
			if (!isShowFinish) {
				extFiledList.add("read");
			}
			queryPage.setList(getTodoService().formatTodoData(
					new RequestContext(request), queryPage.getList(),
					extFiledList));

			// Each row is cast to SysNotifyTodo; the lbpmPress flag is true when the extension
			// content contains that text and is omitted when the content is null.
			net.sf.json.JSONArray array = new net.sf.json.JSONArray();
			for (Object tmpTodo : queryPage.getList()) {
				SysNotifyTodo todo = (SysNotifyTodo)tmpTodo;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("fdId", todo.getFdId());
				jsonObject.put("subject4View", todo.getSubject4View());
				jsonObject.put("fdLevel", todo.getFdLevel());
				jsonObject.put("fdLink", todo.getFdLink());
				jsonObject.put("fdType", todo.getFdType());
				jsonObject.put("read", todo.isRead());
				if(todo.getFdExtendContent() != null){
					jsonObject.put("lbpmPress", todo.getFdExtendContent().contains("lbpmPress"));
				}

				array.add(jsonObject);
			}
			// PC callers also get the creator and create-time display switches and the link
			// target; mobile and PC both render the table, so the JSON array is used only by other
			// callers.
			if (isMobile || isPC) {
				if(isPC) {
					request.setAttribute("showDocCreator", showDocCreator);
					request.setAttribute("showFdCreateTime", showFdCreateTime);
					request.setAttribute("target", target);
				}
				request.setAttribute("queryPage", queryPage);
				return mapping.findForward("listTableUi");
			} else {
				request.setAttribute("lui-source", array);
			}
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
	 * Counts per category from the category's fdModelNames JSON, a list of objects with a "name"
	 * field: the union of all names goes into one grouped count query, and the counts are then
	 * summed per category.
	 */
	@SuppressWarnings("unchecked")
	private List countTodoCategoryInfo(HttpServletRequest request,
			List<SysNotifyCategory> cateList) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (cateList.size() == 0) {
			return list;
		}
		// 包含模块
		List<String> modelNameList = new ArrayList<String>();
		for (SysNotifyCategory cate : cateList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fdName", cate.getFdName());
			map.put("fdId", cate.getFdId());
			String fdModelNames = cate.getFdModelNames();
			if (StringUtil.isNotNull(fdModelNames)) {
				net.sf.json.JSONArray modelNames = net.sf.json.JSONArray
						.fromObject(fdModelNames);
				if (!modelNames.isEmpty()) {
					List<String> models = new ArrayList<String>();
					for (int i = 0; i < modelNames.size(); i++) {
						JSONObject obj = modelNames.getJSONObject(i);
						String modelName = obj.getString("name");
						models.add(modelName);
						// The union keeps each model name once, so a model shared by two
						// categories is counted once in the query and added to both category
						// totals.
						if (!modelNameList.contains(modelName)) {
							modelNameList.add(obj.getString("name"));
						}
					}
					map.put("calc", "1");
					map.put("models", models);
				}
			}
			// Every category starts at 0, so categories without model names or without matching
			// rows still show a count.
			map.put("cateCount", 0L);
			list.add(map);
		}
		// 数据类型
		List<String> dataType = new ArrayList<String>();
		String para = request.getParameter("dataType");
		if (StringUtil.isNotNull(para)) {
			dataType = ArrayUtil.convertArrayToList(para.split(";"));
		}
		boolean isShowFinish = dataType.toString().indexOf("done") != -1
							   || "1".equals(request.getParameter("finish"));
		Set<Integer> fdTypes = getFdType(dataType);
		if (!modelNameList.isEmpty()) {
			HQLInfo hqlInfo = new HQLInfo();
			List modelCount = null;
			if (isShowFinish) {
				hqlInfo.setSelectBlock(
						"count(sysNotifyTodoDoneInfo.todo.fdId), sysNotifyTodoDoneInfo.todo.fdModelName");
				hqlInfo.setWhereBlock(
						" sysNotifyTodoDoneInfo.orgElement.fdId=:curUserID");
				hqlInfo.setParameter("curUserID", UserUtil.getUser().getFdId());
				if (!fdTypes.isEmpty()) {
					hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
							+ " and sysNotifyTodoDoneInfo.todo.fdType in (:fdTypes)");
					hqlInfo.setParameter("fdTypes", fdTypes);
				}
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
						+ " and sysNotifyTodoDoneInfo.todo.fdModelName in (:fdModelNames) group by sysNotifyTodoDoneInfo.todo.fdModelName");
				hqlInfo.setParameter("fdModelNames", modelNameList);
				modelCount = getTodoDoneInfoService().findValue(hqlInfo);
			} else {
				hqlInfo.setSelectBlock(
						"count(sysNotifyTodo.fdId), sysNotifyTodo.fdModelName");
				hqlInfo.setWhereBlock(
						" sysNotifyTodo.hbmTodoTargets.fdId=:curUserID");
				hqlInfo.setParameter("curUserID", UserUtil.getUser().getFdId());
				if (!fdTypes.isEmpty()) {
					hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
							+ " and sysNotifyTodo.fdType in (:fdTypes)");
					hqlInfo.setParameter("fdTypes", fdTypes);
				}
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
						+ " and sysNotifyTodo.fdModelName in (:fdModelNames) group by sysNotifyTodo.fdModelName");
				hqlInfo.setParameter("fdModelNames", modelNameList);
				modelCount = getTodoService().findValue(hqlInfo);
			}

			Map<String, Long> countInfo = new HashMap<>();
			Iterator iterator = modelCount.iterator();

			while (iterator.hasNext()) {
				Object[] counts = (Object[]) iterator.next();
				// Each result row is {count, modelName}; a null count is stored as 0.
				if (counts[0] == null) {
					countInfo.put((String) counts[1], 0L);
				} else {
					countInfo.put((String) counts[1], (Long) counts[0]);
				}
			}
			// 计算分类数
			for (Map<String, Object> cateInfo : list) {
				if (cateInfo.get("calc") != null) {
					Long countNum = 0L;
					List<String> models = (List<String>) cateInfo.get("models");
					Iterator<String> iterator2 = models.iterator();
					while (iterator2.hasNext()) {
						String modelName = iterator2.next();
						Long tmpCount = countInfo.get(modelName);
						if (tmpCount == null) {
							tmpCount = 0L;
						}
						countNum += tmpCount;
					}
					cateInfo.put("cateCount", countNum);
				}
				// The internal calc marker is removed so only the name, id, models and count reach
				// the caller.
				cateInfo.remove("calc");
				cateInfo.remove("modelNames");
			}
		}
		return list;
	}

	/**
	 * Runs one count query per category built from the category's own conditions, instead of
	 * grouping by model name.
	 */
	@SuppressWarnings("unchecked")
	private List countTodoCategory(HttpServletRequest request,
			List<SysNotifyCategory> cateList) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (cateList.size() == 0) {
			return list;
		}
		// 数据类型
		List<String> dataType = new ArrayList<String>();
		String para = request.getParameter("dataType");
		if (StringUtil.isNotNull(para)) {
			dataType = ArrayUtil.convertArrayToList(para.split(";"));
		}
		// dataType tokens come from a semicolon-separated parameter; any token containing "done",
		// or finish=1, counts done-info rows instead of open to-dos.
		boolean isShowFinish = dataType.toString().indexOf("done") != -1
							   || "1".equals(request.getParameter("finish"));
		Set<Integer> fdTypes = getFdType(dataType);
		for (SysNotifyCategory cate : cateList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fdName", cate.getFdName());
			map.put("fdId", cate.getFdId());
			// 设置分类查询条件
			Map<String, List<String>> cateValues = getSysNotifyCategoryService()
					.getCateCondtionValues(cate);
			HQLInfo hqlInfo = new HQLInfo();
			if (isShowFinish) {
				hqlInfo.setSelectBlock(
						"count(sysNotifyTodoDoneInfo.todo.fdId)");
				hqlInfo.setWhereBlock(
						" sysNotifyTodoDoneInfo.orgElement.fdId=:curUserID");
				hqlInfo.setParameter("curUserID", UserUtil.getUser().getFdId());
				if (!fdTypes.isEmpty()) {
					hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
							+ " and sysNotifyTodoDoneInfo.todo.fdType in (:fdTypes)");
					hqlInfo.setParameter("fdTypes", fdTypes);
				}
				prepareCateWhereBlock(cateValues, hqlInfo,
						"sysNotifyTodoDoneInfo.todo.");
				prepareOrgWhereBlock(cate.getFdId(), hqlInfo,
						"sysNotifyTodoDoneInfo.todo.");
				// A count query without a group by yields a single row whose first value is the
				// Long count.
				Long count = (Long) getTodoDoneInfoService()
						.findValue(hqlInfo).get(0);
				map.put("cateCount", count);
			} else {
				hqlInfo.setSelectBlock("count(sysNotifyTodo.fdId)");
				hqlInfo.setWhereBlock(
						" sysNotifyTodo.hbmTodoTargets.fdId=:curUserID");
				hqlInfo.setParameter("curUserID", UserUtil.getUser().getFdId());
				if (!fdTypes.isEmpty()) {
					hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
							+ " and sysNotifyTodo.fdType in (:fdTypes)");
					hqlInfo.setParameter("fdTypes", fdTypes);
				}
				prepareCateWhereBlock(cateValues, hqlInfo, "sysNotifyTodo.");
				prepareOrgWhereBlock(cate.getFdId(), hqlInfo, "sysNotifyTodo.");
				Long count = (Long) getTodoService().findValue(hqlInfo).get(0);
				map.put("cateCount", count);
			}
			list.add(map);
		}

		return list;
	}

	/*
	 * 门户“我的待办”显示时，需要用到的变量
	 */
	private void prepareDataForHomeView(HttpServletRequest request) {
		// Sets the three tab-header counts for the current user: 13 covers to-do, 2 to-view and 3
		// suspended.
		String curUserID = UserUtil.getUser(request).getFdId();
		// 用于显示我的待办标签页头上面的待办数量
		Long toDoCount = getTodoService().getTodoCount(curUserID,
				Integer.valueOf(13)); // ToDo = 13
		request.setAttribute("toDoCount", toDoCount);
		// 用于显示我的待办标签页头上面的待阅数量
		Long toViewCount = getTodoService().getTodoCount(curUserID,
				Integer.valueOf(2)); // ToView = 2
		request.setAttribute("toViewCount", toViewCount);
		// 用于显示我的待办标签页头上面的挂起数量
		Long suspendCount = getTodoService().getTodoCount(curUserID,
				Integer.valueOf(3)); // Suspend = 3
		request.setAttribute("suspendCount", suspendCount);

		// With forKK=true the user's last login record is also exposed as lastLoginInfo.
		if ("true".equals(request.getParameter("forKK"))) {
			SysLogLogin sysLogLogin = getTodoService()
					.findUserLastLoginInfo(curUserID);
			request.setAttribute("lastLoginInfo", sysLogLogin);
		}

	}

	/*
	 * 根据传入的dataType值获取需要查询的待办类型（对应fdType值）
	 */
	private Set<Integer> getFdType(List<String> dataType) {
		Set<Integer> fdTypes = new HashSet<Integer>();
		if (dataType.contains("tododone")) { // 我的待办tab下的已办
			fdTypes.add(1);
		}
		if (dataType.contains("toviewdone") || dataType.contains("2")) { // 我的待办tab下的已阅
			fdTypes.add(2);
		}
		if (dataType.contains("todo")) { // 我的待办tab下的待办
			fdTypes.add(1);
		}
		if (dataType.contains("13")) {
			fdTypes.add(1);
			fdTypes.add(3);
		}
		if (dataType.contains("toview") || dataType.contains("2")) { // 我的待办tab下的待阅
			fdTypes.add(2);
		}
		if (dataType.contains("1")) {
			fdTypes.add(1);
		}
		if (dataType.contains("3")) {
			fdTypes.add(3);
		}
		if (dataType.contains("done") || dataType.contains("14")) {

		}
		if (dataType.contains("suspend") || false) {
			fdTypes.add(3); // Suspend = 3
		}

		return fdTypes;
	}

	/*
	 * 封装查询“我的待办”需要的数据
	 */
	private Page prepareUserQueryData(HttpServletRequest request,
			boolean forceHome, String portalType)
			throws Exception {
		// forceHome lets portal actions use home mode whatever the home parameter says.
		boolean isShowInHome = forceHome || "1".equals(request.getParameter("home"));
		// 数据类型
		List<String> dataType = new ArrayList<String>();
		String para = request.getParameter("dataType");
		if (StringUtil.isNotNull(para)) {
			dataType = ArrayUtil.convertArrayToList(para.split(";"));
		}
		// 兼容旧接口，无fdType参数
		String fdType = request.getParameter("fdType");
		String _oldFdType = request.getParameter("_oldFdType");
		fdType = StringUtil.isNotNull(fdType) ? fdType : _oldFdType;
		if (StringUtil.isNotNull(fdType)) {
			dataType.add(fdType);
		}

		/*
		 * 兼容待办传值finish,在字符串中判断是否包含有“done”,或者finish是否为1
		 */
		boolean isShowFinish = dataType.toString()
				.indexOf("done") != -1
							   || "1".equals(request.getParameter("finish"));

		// A non-numeric pageno or rowsize throws NumberFormatException, which propagates to the
		// calling action's failure page.
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		para = request.getParameter("pageno");
		if (!StringUtil.isNull(para)) {
			pageno = Integer.parseInt(para);
		}
		para = request.getParameter("rowsize");
		if (!StringUtil.isNull(para)) {
			rowsize = Integer.parseInt(para);
		}
		// The request's orderby is set on the query here, but both branches below replace it with
		// their own sort.
		String orderby = request.getParameter("orderby");
		boolean sortByLevel = "level".equals(request.getParameter("sortType"));
		String cateId = request.getParameter("cateFdId");

		List<String> modelNameList = new ArrayList<String>();

		Map<String, List<String>> cateValues = null;
		if (StringUtil.isNotNull(cateId)) {
			cateValues = getSysNotifyCategoryService()
					.getCateCondtionValues(cateId);
		}

		Page queryPage = null;
		HQLInfo hqlInfo;
		hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setOrderBy(orderby);

		Set<Integer> fdTypes = getFdType(dataType);
		// 过滤应用来源
		String fdAppName = request.getParameter("fdAppName");
		// "all" clears the app filter; "ekp" in either branch below matches to-dos with no app
		// name.
		if (StringUtil.isNotNull(fdAppName) && "all".equals(fdAppName)) {
			fdAppName = null;
		}
		if (isShowFinish) { // 已办
			// Done rows sort by the to-do's level ascending or by finish time newest first.
			orderby = sortByLevel ?
					"sysNotifyTodoDoneInfo.todo.fdLevel asc"
					: "sysNotifyTodoDoneInfo.fdFinishTime desc";
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setWhereBlock("sysNotifyTodoDoneInfo.orgElement.fdId=:curUserID ");
			hqlInfo.setParameter("curUserID", UserUtil.getUser().getFdId());
			if (fdTypes.size() > 0) {
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and sysNotifyTodoDoneInfo.todo.fdType in (:fdType)");
				hqlInfo.setParameter("fdType", fdTypes);
			}
			if (StringUtil.isNotNull(fdAppName)) {
				if ("ekp".equalsIgnoreCase(fdAppName)) {
					hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and sysNotifyTodoDoneInfo.todo.fdAppName is null ");
				} else {
					hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and sysNotifyTodoDoneInfo.todo.fdAppName=:fdAppName ");
					hqlInfo.setParameter("fdAppName", fdAppName);
				}
			}

			// Outside home mode only the star filter applies; in home mode the category filters
			// apply instead.
			if (!isShowInHome) {
				setStarCondition(request, hqlInfo, "done"); // 验证当前查询是否为标星查询，并设置标星查询条件
			} else {
				if (modelNameList.size() > 0) {
					String where = "-1".equals(cateId) ? " and sysNotifyTodoDoneInfo.todo.fdModelName not in (:fdModelNames)"
									: " and sysNotifyTodoDoneInfo.todo.fdModelName in (:fdModelNames)";
					hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
							+ where);
					hqlInfo.setParameter("fdModelNames", modelNameList);
				}
				if (cateValues != null) {
					// Category id "-1" is the "other" category, which excludes everything claimed
					// by its conditions rather than matching them, and gets no organization
					// filter.
					if ("-1".equals(cateId)) { // “其他”分类
						prepareCateWhereBlock4Other(cateValues, hqlInfo, "sysNotifyTodoDoneInfo.todo.");
					} else {
						prepareCateWhereBlock(cateValues, hqlInfo,
								"sysNotifyTodoDoneInfo.todo.");
						prepareOrgWhereBlock(cateId, hqlInfo,
								"sysNotifyTodoDoneInfo.todo.");
					}
				}
			}

			queryPage = getTodoDoneInfoService()
					.findPage(hqlInfo);
		} else {
			// Open to-dos match through the target association, so a to-do sent to several people
			// appears once for each of them.
			hqlInfo.setWhereBlock("sysNotifyTodo.hbmTodoTargets.fdId=:curUserID ");
			hqlInfo.setParameter("curUserID", UserUtil.getUser().getFdId());
			if (!fdTypes.isEmpty()) {
				hqlInfo.setWhereBlock(
						hqlInfo.getWhereBlock() + " and sysNotifyTodo.fdType in (:fdTypes)");
				hqlInfo.setParameter("fdTypes", fdTypes);
			}
			if (StringUtil.isNotNull(fdAppName)) {
				if ("ekp".equalsIgnoreCase(fdAppName)) {
					hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and sysNotifyTodo.fdAppName is null ");
				} else {
					hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and sysNotifyTodo.fdAppName=:fdAppName ");
					hqlInfo.setParameter("fdAppName", fdAppName);
				}
			}
			// Level order is ascending in home mode and descending elsewhere; create time is
			// always newest first.
			if (isShowInHome) {
				orderby = sortByLevel ? "sysNotifyTodo.fdLevel asc" : "sysNotifyTodo.fdCreateTime desc";
			} else {
				orderby = sortByLevel ? "sysNotifyTodo.fdLevel desc" : "sysNotifyTodo.fdCreateTime desc";
				setStarCondition(request, hqlInfo, null); // 验证当前查询是否为标星查询，并设置标星查询条件
			}
			if (modelNameList.size() > 0) {
				String where = "-1".equals(cateId) ? " and sysNotifyTodo.fdModelName not in (:fdModelNames)"
								: " and sysNotifyTodo.fdModelName in (:fdModelNames)";
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
						+ where);
				hqlInfo.setParameter("fdModelNames", modelNameList);
			}
			if (cateValues != null) {
				if ("-1".equals(cateId)) { // “其他”分类
					prepareCateWhereBlock4Other(cateValues, hqlInfo, "sysNotifyTodo.");
				} else {
					prepareCateWhereBlock(cateValues, hqlInfo, "sysNotifyTodo.");
					prepareOrgWhereBlock(cateId, hqlInfo, "sysNotifyTodo.");
				}
			}
			hqlInfo.setOrderBy(orderby);
			// A rowsize of 0 in home mode is raised to 10000 rows, so a zero row size does not
			// return an empty page.
			if(0==rowsize && isShowInHome){
				hqlInfo.setRowSize(10000);
			}

			queryPage = getTodoService().findPage(hqlInfo);
		}
		if (isShowInHome) {
			request.setAttribute("showAppHome",
					SysNotifyConfigUtil.getFdDisplayAppNameHome());
			//新用于判断是否category类型的todo
			request.setAttribute("portletType", portalType);
			request.setAttribute("LUI_ID",
					request.getParameter("LUIID"));
			request.setAttribute("dataTypeList", dataType);
			if (isShowFinish) {
				request.setAttribute("dataType", (dataType.contains("toviewdone") && !dataType.contains("tododone"))
						? "toviewdone" : "tododone");
			} else {
				request.setAttribute("dataType", (dataType.contains("2")
						|| (dataType.contains("toview") && !dataType.contains("todo")))
						? "toview" : ("14".equals(fdType) ? "" : "todo"));
			}
		}

		return queryPage;
	}

	/**
	 * ORs the category conditions and ANDs the group onto the where block. For example, models [m]
	 * and category ids [c0, c1] give "and ( fdModelName in (:fdModelNames) or fdHierarchyId like
	 * :_cateId_0 or fdHierarchyId like :_cateId_1 )". It expects the "model", "cate" and
	 * "template" keys to be present with non-null lists.
	 */
	private void prepareCateWhereBlock(Map<String, List<String>> cateValues,
			HQLInfo hqlInfo, String prefix) {
		StringBuffer sbCate = new StringBuffer();
		List<String> models = cateValues.get("model");
		if (!models.isEmpty()) {
			sbCate.append(" ").append(prefix).append("fdModelName in (:fdModelNames) ");
			hqlInfo.setParameter("fdModelNames", models);
		}
		List<String> cateIds = cateValues.get("cate");
		if (!cateIds.isEmpty()) {
			if (!models.isEmpty()) {
				sbCate.append(" or ");
			}
			for (int i = 0; i < cateIds.size(); i++) {
				if (i > 0) {
					sbCate.append(" or ");
				}
				sbCate.append(" ").append(prefix).append("fdHierarchyId like :_cateId_").append(i);
				// Category ids match as substrings of the hierarchy id, so a to-do filed under a
				// subcategory also matches its parent.
				hqlInfo.setParameter("_cateId_" + i, "%" + cateIds.get(i) + "%");
			}
		}
		List<String> tempIds = cateValues.get("template");
		if (!tempIds.isEmpty()) {
			if (!models.isEmpty() || !cateIds.isEmpty()) {
				sbCate.append(" or ");
			}
			sbCate.append(" ").append(prefix).append("fdTemplateId in (:tempIds) ");
			hqlInfo.setParameter("tempIds", tempIds);
		}
		if (sbCate.length() > 0) {
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and ( "
					+ sbCate.toString() + ") ");
		} else {
			// A category with no conditions adds "1!=1" and so matches nothing.
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and ( 1!=1) ");
		}
	}

	/**
	 * 增加条件处理，排除其他分类中的应用信息
	 * @param cateValues
	 * @param hqlInfo
	 * @param prefix
	 */
	private void prepareCateWhereBlock4Other(Map<String, List<String>> cateValues,
			HQLInfo hqlInfo, String prefix) {
		// Negates each condition and joins them with AND, excluding anything another category
		// would claim; unlike the positive version, an empty map adds no clause, so the "other"
		// category then matches everything.
		StringBuffer sbCate = new StringBuffer();
		List<String> models = cateValues.get("model");
		if (!models.isEmpty()) {
			sbCate.append(" ").append(prefix).append("fdModelName not in (:fdModelNames) ");
			hqlInfo.setParameter("fdModelNames", models);
		}
		List<String> cateIds = cateValues.get("cate");
		if (!cateIds.isEmpty()) {
			if (!models.isEmpty()) {
				sbCate.append(" and ");
			}
			for (int i = 0; i < cateIds.size(); i++) {
				if (i > 0) {
					sbCate.append(" and ");
				}
				sbCate.append(" ").append(prefix).append("fdHierarchyId not like :_cateId_").append(i);
				hqlInfo.setParameter("_cateId_" + i, "%" + cateIds.get(i) + "%");
			}
		}
		List<String> tempIds = cateValues.get("template");
		if (!tempIds.isEmpty()) {
			if (!models.isEmpty() || !cateIds.isEmpty()) {
				sbCate.append(" and ");
			}
			sbCate.append(" ").append(prefix).append("fdTemplateId not in (:tempIds) ");
			hqlInfo.setParameter("tempIds", tempIds);
		}
		if (sbCate.length() > 0) {
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and ( "
					+ sbCate.toString() + ") ");
		}
	}

	/**
	 * Adds "and (1=0 or creator hierarchy like ...)" for each organization on the category,
	 * keeping to-dos whose creator sits under one of them; the leading 1=0 lets every org term
	 * start with "or".
	 */
	private void prepareOrgWhereBlock(String fdCateId, HQLInfo hqlInfo, String prefixTodo) throws Exception {
		StringBuffer sbOrg = new StringBuffer();

		if (StringUtil.isNotNull(fdCateId)) {
			SysNotifyCategory sysNotifyCategory =
					(SysNotifyCategory) getSysNotifyCategoryService().findByPrimaryKey(fdCateId);
			// An unknown category or one without organizations adds nothing, leaving the query
			// unrestricted by creator.
			if (sysNotifyCategory != null) {
				List<SysOrgElement> orgs = sysNotifyCategory.getFdOrgOrDepts();
				if (orgs != null && orgs.size() > 0) {
					sbOrg.append(" and (1=0");
					for (SysOrgElement org : orgs) {
						sbOrg.append(" or " + prefixTodo + "docCreator.fdHierarchyId like '%" + org.getFdId() + "%'");
					}
					sbOrg.append(")");
				}
			}
		}

		if (sbOrg.length() > 0) {
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + sbOrg.toString());
		}
	}

    /*
     * 封装管理查询待办、已办需要的数据
     */
	private Page prepareMngQueryData(HttpServletRequest request)
			throws Exception {
		// Builds the admin or self-service query: the owner view restricts to the current user,
		// the non-owner view to a given user or to everyone.
		boolean isShowFinish = "done".equals(request.getParameter("oprType"));
		/* 关键字查询有可能是要查询其他人的已办、待办等 */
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
		// Sort order is set first from validated request parameters; the page number and size
		// follow.
		loadOrderBy(request, hqlInfo);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);

		StringBuffer sb = new StringBuffer();
		String prefixTodo = "";
		// The same conditions apply to either done-info rows or open to-dos; only the property
		// prefixes change.
		if(isShowFinish) {
			sb.append("sysNotifyTodoDoneInfo.orgElement.");
			prefixTodo = "sysNotifyTodoDoneInfo.todo.";
		} else {
			sb.append("sysNotifyTodo.hbmTodoTargets.");
			prefixTodo = "sysNotifyTodo.";
		}
		if (owner) {
			sb.append("fdId = :userId ");
			hqlInfo.setParameter("userId", UserUtil.getKMSSUser().getUserId());
		} else {
			String userId = request.getParameter("q.userId");
			if(StringUtil.isNull(userId)) {// 如果没有使用系统通用的条件，则使用自定义的条件
				userId = request.getParameter("userId");
			}
			// With no user given, every user's rows match; the done view then also skips to-dos
			// that have a delete flag set.
			if (StringUtil.isNotNull(userId)) {
				sb.append("fdId = :userId ");
				hqlInfo.setParameter("userId", userId);
			} else {
				sb.append("fdId is not null ");
				if(isShowFinish) {
					sb.append("and " + prefixTodo + "fdDeleteFlag is null ");	// 查询范围是所有用户时，排除已删除的待办
				}
			}
		}
		String fdType = request.getParameter("q.fdType");
		if(StringUtil.isNull(fdType)) {	// 如果没有使用系统通用的条件，则使用自定义的条件
			fdType = request.getParameter("fdType");
		}
		// q.fdType wins over fdType; "13" means types 1 and 3, and any other value must parse as
		// an integer or the query fails with a RuntimeException.
		if(StringUtil.isNotNull(fdType)){
			if("13".equals(fdType)){//待办
				List<Integer> fdTypes = new ArrayList<Integer>();
				fdTypes.add(1);
				fdTypes.add(3);
				sb.append("and " + prefixTodo + "fdType in (:fdTypes) ");
				hqlInfo.setParameter("fdTypes", fdTypes);
			}else{
				sb.append("and " + prefixTodo + "fdType=:fdType ");
				try{
					hqlInfo.setParameter("fdType", Integer.valueOf(fdType));
				}catch (Exception e){
					throw new RuntimeException("SQL参数fdType中包括非法值");
				}
			}
		}else{
			String viewType = request.getParameter("viewType");
			if("todo".equals(viewType)) { // 待办
				List<Integer> fdTypes = new ArrayList<Integer>();
				fdTypes.add(1);
				fdTypes.add(3);
				sb.append("and " + prefixTodo + "fdType in (:fdTypes) ");
				hqlInfo.setParameter("fdTypes", fdTypes);
			} else if("read".equals(viewType)) { // 待阅
				sb.append("and " + prefixTodo + "fdType=:fdType ");
				try {
					hqlInfo.setParameter("fdType", Integer.valueOf(2));
				} catch (Exception e) {
					throw new RuntimeException("SQL参数fdType中包括非法值");
				}
			}
		}
		String _fdAppName = request.getParameter("q.fdAppName");
		if(StringUtil.isNull(_fdAppName)) { // 如果没有使用系统通用的条件，则使用自定义的条件
			_fdAppName = request.getParameter("_fdAppName");
		}
		// Only values prefixed "_app_" filter by app, with the prefix removed; for example
		// "_app_X" filters fdAppName=X, while "ekp" and "ekp.notify" match rows with no app name.
		_fdAppName = _fdAppName != null && _fdAppName.startsWith("_app_")
				? _fdAppName.replace("_app_", "") : "";
		if(StringUtil.isNotNull(_fdAppName)){
			if (!"ekp.notify".equalsIgnoreCase(_fdAppName) && !"ekp".equalsIgnoreCase(_fdAppName)) {
				sb.append("and "+prefixTodo+"fdAppName=:fdAppName ");
				hqlInfo.setParameter("fdAppName", _fdAppName);
			} else {
				sb.append("and " + prefixTodo + "fdAppName is null ");
			}
		}
		String _fdModelName = request.getParameter("q.fdModelName");
        if(StringUtil.isNull(_fdModelName)) { // 如果没有使用系统通用的条件，则使用自定义的条件
            _fdModelName = request.getParameter("_fdModelName");
        }
		// A model value carrying the "_app_" prefix is dropped, since that prefix marks an app
		// choice, not a model.
		_fdModelName = _fdModelName != null && _fdModelName.startsWith("_app_") ? "" : _fdModelName;
		if(StringUtil.isNotNull(_fdModelName)){
			sb.append("and "+prefixTodo+"fdModelName = :fdModelName ");
			hqlInfo.setParameter("fdModelName", _fdModelName);
		}
		String fdSubject = request.getParameter("q.fdSubject");
		if(StringUtil.isNull(fdSubject)) { // 如果没有使用系统通用的条件，则使用自定义的条件
			fdSubject = request.getParameter("fdSubject");
		}
		if(StringUtil.isNotNull(fdSubject)){
			// The subject search is a case-insensitive contains match: both sides are lowercased
			// and wrapped in %.
			fdSubject = fdSubject.toLowerCase();
			sb.append(" and LOWER("+prefixTodo+"fdSubject) like :fdSubject");
			hqlInfo.setParameter("fdSubject", "%" + fdSubject + "%");
		}
		String fdBeginCreateTime = request.getParameter("fdBeginCreateTime");
		if (StringUtil.isNotNull(fdBeginCreateTime)) {
			sb.append(" and " + prefixTodo + "fdCreateTime >=:fdBeginCreateTime");
			hqlInfo.setParameter("fdBeginCreateTime", DateUtil
					.convertStringToDate(fdBeginCreateTime,
							"date", request.getLocale()));
		}

		String fdEndCreateTime = request.getParameter("fdEndCreateTime");
		if (StringUtil.isNotNull(fdEndCreateTime)) {
			sb.append(" and "+prefixTodo+"fdCreateTime <=:fdEndCreateTime");
			// The end date is moved forward one day before the <= test, so a chosen end day D
			// becomes midnight of D+1 and rows from all of D are included.
			Date d = DateUtil.convertStringToDate(fdEndCreateTime,
					"date", request.getLocale());
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.DATE, 1);
			hqlInfo.setParameter("fdEndCreateTime", c.getTime());
		}
		if(isShowFinish) {
			String fdBeginFinishTime = request.getParameter("fdBeginFinishTime");
			if (StringUtil.isNotNull(fdBeginFinishTime)) {
				sb.append(" and sysNotifyTodoDoneInfo.fdFinishTime >=:fdBeginFinishTime");
				hqlInfo.setParameter("fdBeginFinishTime", DateUtil
						.convertStringToDate(fdBeginFinishTime,
								"date", request.getLocale()));
			}
			String fdEndFinishTime = request.getParameter("fdEndFinishTime");
			if (StringUtil.isNotNull(fdEndFinishTime)) {
				sb.append(" and sysNotifyTodoDoneInfo.fdFinishTime <=:fdEndFinishTime");
				Date d = DateUtil.convertStringToDate(fdEndFinishTime,
						"date", request.getLocale());
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				c.add(Calendar.DATE, 1);
				hqlInfo.setParameter("fdEndFinishTime", c.getTime());
			}
		}
		// The where block is complete here; distinct type 1 is set before the hook runs and the
		// page is fetched.
		hqlInfo.setWhereBlock(sb.toString());
		hqlInfo.setDistinctType(1);
		chgHqlInfo(hqlInfo,isShowFinish);

		if(isShowFinish) {
			return getTodoDoneInfoService().findPage(hqlInfo);
		}
		return getTodoService().findPage(hqlInfo);
	}

	/**
	 * Hook called after all conditions are built and before the query runs; this class leaves it
	 * empty, and a subclass can override it to change the HQLInfo.
	 */
	protected void chgHqlInfo(HQLInfo hqlInfo, boolean isShowFinish)
			throws Exception {
	}

	/**
	 * Sets the order from orderby and ordertype, validating the property list and adapting it to
	 * the done-info view.
	 */
	private void loadOrderBy(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		boolean isReserve = false;
		String para = request.getParameter("ordertype");
		if (!StringUtil.isNull(para)) {
			if (para.equalsIgnoreCase("down")) {
				isReserve = true;
			}
		}
		String orderBy = request.getParameter("orderby");
		String oprType = request.getParameter("oprType");
		// An orderby that fails the property pattern is treated as absent, so the default order
		// applies.
		if (StringUtil.isNotNull(orderBy) && !isOrderByProperty(orderBy)) {
			orderBy = null;
		}
		if (StringUtil.isNull(orderBy)) {
			if ("doing".equals(oprType)) {
				orderBy = "sysNotifyTodo.fdCreateTime desc";
			} else if ("done".equals(oprType)) {
				orderBy = "sysNotifyTodoDoneInfo.fdFinishTime desc";
			} else {
				orderBy = "sysNotifyTodo.fdCreateTime desc";
			}
		} else {
			if (isReserve) {
				orderBy += " desc";
			}
			if ("done".equals(oprType)) {
				if (orderBy.contains("fdCreateTime")) {
					orderBy = orderBy.replace("fdCreateTime",
							"sysNotifyTodoDoneInfo.fdFinishTime");
				}
				if (orderBy.contains("fdLevel")) {
					orderBy = orderBy.replace("fdLevel",
							"sysNotifyTodoDoneInfo.todo.fdLevel");
				}
			}
		}
		hqlInfo.setOrderBy(orderBy);
	}

	/**
	 * Accepts a comma-separated list of dotted identifiers, each optionally followed by asc or
	 * desc in any case; "fdCreateTime desc, fdLevel" passes, while anything with brackets, quotes
	 * or semicolons fails.
	 */
	private static boolean isOrderByProperty(String orderBy) {
		return orderBy.trim().matches(
				"[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?)*");
	}

    /*
     * 验证当前查询是否为标星查询，并设置查询条件
     */
	private void setStarCondition(HttpServletRequest request,
			HQLInfo hqlInfo, String flag) {
		// Only q.star=1 adds a condition, a join on the star targets for the current user; it
		// reuses the curUserID parameter name already bound by the caller.
		String star = request.getParameter("q.star");
		if ("1".equals(star)) { // 如果是标星查询
			if ("done".equals(flag)) {
				hqlInfo.setWhereBlock(StringUtil
						.isNull(hqlInfo.getWhereBlock())
												  ? "sysNotifyTodoDoneInfo.todo.hbmStarTodoTargets.fdId=:curUserID"
												  : hqlInfo.getWhereBlock()
													+ " and sysNotifyTodoDoneInfo.todo.hbmStarTodoTargets.fdId=:curUserID");
				hqlInfo.setParameter("curUserID",
						UserUtil.getKMSSUser().getUserId());
			} else {
				hqlInfo.setWhereBlock(StringUtil
						.isNull(hqlInfo.getWhereBlock())
												  ? "sysNotifyTodo.hbmStarTodoTargets.fdId=:curUserID"
												  : hqlInfo.getWhereBlock()
													+ " and sysNotifyTodo.hbmStarTodoTargets.fdId=:curUserID");
				hqlInfo.setParameter("curUserID",
						UserUtil.getKMSSUser().getUserId());
			}
		}
	}

	/**
	 * [展示组件]：系统模块待办时获取所有模块
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getAppModules(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Builds text/value options from the module category tree service's data list; errors lead
		// to the failure page after timing is logged.
		TimeCounter.logCurrentTime("Action-getAppModules", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			SysNotifyModuleCateTreeService sysNotifyModuleCateTreeService = (SysNotifyModuleCateTreeService) SpringBeanUtil
					.getBean("sysNotifyModuleCateTreeService");
			List<Map<String, String>> list = sysNotifyModuleCateTreeService
					.getDataList(new RequestContext(request));
			net.sf.json.JSONArray array = new net.sf.json.JSONArray();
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
		TimeCounter.logCurrentTime("Action-getAppModules", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}
	}

	/**
	 * Compares two yyyy-MM-dd strings and returns 1, 0 or -1 as the first is later, equal or
	 * earlier; a string that does not parse prints the stack trace and returns 0.
	 */
	public int compare_date(String DATE1, String DATE2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() >= dt2.getTime()) {
				return 0;
			} else {
				return -1;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	// 给一个时间和天数，得到该天数之前的时间
	public static Date getDateBefore(Date d, int day) {
		// Moves the date back by the given number of days through the calendar's DATE field, which
		// rolls into earlier months as needed; for example, day 2 minus 5 lands in the previous
		// month.
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		return now.getTime();
	}

	/**
	 * Table-style portal listing; beyond the usual listing it marks rows created within the last
	 * newDay days.
	 */
	public ActionForward listByTable(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			String forward = null;
			boolean isShowInHome = "1".equals(request.getParameter("home"));

			Page queryPage = prepareUserQueryData(request, isShowInHome, "");

			String dataType = (String) request.getAttribute("dataType");
			// Same dataType-to-type mapping as the other portal listings, also used for the mobile
			// home view below.
			String type = "1";

			String evenType = "";
			if ("todo".equals(dataType)) {
				evenType = ResourceUtil
						.getString("sys-notify:sysNotifyTodo.tab.title1");
				type = "1";
			}
			if ("toview".equals(dataType)) {
				evenType = ResourceUtil
						.getString("sys-notify:sysNotifyTodo.tab.title2");
				type = "2";
			}
			if ("tododone".equals(dataType)) {
				evenType = ResourceUtil
						.getString("sys-notify:sysNotifyTodo.tab.title3");
				type = "3";
			}
			if ("toviewdone".equals(dataType)) {
				evenType = ResourceUtil
						.getString("sys-notify:sysNotifyTodo.tab.title4");
				type = "3";
			}
			List pagelist = queryPage.getList();
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String modelName = "";
				if ((dataType == null || dataType.indexOf("done") == -1) && !"1".equals(request.getParameter("finish"))) {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifyTodo";
				} else {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifyTodoDoneInfo";
				}
				UserOperHelper.setEventType(evenType);
				UserOperHelper.setModelNameAndModelDesc(modelName);
				if (!ArrayUtil.isEmpty(pagelist)
						&& pagelist.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(pagelist);
				}
			}

			List<String> extFiledList = new ArrayList<String>();
			String showDocCreator = request.getParameter("showDocCreator");
			String showFdCreateTime = request.getParameter("showFdCreateTime");
	        String Day = request.getParameter("newDay");
	        int newDay=0;
	        // newDay stays 0 when absent or empty; a non-numeric value throws and ends on the
	        // failure page.
	        if(!"".equals(request.getParameter("newDay"))&&request.getParameter("newDay")!= null){
	        	newDay = Integer.parseInt(Day);
	        }
			// 连接目标
			String target = request.getParameter("target");
			target = ("_blank".equals(target)) ? target : "_top";
			boolean isShowFinish = (dataType != null && dataType.indexOf("done") != -1)
								   || "1".equals(request.getParameter("finish"));
			// Both branches load the tab counts and use the table view; only open to-dos request
			// the read flag.
			if (isShowFinish) {
				prepareDataForHomeView(request);
				forward = "listTableUi";
			} else {
				extFiledList.add("read");
				prepareDataForHomeView(request);
				forward = "listTableUi";
			}

            //移动端集成时展示首页待办列表
            String cloudIframe = request.getParameter("cloudIframe");
            // Mobile clients inside cloudIframe=1 get the home list view with rowsize and type, in
            // place of the table view.
            if("1".equals(cloudIframe) && MobileUtil.getClientType(request) > 0){
                String rowsize = request.getParameter("rowsize");
                if(StringUtil.isNotNull(rowsize)) {
                    request.setAttribute("rowsize", rowsize);
                }
                request.setAttribute("type", type);
                forward = "listHomeUi";

            }
			queryPage.setList(getTodoService().formatTodoData(
					new RequestContext(request), queryPage.getList(),
					extFiledList));
			request.setAttribute("showDocCreator", showDocCreator);
			request.setAttribute("showFdCreateTime", showFdCreateTime);

	        List list=new ArrayList();
	        Boolean date=false;
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	        // Each row index maps to true when the row's date is after the cutoff. For example,
	        // with newDay 3 the cutoff is three days before today: a row from yesterday compares
	        // -1 and gets true, while a row dated exactly the cutoff compares 0 and gets false.
	        if(newDay>0){
	        	list = queryPage.getList();
	        	for (int i = 0; i < list.size(); i++) {
	        		date=false;
	        		SysNotifyTodo todo = (SysNotifyTodo)list.get(i);
	        		Date showNewDate = new Date();
	              	String str1 = sdf.format(getDateBefore(showNewDate, newDay));
	              	String str2 = sdf.format(todo.getFdCreateTime());
	              	int time = compare_date(str1, str2);
	              	if(time == -1){
	                	date=true;
	                }
	              	map.put(i, date);
				}
	        }
	        request.setAttribute("map",map);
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

	/**
	 * A forward parameter replaces the default forward for every outcome except failure, so errors
	 * always reach the failure page.
	 */
	@Override
	protected ActionForward getActionForward(String defaultForward,
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String para = request.getParameter("forward");
		if (!StringUtil.isNull(para) && !"failure".equals(defaultForward)) {
			defaultForward = para;
		}
		return mapping.findForward(defaultForward);
	}

}
