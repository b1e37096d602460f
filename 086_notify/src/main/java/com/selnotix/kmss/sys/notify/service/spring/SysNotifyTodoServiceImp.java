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
import com.selnotix.kmss.sys.notify.dao.ISysNotifyTodoDao;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodoDoneInfo;
import com.selnotix.kmss.sys.notify.provider.TodoContext;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.queue.service.INotifyQueueExecuteService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCommonService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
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
import org.springframework.util.CollectionUtils;

public class SysNotifyTodoServiceImp extends BaseCoreInnerServiceImp implements ISysNotifyTodoService {
    /**
     * Used only by sumTodoCount to log a failed count query.
     */
    private final static Log logger = LogFactory.getLog(SysNotifyTodoServiceImp.class);

    /**
     * Any value that StringUtil.isNull does not treat as null turns off queueing in every method
     * that checks it; database writes are unaffected.
     */
    private String notAsynch = null;

    public void setNotAsynch(String str) {
        this.notAsynch = str;
    }

    /**
     * Lazily computed flag; null means the plugin lookup has not run yet.
     */
    private Boolean addExtendInQueue = null;

    private boolean isAddExtendInQueue() {
        if (this.addExtendInQueue == null) {
            IExtension[] contributions = Plugin.getExtensions("com.selnotix.kmss.sys.notify", "*", "todoExtend");
            this.addExtendInQueue = contributions.length > 0;
        }
        return this.addExtendInQueue;
    }

    /**
     * Receives every queue message built by the addQueue overloads.
     */
    protected INotifyQueueExecuteService notifyQueueExecuteService;

    /**
     * Used by formatTodoData to resolve model-name text and extended contents.
     */
    private ISysNotifyCommonService sysNotifyCommonService;

    @Override
    public List getCoreModels(IBaseModel mainModel, String key, String modelId, String modelName) throws Exception {
        // Pure delegation to the DAO; the overload below adds the fdType filter.
        return ((ISysNotifyTodoDao) getBaseDao()).getCoreModels(mainModel, key, modelId, modelName);
    }

    @Override
    public List getCoreModels(IBaseModel mainModel, String key, String modelId, String modelName, Integer fdType) throws Exception {
        return ((ISysNotifyTodoDao) getBaseDao()).getCoreModels(mainModel, key, modelId, modelName, fdType);
    }

