package com.selnotix.kmss.sys.notify.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.model.SysNotifyCategory;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCategoryService;
import com.selnotix.kmss.sys.notify.service.ISysNotifySystemTodoDoneService;
import com.selnotix.kmss.sys.notify.service.ISysNotifySystemTodoService;
import com.selnotix.kmss.sys.notify.util.SysNotifyConfigUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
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

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class SysNotifySystemIndexAction extends DataAction {
	/**
	 * Cached on the first getServiceImp call; list and search also use it to format rows of both
	 * the pending and the done query.
	 */
	private ISysNotifySystemTodoService todoService;

	/**
	 * Looked up lazily by getTodoDoneService; it runs the page query when dataType names a done
	 * list.
	 */
	private ISysNotifySystemTodoDoneService todoDoneInfoService;
	private ISysNotifyCategoryService sysNotifyCategoryService;

	@Override
	protected IBaseService getCategoryServiceImp(HttpServletRequest request) {
		// Lazy lookup: the bean is fetched once and reused by later calls on this action,
		// including the category filter and the category JSON builders.
		if (sysNotifyCategoryService == null) {
			sysNotifyCategoryService = (ISysNotifyCategoryService) SpringBeanUtil
					.getBean("sysNotifyCategoryService");
		}
		return sysNotifyCategoryService;
	}

	@Override
	protected String getParentProperty() {
		return null;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (todoService == null) {
			todoService = (ISysNotifySystemTodoService) SpringBeanUtil
					.getBean("sysNotifySystemTodoService");
		}
		return todoService;
	}

	@SuppressWarnings("rawtypes")
	public ISysNotifySystemTodoDoneService getTodoDoneService() {
		if (todoDoneInfoService == null) {
			todoDoneInfoService = (ISysNotifySystemTodoDoneService) SpringBeanUtil
					.getBean("sysNotifySystemTodoDoneService");
		}
		return todoDoneInfoService;
	}

	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Start mark of a timing pair; the end mark after the catch is reached on both success and
		// error.
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			//是否为自己的待办
			boolean owner = !"false".equals(request.getParameter("owner"));
			String dataType = request.getParameter("dataType");
			boolean isShowFinish =dataType != null
					&& dataType.indexOf("done") != -1;
			// The query reads the same owner and dataType parameters as the flags here, so the
			// query and the formatting options agree.
			Page queryPage = prepareQueryData(request);
			List list = queryPage.getList();
			// Operation logging only when find-all logging is allowed; the event type stays empty
			// for any dataType other than the four known values.
			if (UserOperHelper.allowLogOper("Action_FindAll", "*")) {
				String evenType = "";
				String modelName = "";
				if (isShowFinish) {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodoDone";
				} else {
					modelName = "com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo";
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
				// Only a non-empty list of model objects is recorded as found items.
				if (!ArrayUtil.isEmpty(list) && list.get(0) instanceof IBaseModel) {
					UserOperContentHelper.putFinds(list);
				}
			}
			// Field options for formatTodoData: the user's own pending list gets read and star,
			// the own done list gets star and finishTime, another user's pending list gets just
			// modelNameText and extendContents.
			List<String> cfgList = new ArrayList<String>();
			if(owner){
				if(!isShowFinish){
				    //只有待办才显示已读未读状态
					cfgList.add("read");
				}
				cfgList.add("star");

			}
			cfgList.add("modelNameText");
			cfgList.add("extendContents");
			if(isShowFinish){
				cfgList.add("finishTime");
			}
			queryPage.setList(((ISysNotifySystemTodoService) getServiceImp(request))
					.formatTodoData( new RequestContext(request),queryPage.getList(), cfgList));
			request.setAttribute("queryPage", queryPage);
			
			request.setAttribute("showApp", SysNotifyConfigUtil.getFdDisplayAppName());
			request.setAttribute("showAppHome", SysNotifyConfigUtil.getFdDisplayAppNameHome());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		// On error the messages are saved on the return page and the failure forward is used;
		// otherwise the list view renders queryPage.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("list", mapping, form, request, response);

		}
	}

	/**
	 * Null or empty text yields the default; non-numeric text throws NumberFormatException, which
	 * list and search catch and report as an error.
	 */
	private int convertToNumber(String numberStr, int defaultValue) {
		int number = defaultValue;
		if (StringUtil.isNotNull(numberStr)) {
			number = Integer.parseInt(numberStr);
		}
		return number;
	}

	/**
	 * Builds the ORDER BY text, or null when orderby is empty or holds anything but word
	 * characters, dots and commas. E.g. orderby=fdCreateTime with ordertype=down gives
	 * "fdCreateTime desc"; any other ordertype gives "fdCreateTime " and the default ascending
	 * order.
	 */
	private String getQueryOrderBy(String orderby, String ordertype) {
		String wholeOrderBy = null;
		// 排序字段直接拼入HQL，只接受属性名
		if (StringUtil.isNotNull(orderby) && orderby.matches("[\\w.,]+")) {
			String sortColumn = orderby;
			String sortRule = (ordertype != null && ordertype
					.equalsIgnoreCase("down")) ? "desc" : "";
			wholeOrderBy = new StringBuilder(sortColumn).append(" ").append(
					sortRule).toString();
		}
		return wholeOrderBy;
	}

	@SuppressWarnings("rawtypes")
	private Page prepareQueryData(HttpServletRequest request) throws Exception {
		// 待办和已办筛选条件
		boolean owner = !"false".equals(request.getParameter("owner"));
		// A dataType containing "done" switches every entity path below to the done record.
		String dataType = request.getParameter("dataType");
		boolean isShowFinish =  dataType != null
				&& dataType.indexOf("done") != -1;
		// pageno defaults to 0 and rowsize to the system row size.
		int pageno = convertToNumber(request.getParameter("pageno"), 0);
		int rowsize = convertToNumber(request.getParameter("rowsize"),
				SysConfigParameters.getRowSize());
		String wholeOrderBy = getQueryOrderBy(request.getParameter("orderby"),
				request.getParameter("ordertype"));
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(wholeOrderBy);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		StringBuffer whereStr = new StringBuffer();
		String prefixTodo = "";
		if (isShowFinish) {
			// 设置已办筛选条件
			whereStr.append("sysNotifySystemTodoDone.orgElement.");
			prefixTodo = "sysNotifySystemTodoDone.todo.";
		} else {
			// 设置待办筛选条件
			whereStr.append("sysNotifySystemTodo.hbmTodoTargets.");
			prefixTodo = "sysNotifySystemTodo.";
		}
		// The where block always starts with an fdId condition so each later filter can simply be
		// appended with " and ".
		if (owner) {
			// 查询自身待办
			whereStr.append("fdId = :userId ");
			hqlInfo.setParameter("userId", UserUtil.getKMSSUser().getUserId());
		} else {
			// 查询他人待办
			String userId = request.getParameter("userId");
			if (StringUtil.isNotNull(userId)) {
				whereStr.append("fdId = :userId ");
				hqlInfo.setParameter("userId", userId);
			}else{
				// No userId given: any target matches, leaving only the other filters.
				whereStr.append("fdId is not null ");
			}
		}
		CriteriaValue cv = new CriteriaValue(request);
		// 按照待办类型筛选
		String fdType = cv.poll("fdType");
		String _pFdType = request.getParameter("fdType");
		// A criteria value takes precedence over the plain fdType parameter.
		fdType = StringUtil.isNotNull(fdType) ? fdType : _pFdType;
		if (StringUtil.isNotNull(fdType)) {
			// The value 13 expands to the two types 1 and 3; any other value must parse as an
			// integer, otherwise a RuntimeException stops the query.
			if ("13".equals(fdType)) {
				List<Integer> fdTypes = new ArrayList<Integer>();
				fdTypes.add(1);
				fdTypes.add(3);
				whereStr.append(" and ").append(prefixTodo)
						.append("fdType in (:fdTypes)");
				hqlInfo.setParameter("fdTypes", fdTypes);
			} else {
				whereStr.append(" and ").append(prefixTodo)
						.append("fdType=:fdType");
				try {
					hqlInfo.setParameter("fdType", Integer.valueOf(fdType));
				} catch (Exception e) {
					throw new RuntimeException("SQL参数fdType中包括非法值");
				}
			}

		}
		// 按照应用名称筛选
		String fdAppName = request.getParameter("fdAppName");
		String _fdAppName = cv.poll("fdAppName");
		fdAppName = StringUtil.isNotNull(_fdAppName) ? _fdAppName : fdAppName;
		if (StringUtil.isNotNull(fdAppName)) {
			if("ekp.notify".equalsIgnoreCase(fdAppName) || "ekp".equalsIgnoreCase(fdAppName)){
				whereStr.append(" and ").append(prefixTodo)
						.append("fdAppName is null");
			}else{
				whereStr.append(" and ").append(prefixTodo)
					.append("fdAppName=:fdAppName");
				hqlInfo.setParameter("fdAppName", fdAppName);
			}
		}
		// 按照模块类型筛选
		String[] fdModelName = cv.polls("fdModelName");
		if(fdModelName == null){
			String _modelName = request.getParameter("fdModelName");
			fdModelName = StringUtil.isNotNull(_modelName) ? new String[]{_modelName} : null;
		}
		if (fdModelName != null ) {
			whereStr.append(" and ").append(prefixTodo)
					.append("fdModelName in (:fdModelNames)");
			hqlInfo.setParameter("fdModelNames",Arrays.asList(fdModelName));
		}

		String fdSubject = cv.poll("fdSubject");
		if(StringUtil.isNull(fdSubject)){
			fdSubject = request.getParameter("fdSubject");
		}
		if (StringUtil.isNotNull(fdSubject)) {
			whereStr.append(" and ").append(prefixTodo)
					.append("fdSubject like :fdSubject");
			// Contains-match: a subject of abc is bound as %abc%.
			hqlInfo.setParameter("fdSubject", new StringBuilder("%").append(fdSubject).append("%")
					.toString());
		}

		// Category filter comes from criteria only; -1 turns the test into not in the names
		// returned for it.
		String fdCateId = cv.poll("fdCateId");
		if (StringUtil.isNotNull(fdCateId)) {
			List<String> modelNameList = ((ISysNotifyCategoryService) getCategoryServiceImp(request))
					.getCateModelNames(fdCateId);
			if (!"-1".equals(fdCateId)) {
				whereStr.append(" and ").append(prefixTodo)
						.append("fdModelName in (:fdCateModelNames)");
			} else {
				whereStr.append(" and ").append(prefixTodo)
						.append("fdModelName not in (:fdCateModelNames)");
			}
			// An empty IN list is rejected by many databases, so a -1 placeholder keeps the list
			// non-empty; this add needs the returned list to be modifiable.
			if (modelNameList.isEmpty()) {
				modelNameList.add("-1");
			}
			hqlInfo.setParameter("fdCateModelNames", modelNameList);
		}

		String[] docCreatorIds = cv.polls("docCreator");
		if (docCreatorIds != null && docCreatorIds.length > 0) {
			List list = Arrays.asList(docCreatorIds);
			whereStr.append(" and ").append(prefixTodo).append("docCreator.fdId in (:docCreatorIds) ");
			hqlInfo.setParameter("docCreatorIds", list);
		}
		
		String[] fdCreateTime = cv.polls("fdCreateTime");
		String fdBeginCreateTime = null;
		String fdEndCreateTime = null;
		// Criteria give the range as a begin,end pair; otherwise separate begin and end parameters
		// are read, either of which may be empty.
		if(fdCreateTime != null){
			fdBeginCreateTime = fdCreateTime[0];
			fdEndCreateTime = fdCreateTime[1];
		}else{
			fdBeginCreateTime = request.getParameter("fdBeginCreateTime");
			fdEndCreateTime = request.getParameter("fdEndCreateTime");
		}
	
		if(StringUtil.isNotNull(fdBeginCreateTime)){
			whereStr.append(" and ").append(prefixTodo)
				.append("fdCreateTime >=:fdBeginCreateTime");
			hqlInfo.setParameter("fdBeginCreateTime", DateUtil.convertStringToDate(
					fdBeginCreateTime, "date", request.getLocale()));
		}
		if(StringUtil.isNotNull(fdEndCreateTime)){
			whereStr.append(" and ").append(prefixTodo)
				.append("fdCreateTime <=:fdEndCreateTime");
			// One day is added to the parsed end date so items created later on the end day still
			// pass the <= test: an end of day D is compared against D plus 24 hours.
			Date d = DateUtil.convertStringToDate(
					fdEndCreateTime, "date", request.getLocale());
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.DAY_OF_MONTH, 1);
			hqlInfo.setParameter("fdEndCreateTime", c.getTime());
		}
		// The finish-time range applies to done lists only, reads plain parameters only, and
		// extends its end by one day the same way.
		if(isShowFinish){
			String fdBeginFinishTime = request.getParameter("fdBeginFinishTime");

			if(StringUtil.isNotNull(fdBeginFinishTime)){
				whereStr.append(" and sysNotifySystemTodoDone.fdFinishTime >=:fdBeginFinishTime");
				hqlInfo.setParameter("fdBeginFinishTime", DateUtil.convertStringToDate(
						fdBeginFinishTime, "date", request.getLocale()));
			}
			String fdEndFinishTime = request.getParameter("fdEndFinishTime");
			if(StringUtil.isNotNull(fdEndFinishTime)){
				whereStr.append(" and sysNotifySystemTodoDone.fdFinishTime <=:fdEndFinishTime");
				Date d = DateUtil.convertStringToDate(
						fdEndFinishTime, "date", request.getLocale());
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				c.add(Calendar.DAY_OF_MONTH, 1);
				hqlInfo.setParameter("fdEndFinishTime", c.getTime());
			}
		}
		
		// The star filter reads and extends this block, so it has to be stored before
		// setStarCondition runs.
		hqlInfo.setWhereBlock(whereStr.toString());

		if(owner){
			setStarCondition(request, hqlInfo,isShowFinish); 
		}
		hqlInfo.setDistinctType(1);
		if(isShowFinish){
			setDoneOrder(hqlInfo);
			return getTodoDoneService().findPage(hqlInfo);
		}else{
			setTodoOrder(hqlInfo);
			return getServiceImp(request).findPage(hqlInfo);
		}
	}

	private void setDoneOrder(HQLInfo hqlInfo){
		String order = hqlInfo.getOrderBy();
		if(StringUtils.isNotBlank(order)){
			if (order.contains("fdCreateTime")) {
				hqlInfo.setOrderBy(order.replace("fdCreateTime", "sysNotifySystemTodoDone.fdFinishTime"));
				return;
			}
			if(order.contains("fdLevel")){
				hqlInfo.setOrderBy(order.replace("fdLevel", "sysNotifySystemTodoDone.todo.fdLevel"));
				return;
			}
		}
		hqlInfo.setOrderBy(" sysNotifySystemTodoDone.fdFinishTime desc");
	}
	
	
	/**
	 * Keeps any client sort; a blank one means newest created first.
	 */
	private void setTodoOrder(HQLInfo hqlInfo){
		String order = hqlInfo.getOrderBy();
		if(StringUtils.isBlank(order)){
			hqlInfo.setOrderBy("sysNotifySystemTodo.fdCreateTime desc");
		}
	}
	
	/**
	 * A blank currId returns the current category as a path via getHierarchyCategory, otherwise
	 * the other selectable categories via getSublingCategory; both read fdCateId, and the JSON is
	 * handed to the lui-source forward.
	 */
	public ActionForward path(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-getCategory", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			JSONArray array = new JSONArray();
			String currId = request.getParameter("currId");
			if (StringUtils.isBlank(currId)) {
				array = getHierarchyCategory(request);
			} else {
				array = getSublingCategory(request);
			}
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		TimeCounter.logCurrentTime("Action-getCategory", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}
	}

	/*
	 * 查询待办
	 */
	public ActionForward search(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Runs the same query as list but without operation logging; rows get creatorHeadUrl and
		// no read or star fields, and owner still defaults to the current user.
		TimeCounter.logCurrentTime("Action-search", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String dataType = request.getParameter("dataType");
			boolean isShowFinish = dataType != null
					&& dataType.indexOf("done") != -1;
			List<String> cfgList = new ArrayList<String>();
			cfgList.add("modelNameText");
			cfgList.add("extendContents");
			cfgList.add("creatorHeadUrl");
			if (isShowFinish) {
				cfgList.add("finishTime");
			}
			Page page = prepareQueryData(request);
			page.setList(((ISysNotifySystemTodoService) getServiceImp(request))
					.formatTodoData(new RequestContext(request), page.getList(), cfgList));
			request.setAttribute("queryPage", page);
		
		} catch (Exception e) {
			messages.addError(e);
			System.out.println(e);
		}
		TimeCounter.logCurrentTime("Action-search", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("list", mapping, form, request, response);

		}
	}

	/*
	 * 把query出来的数据放到render
	 */
	private SysNotifySystemTodo getTodoRender(Object[] record) {
		SysNotifySystemTodo todo = new SysNotifySystemTodo();
		todo.setFdId((String) record[0]);
		todo.setFdAppName((String) record[1]);
		todo.setFdModelName((String) record[2]);
		todo.setFdModelId((String) record[3]);
		todo.setFdCreateTime((java.sql.Timestamp) record[4]);
		todo.setFdSubject((String) record[5]);
		todo.setFdType((Integer) record[6]);
		todo.setFdKey((String) record[7]);
		todo.setFdBundle((String) record[8]);
		todo.setFdReplaceText((String) record[9]);
		todo.setFdLink((String) record[10]);
		todo.setFdLevel((Integer) record[11]);
		SysOrgPerson p = new SysOrgPerson();
		p.setFdId((String) record[12]);
		todo.setDocCreator(p);
		todo.setFdExtendContent((String) record[13]);
		todo.setFinishTime((Timestamp) record[14]);
		return todo;
	}

	/**
	 * 获取查询待办sql的拼接
	 */
	private String getSearchQuerySql(boolean isCount) {
		StringBuffer sql = new StringBuffer();
		if (isCount) {
			sql
					.append("select count(1) from (")
					.append(
							"select todo.fd_id from sys_notify_todo todo left join sys_notify_todotarget target on target.fd_todoid=todo.fd_id ")
					.append(
							"where target.fd_orgid=:fdOrgId and todo.fd_subject like :fdSubject ")
					.append("union all ")
					.append(
							"select  todo.fd_id from sys_notify_todo todo left join sys_notify_todo_done_info done on todo.fd_id=done.fd_todoid ")
					.append(
							"where done.fd_elementid=:eleId and todo.fd_subject like :_fdSubject")
					.append(") t");
			return sql.toString();
		}
		sql
				.append("select * from (")
				.append(
						"select todo.fd_id,todo.fd_app_name,todo.fd_model_name,todo.fd_model_id,todo.fd_create_time,todo.fd_subject,todo.fd_type,todo.fd_key,todo.fd_bundle,todo.fd_replace_text,todo.fd_link,todo.fd_level,todo.doc_creator_id,todo.fd_extend_content,null as fd_finish_time ")
				.append(
						"from sys_notify_todo todo left join sys_notify_todotarget target on target.fd_todoid=todo.fd_id ")
				.append(
						"where target.fd_orgid=:fdOrgId and todo.fd_subject like :fdSubject ")
				.append("union all ")
				.append(
						"select todo.fd_id,todo.fd_app_name,todo.fd_model_name,todo.fd_model_id,todo.fd_create_time,todo.fd_subject,todo.fd_type,todo.fd_key,todo.fd_bundle,todo.fd_replace_text,todo.fd_link,todo.fd_level,todo.doc_creator_id,todo.fd_extend_content,done.fd_finish_time ")
				.append(
						"from sys_notify_todo todo left join sys_notify_todo_done_info done on todo.fd_id=done.fd_todoid ")
				.append(
						"where done.fd_elementid=:eleId and todo.fd_subject like :_fdSubject")
				.append(")t order by fd_create_time desc");
		return sql.toString();
	}

	private JSONArray getSublingCategory(HttpServletRequest request)
			throws Exception {
		JSONArray array = new JSONArray();
		// The current id comes from fdCateId, not currId, which only chose this path; it is
		// excluded along with categories of fdCateType 1.
		String currId = request.getParameter("fdCateId");
		HQLInfo cateHqlInfo = new HQLInfo();
		cateHqlInfo
				.setWhereBlock(" sysNotifyCategory.fdId !=:fdCateId and sysNotifyCategory.fdCateType !=1");
		cateHqlInfo.setParameter("fdCateId", currId);
		List<SysNotifyCategory> cateList = getCategoryServiceImp(request)
				.findList(cateHqlInfo);
		for (SysNotifyCategory cate : cateList) {
			JSONObject row = new JSONObject();
			row.put("text", cate.getFdName());
			row.put("value", cate.getFdId());
			row.put("autoFetch", false);
			row.put("children", new JSONArray());
			array.add(row);
		}
		// An Others entry with value -1 closes the list unless Others is the current choice.
		if (!"-1".equals(currId)) {
			JSONObject row = new JSONObject();
			row.put("text", ResourceUtil.getString(
					"sys-notify:sysNotifyTodo.cate.others",java.util.Locale.getDefault()));
			row.put("value", -1);
			row.put("autoFetch", false);
			row.put("children", new JSONArray());
			array.add(row);
		}
		return array;
	}

	private JSONArray getHierarchyCategory(HttpServletRequest request)
			throws Exception {
		String fdCateId = request.getParameter("fdCateId");
		JSONArray array = new JSONArray();
		// A blank fdCateId yields an empty array.
		if (!StringUtils.isBlank(fdCateId)) {
			// -1 has no category row; it maps to the localized Others entry alone.
			if ("-1".equals(fdCateId)) {
				JSONObject currObj = new JSONObject();
				currObj.put("text", ResourceUtil.getString(
						"sys-notify:sysNotifyTodo.cate.others",java.util.Locale.getDefault()));
				currObj.put("value", "-1");
				array.add(currObj);
				return array;
			}
			HQLInfo cateHqlInfo = new HQLInfo();
			cateHqlInfo
					.setWhereBlock(" sysNotifyCategory.fdId =:fdCateId and sysNotifyCategory.fdCateType !=1");
			cateHqlInfo.setParameter("fdCateId", fdCateId);
			List<SysNotifyCategory> cateList = getCategoryServiceImp(request)
					.findList(cateHqlInfo);
			// fdId is fixed, so at most one category is expected; a category of type 1 gives an
			// empty array.
			for (SysNotifyCategory cate : cateList) {
				JSONObject currObj = new JSONObject();
				currObj.put("text", cate.getFdName());
				currObj.put("value", cate.getFdId());
				array.add(currObj);
			}
			return array;
		}
		return array;
	}
	
	

	private void setStarCondition(HttpServletRequest request,HQLInfo hqlInfo,boolean finish) {
		String star = request.getParameter("q.star");
		if ("1".equals(star)) {
			if(finish){
				hqlInfo.setWhereBlock(StringUtil.isNull(hqlInfo.getWhereBlock()) ? "sysNotifySystemTodoDone.todo.hbmStarTodoTargets.fdId=:curUserID" : (hqlInfo.getWhereBlock() + " and sysNotifySystemTodoDone.todo.hbmStarTodoTargets.fdId=:curUserID"));
				hqlInfo.setParameter("curUserID", UserUtil.getKMSSUser().getUserId());
			}else{
				hqlInfo.setWhereBlock(StringUtil.isNull(hqlInfo.getWhereBlock()) ? "sysNotifySystemTodo.hbmStarTodoTargets.fdId=:curUserID" : (hqlInfo.getWhereBlock() + " and sysNotifySystemTodo.hbmStarTodoTargets.fdId=:curUserID"));
				hqlInfo.setParameter("curUserID", UserUtil.getKMSSUser().getUserId());
			}
		}
	}
}
