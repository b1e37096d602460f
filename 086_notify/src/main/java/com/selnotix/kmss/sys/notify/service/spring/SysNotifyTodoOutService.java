package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoDoneInfoService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoOutService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.util.SysNotifyDeleteTodoContext;
import com.selnotix.kmss.sys.notify.util.SysNotifyGetTodoContext;
import com.selnotix.kmss.sys.notify.util.SysNotifySendTodoContext;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;

public class SysNotifyTodoOutService implements ISysNotifyTodoOutService {
	private ISysNotifyTodoService sysNotifyTodoService;

	/**
	 * Injected through setSysNotifyTodoDoneInfoService; getTodo reads from it only when the type
	 * is -1.
	 */
	private ISysNotifyTodoDoneInfoService sysNotifyTodoDoneInfoService;

	@Override
	public void sendTodo(SysNotifySendTodoContext context) throws Exception {
		SysNotifyTodo todo = new SysNotifyTodo();
		// Each field below is written both to the persisted entity and to this context, so the two
		// passed to add carry the same values.
		NotifyContextImp notifyContext = new NotifyContextImp();
		String tmpStr;

		tmpStr = context.getFdAppName();
		todo.setFdAppName(tmpStr);

		tmpStr = context.getFdModelName();
		todo.setFdModelName(tmpStr);
		notifyContext.setModelName(tmpStr);

		tmpStr = context.getFdModelId();
		todo.setFdModelId(tmpStr);
		notifyContext.setModelId(tmpStr);

		tmpStr = context.getFdSubject();
		todo.setFdSubject(tmpStr);
		notifyContext.setSubject(tmpStr);

		todo.setFdType(context.getFdType());
		notifyContext.setFlag(context.getFdType());

		tmpStr = context.getFdLink();
		todo.setFdLink(tmpStr);
		notifyContext.setLink(tmpStr);

		tmpStr = context.getFdMobileLink();
		todo.setFdMobileLink(tmpStr);
		notifyContext.setMobileLink(tmpStr);

		tmpStr = context.getFdPadLink();
		todo.setFdPadLink(tmpStr);
		notifyContext.setPadLink(tmpStr);

		tmpStr = context.getFdKey();
		todo.setFdKey(tmpStr);
		notifyContext.setKey(tmpStr);

		tmpStr = context.getParam1();
		todo.setFdParameter1(tmpStr);
		notifyContext.setParameter1(tmpStr);

		tmpStr = context.getParam2();
		todo.setFdParameter2(tmpStr);
		notifyContext.setParameter2(tmpStr);

		todo.setHbmTodoTargets(context.getTargets());
		notifyContext.setNotifyTarget(context.getTargets());
		// The one target list serves as the entity's targets and as both the target and the person
		// list of the notify context.
		notifyContext.setNotifyPersons(context.getTargets());

		// docCreateTime must be set, as milliseconds since the epoch; a null value fails at
		// longValue().
		todo.setFdCreateTime(new Date(context.getDocCreateTime().longValue()));
		notifyContext.setNotifyType("todo");

		todo.setDocCreator(context.getDocCreator());
		notifyContext.setDocCreator(context.getDocCreator());

		todo.setFdLevel(context.getFdLevel());
		notifyContext.setFdLevel(context.getFdLevel());

		JSONArray fdExtentContent = context.getFdExtendContent();
		// The entity stores the JSON text while the context gets the array itself; a null array
		// stays null in both.
		String extentContent = fdExtentContent != null ? fdExtentContent.toString() : null;
		todo.setFdExtendContent(extentContent);
		notifyContext.setFdExtendContent(fdExtentContent);

		sysNotifyTodoService.add(todo, notifyContext);

	}

	@Override
	public Page getTodo(SysNotifyGetTodoContext context) throws Exception {
		// With no targets the result is null rather than an empty page.
		if (context.getTargets() == null || context.getTargets().isEmpty()) {
			return null;
		}

		String whereBlock = "";
		HQLInfo info = new HQLInfo();
		List<HQLParameter> paramList = new ArrayList<>();
		List _personList = context.getTargets();
		if (_personList != null && !_personList.isEmpty()) {
			whereBlock += " and " + HQLUtil.buildLogicIN("sysNotifyTodo.hbmTodoTargets.fdId ", _personList);
		}

		int type = context.getFdType();
		// Types 1, 2 and 3 add an equality test on fdType; 13 adds an IN over 1 and 3; any other
		// type filters on targets alone.
		if ((type == 1) || (type == 2) || (type == 3) || (type == 13)) {
			if (type == 13) {
				// 公共查询，包括：待办和代阅
				List<Integer> _typeList = new ArrayList<>();
				_typeList.add(1);
				_typeList.add(3);
				whereBlock += " and " + HQLUtil.buildLogicIN("sysNotifyTodo.fdType ", _typeList);
			} else {
				// For type 2 this appends " and sysNotifyTodo.fdType=:type" and adds the parameter
				// type = 2.
				whereBlock += getTodoSqlBlock("type", Integer.valueOf(type), paramList);
			}
		}

		String otherwhereBlock = null;
		if (type == -1) { // 如果是已办结
			whereBlock = " and " + HQLUtil.buildLogicIN("sysNotifyTodoDoneInfo.orgElement.fdId ", _personList);
		}
		whereBlock += (StringUtil.isNotNull(otherwhereBlock)) ? " and " + otherwhereBlock : "";
		// The block always starts with " and " here because targets are non-empty, so " and A and
		// B" becomes "A and B".
		whereBlock = whereBlock.substring(" and ".length()); // 去掉开头的"and "

		info.setWhereBlock(whereBlock);

		if (type == -1) {// 如果是已办结
			info.setOrderBy("sysNotifyTodoDoneInfo.fdFinishTime desc");
			// Distinct results, ordered by finish time instead of creation time.
			info.setDistinctType(1);
		} else {
			info.setOrderBy("sysNotifyTodo.fdCreateTime desc");
		}

		info.setParameter(paramList);
		// A count of zero or less falls back to the system row size; a page number of zero or less
		// becomes 1 below.
		info.setRowSize(context.getCount() > 0 ? context.getCount() : SysConfigParameters.getRowSize());

		int pageNo = context.getPageNo();
		info.setPageNo(pageNo > 0 ? pageNo : 1);
		Page page = null;
		if (type == -1) {// 已办结
			page = sysNotifyTodoDoneInfoService.findPage(info);
		} else {
			page = sysNotifyTodoService.findPage(info);
		}
		return page;
	}

