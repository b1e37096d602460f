package com.selnotix.kmss.third.ekp.java.notify;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.provider.ISysNotifyTodoProviderExtend;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.third.ekp.java.EkpJavaConfig;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.NotifyTodoAppResult;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.NotifyTodoClearContext;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.NotifyTodoGetAllContext;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.NotifyTodoSendContext;
import com.selnotix.kmss.sys.notify.webservice.ekpj.NotifyTodoUpdateContext;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyLog;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyMapp;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyQueErr;
import com.selnotix.kmss.third.ekp.java.notify.service.IThirdEkpJavaNotifyLogService;
import com.selnotix.kmss.third.ekp.java.notify.service.IThirdEkpJavaNotifyMappService;
import com.selnotix.kmss.third.ekp.java.notify.service.IThirdEkpJavaNotifyQueErrService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EkpNotifyJavaTodoProviderEkpj
        implements ISysNotifyTodoProviderExtend {

    private static Map<String, Long> notifyIds = new ConcurrentHashMap<String, Long>();

    /**
     * Drops notifyIds entries stamped more than 600000 ms (ten minutes) ago, which is the same
     * window the routing gate uses. For example, an entry stamped 700000 ms ago is removed, and
     * one stamped 300000 ms ago stays. Keys are gathered in one pass and removed in a second.
     */
    public void clearNotifyIds() {
        Set<String> toDelete = new HashSet<String>();
        for (String key : notifyIds.keySet()) {
            Long expire = notifyIds.get(key);
            // 超过10分钟的记录需要清理
            if (System.currentTimeMillis() - expire > 600000L) {
                toDelete.add(key);
            }
        }
        for (String key : toDelete) {
            notifyIds.remove(key);
        }
    }

    /**
     * Converts persons to the JSON target format the remote service receives, one object per login
     * name. For example, two persons with login names a and b give
     * [{"LoginName":"a"},{"LoginName":"b"}]. The raw List is read only through the fdLoginName
     * property.
     */
    private String formatPerson(List persons) throws Exception {
        JSONArray array = new JSONArray();
        // The first element of the joined result is the login names concatenated with ";".
        // Splitting it again on ";" yields one array entry per person.
        String[] loginNames = ArrayUtil.joinProperty(persons, "fdLoginName", ";")[0].split(";");
        for (int i = 0; i < loginNames.length; i++) {
            JSONObject jsonObj = new JSONObject();
            String loginName = loginNames[i];
            jsonObj.accumulate("LoginName", loginName);
            array.element(jsonObj);
        }
        return array.toString();
    }

    @Override
    public void add(SysNotifyTodo todo, NotifyContext context)
            throws Exception {
        logger.debug("add " + todo.getFdId() + "," + todo.getFdSubject());
        notifyIds.put(todo.getFdId(), System.currentTimeMillis());

        // 准备消息实体
        List<SysOrgPerson> persons = ((NotifyContextImp) context).getNotifyPersons();// 接收人
        // With no recipients, nothing is sent, mapped or logged. The method only writes an error
        // line and returns.
        if (persons == null || persons.isEmpty()) {
            logger.error("待办所属人为空，" + todo.getFdId() + "," + todo.getFdSubject());
            return;
        }
        Date start = new Date();
        NotifyTodoSendContext sendContext = null;
        NotifyTodoAppResult result = null;
        String errMsg = null;
        sendContext = new NotifyTodoSendContext();
        sendContext.setId(todo.getFdId());
        // The configured system name becomes the app name. When it is null or empty, the literal
        // default on the next line is used instead, whereas getAllTodo and getAllTodoId reject
        // that case.
        String CURRSYSNAME = new com.selnotix.kmss.third.ekp.java.EkpJavaConfig().getValue("kmss.java.system.name");
        sendContext.setAppName(StringUtil.isNull(CURRSYSNAME) ? "EKP" : CURRSYSNAME);
        // The creation time is sent as text in the pattern yyyy-MM-dd HH:mm:ss. A null creation
        // time depends on DateUtil's handling.
        sendContext.setCreateTime(
                DateUtil.convertDateToString(todo.getFdCreateTime(), "yyyy-MM-dd HH:mm:ss"));

        if (todo.getFdKey() != null) {
            sendContext.setKey(todo.getFdKey());
        }
        sendContext.setLink(StringUtil.formatUrl(
                "/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=view&fdId=" + todo.getFdId()));
        sendContext.setType(todo.getFdType());
        if (StringUtil.isNotNull(todo.getFdModelId())) {
            sendContext.setModelId(todo.getFdModelId());
        }
        // When the data dictionary knows the model, the model name is sent as its localized
        // message text. Otherwise the raw model class name is sent unchanged.
        SysDictModel sysDict = SysDataDict.getInstance()
                .getModel(todo.getFdModelName());
        if (sysDict != null) {
            String lang = SysNotifyLangUtil.getDefaultLang();
            if (todo.getFdLang() != null) {
                lang = todo.getFdLang();
            }
            sendContext.setModelName(
                    ResourceUtil.getStringValue(
                            SysDataDict.getInstance()
                                    .getModel(todo.getFdModelName())
                                    .getMessageKey(),
                            null, ResourceUtil.getLocale(lang)));
        } else {
            sendContext.setModelName(todo.getFdModelName());
        }
        if (StringUtil.isNotNull(todo.getFdParameter1())) {
            sendContext.setParam1(todo.getFdParameter1());
        }
        if (StringUtil.isNotNull(todo.getFdParameter2())) {
            sendContext.setParam2(todo.getFdParameter2());
        }
        if (StringUtil.isNotNull(context.getSubject())) {
            sendContext.setSubject(context.getSubject());
        }
        sendContext.setLevel(todo.getFdLevel());
        sendContext.setExtendContent(todo.getFdExtendContent());
        if (StringUtil.isNotNull(todo.getFdLang())) {
            sendContext.setLanguage(todo.getFdLang());
        }
        sendContext.setTargets(formatPerson(persons));

        List<SysOrgPerson> list = new ArrayList<SysOrgPerson>();
        // The creator is optional. When it is present it is sent in the same single-element JSON
        // format as the targets.
        if (todo.getDocCreator() != null) {
            list.add(todo.getDocCreator());
            sendContext.setDocCreator(formatPerson(list));
        }
        // The mapping row is written before the send and stays even if the send fails. Later
        // callbacks for this id then find it and stay on this class instead of falling back to the
        // simple provider.
        addEkpJavaNotifyMapp(sendContext);
        try {
            // sendByBreaker takes the numeric method code plus a context object. Its result is
            // cast to NotifyTodoAppResult, so a different return type would surface as
            // ClassCastException in the catch below.
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(SEND, sendContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功

            } else {// 抛出异常进行处理
                // A non-success return state is turned into an exception carrying the service
                // message, so one catch block handles both rejected and failed calls.
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            // The error is recorded in the queue-error table with the full request data. The inner
            // try keeps a failure to store that record from escaping the callback.
            logger.error(e.getMessage(), e);
            errMsg = e.getMessage();
            try {
                addNotifyQueErr(SEND, sendContext, errMsg, todo.getFdSubject());
            } catch (Exception e1) {
                logger.error(e1.getMessage(),e1);
            }
        }finally{
            // The call log is written in finally, for success and failure alike. Its own failure
            // is only logged, so logging can never make the callback throw.
            try {
                addLog(SEND, start, sendContext, result, errMsg,
                        todo.getFdSubject());
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }

    }

    @Override
    public void remove(SysNotifyTodo todo) throws Exception {
        logger.debug("remove " + todo.getFdId() + "," + todo.getFdSubject());
        Long createTime = todo.getFdCreateTime().getTime();
        Long current = System.currentTimeMillis();
        // 创建超过10分钟且未经本接口推送过的待办，交由旧接口处理
        if ((current - createTime) > 600000
                && !notifyIds.containsKey(todo.getFdId()) && (getThirdEkpJavaNotifyMappService()
                        .findByNotifyId(todo.getFdId()) == null)) {
            logger.info("调用旧的remove接口，待办信息：" + com.alibaba.fastjson.JSONObject.toJSONString(todo));
            // The simple provider handles the whole operation, and this class writes no log or
            // queue-error record for it.
            getEkpNotifyJavaTodoProviderSimple().remove(todo);
            return;
        }
        Date start = new Date();
        NotifyTodoClearContext clearContext = null;
        NotifyTodoAppResult result = null;
        String errMsg = null;
        clearContext = new NotifyTodoClearContext();
        clearContext.setId(todo.getFdId());
        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(SETDONE, clearContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功
                // 删除本地中间表记录
                ThirdEkpJavaNotifyMapp mapp = getThirdEkpJavaNotifyMappService()
                        .findByNotifyId(todo.getFdId());
                if (mapp != null) {
                    getThirdEkpJavaNotifyMappService().delete(mapp);
                }
            } else {// 抛出异常进行处理
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            errMsg = e.getMessage();
            try {
                addNotifyQueErr(SETDONE, clearContext, errMsg, todo.getFdSubject());
            } catch (Exception e1) {
                logger.error(e1.getMessage(),e1);
            }
        }finally{
            try {
                addLog(SETDONE, start, clearContext, result, errMsg,
                        todo.getFdSubject());
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }

    @Override
    public void removeDonePerson(SysNotifyTodo todo,
            SysOrgPerson person) throws Exception {
        logger.debug("removeDonePerson " + todo.getFdId() + "," + todo.getFdSubject());
        Long createTime = todo.getFdCreateTime().getTime();
        Long current = System.currentTimeMillis();
        if ((current - createTime) > 600000
                && !notifyIds.containsKey(todo.getFdId()) && (getThirdEkpJavaNotifyMappService()
                        .findByNotifyId(todo.getFdId()) == null)) {
            logger.info("调用旧的removeDonePerson接口，待办信息：" + com.alibaba.fastjson.JSONObject.toJSONString(todo));
            getEkpNotifyJavaTodoProviderSimple().removeDonePerson(todo, person);
            return;
        }
        Date start = new Date();
        NotifyTodoClearContext clearContext = null;
        NotifyTodoAppResult result = null;
        String errMsg = null;
        clearContext = new NotifyTodoClearContext();
        clearContext.setId(todo.getFdId());

        List<SysOrgPerson> list = new ArrayList<SysOrgPerson>();
        // The single person is wrapped in a list so formatPerson can produce the one-element JSON
        // targets array.
        list.add(person);
        clearContext.setTargets(formatPerson(list));

        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(REMOVEDONE, clearContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功
            } else {// 抛出异常进行处理
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            errMsg = e.getMessage();
            try {
                addNotifyQueErr(REMOVEDONE, clearContext, errMsg, todo.getFdSubject());
            } catch (Exception e1) {
                logger.error(e1.getMessage(),e1);
            }
        }finally{
            try {
                addLog(REMOVEDONE, start, clearContext, result, errMsg,
                        todo.getFdSubject());
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }

    @Override
    public void setPersonsDone(SysNotifyTodo todo, List persons)
            throws Exception {
        logger.debug("setPersonsDone " + todo.getFdId()+ "," + todo.getFdSubject());
        Long createTime = todo.getFdCreateTime().getTime();
        Long current = System.currentTimeMillis();
        if ((current - createTime) > 600000
                && !notifyIds.containsKey(todo.getFdId()) && (getThirdEkpJavaNotifyMappService()
                        .findByNotifyId(todo.getFdId()) == null)) {
            logger.info("调用旧的setPersonsDone接口，待办信息：" + com.alibaba.fastjson.JSONObject.toJSONString(todo));
            getEkpNotifyJavaTodoProviderSimple().setPersonsDone(todo,persons);
            return;
        }
        Date start = new Date();
        NotifyTodoClearContext clearContext = null;
        NotifyTodoAppResult result = null;
        String errMsg = null;
        clearContext = new NotifyTodoClearContext();
        clearContext.setId(todo.getFdId());
        // Targets are formatted before the try block, so an exception from formatPerson propagates
        // and produces neither a queue-error record nor a log.
        clearContext.setTargets(formatPerson(persons));
        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(SETPERSONSDONE, clearContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功
            } else {// 抛出异常进行处理
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            errMsg = e.getMessage();
            try {
                addNotifyQueErr(SETPERSONSDONE, clearContext, errMsg, todo.getFdSubject());
            } catch (Exception e1) {
                logger.error(e1.getMessage(),e1);
            }
        }finally{
            try {
                addLog(SETPERSONSDONE, start, clearContext, result, errMsg,
                        todo.getFdSubject());
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }

    @Override
    public void clearTodoPersons(SysNotifyTodo todo)
            throws Exception {
        logger.debug("clearTodoPersons " + todo.getFdId() + "," + todo.getFdSubject());
        Long createTime = todo.getFdCreateTime().getTime();
        Long current = System.currentTimeMillis();
        if ((current - createTime) > 600000
                && !notifyIds.containsKey(todo.getFdId()) && (getThirdEkpJavaNotifyMappService()
                        .findByNotifyId(todo.getFdId()) == null)) {
            logger.info("调用旧的clearTodoPersons接口，待办信息：" + com.alibaba.fastjson.JSONObject.toJSONString(todo));
            getEkpNotifyJavaTodoProviderSimple().clearTodoPersons(todo);
            return;
        }
        Date start = new Date();
        NotifyTodoClearContext clearContext = null;
        NotifyTodoAppResult result = null;
        String errMsg = null;
        clearContext = new NotifyTodoClearContext();
        clearContext.setId(todo.getFdId());
        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(CLEARTODOPERSONS, clearContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功
            } else {// 抛出异常进行处理
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            errMsg = e.getMessage();
            try {
                addNotifyQueErr(CLEARTODOPERSONS, clearContext, errMsg, todo.getFdSubject());
            } catch (Exception e1) {
                logger.error(e1.getMessage(),e1);
            }
        }finally{
            try {
                addLog(CLEARTODOPERSONS, start, clearContext, result, errMsg,
                        todo.getFdSubject());
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }

    @Override
    public void setTodoDone(SysNotifyTodo todo) throws Exception {
        logger.debug("setTodoDone " + todo.getFdId() + "," + todo.getFdSubject());
        Long createTime = todo.getFdCreateTime().getTime();
        Long current = System.currentTimeMillis();
        if ((current - createTime) > 600000
                && !notifyIds.containsKey(todo.getFdId()) && (getThirdEkpJavaNotifyMappService()
                        .findByNotifyId(todo.getFdId()) == null)) {
            logger.info("调用旧的setTodoDone接口，待办信息：" + com.alibaba.fastjson.JSONObject.toJSONString(todo));
            getEkpNotifyJavaTodoProviderSimple().setTodoDone(todo);
            return;
        }
        Date start = new Date();
        NotifyTodoClearContext clearContext = null;
        NotifyTodoAppResult result = null;
        String errMsg = null;
        clearContext = new NotifyTodoClearContext();
        clearContext.setId(todo.getFdId());
        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(SETTODODONE, clearContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功
                getThirdEkpJavaNotifyMappService().findByNotifyId(todo.getFdId());
            } else {// 抛出异常进行处理
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            errMsg = e.getMessage();
            try {
                addNotifyQueErr(SETTODODONE, clearContext, errMsg, todo.getFdSubject());
            } catch (Exception e1) {
                logger.error(e1.getMessage(),e1);
            }
        }finally{
            try {
                addLog(SETTODODONE, start, clearContext, result, errMsg,
                        todo.getFdSubject());
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }

    @Override
    public void updateTodo(SysNotifyTodo todo) throws Exception {
        logger.debug("updateTodo " + todo.getFdId() + "," + todo.getFdSubject());
        Long createTime = todo.getFdCreateTime().getTime();
        Long current = System.currentTimeMillis();
        if ((current - createTime) > 600000
                && !notifyIds.containsKey(todo.getFdId()) && (getThirdEkpJavaNotifyMappService()
                        .findByNotifyId(todo.getFdId()) == null)) {
            logger.info("调用旧的updateTodoe接口，待办信息：" + com.alibaba.fastjson.JSONObject.toJSONString(todo));
            getEkpNotifyJavaTodoProviderSimple().updateTodo(todo);
            return;
        }
        Date start = new Date();
        NotifyTodoUpdateContext updateContext = null;
        NotifyTodoAppResult result = null;
        String errMsg = null;
        // The update request carries only id, extend content, level, link, subject and type.
        // Recipients, model data and parameters are not sent on update.
        updateContext = new NotifyTodoUpdateContext();
        updateContext.setId(todo.getFdId());
        updateContext.setExtendContent(todo.getFdExtendContent());
        updateContext.setLevel(todo.getFdLevel());
        updateContext.setLink(StringUtil.formatUrl(
                "/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=view&fdId=" + todo.getFdId()));
        updateContext.setSubject(todo.getFdSubject());
        updateContext.setType(todo.getFdType());
        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(UPDATETODO, updateContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功
            } else {// 抛出异常进行处理
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            errMsg = e.getMessage();
            try {
                addNotifyQueErr(UPDATETODO, updateContext, errMsg, todo.getFdSubject());
            } catch (Exception e1) {
                logger.error(e1.getMessage(),e1);
            }
        }finally{
            try {
                addLog(UPDATETODO, start, updateContext, result, errMsg,
                        todo.getFdSubject());
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }

    private ISysNotifyTodoProviderExtend ekpNotifyJavaTodoProviderSimple;

    /**
     * Looked up by bean name on first use and cached in the field. Later calls reuse the same
     * instance.
     */
    public ISysNotifyTodoProviderExtend getEkpNotifyJavaTodoProviderSimple() {
        if (ekpNotifyJavaTodoProviderSimple == null) {
            ekpNotifyJavaTodoProviderSimple = (ISysNotifyTodoProviderExtend) SpringBeanUtil
                    .getBean("ekpNotifyJavaTodoProviderSimple");
        }
        return ekpNotifyJavaTodoProviderSimple;
    }

    private static final String DATETIMEFORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Logger logger = LoggerFactory
            .getLogger(EkpNotifyJavaTodoProviderEkpj.class);

    /**
     * Stores one log row per callback call and per invoke call, through addLog.
     */
    private IThirdEkpJavaNotifyLogService thirdEkpJavaNotifyLogService;


    public IThirdEkpJavaNotifyLogService getThirdEkpJavaNotifyLogService() {
        return thirdEkpJavaNotifyLogService;
    }

    public void setThirdEkpJavaNotifyLogService(
            IThirdEkpJavaNotifyLogService thirdEkpJavaNotifyLogService) {
        this.thirdEkpJavaNotifyLogService = thirdEkpJavaNotifyLogService;
    }

    private IThirdEkpJavaNotifyMappService thirdEkpJavaNotifyMappService;

    public IThirdEkpJavaNotifyMappService getThirdEkpJavaNotifyMappService() {
        return thirdEkpJavaNotifyMappService;
    }

    public void setThirdEkpJavaNotifyMappService(
            IThirdEkpJavaNotifyMappService thirdEkpJavaNotifyMappService) {
        this.thirdEkpJavaNotifyMappService = thirdEkpJavaNotifyMappService;
    }

    /**
     * Stores failed callback requests, with their serialized data, for later handling.
     */
    private IThirdEkpJavaNotifyQueErrService thirdEkpJavaNotifyQueErrService;


    public IThirdEkpJavaNotifyQueErrService getThirdEkpJavaNotifyQueErrService() {
        return thirdEkpJavaNotifyQueErrService;
    }

    public void setThirdEkpJavaNotifyQueErrService(
            IThirdEkpJavaNotifyQueErrService thirdEkpJavaNotifyQueErrService) {
        this.thirdEkpJavaNotifyQueErrService = thirdEkpJavaNotifyQueErrService;
    }

    /**
     * Client that performs every remote call. It has no getter and is null until its setter runs.
     */
    private IEkpClientTodoEkpjService ekpClientTodoEkpjService = null;

    public void setEkpClientTodoEkpjService(
            IEkpClientTodoEkpjService ekpClientTodoEkpjService) {
        this.ekpClientTodoEkpjService = ekpClientTodoEkpjService;
    }

    /**
     * Serializes the request bean with json-lib, reading its getters, and copies its id and
     * subject into a new mapping row stamped with the current time. This assumes the context
     * exposes id and subject properties.
     */
    private void addEkpJavaNotifyMapp(Object context) throws Exception {
        ThirdEkpJavaNotifyMapp mapp = new ThirdEkpJavaNotifyMapp();
        JSONObject contextObj = JSONObject.fromObject(context);
        mapp.setDocCreateTime(new Date());
        mapp.setDocSubject(contextObj.getString("subject"));
        mapp.setFdNotifyId(contextObj.getString("id"));
        getThirdEkpJavaNotifyMappService().add(mapp);
    }

    private void addNotifyQueErr(int method, Object context,
            String errMsg,String subject) throws Exception {
        ThirdEkpJavaNotifyQueErr err = new ThirdEkpJavaNotifyQueErr();
        JSONObject contextObj = JSONObject.fromObject(context);
        err.setDocAlterTime(new Date());
        err.setDocCreateTime(new Date());
        err.setDocSubject(subject);
        // The full request JSON is kept with the method code so the call's data is available after
        // a failure.
        err.setFdData(contextObj.toString());
        err.setFdErrMsg(errMsg);
        // New error rows start with flag 1 and repeat-handle count 0.
        err.setFdFlag(1);
        err.setFdMethod(method);
        err.setFdNotifyId(contextObj.getString("id"));
        err.setFdRepeatHandle(0);
        getThirdEkpJavaNotifyQueErrService().add(err);
    }

    /**
     * Writes one call-log row. Its creation time is when the call started, and its response time
     * is when the log is written.
     */
    private void addLog(int method, Date start, Object context,
            NotifyTodoAppResult result, String errMsg, String subject) throws Exception {
        ThirdEkpJavaNotifyLog log = new ThirdEkpJavaNotifyLog();
        JSONObject contextObj = JSONObject.fromObject(context);
        JSONObject resultObj = null;
        if (result != null) {
            resultObj = JSONObject.fromObject(result);
        }
        log.setDocCreateTime(start);
        log.setFdResTime(new Date());
        log.setDocSubject(subject);
        // Elapsed milliseconds of the call. For example, a start 250 ms before this line stores
        // 250.
        log.setFdExpireTime(System.currentTimeMillis() - start.getTime());
        log.setFdMethod(method);
        log.setFdNotifyId(contextObj.getString("id"));
        log.setFdReqData(contextObj.toString());
        log.setFdResData(resultObj == null ? null : resultObj.toString());
        // When no exception text was captured but a result exists with a non-success state, the
        // service message is used as the error. A logged call therefore always shows why it was
        // rejected.
        if ((StringUtil.isNull(errMsg)) && (result != null)) {
            int returnState = result.getReturnState();
            if (returnState != RESULT_SUCCESS) {// 失败
                errMsg = result.getMessage();
            }
        }
        log.setFdErrMsg(errMsg);
        // The result code is 2 whenever there is error text and 1 otherwise. These are separate
        // from the service's return-state values.
        if (StringUtil.isNotNull(errMsg)) {
            log.setFdResult(2);
        } else {
            log.setFdResult(1);
        }
        getThirdEkpJavaNotifyLogService().add(log);
    }

    /**
     * Method codes sent to sendByBreaker and stored in log and error rows. SEND is 1 through
     * UPDATETODO at 7, and the read operations GETALL and GETALLID are 10 and 11.
     */
    public static final int SEND = 1;

    public static final int SETDONE = 2;

    public static final int SETTODODONE = 3;

    public static final int SETPERSONSDONE = 4;

    public static final int CLEARTODOPERSONS = 5;

    public static final int REMOVEDONE = 6;

    public static final int UPDATETODO = 7;

    public static final int GETALL = 10;
    
    public static final int GETALLID = 11;

    /**
     * Return state the remote service uses for success. Every other value is treated as failure.
     */
    public static final int RESULT_SUCCESS = 2;

    /**
     * Sends an arbitrary method code and context and rethrows any failure, including a non-success
     * state, after logging it. It always writes a call log but never a queue-error record.
     */
    public void invoke(Integer method, Object context, String subject)throws Exception {
        NotifyTodoAppResult result = null;
        String errMsg = null;
        Date start = new Date();
        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(method, context);
            if (result.getReturnState() != RESULT_SUCCESS) {// 失败
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            errMsg = e.getMessage();
            // Rethrowing after capturing errMsg lets the finally block still log the failure
            // before the exception reaches the caller.
            throw e;
        }finally{
            try {
                // The context is converted to a JSONObject here and converted again inside addLog,
                // which still yields its id and JSON text.
                addLog(method, start, JSONObject.fromObject(context), result,
                        errMsg, subject);
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }
    
    /**
     * 获得全部待办消息
     * @param type 类型
     * @param pageNo 页码
     * @param rowSize 每页行数
     * @param persons 待办所属人
     */
    public JSONObject getAllTodo(int type,int pageNo,int rowSize,List<SysOrgPerson> persons) throws Exception{
        // The appName, type, paging values and optional targets form the GETALL query. pageNo and
        // rowSize are passed through without range checks.
        NotifyTodoGetAllContext context = new NotifyTodoGetAllContext();
        String appName = new com.selnotix.kmss.third.ekp.java.EkpJavaConfig().getValue("kmss.java.system.name");
        // This query has no default app name, unlike add. A missing system name raises an
        // exception before any remote call.
        if(StringUtil.isNull(appName)){
            throw new Exception("集成配置中必须配置本系统名称");
        }
        context.setAppName(appName);
        context.setType(type);
        context.setPageNo(pageNo);
        context.setRowSize(rowSize);
        // With null or empty persons no targets are set, so the query is not narrowed to
        // particular people.
        if(persons!=null&&!persons.isEmpty()){
            context.setTargets(formatPerson(persons));
        }
        NotifyTodoAppResult result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                .sendByBreaker(GETALL, context);
        logger.warn("获取到待办数据：" + result.getMessage());
        // The literal 2 is the same value as RESULT_SUCCESS.
        if(result.getReturnState()!=2){// 失败
            throw new Exception(result.getMessage());
        }
        String message = result.getMessage();
        return JSONObject.fromObject(message);
    }
    
    /**
     * Same SETDONE call and mapping-row cleanup as remove(SysNotifyTodo), but it skips the routing
     * gate, logging and queue-error record. subject is only written to the debug log.
     */
    public void remove(String id, String subject) throws Exception {
        logger.debug("remove " + id + "," + subject);
        NotifyTodoAppResult result = null;
        NotifyTodoClearContext clearContext = null;
        clearContext = new NotifyTodoClearContext();
        clearContext.setId(id);
        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(SETDONE, clearContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功
                // 删除本地中间表记录
                ThirdEkpJavaNotifyMapp mapp = getThirdEkpJavaNotifyMappService()
                        .findByNotifyId(id);
                if (mapp != null) {
                    getThirdEkpJavaNotifyMappService().delete(mapp);
                }
            } else {// 抛出异常进行处理
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            // Any failure, including a non-success state, is passed to the caller unchanged.
            throw e;
        }
    }

    /**
     * SETTODODONE by bare id with no routing gate, log or queue-error record. Failures propagate
     * to the caller.
     */
    public void setTodoDone(String id, String subject) throws Exception {
        logger.debug("setTodoDone " + id + "," + subject);
        NotifyTodoAppResult result = null;
        NotifyTodoClearContext clearContext = null;
        clearContext = new NotifyTodoClearContext();
        clearContext.setId(id);
        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(SETTODODONE, clearContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功
                getThirdEkpJavaNotifyMappService().findByNotifyId(id);
            } else {// 抛出异常进行处理
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * SETPERSONSDONE by bare id and a pre-built targets string. Failures propagate, and nothing is
     * logged or queued.
     */
    public void setPersonsDone(String id, String subject,
            String targets) throws Exception {
        logger.debug("setPersonsDone " + id + "," + subject);
        NotifyTodoAppResult result = null;
        NotifyTodoClearContext clearContext = null;
        clearContext = new NotifyTodoClearContext();
        clearContext.setId(id);
        // targets is sent exactly as given. Unlike the list overload, it is not passed through
        // formatPerson.
        clearContext.setTargets(targets);
        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(SETPERSONSDONE, clearContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功
            } else {// 抛出异常进行处理
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            throw e;
        }
    }
    private ISysNotifyTodoService sysNotifyTodoService = null;
    public ISysNotifyTodoService getSysNotifyTodoService(){
        if(sysNotifyTodoService==null){
            sysNotifyTodoService = (ISysNotifyTodoService) SpringBeanUtil.getBean("sysNotifyTodoService");
        }
        return sysNotifyTodoService;
    }

    /**
     * Same appName, type and optional-target setup as getAllTodo but without paging, sent with the
     * GETALLID code. It fails early when the system name is missing.
     */
    public String getAllTodoId(int type,List<SysOrgPerson> persons) throws Exception {
        NotifyTodoGetAllContext context = new NotifyTodoGetAllContext();
        String appName = new com.selnotix.kmss.third.ekp.java.EkpJavaConfig().getValue("kmss.java.system.name");
        if(StringUtil.isNull(appName)){
            throw new Exception("集成配置中必须配置本系统名称");
        }
        context.setAppName(appName);
        context.setType(type);
        if(persons!=null&&!persons.isEmpty()){
            context.setTargets(formatPerson(persons));
        }
        NotifyTodoAppResult result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                .sendByBreaker(GETALLID, context);
        logger.warn("获取到待办数据：" + result.getMessage());
        if(result.getReturnState()!=RESULT_SUCCESS){// 失败
            throw new Exception(result.getMessage());
        }
        // Returns the success message as raw text without parsing it.
        return result.getMessage();
    }
    
    public void addTodo(String id) throws Exception {
        SysNotifyTodo todo = (SysNotifyTodo) getSysNotifyTodoService().findByPrimaryKey(id,null,true);
        if(todo==null){
            logger.error("找不到待办，"+id);
            return;
        }
        logger.warn("add " + todo.getFdId() + "," + todo.getFdSubject());
        notifyIds.put(todo.getFdId(), System.currentTimeMillis());

        // 准备消息实体
        List<SysOrgPerson> persons = todo.getHbmTodoTargets();// 接收人
        if (persons == null || persons.isEmpty()) {
            logger.error("待办所属人为空，" + todo.getFdId() + "," + todo.getFdSubject());
            return;
        }
        NotifyTodoSendContext sendContext = null;
        NotifyTodoAppResult result = null;
        sendContext = new NotifyTodoSendContext();
        sendContext.setId(todo.getFdId());
        String CURRSYSNAME = new com.selnotix.kmss.third.ekp.java.EkpJavaConfig().getValue("kmss.java.system.name");
        sendContext.setAppName(StringUtil.isNull(CURRSYSNAME) ? "EKP" : CURRSYSNAME);
        sendContext.setCreateTime(
                DateUtil.convertDateToString(todo.getFdCreateTime(), "yyyy-MM-dd HH:mm:ss"));

        if (todo.getFdKey() != null) {
            sendContext.setKey(todo.getFdKey());
        }
        sendContext.setLink(StringUtil.formatUrl(
                "/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=view&fdId=" + todo.getFdId()));
        sendContext.setType(todo.getFdType());
        if (StringUtil.isNotNull(todo.getFdModelId())) {
            sendContext.setModelId(todo.getFdModelId());
        }
        SysDictModel sysDict = SysDataDict.getInstance()
                .getModel(todo.getFdModelName());
        if (sysDict != null) {
            String lang = SysNotifyLangUtil.getDefaultLang();
            if (todo.getFdLang() != null) {
                lang = todo.getFdLang();
            }
            sendContext.setModelName(
                    ResourceUtil.getStringValue(
                            SysDataDict.getInstance()
                                    .getModel(todo.getFdModelName())
                                    .getMessageKey(),
                            null, ResourceUtil.getLocale(lang)));
        } else {
            sendContext.setModelName(todo.getFdModelName());
        }
        if (StringUtil.isNotNull(todo.getFdParameter1())) {
            sendContext.setParam1(todo.getFdParameter1());
        }
        if (StringUtil.isNotNull(todo.getFdParameter2())) {
            sendContext.setParam2(todo.getFdParameter2());
        }
        sendContext.setSubject(todo.getFdSubject());
        sendContext.setLevel(todo.getFdLevel());
        sendContext.setExtendContent(todo.getFdExtendContent());
        if (StringUtil.isNotNull(todo.getFdLang())) {
            sendContext.setLanguage(todo.getFdLang());
        }
        sendContext.setTargets(formatPerson(persons));

        List<SysOrgPerson> list = new ArrayList<SysOrgPerson>();
        if (todo.getDocCreator() != null) {
            list.add(todo.getDocCreator());
            sendContext.setDocCreator(formatPerson(list));
        }
        // As in add, the mapping row is written before the send and remains even if the send
        // fails.
        addEkpJavaNotifyMapp(sendContext);
        try {
            result = (NotifyTodoAppResult) ekpClientTodoEkpjService
                    .sendByBreaker(SEND, sendContext);
            if (result.getReturnState() == RESULT_SUCCESS) {// 成功
            } else {// 抛出异常进行处理
                throw new Exception(result.getMessage());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            // The failure is logged and rethrown, so the caller decides how to handle an id that
            // failed to push.
            throw e;
        }
    }
}
