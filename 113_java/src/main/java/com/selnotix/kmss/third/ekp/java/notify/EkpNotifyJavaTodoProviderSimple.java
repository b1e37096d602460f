package com.selnotix.kmss.third.ekp.java.notify;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.provider.ISysNotifyTodoProviderExtend;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.third.ekp.java.EkpJavaConfig;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoRemoveContext;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoSendContext;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoUpdateContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state: every call creates its own EkpJavaConfig and context object, so nothing
 * carries over between calls.
 */
public class EkpNotifyJavaTodoProviderSimple implements ISysNotifyTodoProviderExtend {

    private static final String DATETIMEFORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Logger logger = LoggerFactory.getLogger(EkpNotifyJavaTodoProviderSimple.class);

    /**
     * 格式化目标的登录名
     *
     * @param persons
     * @return
     */
    private String formatPerson(List persons) throws Exception {

        // Produces a JSON array with one {"LoginName": ...} object per person, in list order, used
        // for both targets and docCreator. Example: persons with login names a and b give
        // [{"LoginName":"a"},{"LoginName":"b"}].
        JSONArray array = new JSONArray();
        // The login names are first joined with semicolons; the first element of that result is
        // then split back on semicolons to get one entry per name.
        String[] loginNames = ArrayUtil.joinProperty(persons,
                "fdLoginName", ";")[0].split(";");
        for (int i = 0; i < loginNames.length; i++) {
            JSONObject jsonObj = new JSONObject();
            String loginName = loginNames[i];
            jsonObj.accumulate("LoginName", loginName);
            array.element(jsonObj);

        }
        return array.toString();

    }