	@Override
	public void deleteTodo(SysNotifyDeleteTodoContext context) throws Exception {
		// 先查询出待办信息, 再删除
		List list = findTodos(context);
		SysNotifyTodo todo;
		for (int i = 0; i < list.size(); i++) {
			todo = (SysNotifyTodo) list.get(i);
			if (context.getOptType() == 2) {
				sysNotifyTodoService.setPersonsDone(todo, context.getTargets());
			} else {
				sysNotifyTodoService.remove(todo);
			}
		}
	}

	@Override
	public void setTodoDone(SysNotifyDeleteTodoContext context) throws Exception {
		// 先查询出待办信息, 再设置为已处理
		List list = findTodos(context);
		SysNotifyTodo todo;
		for (int i = 0; i < list.size(); i++) {
			todo = (SysNotifyTodo) list.get(i);
			if (context.getOptType() == 2) {
				sysNotifyTodoService.setPersonsDone(todo, context.getTargets());
			} else {
				sysNotifyTodoService.setTodoDone(todo);
			}
		}
	}

	/** The todos that the context names; none when it names no field, so an empty request touches no todo. */
	private List findTodos(SysNotifyDeleteTodoContext context) throws Exception {
		List<HQLParameter> paramList = new ArrayList<>();
		String whereBlock = getWhereBlockFromContext(context, paramList);
		if (whereBlock.isEmpty()) {
			return Collections.emptyList();
		}
		HQLInfo info = new HQLInfo();
		info.setWhereBlock(whereBlock);
		info.setParameter(paramList);
		return sysNotifyTodoService.findList(info);
	}

	private String getWhereBlockFromContext(SysNotifyDeleteTodoContext todoContext, List<HQLParameter> hqlParam) {
		String whereBlock = "";
		String tempStr;
		tempStr = todoContext.getFdAppName();
		if (StringUtil.isNotNull(tempStr)) {
			whereBlock += getTodoSqlBlock("appName", tempStr, hqlParam);
		}
		tempStr = todoContext.getFdModelName();
		if (StringUtil.isNotNull(tempStr)) {
			whereBlock += getTodoSqlBlock("modelName", tempStr, hqlParam);
		}
		tempStr = todoContext.getFdModelId();
		if (StringUtil.isNotNull(tempStr)) {
			whereBlock += getTodoSqlBlock("modelId", tempStr, hqlParam);
		}
		tempStr = todoContext.getFdKey();
		if (StringUtil.isNotNull(tempStr)) {
			whereBlock += getTodoSqlBlock("key", tempStr, hqlParam);
		}
		tempStr = todoContext.getParam1();
		if (StringUtil.isNotNull(tempStr)) {
			whereBlock += getTodoSqlBlock("parameter1", tempStr, hqlParam);
		}
		tempStr = todoContext.getParam2();
		if (StringUtil.isNotNull(tempStr)) {
			whereBlock += getTodoSqlBlock("parameter2", tempStr, hqlParam);
		}
		// 待办或代阅
		int tempInt = todoContext.getFdType();
		// Unlike getTodo, type 13 is not handled here, so it adds no type filter.
		if ((tempInt == 1) || (tempInt == 2) || (tempInt == 3)) {
			whereBlock += getTodoSqlBlock("type", Integer.valueOf(tempInt), hqlParam);
		}
		// Returns "" when no field is set; the callers then touch no todo.
		return (StringUtil.isNotNull(whereBlock)) ? whereBlock.substring(" and ".length()) : ""; // 去掉开头的"and "
	}

	/**
	 * Equality test whose parameter name is the keyword itself; each keyword is used once per
	 * block, so the names stay distinct.
	 */
	private String getTodoSqlBlock(String keyword, Object value, List<HQLParameter> hqlParam) {
		return getTodoSqlBlock(keyword, value, "=", keyword, hqlParam);
	}

	private String getTodoSqlBlock(String keyword, Object value, String optStr, String extendKey, List<HQLParameter> hqlParam) {
		hqlParam.add(new HQLParameter(extendKey, value));
		// The first letter is upper-cased so the keyword maps to the fd-prefixed property;
		// "appName" gives " and sysNotifyTodo.fdAppName=:appName" and the parameter appName.
		String key = (keyword.substring(0, 1).toUpperCase()) + keyword.substring(1);
		return " and sysNotifyTodo.fd" + key + optStr + ":" + extendKey;
	}

	public void setSysNotifyTodoService(ISysNotifyTodoService sysNotifyTodoService) {
		this.sysNotifyTodoService = sysNotifyTodoService;
	}

	public void setSysNotifyTodoDoneInfoService(ISysNotifyTodoDoneInfoService sysNotifyTodoDoneInfoService) {
		this.sysNotifyTodoDoneInfoService = sysNotifyTodoDoneInfoService;
	}

}
