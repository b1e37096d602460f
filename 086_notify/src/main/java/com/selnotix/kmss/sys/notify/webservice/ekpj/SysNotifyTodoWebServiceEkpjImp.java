/*
 * Exposes to-do items to remote callers: creating one, deleting it, marking it done, updating it,
 * clearing or finishing it for some of its persons, and querying pages of to-dos or their ids by
 * application and type. Each public handler first calls checkNullIfNecessary with its own method
 * key to enforce required request fields. It then works through sysNotifyTodoService, resolving
 * target strings into organization elements with SysNotifyTodoWebServiceUtil.parseOrgToPersons.
 * Every handler answers with a NotifyTodoAppResult whose return state is 1 for failure and 2 for
 * success. Both services arrive through setters and must be injected before any handler runs.
 */
package com.selnotix.kmss.sys.notify.webservice.ekpj;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.notify.webservice.NotifyTodoAppResult;
import com.selnotix.kmss.sys.notify.webservice.SysNotifyTodoWebServiceUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 待办 REST/WebService 接口实现
 */

@Controller
@RequestMapping(value = "/api/sys-notify/sysNotifyTodoRestServiceEkpj", method = { RequestMethod.POST })
@RestApi(docUrl = "/sys/notify/restService/SysNotifyRestServiceHelpEkpj.jsp", name = "sysNotifyTodoRestServiceEkpj", resourceKey = "sys-notify:sysNotifyTodo.restService.ekpj.title")
public class SysNotifyTodoWebServiceEkpjImp
		implements ISysNotifyTodoWebServiceEkpj,SysNotifyTodoWebServiceConstant, SysOrgConstant {
	private final static Log logger = LogFactory
			.getLog(SysNotifyTodoWebServiceEkpjImp.class);

	// Formats the document creator in add and expands target organizations into person ids for the
	// two query handlers.
	private ISysOrgCoreService sysOrgCoreService;

	// Setter injection point for the to-do service; every handler reads this field, so it must be
	// set before the first request.
	public void setSysNotifyTodoService(
			ISysNotifyTodoService sysNotifyTodoService) {
		this.sysNotifyTodoService = sysNotifyTodoService;
	}

	// Performs all lookups, persistence and paging of to-dos; shared by every handler.
	private ISysNotifyTodoService sysNotifyTodoService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	@Override
	@ResponseBody
	@RequestMapping("/add")
	public NotifyTodoAppResult add(@RequestBody NotifyTodoSendContext todoContext) throws Exception {
		// On return, state 1 means rejected or failed with the reason in the message, and state 2
		// means the to-do was stored.
		NotifyTodoAppResult result = new NotifyTodoAppResult();
		if (!checkNullIfNecessary(todoContext, "sendTodo", result)) {
			result.setReturnState(1);
			return result;
		}
		// Targets are required by the sendTodo field check, but they can still resolve to nothing,
		// for example when no matching organization exists. That case is rejected here, before any
		// to-do object is built.
		List targetsList = SysNotifyTodoWebServiceUtil.parseOrgToPersons(todoContext.getTargets());
		if (targetsList == null || targetsList.isEmpty()) {
			result.setReturnState(1);
			result.setMessage(ResourceUtil.getString(
					"sysNotifyTodo.webservice.warning.org", "sys-notify", null,
					new Object[] { todoContext.getTargets() }));
			logger.debug("参数信息中,待办所属人信息解析为空.传入信息为:" + todoContext.getTargets());
			return result;
		}

		logger.debug("@webservice消息发送接口被调用，信息为："
				+ JSONObject.fromObject(todoContext).toString());

		SysNotifyTodo todo = new SysNotifyTodo();
		NotifyContextImp notifyContext = new NotifyContext4WebService();
		// A caller-supplied id must be unused: an existing to-do with that id rejects the request
		// rather than overwriting it. Without an id, the new to-do keeps whatever id the model
		// assigns.
		if (todoContext.getId() != null) {
			SysNotifyTodo todo_old = (SysNotifyTodo) sysNotifyTodoService
					.findByPrimaryKey(todoContext.getId(), null, true);
			if (todo_old != null) {
				result.setReturnState(1);
				result.setMessage("待办已存在");
				return result;
			}
			todo.setFdId(todoContext.getId());
		}
		// Most request values are copied twice, once onto the persisted to-do and once onto the
		// notify context that travels with it into sysNotifyTodoService.add.
		String tmpStr;
		tmpStr = todoContext.getAppName();
		todo.setFdAppName(tmpStr);
		tmpStr = todoContext.getModelName();
		todo.setFdModelName(tmpStr);
		notifyContext.setModelName(tmpStr);
		tmpStr = todoContext.getModelId();
		todo.setFdModelId(tmpStr);
		notifyContext.setModelId(tmpStr);
		tmpStr = todoContext.getSubject();
		todo.setFdSubject(tmpStr);
		notifyContext.setSubject(tmpStr);
		todo.setFdType(todoContext.getType());
		notifyContext.setFlag(todoContext.getType());
		tmpStr = todoContext.getLink();
		todo.setFdLink(tmpStr);
		notifyContext.setLink(tmpStr);
		tmpStr = todoContext.getKey();
		todo.setFdKey(tmpStr);
		notifyContext.setKey(tmpStr);
		tmpStr = todoContext.getParam1();
		todo.setFdParameter1(tmpStr);
		notifyContext.setParameter1(tmpStr);
		tmpStr = todoContext.getParam2();
		todo.setFdParameter2(tmpStr);
		notifyContext.setParameter2(tmpStr);
		// The same resolved list serves as the to-do's stored targets and as both the target and
		// person lists of the notify context.
		todo.setHbmTodoTargets(targetsList);
		notifyContext.setNotifyTarget(targetsList);
		notifyContext.setNotifyPersons(targetsList);
		tmpStr = todoContext.getLanguage();
		// A blank language leaves fdLang at the model's default instead of overwriting it.
		if (StringUtil.isNotNull(tmpStr)) {
			todo.setFdLang(tmpStr);
		}
		// createTime must match the pattern yyyy-MM-dd HH:mm:ss; the field check only guarantees
		// it is present.
		todo.setFdCreateTime(DateUtil.convertStringToDate(
				todoContext.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
		notifyContext.setNotifyType("todo");

		// 文档创建者
		SysOrgPerson docCreator = null;
		// Only the first element the creator string resolves to is used, and it is formatted
		// through the org service and cast to SysOrgPerson. If nothing resolves, the creator stays
		// null on both the to-do and the context.
		if (StringUtils.isNotBlank(todoContext.getDocCreator())) {
			List creatorList = SysNotifyTodoWebServiceUtil.parseOrgToPersons(todoContext.getDocCreator());
			if (creatorList != null && !creatorList.isEmpty()) {
				docCreator = (SysOrgPerson) sysOrgCoreService
						.format((SysOrgElement) creatorList.get(0));
			}
		}
		todo.setDocCreator(docCreator);
		notifyContext.setDocCreator(docCreator);

		// 紧急程度字段
		todo.setFdLevel(todoContext.getLevel());
		notifyContext.setFdLevel(todoContext.getLevel());
		// 扩展字段
		todo.setFdExtendContent(todoContext.getExtendContent());
		// The raw text is stored on the to-do as given, but it is parsed only when it is non-null
		// and not the literal string "null". The parse happens outside the try block below, so
		// text that is not a JSON array throws out of add instead of producing a state-1 result.
		if (StringUtil.isNotNull(todoContext.getExtendContent())
				&& !"null".equals(todoContext.getExtendContent())) {
			JSONArray fdExtendContentArr = JSONArray
					.fromObject(todoContext.getExtendContent());
			notifyContext.setFdExtendContent(fdExtendContentArr);
		}		
		//增加对乐代办人企业id的处理
		SysNotifyTodoWebServiceUtil.setLdingCorpId(todo, notifyContext);
		// Failures while persisting are turned into state 1 with the exception text, so the caller
		// gets an answer instead of an error response.
		try {
			sysNotifyTodoService.add(todo, notifyContext);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result.setReturnState(1);
			result.setMessage(e.getMessage());
			return result;
		}
		result.setReturnState(2);
		return result;
	}

	@Override
	@ResponseBody
	@RequestMapping("/deleteTodo")
	public NotifyTodoAppResult remove(@RequestBody NotifyTodoClearContext todoContext) throws Exception {
		NotifyTodoAppResult result = new NotifyTodoAppResult();
		// Only id is required for removal; a missing id stops here with the field-specific
		// message.
		if (!checkNullIfNecessary(todoContext, "remove", result)) {
			result.setReturnState(1);
			return result;
		}
		logger.debug("@webservice消息删除接口被调用，信息为："
				+ JSONObject.fromObject(todoContext).toString());

		try {
			SysNotifyTodo todo = (SysNotifyTodo) sysNotifyTodoService
					.findByPrimaryKey(todoContext.getId(), null, true);
			// Throwing inside the try turns a missing to-do into the same state-1 result as any
			// service failure.
			if (todo == null) {
				throw new Exception("找不到对应的待办");
			}
			sysNotifyTodoService.remove(todo);
			result.setReturnState(2);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result.setReturnState(1);
			result.setMessage(e.getMessage());
		}

		return result;
	}

	@Override
	@ResponseBody
	@RequestMapping("/setTodoDone")
	public NotifyTodoAppResult setTodoDone(@RequestBody NotifyTodoClearContext todoContext) throws Exception {
		NotifyTodoAppResult result = new NotifyTodoAppResult();
		long startTime = System.currentTimeMillis();
		// Requires only id, the same as remove.
		if (!checkNullIfNecessary(todoContext, "setTodoDone", result)) {
			result.setReturnState(1);
			return result;
		}
		logger.debug("@webservice消息设为已办接口被调用，信息为："
				+ JSONObject.fromObject(todoContext).toString());

		try {
			SysNotifyTodo todo = (SysNotifyTodo) sysNotifyTodoService
					.findByPrimaryKey(todoContext.getId(), null, true);
			if (todo == null) {
				throw new Exception("找不到对应的待办");
			}
			// The to-do is loaded by id and then handed to the service as a whole object rather
			// than by id.
			sysNotifyTodoService.setTodoDone(todo);
			result.setReturnState(2);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result.setReturnState(1);
			result.setMessage(e.getMessage());
		}
		return result;
	}

	@Override
	@ResponseBody
	@RequestMapping("/updateTodo")
	public NotifyTodoAppResult updateTodo(@RequestBody NotifyTodoUpdateContext todoContext)
			throws Exception {
		NotifyTodoAppResult result = new NotifyTodoAppResult();
		// Requires subject, id and type, because those values are always written onto the stored
		// to-do below.
		if (!checkNullIfNecessary(todoContext, "updateTodo", result)) {
			result.setReturnState(1);
			return result;
		}

		logger.debug("@webservice消息更新接口被调用，信息为："
				+ JSONObject.fromObject(todoContext).toString());

		try {
			SysNotifyTodo todo = (SysNotifyTodo) sysNotifyTodoService
					.findByPrimaryKey(todoContext.getId(), null, true);
			if (todo == null) {
				throw new Exception("找不到对应的待办");
			}
			// Level, extend content and link are overwritten only when sent, so omitting them
			// keeps the stored values. Type and subject are overwritten on every call.
			if (todoContext.getLevel() != null) {
				todo.setFdLevel(todoContext.getLevel());
			}
			todo.setFdType(todoContext.getType());
			todo.setFdSubject(todoContext.getSubject());
			if(todoContext.getExtendContent()!=null){
				todo.setFdExtendContent(todoContext.getExtendContent());
			}
			if (todoContext.getLink() != null) {
				todo.setFdLink(todoContext.getLink());
			}
			sysNotifyTodoService.updateTodo(todo);
			result.setReturnState(2);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result.setReturnState(1);
			result.setMessage(e.getMessage());
		}

		return result;
	}

	// Returns false and leaves a localized message in result when the context is null or a
	// required field for methodKey is empty. Fields are checked in the listed order and the first
	// empty one wins. For example, sendTodo with an empty link but a subject present reports link.
	// getAllTodoId reuses the getAllTodo key, so it requires type and appName.
	private boolean checkNullIfNecessary(Object todoContext,
			String methodKey, NotifyTodoAppResult result) throws Exception {
		if (todoContext == null) {
			result.setMessage(ResourceUtil.getString(
					"sysNotifyTodo.webservice.warning.class", "sys-notify"));
			logger.debug("待办上下文为空!");
			return false;
		}
		String fields = "";
		if ("sendTodo".equalsIgnoreCase(methodKey)) {
			fields = "subject;link;type;targets;createTime";
		} else if ("remove".equalsIgnoreCase(methodKey)) {
			fields = "id";
		} else if ("setTodoDone".equalsIgnoreCase(methodKey)) {
			fields = "id";
		} else if ("setPersonsDone".equalsIgnoreCase(methodKey)) {
			fields = "id;targets";
		} else if ("clearTodoPersons".equalsIgnoreCase(methodKey)) {
			fields = "id";
		} else if ("removeDonePerson".equalsIgnoreCase(methodKey)) {
			fields = "id;targets";
		} else if ("updateTodo".equalsIgnoreCase(methodKey)) {
			fields = "subject;id;type";
		} else if ("getTodo".equalsIgnoreCase(methodKey)) {
			fields = "targets";
		} else if ("getTodoCount".equalsIgnoreCase(methodKey)) {
			fields = "target";
		} else if ("getAllTodo".equalsIgnoreCase(methodKey)) {
			fields = "type;appName";
		}
		// The localized field name is looked up under sysNotifyTodo.webservice plus the field key,
		// so every name listed above needs a matching resource entry.
		String[] fileArr = fields.split(";");
		for (int i = 0; i < fileArr.length; i++) {
			if (SysNotifyTodoWebServiceUtil.isNullProperty(todoContext, fileArr[i])) {
				String filedName = ResourceUtil
						.getString("sysNotifyTodo.webservice." + fileArr[i],
								"sys-notify");
				result.setMessage(ResourceUtil.getString(
						"sysNotifyTodo.webservice.warning.property",
						"sys-notify", null, new Object[] { methodKey,
								filedName }));
				logger.debug("方法" + methodKey + "中,不允许待办上下文中" + "\""
						+ filedName + "\"" + "信息为空!");
				return false;
			}
		}
		return true;
	}

	// Adds nothing to NotifyContextImp; add creates it as the context passed along with the new
	// to-do.
	private class NotifyContext4WebService extends NotifyContextImp {
	}

	// Carries no request mapping in this class. It needs only id and hands the whole loaded to-do
	// to the service.
	@Override
	public NotifyTodoAppResult clearTodoPersons(NotifyTodoClearContext todoContext)
			throws Exception {
		NotifyTodoAppResult result = new NotifyTodoAppResult();
		if (!checkNullIfNecessary(todoContext, "clearTodoPersons", result)) {
			result.setReturnState(1);
			return result;
		}
		logger.debug("@webservice clearTodoPersons被调用，信息为："
				+ JSONObject.fromObject(todoContext).toString());
		try {
			SysNotifyTodo todo = (SysNotifyTodo) sysNotifyTodoService
					.findByPrimaryKey(todoContext.getId(), null, true);
			if (todo == null) {
				throw new Exception("找不到对应的待办");
			}
			sysNotifyTodoService.clearTodoPersons(todo);
			result.setReturnState(2);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result.setReturnState(1);
			result.setMessage(e.getMessage());
		}
		return result;
	}

	// Requires id and targets. When the targets resolve to nobody, only a message is set, and the
	// state still becomes 2 below.
	@Override
	public NotifyTodoAppResult setPersonsDone(NotifyTodoClearContext todoContext)
			throws Exception {
		NotifyTodoAppResult result = new NotifyTodoAppResult();
		if (!checkNullIfNecessary(todoContext, "setPersonsDone", result)) {
			result.setReturnState(1);
			return result;
		}

		logger.debug("@webservice setPersonsDone被调用，信息为："
				+ JSONObject.fromObject(todoContext).toString());
		try {
			SysNotifyTodo todo = (SysNotifyTodo) sysNotifyTodoService
					.findByPrimaryKey(todoContext.getId(), null, true);
			if (todo == null) {
				throw new Exception("找不到对应的待办");
			} else {
				List targetsList = SysNotifyTodoWebServiceUtil.parseOrgToPersons(todoContext.getTargets());
				if (targetsList != null && targetsList.size() > 0) {
					sysNotifyTodoService.setPersonsDone(todo, targetsList);
				} else {
					result.setMessage("找不到对应的用户，" + todoContext.getTargets());
				}
			}
			result.setReturnState(2);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result.setReturnState(1);
			result.setMessage(e.getMessage());
		}
		return result;
	}

	// Requires id and targets, but only the first resolved element is passed on, cast to
	// SysOrgPerson. When nothing resolves, the message names the raw targets and the state still
	// becomes 2.
	@Override
	public NotifyTodoAppResult removeDonePerson(NotifyTodoClearContext todoContext)
			throws Exception {
		NotifyTodoAppResult result = new NotifyTodoAppResult();
		if (!checkNullIfNecessary(todoContext, "removeDonePerson", result)) {
			result.setReturnState(1);
			return result;
		}

		logger.debug("@webservice removeDonePerson被调用，信息为："
				+ JSONObject.fromObject(todoContext).toString());
		try {
			SysNotifyTodo todo = (SysNotifyTodo) sysNotifyTodoService
					.findByPrimaryKey(todoContext.getId(), null, true);
			if (todo == null) {
				throw new Exception("找不到对应的待办");
			} else {
				List targetsList = SysNotifyTodoWebServiceUtil.parseOrgToPersons(todoContext.getTargets());
				if (targetsList != null && targetsList.size() > 0) {
					sysNotifyTodoService.removeDonePerson(todo,
							(SysOrgPerson) targetsList.get(0));
				} else {
					result.setMessage("找不到对应的用户，" + todoContext.getTargets());
				}
			}

			result.setReturnState(2);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result.setReturnState(1);
			result.setMessage(e.getMessage());
		}
		return result;
	}


	@Override
	@ResponseBody
    @RequestMapping("/getAllTodo")
	public NotifyTodoAppResult getAllTodo(@RequestBody NotifyTodoGetAllContext todoContext) throws Exception {
		NotifyTodoAppResult result = new NotifyTodoAppResult();
		// Collects the request and response as JSON during the call; the result returned to the
		// caller does not include it.
		JSONObject content = new JSONObject();
		content.put("reqBody", JSON.toJSON(todoContext));
		if (!checkNullIfNecessary(todoContext, "getAllTodo", result)) {
			result.setReturnState(1);
			content.put("resBody", JSON.toJSON(result));
			return result;
		}

		String whereBlock = "sysNotifyTodo.fdDeleteFlag is null";
		HQLInfo info = new HQLInfo();
		// Accepted types are 1, 3 and 13. A value of 13 selects both 1 and 3 through an IN clause,
		// and any other value is rejected with state 1.
		int type = todoContext.getType();
		if (type != 1 && type != 3 && type != 13) {
			result.setReturnState(1);
			result.setMessage("type的值不正确");
			content.put("resBody", JSON.toJSON(result));
			return result;
		}
		if (type == 13) {
			List<Integer> _typeList = new ArrayList<Integer>();
			_typeList.add(1);
			_typeList.add(3);
			whereBlock += (" and " + HQLUtil.buildLogicIN("sysNotifyTodo.fdType ", _typeList));
		} else {
			whereBlock += (" and sysNotifyTodo.fdType = " + type);
		}
		String appName = todoContext.getAppName();
		// The application name is bound as a named parameter, while the type is concatenated,
		// which is possible only because it was checked against the three allowed numbers.
		whereBlock += " and sysNotifyTodo.fdAppName = :appName";
		info.setWhereBlock(whereBlock);
		info.setParameter("appName", appName);
		List targetsList = null;
		List orgList = SysNotifyTodoWebServiceUtil.parseOrgToPersons(todoContext.getTargets());
		// Targets are optional here. Parsed organizations are expanded to person ids, and an empty
		// expansion adds no target filter, so every matching to-do of the application is returned.
		targetsList = sysOrgCoreService.expandToPersonIds(orgList);
		if (targetsList != null && !targetsList.isEmpty()) {
			whereBlock += " and " + HQLUtil.buildLogicIN(
					"sysNotifyTodo.hbmTodoTargets.fdId ", targetsList);
			// The where block must be set again, because the string passed at 449 did not yet
			// include the target condition.
			info.setWhereBlock(whereBlock);
		}
		// distinct keeps a to-do from repeating once for each of its matching targets, which the
		// join through hbmTodoTargets would otherwise cause.
		info.setSelectBlock("distinct sysNotifyTodo");
		info.setOrderBy("sysNotifyTodo.fdCreateTime asc");
		// A row size or page number of zero or less falls back to 100 rows and page 1. For
		// example, rowSize 0 and pageNo 0 query the first 100 to-dos in creation order.
		info.setRowSize(todoContext.getRowSize() > 0 ? todoContext.getRowSize() : 100);
		int pageNo = todoContext.getPageNo();
		info.setPageNo(pageNo > 0 ? pageNo : 1);
		Page page = null;
		page = sysNotifyTodoService.findPage(info);
		// The page is returned as a JSON string in the message field rather than as a structured
		// body.
		result.setMessage(formatRecordData(page));
		result.setReturnState(2);
		content.put("resBody", JSON.toJSON(result));
		// The session is cleared only after formatRecordData has read each to-do and its targets
		// into JSON.
		sysNotifyTodoService.clearHibernateSession();
		return result;
	}

	// Builds a JSON string with pageCount, pageno, count and a docs array. A null page or a total
	// below one instead yields an errorPage object with a localized no-record message.
	private String formatRecordData(Page queryPage) throws Exception {
		JSONObject viewObj = new JSONObject();
		if (queryPage == null|| queryPage.getTotalrows()<1) {
			viewObj.accumulate("errorPage", "true");
			viewObj.accumulate("message", ResourceUtil.getString(
					"return.noRecord"));
			return viewObj.toString();
		}
		viewObj.accumulate("pageCount", queryPage.getTotal());
		viewObj.accumulate("pageno", queryPage.getPageno());
		viewObj.accumulate("count", queryPage.getTotalrows());
		JSONArray docArr = new JSONArray();
		for (Object notifyModel : queryPage.getList()) {
			JSONObject model = new JSONObject();
			SysNotifyTodo todo = null;
			todo = (SysNotifyTodo) notifyModel;
			model.accumulate("id", todo.getFdId());
			// The subject comes from getSubject4View rather than the raw stored subject.
			model.accumulate("subject", todo.getSubject4View());
			model.accumulate("type", todo.getFdType());
			model.accumulate("key", todo.getFdKey());
			model.accumulate("modelName", todo.getFdModelName());
			model.accumulate("modelId", todo.getFdModelId());
			model.accumulate(
					"createTime",
					DateUtil.convertDateToString(todo.getFdCreateTime(),
							"yyyy-MM-dd HH:mm:ss"));
			model.accumulate("targets", formatPerson(todo.getHbmTodoTargets()));
			model.accumulate("link", todo.getFdLink());
			docArr.element(model);
		}
		viewObj.accumulate("docs", docArr);
		return viewObj.toString();
	}
	// Joins the targets' login names with a semicolon after each one. For example, names a and b
	// give "a;b;". A null list gives an empty string.
	private String formatPerson(List persons) throws Exception {
		String result = "";
		if (persons == null) {
			return result;
		}
		// joinProperty returns the joined text in its first element; splitting and re-appending
		// adds the trailing semicolon that the join leaves off.
		String loginNames = ArrayUtil.joinProperty(persons, "fdLoginName", ";")[0];
		String[] arr = loginNames.split(";");
		for (int i=0; i<arr.length; i++) {
			result += arr[i] + ";";
		}
		return result;
	}
	@Override
	@ResponseBody
    @RequestMapping("/getAllTodoId")
	public NotifyTodoAppResult getAllTodoId(@RequestBody NotifyTodoGetAllContext todoContext) throws Exception {
		NotifyTodoAppResult result = new NotifyTodoAppResult();
		JSONObject content = new JSONObject();
		content.put("reqBody", JSON.toJSON(todoContext));
		if (!checkNullIfNecessary(todoContext, "getAllTodo", result)) {
			result.setReturnState(1);
			content.put("resBody", JSON.toJSON(result));
			return result;
		}

		// Unlike getAllTodo, only to-dos with a link are searched, because the ids are taken from
		// the link text.
		String whereBlock = "sysNotifyTodo.fdLink is not null and sysNotifyTodo.fdDeleteFlag is null";
		HQLInfo info = new HQLInfo();
		int type = todoContext.getType();
		if (type != 1 && type != 3 && type != 13) {
			result.setReturnState(1);
			result.setMessage("type的值不正确");
			content.put("resBody", JSON.toJSON(result));
			return result;
		}
		if (type == 13) {
			List<Integer> _typeList = new ArrayList<Integer>();
			_typeList.add(1);
			_typeList.add(3);
			whereBlock += (" and " + HQLUtil.buildLogicIN("sysNotifyTodo.fdType ", _typeList));
		} else {
			whereBlock += (" and sysNotifyTodo.fdType = " + type);
		}
		String appName = todoContext.getAppName();
		whereBlock += " and sysNotifyTodo.fdAppName = :appName";
		info.setParameter("appName", appName);
		// Only the link column is selected, and findValue returns every match with no paging or
		// row limit.
		info.setSelectBlock("sysNotifyTodo.fdLink");
		List targetsList = null;
		List orgList = SysNotifyTodoWebServiceUtil.parseOrgToPersons(todoContext.getTargets());
		targetsList = sysOrgCoreService.expandToPersonIds(orgList);
		if (targetsList != null && !targetsList.isEmpty()) {
			whereBlock += " and " + HQLUtil.buildLogicIN(
					"sysNotifyTodo.hbmTodoTargets.fdId ", targetsList);
		} 
		// The where block is set once, after the optional target condition, so there is no need to
		// set it twice as getAllTodo does.
		info.setWhereBlock(whereBlock);
		List list = sysNotifyTodoService.findValue(info);
		StringBuffer buf = new StringBuffer();
		for (Object o : list) {
			String link = o.toString();
			// Only links to the view action are used. The fdId parameter is pulled from each one,
			// and links without it are skipped. For example, a view link ending in fdId=abc
			// contributes "abc;".
			if (link.contains("/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=view")) {
				String todoId = StringUtil.getParameter(link, "fdId");
				if (StringUtil.isNull(todoId)) {
					continue;
				}
				buf.append(todoId+";");
			}
		}
		// The ids are returned in the message as one semicolon-terminated string, which is empty
		// when nothing matched.
		result.setMessage(buf.toString());
		result.setReturnState(2);
		content.put("resBody", result);
		return result;
	}

}