    /**
     * 发送待办--EKP
     *
     * @param todo
     * @param context
     * @throws Exception
     */
    @Override
    public void add(SysNotifyTodo todo, NotifyContext context) throws Exception {

        // Nothing is sent unless the notify context asks for EKP delivery.
        if (!context.isFdNotifyEKP()) {
            return;
        }

        List persons = ((NotifyContextImp) context).getNotifyPersons();
        if (persons == null || persons.isEmpty()) {
            return;
        }
        NotifyTodoSendContext sendContext = new NotifyTodoSendContext();

        EkpJavaConfig config = new EkpJavaConfig();
        String CURRSYSNAME = config.getValue("kmss.java.system.name");
        sendContext.setAppName(
                StringUtil.isNull(CURRSYSNAME) ? "EKP" : CURRSYSNAME);
        sendContext
                .setCreateTime(DateUtil.convertDateToString(
                        todo.getFdCreateTime(),
                        DATETIMEFORMAT));
        if (todo.getFdKey() != null) {
            sendContext.setKey(todo.getFdKey());
        }
        sendContext.setLink(StringUtil.formatUrl(
                "/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=view&fdId="
                        + todo.getFdId()));
        sendContext.setType(todo.getFdType());
        // 没有modelId的待办不发送
        if (StringUtil.isNotNull(todo.getFdModelId())) {
            sendContext.setModelId(todo.getFdModelId());
            SysDictModel sysDict = SysDataDict.getInstance()
                    .getModel(todo.getFdModelName());
            if (sysDict != null) {
                String lang = SysNotifyLangUtil.getDefaultLang();
                if (todo.getFdLang() != null) {
                    lang = todo.getFdLang();
                }
                sendContext.setModelName(ResourceUtil
                        .getStringValue(SysDataDict.getInstance().getModel(todo.getFdModelName()).
                                getMessageKey(), null, ResourceUtil.getLocale(lang)));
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
            sendContext.setTargets(formatPerson(persons));

            // docCreator uses the same JSON array format as targets, holding just the creator;
            // with no creator it stays unset.
            List list = new ArrayList();
            // 获取发起人信息
            if (todo.getDocCreator() != null) {
                list.add(todo.getDocCreator());
                sendContext.setDocCreator(formatPerson(list));
            }

            sendContext.setLevel(todo.getFdLevel());
            sendContext.setExtendContent(todo.getFdExtendContent());

            if (StringUtil.isNotNull(todo.getFdLang())) {
                sendContext.setLanguage(todo.getFdLang());
            }

            // The MD5 is requested only after every other field is set, then wrapped as {"MD5":
            // value} and stored as others.
            JSONObject otherParam = new JSONObject();
            otherParam.accumulate("MD5", sendContext.generateMD5());
            sendContext.setOthers(otherParam.toString());
            EkpClientTodoThread thread = new EkpClientTodoThread(1, sendContext, null);
            thread.run();

        } else {
            logger.warn("待发送的待办modelId信息为空，忽略该待办的发送,待办对应id为："
                    + todo.getFdId());
        }
    }

    /**
     * 错误待办重推接口
     *
     * @param json
     * @throws Exception
     */
    public void add(JSONObject json) throws Exception {
        // Replays a failed send from a stored JSON copy of a send context; the keys match the
        // setters below.
        logger.debug("【EKP-JAVA】错误待办重复推送接口被调用，信息为：" + json.toString());
        NotifyTodoSendContext sendContext = new NotifyTodoSendContext();

        //appName, createTime, docCreator, extendContent, key, language, level, link,
        //        modelId, modelName, others, param1, param2, subject, targets, type
        String appName = StringUtil.getString(json.getString("appName"));
        String createTime = StringUtil.getString(json.getString("createTime"));
        String docCreator = StringUtil.getString(json.getString("docCreator"));
        String extendContent = StringUtil.getString(json.getString("extendContent"));
        String fdKey = (String) json.get("key");
        String language = StringUtil.getString(json.getString("language"));
        Integer level = (Integer) json.get("level");
        String link = StringUtil.getString(json.getString("link"));
        String modelId = StringUtil.getString(json.getString("modelId"));
        String modelName = StringUtil.getString(json.getString("modelName"));
        String others = StringUtil.getString(json.getString("others"));
        String param1 = StringUtil.getString(json.getString("param1"));
        String param2 = StringUtil.getString(json.getString("param2"));
        String subject = StringUtil.getString(json.getString("subject"));
        String targets = StringUtil.getString(json.getString("targets"));
        // getString and getInt need their key present, so a missing field or a non-numeric type
        // makes the whole replay throw. key and level are read with get and cast, so they can come
        // through as null.
        int type = json.getInt("type");

        // Unlike the live send, the app name comes from the stored record and falls back to "EKP"
        // only when blank.
        sendContext.setAppName(StringUtil.isNull(appName) ? "EKP" : appName);
        sendContext.setCreateTime(createTime);
        if (fdKey != null) {
            sendContext.setKey(fdKey);
        }
        sendContext.setLink(link);
        sendContext.setType(type);
        // 没有modelId的待办不发送
        if (StringUtil.isNotNull(modelId)) {
            sendContext.setModelId(modelId);
            // The model name is used as stored, with no data dictionary lookup.
            sendContext.setModelName(modelName);

            if (StringUtil.isNotNull(param1)) {
                sendContext.setParam1(param1);
            }
            if (StringUtil.isNotNull(param2)) {
                sendContext.setParam2(param2);
            }
            if (StringUtil.isNotNull(subject)) {
                sendContext.setSubject(subject);
            }
            sendContext.setTargets(targets);
            sendContext.setDocCreator(docCreator);
            sendContext.setLevel(level);
            sendContext.setExtendContent(extendContent);

            if (StringUtil.isNotNull(language)) {
                sendContext.setLanguage(language);
            }
            // others is passed through as stored, so the original MD5 is reused rather than
            // recomputed.
            sendContext.setOthers(others);
            EkpClientTodoJob ekpClientTodoJob = new EkpClientTodoJob(1, sendContext, null);
            ekpClientTodoJob.run();

        } else {
            logger.warn("【EKP-JAVA 】待发送的待办modelId信息为空，忽略该待办的发送,待办对应id为："
                    + modelId);
        }
    }

    /**
     * 删除待办/已办
     *
     * @param todo
     * @throws Exception
     */
    @Override
    public void remove(SysNotifyTodo todo) throws Exception {
        this.todoDoneOrRemove(todo, null, true);

    }

    /**
     * 处理人完成处理后移除相应的待办
     *
     * @param todo
     * @param todoPersonNow 处理人
     * @throws Exception
     */
    @Override
    public void removeDonePerson(SysNotifyTodo todo,
                                 SysOrgPerson todoPersonNow) throws Exception {
        List persons = new ArrayList();
        persons.add(todoPersonNow);
        this.todoDoneOrRemove(todo, persons, true);

    }

    /**
     * 设置人员的待办已完成状态
     *
     * @param todo
     * @param todoPersons
     * @throws Exception
     */
    @Override
    public void setPersonsDone(SysNotifyTodo todo, List todoPersons)
            throws Exception {

        this.todoDoneOrRemove(todo, todoPersons);
    }

    /**
     * 清理掉待办
     *
     * @param todo
     * @throws Exception
     */
    @Override
    public void clearTodoPersons(SysNotifyTodo todo) throws Exception {
        this.todoDoneOrRemove(todo, null);

    }

    /*
     * 标记待办已完成
     *
     * @see com.selnotix.kmss.sys.notify.provider.ISysNotifyTodoProviderExtend#
     * setTodoDone(com.selnotix.kmss.sys.notify.model.SysNotifyTodo)
     */
    @Override
    public void setTodoDone(SysNotifyTodo todo) throws Exception {
        this.todoDoneOrRemove(todo, null);
    }

    /**
     * 标记已完成时调用
     *
     * @param todo          待办
     * @param todoPersonNow 处理人，为空时处理整个待办
     * @throws Exception
     */
    public void todoDoneOrRemove(SysNotifyTodo todo, List todoPersonNow)
            throws Exception {
        // Defaults isRemove to false, so this overload always marks done and never deletes.
        this.todoDoneOrRemove(todo, todoPersonNow, false);
    }

    /**
     * 标记已完成或移除时调用
     *
     * @param todo          待办删除或已办标记
     * @param todoPersonNow 处理人，为空时处理整个待办
     * @param isRemove      是否删除true删除；false；标记已完成
     * @throws Exception
     */
    public void todoDoneOrRemove(SysNotifyTodo todo, List todoPersonNow,
                                 boolean isRemove) throws Exception {
        if (StringUtil.isNull(todo.getFdModelId())) {
            logger.warn("待办的modelId信息为空，忽略该待办的清理处理,待办id为："
                    + todo.getFdId());
            return;
        }
        NotifyTodoRemoveContext removeContext = new NotifyTodoRemoveContext();
        EkpJavaConfig configEnable = new EkpJavaConfig();
        String CURRSYSNAME = configEnable.getValue("kmss.java.system.name");
        removeContext.setAppName(
                StringUtil.isNull(CURRSYSNAME) ? "EKP" : CURRSYSNAME);
        if (todo.getFdKey() != null) {
            removeContext.setKey(todo.getFdKey());
        }
        if ((todoPersonNow != null && !todoPersonNow.isEmpty())) {
            removeContext.setOptType(2);
            removeContext
                    .setTargets(this.formatPerson(todoPersonNow));
        } else {
            removeContext.setOptType(1);
        }
        if (StringUtil.isNotNull(todo.getFdModelId())) {
            removeContext.setModelId(todo.getFdModelId());
        }

        // The model name is resolved as in add, but only when fdModelName is not blank.
        if (StringUtil.isNotNull(todo.getFdModelName())) {
            SysDictModel sysDict = SysDataDict.getInstance()
                    .getModel(todo.getFdModelName());
            if (sysDict != null) {
                String lang = SysNotifyLangUtil.getDefaultLang();
                if (todo.getFdLang() != null) {
                    lang = todo.getFdLang();
                }
                removeContext.setModelName(ResourceUtil.getStringValue(sysDict.getMessageKey(), null,
                        ResourceUtil.getLocale(lang)));
            } else {
                removeContext.setModelName(todo.getFdModelName());
            }
        }

        if (StringUtil.isNotNull(todo.getFdParameter1())) {
            removeContext.setParam1(todo.getFdParameter1());
        }
        if (StringUtil.isNotNull(todo.getFdParameter2())) {
            removeContext.setParam2(todo.getFdParameter2());
        }

        removeContext.setType(todo.getFdType());
        // opt is 3 for delete and 2 for done; it feeds both the MD5 and the operation passed to
        // the thread.
        int opt = isRemove ? 3 : 2;
        //采用md5码验证
        JSONObject otherParam = new JSONObject();
        otherParam.accumulate("MD5", removeContext.generateMD5(opt, todo.getFdId()));
        removeContext.setOthers(otherParam.toString());
        EkpClientTodoThread thread = new EkpClientTodoThread(opt, removeContext, todo.getFdId());
        thread.run();
    }

    /**
     * 错误待办重推接口
     *
     * @param json
     * @param isRemove 标记已办还是删除待办
     * @throws Exception
     */
    public void todoDoneOrRemove(JSONObject json, boolean isRemove) throws Exception {
        // Replays a failed done or delete from stored fields; isRemove picks operation 3 or 2, as
        // in the live method.
        logger.debug("【EKP-JAVA】错误待办重复删除或置为已办接口被调用，信息为：" + json.toString() + ";isRemove=" + isRemove);
        NotifyTodoRemoveContext removeContext = new NotifyTodoRemoveContext();
        // appName, fdKey, modelId, modelName, others, param1, param2, targets, type
        String appName = StringUtil.getString(json.getString("appName"));
        String fdKey = (String) json.get("key");
        String modelId = StringUtil.getString(json.getString("modelId"));
        String modelName = StringUtil.getString(json.getString("modelName"));
        String others = StringUtil.getString(json.getString("others"));
        String param1 = StringUtil.getString(json.getString("param1"));
        String param2 = StringUtil.getString(json.getString("param2"));
        String targets = StringUtil.getString(json.getString("targets"));
        // type must be present and numeric or the replay throws; key is read with get and may be
        // null.
        int type = json.getInt("type");

        if (StringUtil.isNull(modelId)) {
            logger.warn("待办的modelId信息为空，忽略该待办的清理处理,待办为：" + modelId);
            return;
        }
        // The app name is used as stored, without the "EKP" fallback the other paths apply.
        removeContext.setAppName(appName);
        if (fdKey != null) {
            removeContext.setKey(fdKey);
        }
        // The scope is rebuilt from targets: a non-blank value gives optType 2 and a blank one
        // gives optType 1, mirroring the live method's person check.
        if ((StringUtil.isNotNull(targets))) {
            removeContext.setOptType(2);
            removeContext.setTargets(targets);
        } else {
            removeContext.setOptType(1);
        }

        removeContext.setModelId(modelId);

        if (StringUtil.isNotNull(modelName)) {
            removeContext.setModelName(modelName);
        }
        if (StringUtil.isNotNull(param1)) {
            removeContext.setParam1(param1);
        }
        if (StringUtil.isNotNull(param2)) {
            removeContext.setParam2(param2);
        }

        removeContext.setType(type);
        int opt = isRemove ? 3 : 2;
        removeContext.setOthers(others);
        EkpClientTodoJob ekpClientTodoJob = new EkpClientTodoJob(opt, removeContext, null);
        ekpClientTodoJob.run();
    }

    /*
     * 更新待办 @param todo
     */
    @Override
    public void updateTodo(SysNotifyTodo todo) throws Exception {
        NotifyTodoUpdateContext todoContext = new NotifyTodoUpdateContext();
        todoContext.setAppName(StringUtil.isNotNull(todo.getFdAppName()) ? todo.getFdAppName() : "");
        todoContext.setKey(todo.getFdKey() != null ? todo.getFdKey() : "");
        todoContext.setLink(StringUtil.formatUrl(
                "/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=view&fdId="
                        + todo.getFdId()));
        todoContext.setType(todo.getFdType());
        if (StringUtil.isNotNull(todo.getFdModelId())) {
            todoContext.setModelId(todo.getFdModelId());
        }

        if (StringUtil.isNotNull(todo.getFdModelName())) {
            SysDictModel sysDict = SysDataDict.getInstance()
                    .getModel(todo.getFdModelName());
            if (sysDict != null) {
                String lang = SysNotifyLangUtil.getDefaultLang();
                if (todo.getFdLang() != null) {
                    lang = todo.getFdLang();
                }
                ResourceUtil.getLocale(todo.getFdLang());
                todoContext.setModelName(ResourceUtil.getStringValue(
                        SysDataDict.getInstance()
                                .getModel(todo.getFdModelName())
                                .getMessageKey(),
                        null, ResourceUtil.getLocale(lang)));
            } else {
                todoContext.setModelName(todo.getFdModelName());
            }

        }
        if (StringUtil.isNotNull(todo.getFdParameter1())) {
            todoContext.setParam1(todo.getFdParameter1());
        }
        if (StringUtil.isNotNull(todo.getFdParameter2())) {
            todoContext.setParam2(todo.getFdParameter2());
        }
        todoContext.setType(todo.getFdType());
        // 不为空时才设置
        if (StringUtil.isNotNull(todo.getFdSubject())) {
            todoContext.setSubject(todo.getFdSubject());
        }
        todoContext.setLevel(todo.getFdLevel());
        todoContext.setExtendContent(StringUtil.isNotNull(todo.getFdExtendContent()) ? todo.getFdExtendContent() : "");

        // The MD5 is taken after all fields are set and stored as {"MD5": value} in others.
        JSONObject otherParam = new JSONObject();
        otherParam.accumulate("MD5", todoContext.generateMD5());
        todoContext.setOthers(otherParam.toString());

        // Operation code 4 means update; no targets are set, so the update carries no person list.
        EkpClientTodoThread thread = new EkpClientTodoThread(4, todoContext, null);
        thread.run();
    }

    /*
     * 错误待办重复更新 @param json
     */
    public void updateTodo(JSONObject json) throws Exception {
        // Replays a failed update from stored fields with operation 4 through EkpClientTodoJob.
        logger.debug("【EKP-JAVA】错误待办重复更新接口被调用，信息为：" + json.toString());
        NotifyTodoUpdateContext todoContext = new NotifyTodoUpdateContext();
        // appName, extendContent, key, level, link, modelId, modelName, others, param1, param2, subject, type
        String appName = StringUtil.getString(json.getString("appName"));
        String extendContent = StringUtil.getString(json.getString("extendContent"));
        // key and level are read with get, so absent values come through as null; key then
        // defaults to an empty string, as in the live update.
        String fdKey = (String) json.get("key");
        Integer level = (Integer) json.get("level");
        String link = StringUtil.getString(json.getString("link"));
        String modelId = StringUtil.getString(json.getString("modelId"));
        String modelName = StringUtil.getString(json.getString("modelName"));
        String others = StringUtil.getString(json.getString("others"));
        String param1 = StringUtil.getString(json.getString("param1"));
        String param2 = StringUtil.getString(json.getString("param2"));
        String subject = StringUtil.getString(json.getString("subject"));
        int type = json.getInt("type");

        todoContext.setAppName(appName);
        todoContext.setKey(fdKey != null ? fdKey : "");
        todoContext.setLink(link);
        todoContext.setType(type);

        if (StringUtil.isNotNull(modelId)) {
            todoContext.setModelId(modelId);
        }
        if (StringUtil.isNotNull(modelName)) {
            todoContext.setModelName(modelName);
        }
        if (StringUtil.isNotNull(param1)) {
            todoContext.setParam1(param1);
        }
        if (StringUtil.isNotNull(param2)) {
            todoContext.setParam2(param2);
        }
        // 不为空时才设置
        if (StringUtil.isNotNull(subject)) {
            todoContext.setSubject(subject);
        }
        todoContext.setLevel(level);
        todoContext.setExtendContent(extendContent);
        // The stored others, and with it the original MD5, is reused.
        todoContext.setOthers(others);
        EkpClientTodoJob ekpClientTodoJob = new EkpClientTodoJob(4, todoContext, null);
        ekpClientTodoJob.run();
    }

}
