/*
 * Manages stored records describing external database servers and the modules and categories
 * scored against them. A connection test copies the entered settings into an unsaved server model,
 * opens a JDBC connection through DataBaseConn and closes it again. save and saveadd run that test
 * before they check that the name is unique and persist the record. start and stop set the enabled
 * flag on chosen records through isStart. getNewList walks every enabled server and every module
 * key, creating or refreshing module and category records from the log context categories, and
 * selectChildCate returns one level of those categories as JSON. The four service beans are looked
 * up by name on first use and kept in fields, so later requests on the same action instance reuse
 * them.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.integral.calculate.dao.DataBaseConn;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralServerForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralCategory;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralCategoryService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralModuleService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralServerService;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * Each public method taking mapping, form, request and response is a request handler that returns
 * the forward to render, or null when it writes the response itself.
 */
public class KmsIntegralServerAction extends ExtendAction {
	/**
	 * The four service fields start null and are filled lazily by their matching getter, so code
	 * here should go through the getters rather than read a field directly.
	 */
	protected IKmsIntegralServerService kmsIntegralServerService;

	protected IKmsIntegralModuleService kmsIntegralModuleService;

	protected IKmsLogContextCategoryService kmsLogContextCategoryService;

	protected IKmsIntegralCategoryService kmsIntegralCategoryService;