    @Override
    public void add(SysNotifyTodo todo, NotifyContext context) throws Exception {
        // 真实待办才创建待办Hibernate
        if (!todo.isCache()) {
            this.add(todo);
        }
        if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
            this.addQueue(todo, context);
        }
    }

    @Override
    public void addTodoExtend(SysNotifyTodo todo, NotifyContext context, JSONArray subjects) throws Exception {
        if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
            this.addQueue(todo, context, subjects);
        }
    }

    @Override
    public void deleteCurUser(SysNotifyTodo todo, boolean isFinish) throws Exception {
        // The operation log entry is written only when logging is allowed for "deleteall" on this
        // model.
        if (UserOperHelper.allowLogOper("deleteall", this.getModelName())) {
            UserOperHelper.setEventType(ResourceUtil.getString("sys-notify:sysNotifyTodo.button.todo.finish"));
            UserOperContentHelper.putDelete(todo.getFdId(), todo.getFdSubject(), this.getModelName());
        }
        SysOrgPerson person = UserUtil.getUser();
        // With isFinish true the current user is taken back out of the done list; otherwise the
        // current user alone is marked done through setPersonsDone.
        if (isFinish) {
            this.removeDonePerson(todo, person);
        } else {
            List persons = new ArrayList();
            persons.add(person);
            this.setPersonsDone(todo, persons);
        }
    }

    @Override
    public void remove(SysNotifyTodo todo) throws Exception {
        if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
            List list = todo.getHbmTodoTargets();
            JSONObject json = todo.toJson();
            if (list != null && !list.isEmpty())
                json.accumulate("notifyTarget", ArrayUtil.joinProperty(list, "fdId", ";")[0]);
            this.addQueue(json, "remove");
        }
        // 真实待办才创建待办Hibernate
        if (!todo.isCache()) {
            ISysNotifyTodoDao todoDao = (ISysNotifyTodoDao) getBaseDao();
            todoDao.deleteTodo(todo);
        }
    }

    @Override
    public void removeDonePerson(SysNotifyTodo todo, SysOrgPerson person) throws Exception {
        if (person == null) {
            // A null person ends the call before any queue or database work.
            return;
        }
        if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
            JSONObject json = todo.toJson();
            json.accumulate("personId", person.getFdId());
            this.addQueue(json, "removeDonePerson");
        }
        // 真实待办才创建待办Hibernate
        if (!todo.isCache()) {
            ISysNotifyTodoDao todoDao = (ISysNotifyTodoDao) getBaseDao();
            todoDao.removeDonePerson(todo, person);
        }
    }

    @Override
    public void clearTodoPersons(SysNotifyTodo todo) throws Exception {
        if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
            List list = todo.getHbmTodoTargets();
            JSONObject json = todo.toJson();
            // The message is built before the targets are cleared below; done in the other order,
            // notifyTarget would be empty.
            if (list != null && !list.isEmpty())
                json.accumulate("notifyTarget", ArrayUtil.joinProperty(list, "fdId", ";")[0]);
            this.addQueue(json, "clearTodoPersons");
        }
        // 真实待办才创建待办Hibernate
        if (!todo.isCache()) {
            List persons = todo.getHbmTodoTargets();
            // Nothing to clear, so the update is skipped.
            if (persons.isEmpty()) {
                return;
            }
            // The mapped collection is cleared in place and then saved by update, which persists
            // the empty target set.
            persons.clear();
            update(todo);
        }
    }

    @Override
    public void setPersonsDone(SysNotifyTodo todo, List persons) throws Exception {
        // A null or empty list is a no-op, and no queue message is sent.
        if (persons == null || persons.isEmpty()) {
            return;
        }
        if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
            JSONObject json = todo.toJson();
            // Person ids are passed as "personIds" in the same form as notifyTarget in the other
            // methods.
            json.accumulate("personIds", ArrayUtil.joinProperty(persons, "fdId", ";")[0]);
            this.addQueue(json, "setPersonsDone");
        }
        // 真实待办才创建待办Hibernate
        if (!todo.isCache()) {
            ISysNotifyTodoDao todoDao = (ISysNotifyTodoDao) getBaseDao();
            todoDao.setPersonsDone(todo, persons);
        }
    }

    @Override
    public void setTodoDone(SysNotifyTodo todo) throws Exception {
        if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
            JSONObject json = todo.toJson();
            List list = todo.getHbmTodoTargets();
            if (list != null && !list.isEmpty())
                json.accumulate("notifyTarget", ArrayUtil.joinProperty(list, "fdId", ";")[0]);
            this.addQueue(json, "setTodoDone");
        }
        // 真实待办才创建待办Hibernate
        if (!todo.isCache()) {
            ISysNotifyTodoDao todoDao = (ISysNotifyTodoDao) getBaseDao();
            todoDao.setTodoDone(todo);
        }
    }

    @Override
    public List getAppNames(String oprType, boolean isAdmin) throws Exception {
        // Distinct app names, grouped by the selected column itself.
        return getMouduleNames(oprType, isAdmin, "sysNotifyTodo.fdAppName");
    }

    @Override
    public List getModelNamesOnly(String oprType, boolean isAdmin, String appName) throws Exception {
        // With no appName, no extra condition is added and every model name in scope is returned.
        String whereStr = null;
        List<HQLParameter> params = new ArrayList<HQLParameter>();
        if (StringUtil.isNotNull(appName)) {
            // 考虑老数据
            if ("ekp.notify".equalsIgnoreCase(appName)) {
                whereStr = "sysNotifyTodo.fdAppName is null";
            } else {
                whereStr = "sysNotifyTodo.fdAppName=:fdAppName";
                // The parameter is bound only in this branch, because the null test above has no
                // placeholder.
                HQLParameter param = new HQLParameter("fdAppName", appName, StandardBasicTypes.STRING);
                params.add(param);
            }
        }
        return getMouduleNames(oprType, isAdmin, "sysNotifyTodo.fdModelName", null, whereStr, params);
    }

    @Override
    public List getModelNames(String oprType, boolean isAdmin) throws Exception {
        // Selects app and model pairs but groups by model first and then app.
        return this.getMouduleNames(oprType, isAdmin, "sysNotifyTodo.fdAppName, sysNotifyTodo.fdModelName",
                "sysNotifyTodo.fdModelName, sysNotifyTodo.fdAppName");
    }

    private List getMouduleNames(String oprType, boolean isAll, String columInfo) throws Exception {
        return this.getMouduleNames(oprType, isAll, columInfo, null);
    }

    private List getMouduleNames(String oprType, boolean isAll, String columInfo, String groupByInfo) throws Exception {
        return this.getMouduleNames(oprType, isAll, columInfo, groupByInfo, null, null);
    }

    /**
     * isAll (the callers' isAdmin) lifts the per-user filter. For example, getAppNames with
     * isAdmin false and "doing" gives the where block "1=1 and tagert.fdId = :curUser group by
     * sysNotifyTodo.fdAppName".
     */
    private List getMouduleNames(String oprType, boolean isAll, String columInfo, String groupByInfo,
                                 String extendWhereHql, List<HQLParameter> parameterList) throws Exception {
        HQLInfo info = new HQLInfo();
        info.setSelectBlock(columInfo);
        info.setFromBlock("SysNotifyTodo sysNotifyTodo");
        StringBuffer whereBlock = new StringBuffer();
        // Starting with "1=1" lets each later condition be appended with " and " without tracking
        // whether it is the first.
        whereBlock.append("1=1");
        if (!isAll) {
            String userId = UserUtil.getUser().getFdId();
            if ("doing".equals(oprType) && !isAll) {
                info.setJoinBlock("left join sysNotifyTodo.hbmTodoTargets tagert");
                whereBlock.append(" and tagert.fdId = :curUser");
                info.setParameter("curUser", userId);
            } if ("done".equals(oprType)) {
                info.setJoinBlock("left join sysNotifyTodo.hbmDoneInfos  done");
                whereBlock.append(" and done.orgElement.fdId = :curUser");
                info.setParameter("curUser", userId);
            }
        }
        if (StringUtil.isNotNull(extendWhereHql)) {
            // The block always holds at least "1=1" at this point, so the joining " and " is
            // always added.
            if (whereBlock.length() > 0) {
                whereBlock.append(" and ");
            }
            whereBlock.append(extendWhereHql);
            if (parameterList != null && !parameterList.isEmpty()) {
                // Caller parameters are bound only when extra HQL was supplied, which keeps
                // placeholders and values in step.
                info.setParameter(parameterList);
            }
        }
        // 分组语句
        if (StringUtil.isNull(groupByInfo)) {
            // With no explicit grouping, the query groups by exactly the selected columns, which
            // gives distinct values.
            groupByInfo = columInfo;
        }
        // The group by clause is appended to the where block because HQLInfo is given no separate
        // group-by setting here.
        whereBlock.append(" group by "+groupByInfo);
        info.setWhereBlock(whereBlock.toString());
        return this.findList(info);
    }

    @Override
    public int clearEmptyTodo() throws Exception {
        ISysNotifyTodoDao todoDao = (ISysNotifyTodoDao) getBaseDao();
        // Returns the DAO's count for the cleanup.
        return todoDao.clearEmptyTodo();
    }

    @Override
    public int clearTodoDone(String fdModelNames, int days) throws Exception {
        ISysNotifyTodoDao todoDao = (ISysNotifyTodoDao) getBaseDao();
        // Both arguments are passed to the DAO unchanged.
        return todoDao.clearTodoDone(fdModelNames, days);
    }

    @Override
    public SysLogLogin findUserLastLoginInfo(String fdPersonId) {
        return ((ISysNotifyTodoDao) getBaseDao()).findUserLastLoginInfo(fdPersonId);
    }

    @Override
    public Long getTodoCount(String userId, Integer fdType) {
        return ((ISysNotifyTodoDao) getBaseDao()).getTodoCount(userId, fdType);
    }

    @Override
    public Long getTodoCount(String userId, Integer fdType, String fdAppName) {
        return ((ISysNotifyTodoDao) getBaseDao()).getTodoCount(userId, fdType, fdAppName);
    }

    @Override
    public Map<String, String> sumTodoCount() {
        // Keys are "type_" followed by fdType, and values are counts as strings.
        Map<String, String> map = new HashMap<String, String>();
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock(" count(sysNotifyTodo.fdId),sysNotifyTodo.fdType ");
        String whereBlock = "sysNotifyTodo.hbmTodoTargets.fdId=:hbmTodoTargetsFdId group by sysNotifyTodo.fdType";
        hqlInfo.setParameter("hbmTodoTargetsFdId", UserUtil.getUser().getFdId());
        hqlInfo.setWhereBlock(whereBlock);
        try {
            List<?> list = super.findValue(hqlInfo);
            int pauseCount = 0;
            int todoCount = 0;
            for (int i = 0; i < list.size(); i++) {
                Object[] todo = (Object[]) list.get(i);
                // Each row is [count, fdType].
                map.put("type_" + todo[1].toString(), todo[0].toString());
                // Type 3 counts are added into the type 1 total below, while type 3 also keeps its
                // own entry.
                if (3 == Integer.valueOf(todo[1].toString())) {
                    pauseCount += Integer.valueOf(todo[0].toString());
                }
                if (1 == Integer.valueOf(todo[1].toString())) {
                    todoCount += Integer.valueOf(todo[0].toString());
                }
            }
            // Overwrites the raw type_1 count with the sum of types 1 and 3. For example, rows
            // (5,1), (2,3) and (4,2) give type_1 "7", type_3 "2" and type_2 "4". With no rows the
            // map holds only type_1 "0".
            map.put("type_1", String.valueOf(todoCount + pauseCount));
        } catch (Exception e) {
            // On failure the error is logged and the map is returned as it stands, possibly empty,
            // instead of throwing.
            logger.error("获取待办数目出错", e);
        }
        return map;
    }

    /**
     * 拼装json对象加入异步队列中
     *
     * @param todoJson
     * @param methodType
     * @throws Exception
     */
    private void addQueue(JSONObject todoJson, String methodType) throws Exception {
        // The JSON must contain fdModelId, fdModelName and fdKey, because net.sf.json's getString
        // throws when a key is missing.
        SysNotifyQueue notifyQueue = new SysNotifyQueue();
        notifyQueue.setFdJson(todoJson.toString());
        notifyQueue.setFdModelId(todoJson.getString("fdModelId"));
        notifyQueue.setFdModelName(todoJson.getString("fdModelName"));
        notifyQueue.setFdKey(todoJson.getString("fdKey"));
        notifyQueue.setFdType("todoExtendExecutor");
        notifyQueue.setFdMethodType(methodType);
        notifyQueue.setFdExecutor("todoExtendExecutor");
        // fdTime records the wall-clock milliseconds, while fdOrder comes from
        // DateUtil.getDateQueue() and is the value used for ordering.
        notifyQueue.setFdTime(System.currentTimeMillis());
        notifyQueue.setFdOrder(DateUtil.getDateQueue().getTime());
        this.notifyQueueExecuteService.add(notifyQueue);
    }

    private void addQueue(SysNotifyTodo todo, NotifyContext ctx,
                          JSONArray subjects) throws Exception {
        // The cast requires the NotifyContextImp implementation; any other NotifyContext would
        // throw ClassCastException.
        NotifyContextImp context = (NotifyContextImp) ctx;
        TodoContext todoContext = context.getExtendContext(TodoContext.class);
        // Marks the extend context as asynchronous before it is serialized, so the queued copy
        // carries that flag.
        todoContext.setAsynch(true);
        JSONObject nctx = context.toJson();
        if (subjects != null) {
            // Per-language subjects travel as "subjects_lang" only when provided.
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
        this.notifyQueueExecuteService.add(notifyQueue);
    }

    private void addQueue(SysNotifyTodo todo, NotifyContext ctx) throws Exception {
        // Same message with no per-language subjects.
        addQueue(todo, ctx, null);
    }

    public void setNotifyQueueExecuteService(INotifyQueueExecuteService notifyQueueExecuteService) {
        this.notifyQueueExecuteService = notifyQueueExecuteService;
    }

    public void setSysNotifyCommonService(ISysNotifyCommonService sysNotifyCommonService) {
        this.sysNotifyCommonService = sysNotifyCommonService;
    }

    @Override
    public void updateLevelByDefault() throws Exception {
        Query q = this.getBaseDao().getHibernateSession().createQuery(
                "update com.selnotix.kmss.sys.notify.model.SysNotifyTodo set fdLevel=3 where fdLevel is null");
        q.executeUpdate();
    }

    @Override
    public void updateTodo(SysNotifyTodo todo) throws Exception {
        if (isAddExtendInQueue() && StringUtil.isNull(notAsynch)) {
            this.addQueue(todo.toJson(), "updateTodo");
        }
        // 真实待办才创建待办Hibernate
        if (!todo.isCache()) {
            this.update(todo);
        }
    }

    /**
     * Records the read mark for the current user in the DAO only; no queue message is sent.
     */
    @Override
    public void addCurUser2Read(SysNotifyTodo todo) throws Exception {
        ((ISysNotifyTodoDao) this.getBaseDao()).setTodoRead(todo, UserUtil.getUser());
    }

    @Override
    public void updateStar4CurUser(SysNotifyTodo todo, boolean isStar) throws Exception {

        // The star or unstar operation is logged only when logging is allowed for "doStar".
        if (UserOperHelper.allowLogOper("doStar", this.getModelName())) {
            if (isStar) {
                UserOperHelper.setEventType(ResourceUtil.getString("sys-notify:sysNotifyTodo.button.todo.star.set"));
            } else {
                UserOperHelper.setEventType(ResourceUtil.getString("sys-notify:sysNotifyTodo.button.todo.star.unset"));
            }
            UserOperContentHelper.putUpdate(todo.getFdId(), todo.getFdSubject(), this.getModelName());
        }
        ((ISysNotifyTodoDao) this.getBaseDao()).setTodoStar(todo, UserUtil.getUser(), isStar);
    }

    @Override
    public List<SysNotifyTodo> formatTodoData(RequestContext requestContext,
                                              List todoList, List<String> extFiledList) throws Exception {
        // A null or empty input gives a new empty list.
        if (todoList == null || todoList.isEmpty()) {
            return new ArrayList<SysNotifyTodo>();
        }

        boolean isFinish = false;
        // 待办还是已办
        if (todoList.get(0) instanceof SysNotifyTodoDoneInfo) {
            isFinish = true;
        }
        // 判断是否需要补充数据
        if (extFiledList == null) {
            extFiledList = new ArrayList<String>();
        }
        // 没有扩展字段，也不是已办。直接返回
        if (!isFinish && extFiledList.isEmpty()) {
            return todoList;
        }

        List<String> readList = new ArrayList<String>();
        List<String> starList = new ArrayList<String>();

        // 返回的集合
        List<SysNotifyTodo> rtnTodoList = new ArrayList<SysNotifyTodo>();

        // 待办取出拼装集合，已办取出拼装待办，读，星标
        if (isFinish || extFiledList.contains("read")
                || extFiledList.contains("star")
                || extFiledList.contains("finishTime")) {

            List<String> ids = new ArrayList<String>();
            String personId = UserUtil.getUser().getFdId();
            for (Object tmpObj : todoList) {
                SysNotifyTodo tmpTodo = null;
                if (isFinish) {
                    tmpTodo = ((SysNotifyTodoDoneInfo) tmpObj).getTodo();
                    if (extFiledList.contains("finishTime")) {
                        tmpTodo.setFinishTime(((SysNotifyTodoDoneInfo) tmpObj)
                                .getFdFinishTime());
                    }
                } else {
                    tmpTodo = (SysNotifyTodo) tmpObj;
                }
                ids.add(tmpTodo.getFdId());
                rtnTodoList.add(tmpTodo);
            }
            if (extFiledList.contains("read")) {
                readList = getReadTodoList(ids, personId);
            }
            if (extFiledList.contains("star")) {
                starList = getStarTodoList(ids, personId);
            }
            if (extFiledList.contains("finishTime")) {
                extFiledList.remove("finishTime");
            }

        } else {
            rtnTodoList = (List<SysNotifyTodo>) todoList;
        }

        if (extFiledList.isEmpty()) {
            return rtnTodoList;
        }
        for (SysNotifyTodo todo : rtnTodoList) {
            String fdModelName = todo.getFdModelName();
            // 获得返回的数据的语言（资源为fdModelName内匹配对应语言）
            Locale locale = requestContext.getRequest().getLocale();
            String fdLang = todo.getFdLang4View();
            if (StringUtil.isNotNull(fdLang)) {
                locale = ResourceUtil.getLocale(fdLang);
            }
            if (extFiledList.contains("modelNameText")) {
                String modelNameText = "";
                if (StringUtil.isNotNull(todo.getFdAppName())) {
                    modelNameText = todo.getFdModelName();
                }else{
                    modelNameText = sysNotifyCommonService.getModelNameFromResource(fdModelName, locale);
                }
                todo.setModelNameText(modelNameText);
            }
            if (extFiledList.contains("extendContents")) {
                String fdExtendContent = todo.getFdExtendContent();
                // Extended contents are built from the stored extended-content string, interpreted
                // for this model and locale.
                List map = sysNotifyCommonService.getExtendContents(fdExtendContent, fdModelName, locale);
                todo.setExtendContents(map);
            }
            if (extFiledList.contains("creatorHeadUrl")) {
                SysOrgPerson docCreator = todo.getDocCreator();
                if (docCreator != null) {
                    String path = PersonInfoServiceGetter.getPersonHeadimageUrl(docCreator.getFdId(), null);
                    // A relative avatar path is prefixed with the context path; a full path is
                    // used as returned.
                    if (!PersonInfoServiceGetter.isFullPath(path)) {
                        path = requestContext.getContextPath() + path;
                    }
                    if (StringUtil.isNotNull(path)) {
                        todo.setCreatorHeadUrl(path);
                    }
                    todo.setCreatorHeadUrl(path);
                }
            }
            if (extFiledList.contains("read")) {
                if (readList.contains(todo.getFdId())) {
                    todo.setRead(true);
                } else {
                    todo.setRead(false);
                }
            }
            if (extFiledList.contains("star")) {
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
        return ((ISysNotifyTodoDao) this.getBaseDao()).getReadTodos(todoIds, userId);
    }

    private List<String> getStarTodoList(List<String> todoIds, String userId) throws Exception {
        return ((ISysNotifyTodoDao) this.getBaseDao()).getStarTodos(todoIds, userId);
    }

    @Override
    public void deletePersons(SysNotifyTodo todo, List<SysOrgElement> persons) throws Exception {
        // 加入到已办
        this.setPersonsDone(todo, persons);
        // 移除待办
        if (persons == null || persons.isEmpty()) {
            return;
        }
        if (!todo.isCache()) {
            ISysNotifyTodoDao todoDao = (ISysNotifyTodoDao) getBaseDao();
            // Removal from the targets goes only to the database; no separate queue message is
            // sent for it.
            todoDao.deletePersons(todo, persons);
        }
    }

    @Override
    public List<SysNotifyTodo> findList(List<String> fdTodoIds) throws Exception {
        // Returns null, not an empty list, when no ids are given.
        List<SysNotifyTodo> sysNotifyTodos = null;
        if (!CollectionUtils.isEmpty(fdTodoIds)) {
            HQLInfo hql = new HQLInfo();
            hql.setWhereBlock("sysNotifyTodo.fdId in (:todoIds)");
            hql.setParameter("todoIds", fdTodoIds);
            hql.setPageNo(1);
            hql.setRowSize(fdTodoIds.size());
            sysNotifyTodos = this.findList(hql);
        }
        return sysNotifyTodos;
    }
}
