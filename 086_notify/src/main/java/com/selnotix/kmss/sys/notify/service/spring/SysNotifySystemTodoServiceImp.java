package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.log.model.SysLogLogin;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.dao.ISysNotifySystemTodoDao;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyTodoDao;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodoDone;
import com.selnotix.kmss.sys.notify.provider.TodoContext;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.queue.service.INotifyQueueExecuteService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCommonService;
import com.selnotix.kmss.sys.notify.service.ISysNotifySystemTodoService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.Query;

public class SysNotifySystemTodoServiceImp extends BaseCoreInnerServiceImp
		implements ISysNotifySystemTodoService {
	private static final Log logger = LogFactory
			.getLog(SysNotifySystemTodoServiceImp.class);

	/**
	 * Injected flag; any non-empty value turns off queueing of extension jobs in every mutating
	 * method, leaving only the direct DAO writes.
	 */
	private String notAsynch = null;

	/**
	 * @param notAsynch
	 *            the notAsynch to set
	 */
	public void setNotAsynch(String notAsynch) {
		this.notAsynch = notAsynch;
	}
	
	private Boolean addExtendInQueue = null;
	
	private boolean isAddExtendInQueue(){
		if (addExtendInQueue == null) {
			IExtension[] extensions = Plugin.getExtensions(
							"com.selnotix.kmss.sys.notify", "*", "todoExtend");
			addExtendInQueue = extensions.length > 0;
		}
		return addExtendInQueue;
	}

	/**
	 * Delegates to the DAO's four-argument lookup of core models attached to a main model.
	 */
	@Override
	public List getCoreModels(IBaseModel mainModel, String key,
			String parameter1,
			String parameter2) throws Exception {
		return ((ISysNotifyTodoDao) getBaseDao()).getCoreModels(mainModel, key,
				parameter1, parameter2);
	}

	@Override
	public List getCoreModels(IBaseModel mainModel, String key,
			String parameter1, String parameter2, Integer type)
			throws Exception {
		return ((ISysNotifySystemTodoDao) getBaseDao()).getCoreModels(mainModel,
				key, parameter1, parameter2, type);
	}

	/**
	 * A cached to-do is not saved but is still queued, so extensions see it even though no row is
	 * written.
	 */
	@Override
	public void add(final SysNotifySystemTodo todo, final NotifyContext context) throws Exception {
		if (!todo.isCache()) {
			add(todo);
		}
		if (isAddExtendInQueue()&& StringUtil.isNull(notAsynch)) {
			addQueue(todo, context);
		}
	}
	
	/**
	 * Only queues and persists nothing here; the subjects travel in the job payload as
	 * "subjects_lang".
	 */
	@Override
	public void addTodoExtend(SysNotifySystemTodo todo, NotifyContext context, JSONArray subjects) throws Exception {
		if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
			addQueue(todo,context,subjects);
		}
	}

	/**
	 * Acts on the logged-in user. With isFinish true the user is taken out of the done list;
	 * otherwise the user alone is marked done through setPersonsDone, which also queues the
	 * change.
	 */
	@Override
	public void deleteCurUser(SysNotifySystemTodo todo, boolean isFinish)
			throws Exception {
		if (UserOperHelper.allowLogOper("deleteall", this.getModelName())) {
			UserOperHelper
					.setEventType(ResourceUtil.getString("sys-notify:sysNotifyTodo.button.todo.finish"));
			UserOperContentHelper.putDelete(todo.getFdId(), todo.getFdSubject(),
					this.getModelName());
		}
		SysOrgPerson person = UserUtil.getUser();
		if (isFinish) {
			removeDonePerson(todo, person);
		} else {
			List persons = new ArrayList();
			persons.add(person);
			setPersonsDone(todo, persons);
		}
	}

	/**
	 * Queues before deleting so the job can still carry the targets. The "notifyTarget" entry is
	 * the ";"-joined target ids, so targets a and b give "a;b", and it is left out when there are
	 * no targets.
	 */
	@Override
	public void remove(final SysNotifySystemTodo todo) throws Exception {
		if ((this.isAddExtendInQueue()) && StringUtil.isNull(this.notAsynch)) {
			List list = todo.getHbmTodoTargets();
			JSONObject json =todo.toJson();
			if (list != null && !list.isEmpty()) {
				json.accumulate("notifyTarget",
						ArrayUtil.joinProperty(list, "fdId", ";")[0]);
			}
			addQueue(json, "remove");
		}
		if (!todo.isCache()) {
			ISysNotifySystemTodoDao todoDao = (ISysNotifySystemTodoDao) getBaseDao();
			todoDao.deleteTodo(todo);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void removeDonePerson(final SysNotifySystemTodo todo, SysOrgPerson person) throws Exception {
		if(person==null){
			return;
		}
		if(isAddExtendInQueue() && StringUtil.isNull(notAsynch)){
			JSONObject json =todo.toJson();
			json.accumulate("personId", person.getFdId());
			addQueue(json,"removeDonePerson");
		}
		if(!todo.isCache()){
			ISysNotifySystemTodoDao todoDao = (ISysNotifySystemTodoDao) getBaseDao();
			todoDao.removeDonePerson(todo, person);
		}
	}

	@Override
	public void clearTodoPersons(final SysNotifySystemTodo todo) throws Exception {
		if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
			List list = todo.getHbmTodoTargets();
			JSONObject json = todo.toJson();
			if (list != null && !list.isEmpty()) {
				json.accumulate("notifyTarget",
						ArrayUtil.joinProperty(list, "fdId", ";")[0]);
			}
			addQueue(json, "clearTodoPersons");
		}
		// When the target list is already empty no update is issued; otherwise it is cleared in
		// place and the to-do saved, removing every pending recipient.
		if (!todo.isCache()) {
			List targets = todo.getHbmTodoTargets();
			if (targets.isEmpty()) {
				return;
			}
			targets.clear();
			update(todo);
		}
	}

	@Override
	public void setPersonsDone(SysNotifySystemTodo todo, List persons)
			throws Exception {
		// Null or empty persons are a no-op; otherwise the queued payload gets "personIds" joined
		// with ";".
		if (persons == null || persons.isEmpty()) {
			return;
		}
		if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
			JSONObject json = todo.toJson();
			json.accumulate("personIds",
					ArrayUtil.joinProperty(persons, "fdId", ";")[0]);
			addQueue(json, "setPersonsDone");
		}
		if (!todo.isCache()) {
			ISysNotifySystemTodoDao todoDao = (ISysNotifySystemTodoDao) getBaseDao();
			todoDao.setPersonsDone(todo, persons);
		}
	}

	/**
	 * Uses the same notifyTarget payload rule as remove, then the DAO marks the whole to-do done.
	 */
	@Override
	public void setTodoDone(final SysNotifySystemTodo todo)
			throws Exception {
		if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
			JSONObject json = todo.toJson();
			List list = todo.getHbmTodoTargets();
			if (list != null && !list.isEmpty()) {
				json.accumulate("notifyTarget",
						ArrayUtil.joinProperty(list, "fdId", ";")[0]);
			}
			addQueue(json, "setTodoDone");
		}
		if (!todo.isCache()) {
			ISysNotifySystemTodoDao todoDao = (ISysNotifySystemTodoDao) getBaseDao();
			todoDao.setTodoDone(todo);
		}
	}

	@Override
	public List getAppNames(String oprType, boolean isAdmin) throws Exception {
		return getMouduleNames(oprType, isAdmin, "sysNotifySystemTodo.fdAppName");
	}
	
	/**
	 * The app name "ekp.notify", matched ignoring case, selects to-dos with no app name. Any other
	 * non-empty name is bound as a parameter, and an empty one adds no filter.
	 */
	@Override
	public List getModelNamesOnly(String oprType, boolean isAdmin,
			String fdAppName) throws Exception {
		String whereStr = null;
		List<HQLParameter> params = new ArrayList<HQLParameter>();
		if (StringUtil.isNotNull(fdAppName)) {
			if ("ekp.notify".equalsIgnoreCase(fdAppName)) {
				whereStr = "sysNotifySystemTodo.fdAppName is null";
			} else {
				whereStr = "sysNotifySystemTodo.fdAppName=:fdAppName";
				HQLParameter param = new HQLParameter("fdAppName", fdAppName, StandardBasicTypes.STRING);
				params.add(param);
			}
		}
		return getMouduleNames(oprType, isAdmin, "sysNotifySystemTodo.fdModelName",
				null, whereStr, params);
	}

	/**
	 * Selects app and model name pairs, grouped by model first, so each distinct pair comes back
	 * as one row.
	 */
	@Override
	public List getModelNames(String oprType, boolean isAdmin) throws Exception {
		return getMouduleNames(oprType, isAdmin,
				"sysNotifySystemTodo.fdAppName, sysNotifySystemTodo.fdModelName",
				"sysNotifySystemTodo.fdModelName, sysNotifySystemTodo.fdAppName");
	}

	private List getMouduleNames(String oprType, boolean isAll,
			String columnInfo) throws Exception {
		return getMouduleNames(oprType, isAll, columnInfo, null);
	}

	private List getMouduleNames(String oprType, boolean isAll,
			String columnInfo, String groupBy) throws Exception {
		return getMouduleNames(oprType, isAll, columnInfo, groupBy, null, null);
	}

	/**
	 * Builds the grouped HQL for name lists. With isAll false, "doing" joins the targets and keeps
	 * rows where the current user is a target, and "done" joins the done records and keeps rows
	 * the user has finished. Any other oprType adds no user filter. The group by clause is
	 * appended to the where block. For example, getAppNames("doing", false) yields select
	 * fdAppName ... where 1=1 and tagert.fdId = :curUser group by sysNotifySystemTodo.fdAppName.
	 */
	private List getMouduleNames(String oprType, boolean isAll,
			String columnInfo, String groupBy, String extendWhereHql,
			List<HQLParameter> parameterList) throws Exception {
		HQLInfo info = new HQLInfo();
		info.setSelectBlock(columnInfo);
		info.setFromBlock("SysNotifySystemTodo sysNotifySystemTodo");
		StringBuffer whereBlock = new StringBuffer();
		// Starting with "1=1" lets each later filter be added with a leading " and ".
		whereBlock.append("1=1");
		if (!isAll) {
			String userId = UserUtil.getUser().getFdId();
			if ("doing".equals(oprType) && !isAll) {
				info.setJoinBlock(
						"left join sysNotifySystemTodo.hbmTodoTargets tagert");
				whereBlock.append(" and tagert.fdId = :curUser");
				info.setParameter("curUser", userId);
			}
			if ("done".equals(oprType)) {
				info.setJoinBlock(
						"left join sysNotifySystemTodo.hbmDoneInfos  done");
				whereBlock.append(" and done.orgElement.fdId = :curUser");
				info.setParameter("curUser", userId);
			}
		}
		if (StringUtil.isNotNull(extendWhereHql)) {
			if (whereBlock.length() > 0) {
				whereBlock.append(" and ");
			}
			whereBlock.append(extendWhereHql);
			if (parameterList != null && !parameterList.isEmpty()) {
				info.setParameter(parameterList);
			}
		}
		// Grouping by the selected columns when no groupBy is given keeps the result to one row
		// per distinct value.
		if (StringUtil.isNull(groupBy)) {
			groupBy = columnInfo;
		}
		whereBlock.append(new StringBuilder(" group by ").append(groupBy).toString());
		info.setWhereBlock(whereBlock.toString());
		return findList(info);
	}

	/**
	 * Returns the DAO's count unchanged; no queue job is made.
	 */
	@Override
	public int clearEmptyTodo() throws Exception {
		ISysNotifySystemTodoDao todoDao = (ISysNotifySystemTodoDao) getBaseDao();
		return todoDao.clearEmptyTodo();
	}

	@Override
	public int clearTodoDone(String optType,
			int days) throws Exception {
		ISysNotifySystemTodoDao todoDao = (ISysNotifySystemTodoDao) getBaseDao();
		return todoDao.clearTodoDone(optType, days);
	}

	@Override
    public SysLogLogin findUserLastLoginInfo(String personId){
        return ((ISysNotifySystemTodoDao) this.getBaseDao()).findUserLastLoginInfo(personId);
    }

	/**
	 * Delegates per-type pending counts for a person; the three-argument form also narrows by app
	 * name.
	 */
	@Override
	public Long getTodoCount(String personId, Integer fdType) {
		return ((ISysNotifySystemTodoDao) this.getBaseDao()).getTodoCount(personId,fdType);
	}

	@Override
	public Long getTodoCount(String personId, Integer fdType, String fdAppName) {
		return ((ISysNotifySystemTodoDao) this.getBaseDao()).getTodoCount(personId,
				fdType, fdAppName);
	}

	/**
	 * Counts the current user's to-dos per fdType into keys "type_<fdType>", then rewrites
	 * "type_1" as the type 1 count plus the type 3 count. For example, rows (5, type 1), (2, type
	 * 3) and (4, type 2) give type_1 "7", type_3 "2" and type_2 "4". With no rows, only type_1 "0"
	 * is set. A query error is logged, and whatever was filled so far is returned.
	 */
	@Override
	public Map<String, String> sumTodoCount() {
		Map<String, String> map = new HashMap<>();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(" count(sysNotifySystemTodo.fdId),sysNotifySystemTodo.fdType ");
		String whereBlock = "sysNotifySystemTodo.hbmTodoTargets.fdId=:hbmTodoTargetsFdId group by sysNotifySystemTodo.fdType";
		hqlInfo.setParameter("hbmTodoTargetsFdId", UserUtil.getUser().getFdId());
		hqlInfo.setWhereBlock(whereBlock);
		try {
			List<?> list = super.findValue(hqlInfo);
			int pauseCount = 0;
			int todoCount = 0;
			for (int i = 0; i < list.size(); i++) {
				Object[] todo = (Object[]) list.get(i);
				map.put("type_" + todo[1].toString(), todo[0].toString());
				if (3 == Integer.valueOf(todo[1].toString())) {
					pauseCount += Integer.valueOf(todo[0].toString());
				}
				if (1 == Integer.valueOf(todo[1].toString())) {
					todoCount += Integer.valueOf(todo[0].toString());
				}
			}
			// 待办数量中包含暂停待办数量
			map.put("type_1", String.valueOf(todoCount + pauseCount));
		} catch (Exception e) {
			logger.error("获取待办数目出错",e);
		}
		return map;
	}

	/**
	 * 将待办操作提交到扩展执行队列
	 */
	private void addQueue(JSONObject todoJson, String type) throws Exception{
			SysNotifyQueue notifyQueue = new SysNotifyQueue();
			notifyQueue.setFdJson(todoJson.toString());
			notifyQueue.setFdModelId(todoJson.getString("fdModelId"));
			notifyQueue.setFdModelName(todoJson.getString("fdModelName"));
			notifyQueue.setFdKey(todoJson.getString("fdKey"));
			notifyQueue.setFdType("todoExtendExecutor");
			notifyQueue.setFdMethodType(type);
			notifyQueue.setFdExecutor("todoExtendExecutor");
			notifyQueue.setFdTime(System.currentTimeMillis());
			notifyQueue.setFdOrder(DateUtil.getDateQueue().getTime());
			notifyQueueExecuteService.add(notifyQueue);
		
	}
	
	private void addQueue(SysNotifySystemTodo todo, NotifyContext ctx,JSONArray subjects) throws Exception {
		NotifyContextImp context = (NotifyContextImp)ctx;
		TodoContext todoContext = context.getExtendContext(TodoContext.class);
		todoContext.setAsynch(true);//提交队列时置标记为异步处理
		JSONObject nctx = context.toJson();
		if (subjects != null) {
			nctx.accumulate("subjects_lang", subjects);
		}
		nctx.accumulate("extendContext", todoContext.toJson());
		nctx.accumulate("todo", todo.toJson());
		SysNotifyQueue notifyQueue = new SysNotifyQueue();
		notifyQueue.setFdJson(nctx.toString());
		notifyQueue.setFdModelId(context.getModelId());
		notifyQueue.setFdModelName(context.getModelName());
		notifyQueue.setFdKey(context.getKey());
		notifyQueue.setFdType("todoExtendExecutor");
		notifyQueue.setFdMethodType("add");
		notifyQueue.setFdExecutor("todoExtendExecutor");
		notifyQueue.setFdTime(System.currentTimeMillis());
		notifyQueue.setFdOrder(DateUtil.getDateQueue().getTime());
		notifyQueueExecuteService.add(notifyQueue);
		
	}
	
	private void addQueue(SysNotifySystemTodo todo, NotifyContext ctx) throws Exception {	
		addQueue(todo,ctx,null);
	}

	/**
	 * Receives every job built by addQueue, so it must be injected before any queued operation
	 * runs.
	 */
	protected INotifyQueueExecuteService notifyQueueExecuteService;

	public void setNotifyQueueExecuteService(
			INotifyQueueExecuteService notifyQueueExecuteService) {
		this.notifyQueueExecuteService = notifyQueueExecuteService;
	}

	/**
	 * Used only by formatTodoData, for localised model names and extension contents.
	 */
	private ISysNotifyCommonService sysNotifyCommonService;

	public void setSysNotifyCommonService(
			ISysNotifyCommonService sysNotifyCommonService) {
		this.sysNotifyCommonService = sysNotifyCommonService;
	}

    /**
     * Bulk HQL update through the Hibernate session that gives every to-do without a level the
     * level 3. It runs in the database and makes no queue job.
     */
    @Override
    public void updateLevelByDefault() throws Exception {
    	Query q = getBaseDao().getHibernateSession().createQuery("update com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo set fdLevel=3 where fdLevel is null");
    	q.executeUpdate();
    }

	/**
	 * Queues the to-do's JSON as "updateTodo" before saving; a cached to-do is only queued.
	 */
	@Override
	public void updateTodo(final SysNotifySystemTodo todo) throws Exception {
		if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
			addQueue(todo.toJson(), "updateTodo");
		}
		if (!todo.isCache()) {
			this.update(todo);
		}
	}

	/**
	 * Records the current user as having read the to-do, directly through the DAO, with no queue
	 * job.
	 */
	@Override
	public void addCurUser2Read(SysNotifySystemTodo todo) throws Exception {
		ISysNotifySystemTodoDao todoDao = (ISysNotifySystemTodoDao) getBaseDao();
		todoDao.setTodoRead(todo, UserUtil.getUser());
	}

	/**
	 * Logs the set or unset star event when operation logging allows it, then stores the star flag
	 * for the current user only; no queue job is made.
	 */
	@Override
	public void updateStar4CurUser(SysNotifySystemTodo todo, boolean star) throws Exception {
		// 记录行为日志
		if (UserOperHelper.allowLogOper("doStar", this.getModelName())) {
			if (star) {
				UserOperHelper
						.setEventType(ResourceUtil.getString("sys-notify:sysNotifySystemTodo.button.todo.star.set"));
			} else {
				UserOperHelper.setEventType(
						ResourceUtil.getString("sys-notify:sysNotifySystemTodo.button.todo.star.unset"));
			}
			UserOperContentHelper.putUpdate(todo.getFdId(), todo.getFdSubject(),
					this.getModelName());
		}
		ISysNotifySystemTodoDao todoDao = (ISysNotifySystemTodoDao) getBaseDao();
		todoDao.setTodoStar(todo, UserUtil.getUser(), star);
	}

	@Override
	public List<SysNotifySystemTodo> formatTodoData(RequestContext requestContext, List todoList, List<String> extFiledList) throws Exception {
		if (todoList == null || todoList.isEmpty()) {
			return new ArrayList<SysNotifySystemTodo>();
		}
		boolean isFinish = false; // 是否为已办
		if (todoList.get(0) instanceof SysNotifySystemTodoDone) {
			isFinish = true;
		}
		if (extFiledList == null) {
			extFiledList = new ArrayList<String>();
		}
		if (isFinish || !extFiledList.isEmpty()) {

		} else {
			return todoList;
		}

		List<String> readList = new ArrayList<String>();
		List<String> starList = new ArrayList<String>();
		List<SysNotifySystemTodo> rtnTodoList = new ArrayList<SysNotifySystemTodo>();

		// Done records are unwrapped to their to-dos here, and the read and star id lists are each
		// fetched once for all ids rather than per item.
		if (isFinish || extFiledList.contains("read") || extFiledList.contains("star") || extFiledList.contains("finishTime")) {
			List<String> ids = new ArrayList<String>();
			String personId = UserUtil.getUser().getFdId();
			for (Object tmpObj : todoList) {
				SysNotifySystemTodo tmpTodo = null;
				if (isFinish) {
					tmpTodo = ((SysNotifySystemTodoDone) tmpObj).getTodo();
					if (extFiledList.contains("finishTime")) {
						tmpTodo.setFinishTime(((SysNotifySystemTodoDone) tmpObj).getFdFinishTime()); // 完成时间
					}
				} else {
					tmpTodo = (SysNotifySystemTodo) tmpObj;
				}
				ids.add(tmpTodo.getFdId());
				rtnTodoList.add(tmpTodo);
			}
			// 获取本人已阅待办列表
			if (extFiledList.contains("read")) {
				readList = getReadTodoList(ids, personId);
			}
			// 获取本人已加星待办列表
			if (extFiledList.contains("star")) {
				starList = getStarTodoList(ids, personId);
			}
			// finishTime was already applied during unwrapping, so it is dropped before the
			// per-item pass; if it was the only field, that pass is skipped.
			if (extFiledList.contains("finishTime")) {
				extFiledList.remove("finishTime");
			}
		} else {
			// No per-user lookups are needed, so the given list is used as is.
			rtnTodoList = todoList;
		}

		if (extFiledList.isEmpty()) {
			return rtnTodoList;
		}

		for (SysNotifySystemTodo todo : rtnTodoList) {
			String fdModelName = todo.getFdModelName();
			// The request locale is the default, replaced by the to-do's own fdLang when that is
			// set.
			Locale locale = requestContext.getRequest().getLocale();
			String fdLang = todo.getFdLang();
			if (StringUtil.isNotNull(fdLang)) {
				locale = ResourceUtil.getLocale(fdLang);
			}
			// 名称
			if (extFiledList.contains("modelNameText")) {
				String modelNameText = "";
				// To-dos with an app name show their raw fdModelName; others get a localised name
				// from resources.
				if (StringUtil.isNotNull(todo.getFdAppName())) {
					modelNameText = todo.getFdModelName();
				} else {
					modelNameText = sysNotifyCommonService.getModelNameFromResource(fdModelName, locale);
				}
				todo.setModelNameText(modelNameText);
			}
			// 扩展信息
			if (extFiledList.contains("extendContents")) {
				String fdExtendContent = todo.getFdExtendContent();
				List map = sysNotifyCommonService.getExtendContents(fdExtendContent, fdModelName, locale);
				todo.setExtendContents(map);
			}
			// 头像
			if (extFiledList.contains("creatorHeadUrl")) {
				SysOrgPerson docCreator = todo.getDocCreator();
				if (docCreator != null) {
					String path = PersonInfoServiceGetter.getPersonHeadimageUrl(docCreator.getFdId(), null);
					// A relative avatar path is prefixed with the request's context path.
					if (!PersonInfoServiceGetter.isFullPath(path)) {
						path = requestContext.getContextPath() + path;
					}
					if (StringUtil.isNotNull(path)) {
						todo.setCreatorHeadUrl(path);
					}
					todo.setCreatorHeadUrl(path);
				}
			}
			// Membership in the lists fetched earlier decides the flags, and each to-do gets an
			// explicit true or false.
			if (extFiledList.contains("read")) { // 是否已阅
				if (readList.contains(todo.getFdId())) {
					todo.setRead(true);
				} else {
					todo.setRead(false);
				}
			}
			if (extFiledList.contains("star")) { //是否星标
				if (starList.contains(todo.getFdId())) {
					todo.setStar(true);
				} else {
					todo.setStar(false);
				}
			}
		}
		return rtnTodoList;
	}

	private List<String> getReadTodoList(List<String> todoIds, String userId) throws Exception {
		return ((ISysNotifySystemTodoDao) this.getBaseDao()).getReadTodos(todoIds, userId);
	}

	private List<String> getStarTodoList(List<String> todoIds, String userId) throws Exception {
		return ((ISysNotifySystemTodoDao) this.getBaseDao()).getStarTodos(todoIds, userId);
	}

	/**
	 * Marking the persons done first also queues the setPersonsDone job; then, for a non-cached
	 * to-do, the DAO removes them.
	 */
	@Override
	public void deletePersons(SysNotifySystemTodo todo, List<SysOrgElement> persons) throws Exception {
		// 先将这些人员置为已办
		setPersonsDone(todo, persons);
		if (persons == null || persons.isEmpty()) {
			return;
		}
		if (!todo.isCache()) {
			ISysNotifySystemTodoDao todoDao = (ISysNotifySystemTodoDao) getBaseDao();
			todoDao.deletePersons(todo, persons);
		}
	}

}