	@Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // The request argument is not used; the lookup happens only while the field is still null.
        if (kmsIntegralServerService == null) {
            kmsIntegralServerService = (IKmsIntegralServerService) getBean("kmsIntegralServerService");
        }
        return kmsIntegralServerService;
    }

	/**
	 * Supplies the service for KmsIntegralModule records, which getNewList creates, updates and
	 * queries by model name and server id.
	 */
	protected IKmsIntegralModuleService getModuleServiceImp(
			HttpServletRequest request) {
		if (kmsIntegralModuleService == null) {
			kmsIntegralModuleService = (IKmsIntegralModuleService) getBean("kmsIntegralModuleService");
		}
		return kmsIntegralModuleService;
	}

	/**
	 * Supplies the service for log context categories, the source tree that getNewList copies into
	 * integral categories.
	 */
	protected IKmsLogContextCategoryService getKmsLogContextCategoryServiceImp(
			HttpServletRequest request) {
		if (kmsLogContextCategoryService == null) {
			kmsLogContextCategoryService = (IKmsLogContextCategoryService) getBean("kmsLogContextCategoryService");
		}
		return kmsLogContextCategoryService;
	}

	/**
	 * Supplies the service for the integral category copies that getNewList writes and
	 * selectChildCate reads.
	 */
	protected IKmsIntegralCategoryService getKmsIntegralCategoryServiceImp(
			HttpServletRequest request) {
		if (kmsIntegralCategoryService == null) {
			kmsIntegralCategoryService = (IKmsIntegralCategoryService) getBean("kmsIntegralCategoryService");
		}
		return kmsIntegralCategoryService;
	}

	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		// The raw fdDatabaseType parameter is exposed to the page as fdDbType, before the form is
		// loaded, so the edit page can show the chosen database type even when loading fails.
		String fdDatabaseType = request.getParameter("fdDatabaseType");
		request.setAttribute("fdDbType", fdDatabaseType);
		try {
			loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	/**
	 * Tests the settings currently typed into the form and always returns to the edit page, with
	 * the outcome shown as the page title.
	 */
	public ActionForward testConnect(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmsIntegralServerForm kmsIntegralServerForm = (KmsIntegralServerForm) form;
		Map returnVal = testConnectIn(mapping, kmsIntegralServerForm, request,
				response);
		// The database type comes back from testConnectIn unchanged from the request parameter, so
		// it may be null when the parameter is absent.
		kmsIntegralServerForm.setFdDatabaseType((String) returnVal
				.get("databaseType"));
		request.setAttribute("fdDatabaseType", returnVal.get("databaseType"));
		// Unboxing cannot meet null here because testConnectIn always stores a Boolean under
		// success.
		boolean success = (Boolean) returnVal.get("success");
		if (success)
			KmssReturnPage.getInstance(request)
					.setTitle(
							new KmssMessage(
									"kms-integral:kmsIntegralServer.testConnect.success"))
					.save(request);
		else {
			KmssReturnPage.getInstance(request)
					.setTitle(
							new KmssMessage(
									"kms-integral:kmsIntegralServer.testConnect.failure"))
					.save(request);
		}
		return getActionForward("edit", mapping, kmsIntegralServerForm, request,
				response);
	}

	/**
	 * Tests a stored server rather than form input: the record is loaded by the fdId parameter and
	 * converted to a form so the view page can show it next to the result.
	 */
	public ActionForward testConnectView(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean success = true;
		String fdId = request.getParameter("fdId");
		KmsIntegralServer kmsIntegralServer = (KmsIntegralServer) getServiceImp(
				request).findByPrimaryKey(fdId);
		KmsIntegralServerForm kmsIntegralServerForm = new KmsIntegralServerForm();
		kmsIntegralServerForm = (KmsIntegralServerForm) getServiceImp(request)
				.convertModelToForm(kmsIntegralServerForm,
						kmsIntegralServer, new RequestContext(request));
		request.setAttribute("kmsIntegralServerForm", kmsIntegralServerForm);
		Connection conn = null;
		try {
			// The connection is opened only to prove that it can be; any exception from getConn
			// counts as failure, and the finally block closes a connection that did open.
			conn = DataBaseConn.getInstance().getConn(kmsIntegralServer);
		} catch (Exception e) {
			success = false;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
		KmssReturnPage.getInstance(request)
				.setTitle(
						new KmssMessage(success ? "kms-integral:kmsIntegralServer.testConnect.success"
								: "kms-integral:kmsIntegralServer.testConnect.failure"))
				.save(request);
		// The return page is also stored under the attribute KmssReturnPage for the view page to
		// read.
		request.setAttribute("KmssReturnPage",
				KmssReturnPage.getInstance(request));
		return getActionForward("view", mapping, kmsIntegralServerForm, request,
				response);
	}

	/**
	 * Returns a map with three keys: success as a Boolean, fdServerKey (always the empty string
	 * here) and databaseType (the raw request parameter).
	 */
	public Map testConnectIn(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Map returnVal = new HashMap();
		boolean success = true;
		String fdServerKey = "";
		String databaseType = request.getParameter("fdDatabaseType");
		request.setAttribute("fdDbType", databaseType);
		KmsIntegralServerForm kmsIntegralServerForm = (KmsIntegralServerForm) form;
		KmsIntegralServer server = new KmsIntegralServer();
		// BeanUtils.copyProperties takes the destination first, so matching properties flow from
		// the form into a new, unsaved model that DataBaseConn reads the connection settings from;
		// nothing is persisted.
		BeanUtils.copyProperties(server, kmsIntegralServerForm);
		Connection conn = null;
		try {
			conn = DataBaseConn.getInstance().getConn(server);
		} catch (Exception e) {
			success = false;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
		returnVal.put("success", success);
		returnVal.put("fdServerKey", fdServerKey);
		returnVal.put("databaseType", databaseType);
		return returnVal;
	}

	/**
	 * Enables every selected server by calling isStart with true; an exception stops the loop at
	 * that record and is shown on the failure page.
	 */
	public ActionForward start(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			isStart(request, true);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Handles both the list page and the single-record page: every id in List_Selected is updated,
	 * and then fdId as well if it is present.
	 */
	private void isStart(HttpServletRequest request, Boolean flag)
			throws Exception {
		// For example, List_Selected of a and b plus fdId c gives three separate find-and-update
		// rounds, each saving the new flag at once.
		String[] ids = request.getParameterValues("List_Selected");
		String fdId = request.getParameter("fdId");
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				KmsIntegralServer server = (KmsIntegralServer) getServiceImp(request)
						.findByPrimaryKey(ids[i]);
				server.setFdStartOrStop(flag);
				getServiceImp(request).update(server);
			}
		}
		if (StringUtil.isNotNull(fdId)) {
			KmsIntegralServer server = (KmsIntegralServer) getServiceImp(
					request).findByPrimaryKey(fdId);
			server.setFdStartOrStop(flag);
			getServiceImp(request).update(server);
		}
	}

	/**
	 * Mirror of start, passing false to isStart to disable the selected servers.
	 */
	public ActionForward stop(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			isStart(request, false);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Pre-fills the edit form with the application's own database connection settings, read from
	 * the kmss configuration, so that database can be registered as a server.
	 */
	public ActionForward nowconfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			KmsIntegralServerForm kmsIntegralServerForm = (KmsIntegralServerForm) form;
			String url = ResourceUtil
					.getKmssConfigString("hibernate.connection.url");
			kmsIntegralServerForm.setFdDatabaseUrl(url);
			String userName = ResourceUtil
					.getKmssConfigString("hibernate.connection.userName");
			kmsIntegralServerForm.setFdUserName(userName);
			String password = ResourceUtil
					.getKmssConfigString("hibernate.connection.password");
			kmsIntegralServerForm.setFdUserPw(password);
			String driverClass = ResourceUtil
					.getKmssConfigString("hibernate.connection.driverClass");
			// Only these four driver class names are mapped to a type label; any other driver
			// leaves the type as it was. A missing driverClass setting throws here, and the error
			// goes to the failure page.
			if (driverClass.equals("com.mysql.jdbc.Driver")) {
				kmsIntegralServerForm.setFdDatabaseType("MYSQL");
			}

			if (driverClass.equals("com.ibm.db2.jcc.DB2Driver")) {
				kmsIntegralServerForm.setFdDatabaseType("DB2");
			}
			if (driverClass.equals("net.sourceforge.jtds.jdbc.Driver")) {
				kmsIntegralServerForm.setFdDatabaseType("SQL SERVER");
			}
			if (driverClass.equals("oracle.jdbc.driver.OracleDriver")) {
				kmsIntegralServerForm.setFdDatabaseType("ORACLE");
			}
			String urlPrefix = ResourceUtil
					.getKmssConfigString("kmss.urlPrefix");
			kmsIntegralServerForm.setFdPrefix(urlPrefix);

			// The default name is newservice followed by the current time down to milliseconds, so
			// two prefills made in different milliseconds propose different names.
			String time = DateUtil.convertDateToString(new Date(),
					"yyyy-MM-dd HH:mm:ss.SSS");
			kmsIntegralServerForm.setFdName("newservice" + time);

			request.setAttribute("kmsIntegralServerForm",
					kmsIntegralServerForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}
	
	/**
	 * Lists only enabled servers, those with fdStartOrStop true, for the deploy page, without
	 * building their modules.
	 */
	public ActionForward getList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
				List kmsIntegralServerList = getServiceImp(request).findList(
						"fdStartOrStop=true", null);
				request.setAttribute("kmsIntegralServerList", kmsIntegralServerList);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("deploy", mapping, form, request, response);
	}

	/**
	 * For each enabled server and each module key, this finds or creates the module record, fills
	 * it in and saves it, and copies every log context category of that module into an integral
	 * category that shares its fdId.
	 */
	public ActionForward getNewList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		List kmsIntegralServerList=null;
		try {
			kmsIntegralServerList = getServiceImp(request).findList(
					"fdStartOrStop=true", null);
			if (!kmsIntegralServerList.isEmpty()) {
				for (int i = 0; i < kmsIntegralServerList.size(); i++) {
					KmsIntegralServer kmsIntegralServer = (KmsIntegralServer) kmsIntegralServerList
							.get(i);
					// The module key list is fetched again for every server with the same
					// argument, so every server gets one module record per key.
					List<String> allModuleKey = PluginUtil.getAllModuleKey("0");
					for (String modelName : allModuleKey) {
						String moduleName = ResourceUtil.getString(PluginUtil
								.getModuleName(modelName));
						List list = getModuleServiceImp(request).findList(
								"modelName='" + modelName
										+ "' and kmsIntegralServer.fdId='"
										+ kmsIntegralServer.getFdId() + "'",
								null);
						KmsIntegralModule kmsIntegralModule = null;
						// With no module saved yet for this model name and server, a new one is
						// made and later stored by update; its enabled flag defaults to false
						// below.
						if ((list == null) || (list.isEmpty())) {
							kmsIntegralModule = new KmsIntegralModule();
						} else {
							kmsIntegralModule = (KmsIntegralModule) list.get(0);
						}
						kmsIntegralModule.setKmsIntegralServer(kmsIntegralServer);
						kmsIntegralModule.setFdName(moduleName);
						kmsIntegralModule.setModelName(modelName);
						if (kmsIntegralModule.getFdStartOrStop() == null) {
							kmsIntegralModule.setFdStartOrStop(false);
						}
						// Every log context category whose moduleKey equals the module's model
						// name is copied, at every level of the tree.
						List<KmsLogContextCategory> logCategoryList = getKmsLogContextCategoryServiceImp(request)
								.findList(
										"moduleKey='"
												+ kmsIntegralModule
														.getModelName() + "'",
										null);
						for (KmsLogContextCategory kmsLogContextCategory : logCategoryList) {
							// nullList holds the ids of this category's direct children, and only
							// whether it is empty matters: a non-empty result sets isHaveChildCate
							// to "1".
							List nullList = getKmsLogContextCategoryServiceImp(
									request).findValue(
									"fdId",
									"fdParent='" + kmsLogContextCategory.getFdId()
											+ "'", null);
							// A null result means no integral copy exists yet for this category,
							// so a fresh one is created and given the log category's id below.
							KmsIntegralCategory kmsIntegralCategory = (KmsIntegralCategory) getKmsIntegralCategoryServiceImp(
									request).findByPrimaryKey(
									kmsLogContextCategory.getFdId(), null, true);
							if (kmsIntegralCategory == null) {
								kmsIntegralCategory = new KmsIntegralCategory();
							}
							// The weight is reset to "1" only when it is null or exactly "0"; a
							// stored "2" is kept, and a stored "0" becomes "1".
							if (kmsIntegralCategory.getFdCateModulus() == null
									|| kmsIntegralCategory.getFdCateModulus()
											.equals("0")) {
								kmsIntegralCategory.setFdCateModulus("1");
							}
							if ((nullList != null) && (!nullList.isEmpty())) {
								kmsIntegralCategory.setIsHaveChildCate("1");
							} else {
								kmsIntegralCategory.setIsHaveChildCate("0");
							}
							kmsIntegralCategory.setFdId(kmsLogContextCategory
									.getFdId());
							kmsIntegralCategory.setFdHierarchyId(kmsLogContextCategory
									.getFdHierarchyId());
							kmsIntegralCategory.setFdName(kmsLogContextCategory
									.getFdName());
							kmsIntegralCategory.setFdParent(kmsLogContextCategory
									.getFdParent());
							kmsIntegralCategory.setModuleKey(kmsLogContextCategory
									.getModuleKey());
							kmsIntegralCategory
									.setFdIntegralModule(kmsIntegralModule);
							// Each copied category is attached to the module, which is then marked
							// as having categories; a module with no log categories keeps its
							// previous fdHaveCategory value.
							kmsIntegralModule.getFdIntegralCateList().add(
									kmsIntegralCategory);
							kmsIntegralModule.setFdHaveCategory(true);
						}
						// The module is saved once, after all of its categories have been
						// attached.
						getModuleServiceImp(request).update(kmsIntegralModule);
						// The contains check keeps the in-memory list on the server from holding
						// the same module twice when the module already existed.
						if (!kmsIntegralServer.getKmsIntegralModuleList()
								.contains(kmsIntegralModule)) {
							kmsIntegralServer.getKmsIntegralModuleList().add(
									kmsIntegralModule);
						}
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The list is still null only if the first findList threw, so the page shows a
		// connection-problem title and takes the success forward without stopping the timer.
		if(kmsIntegralServerList==null){
			KmssReturnPage
			.getInstance(request)
			.setTitle(new KmssMessage("kms-integral:kmsIntegralServer.getNewList.connectProblen"))
			.addButton(0).save(request);
	return mapping.findForward("success");
		}
		// Otherwise the list is exposed even when a later step failed; in that case the collected
		// error sends the request to the failure page.
		request.setAttribute("kmsIntegralServerList", kmsIntegralServerList);
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("deploy", mapping, form, request, response);
	}

	/**
	 * Serves one level of the integral category tree to the browser, writing the JSON body
	 * directly and returning null so no page is rendered.
	 */
	public ActionForward selectChildCate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdCategoryId = request.getParameter("fdCategoryId");
			String fdModuleId = request.getParameter("fdModuleId");
			// A missing id, or the literal text null, selects top-level categories, those with no
			// parent, in the given module; any other value selects the direct children of that
			// category.
			if (("null").equals(fdCategoryId) || !StringUtil.isNotNull(fdCategoryId)) {
				fdCategoryId = "fdParent is null and fdIntegralModule.fdId='"+ escapeHqlLiteral(fdModuleId) +"'" ;
			} else {
				fdCategoryId = "fdParent='" + escapeHqlLiteral(fdCategoryId) + "'";
			}
			List<KmsIntegralCategory> list = getKmsIntegralCategoryServiceImp(
					request).findList(fdCategoryId, null);
			PrintWriter out = response.getWriter();
			response.setContentType("application/jsonp");
			response.setCharacterEncoding("utf-8");
			JSONArray jSONArray = new JSONArray();
			JSONObject dataItem = null;
			for (KmsIntegralCategory k : list) {
				dataItem = new JSONObject();
				dataItem.accumulate("fdId", k.getFdId());
				// Names are URL-encoded as UTF-8, so the client must decode them; for example, a
				// space arrives as a plus sign.
				dataItem.accumulate("fdName",
						URLEncoder.encode(k.getFdName(), "UTF-8"));
				dataItem.accumulate("fdCateModulus", k.getFdCateModulus());
				dataItem.accumulate("fdParent", k.getFdParent());
				dataItem.accumulate("isHaveChildCate", k.getIsHaveChildCate());
				dataItem.accumulate("fdHierarchyId", k.getFdHierarchyId());
				jSONArray.add(dataItem);
			}
			JSONObject json = new JSONObject();
			// The body has the shape {"json":[...]}, with one object per category holding fdId,
			// fdName, fdCateModulus, fdParent, isHaveChildCate and fdHierarchyId.
			json.accumulate("json", jSONArray);
			out.println(json.toString());
			return null;
		} catch (Exception e) {
			messages.addError(e);
			TimeCounter.logCurrentTime("Action-edit", false, getClass());
			if (messages.hasError()) {
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(0).save(request);
				return getActionForward("failure", mapping, form, request,
						response);
			}
		}
		return getActionForward("cateWeight", mapping, form, request, response);
	}

	// Doubles single quotes so a request value stays inside its HQL string literal
	private static String escapeHqlLiteral(String value) {
		// For example, O'Neil becomes O''Neil. A null input returns null, and concatenation then
		// places the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Adds two checks before the inherited save: the connection must succeed, and the name must
	 * not match that of any stored server. Either failure returns to the edit page with a message.
	 */
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmsIntegralServerForm kmsIntegralServerForm = (KmsIntegralServerForm) form;
		Map returnVal = testConnectIn(mapping, kmsIntegralServerForm, request,
				response);
		boolean success = (Boolean) returnVal.get("success");
		if (!success) {
			KmssReturnPage
					.getInstance(request)
					.setTitle(
							new KmssMessage(
									"kms-integral:kmsIntegralServer.testConnect.failureNoSave"))
					.addButton(0).save(request);
			return mapping.findForward("edit");
		}
		// Every stored server is loaded and compared. For example, Main and main count as the same
		// name because equalsIgnoreCase is used, and the form name must not be null.
		List kmsIntegralServerList = getServiceImp(request).findList(
				null, null);
		boolean isRepeat = false;
		if (!kmsIntegralServerList.isEmpty()) {
			for (int i = 0; i < kmsIntegralServerList.size(); i++) {
				KmsIntegralServer kmsIntegralServer = (KmsIntegralServer) kmsIntegralServerList
						.get(i);
				String fdName = kmsIntegralServer.getFdName();
				if (kmsIntegralServerForm.getFdName().equalsIgnoreCase(fdName)) {
					isRepeat = true;
				}
			}
		}
		if (isRepeat) {
			KmssReturnPage
					.getInstance(request)
					.setTitle(
							new KmssMessage(
									"kms-integral:kmsIntegralServer.save.fdName.unique"))
					.addButton(0).save(request);
			return mapping.findForward("edit");
		}
		// Only after both checks pass is the form handed to the inherited save.
		return super.save(mapping, kmsIntegralServerForm, request, response);
	}
	
	/**
	 * Same connection and name checks as save, then adds the record directly through the service
	 * and, on success, continues into add.
	 */
	public ActionForward saveadd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-saveadd", true, getClass());
		KmssMessages messages = new KmssMessages();
		KmsIntegralServerForm kmsIntegralServerForm = (KmsIntegralServerForm) form;
		Map returnVal = testConnectIn(mapping, kmsIntegralServerForm, request,
				response);
		boolean success = (Boolean) returnVal.get("success");
		if (!success) {
			KmssReturnPage
					.getInstance(request)
					.setTitle(new KmssMessage("kms-integral:kmsIntegralServer.testConnect.failureNoSave"))
					.addButton(0).save(request);
			return mapping.findForward("edit");
		}
		List kmsIntegralServerList = getServiceImp(request).findList(
				null, null);
		boolean isRepeat = false;
		if (!kmsIntegralServerList.isEmpty()) {
			for (int i = 0; i < kmsIntegralServerList.size(); i++) {
				KmsIntegralServer kmsIntegralServer = (KmsIntegralServer) kmsIntegralServerList
						.get(i);
				String fdName = kmsIntegralServer.getFdName();
				if (kmsIntegralServerForm.getFdName().equalsIgnoreCase(fdName)) {
					isRepeat = true;
				}
			}
		}
		if (isRepeat) {
			KmssReturnPage.getInstance(request)
					.setTitle(new KmssMessage("kms-integral:kmsIntegralServer.save.fdName.unique"))
					.addButton(0).save(request);
			return mapping.findForward("edit");
		}
		
		try {
			// Only POST requests may add a record; any other method raises
			// UnexpectedRequestException, which is reported like any other error.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			getServiceImp(request).add((IExtendForm) form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-saveadd", false, getClass());
		KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		if (messages.hasError()) {
			// On failure the database type parameter is exposed again as fdDbType, so the
			// re-rendered edit page keeps the user's choice.
			request.setAttribute("fdDbType", request
					.getParameter("fdDatabaseType"));
			return getActionForward("edit", mapping, form, request, response);
		}
		// The request goes on into the inherited add handler, and its forward is returned.
		return add(mapping, form, request, response);
	}
}
