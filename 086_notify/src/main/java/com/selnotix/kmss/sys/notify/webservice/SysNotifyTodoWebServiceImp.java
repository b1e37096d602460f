package com.selnotix.kmss.sys.notify.webservice;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodoDoneInfo;
import com.selnotix.kmss.sys.notify.model.SysNotifyWebServiceLog;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoDoneInfoService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyWebServiceLogService;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsOrgService;
import com.selnotix.kmss.sys.webservice2.thread.SysWebserviceLogThreadLocal;
import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;
import com.sunbor.web.tag.Page;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.crypto.codec.Base64;
import org.springframework.stereotype.Controller;
import com.selnotix.kmss.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 发送消息接口
 */
@Controller
@RequestMapping(value = "/api/sys-notify/sysNotifyTodoRestService", method = RequestMethod.POST)
@RestApi(docUrl = "/sys/notify/restService/SysNotifyRestServiceHelp.jsp", name = "sysNotifyTodoRestService", resourceKey = "sys-notify:sysNotifyTodo.restService.title")
public class SysNotifyTodoWebServiceImp
        implements ISysNotifyTodoWebService, SysNotifyTodoWebServiceConstant, SysOrgConstant {

    private static final Log logger = LogFactory.getLog(SysNotifyTodoWebServiceImp.class);
    /**
     * These services and the optional encrypt field are injected through the public setters; every
     * endpoint uses them without checking for null.
     */
    private ISysWsOrgService sysWsOrgService;
    private ISysOrgCoreService sysOrgCoreService;
    private ISysNotifyTodoService sysNotifyTodoService;
    private ISysNotifyTodoDoneInfoService sysNotifyTodoDoneInfoService;
    private ISysNotifyWebServiceLogService sysNotifyWebServiceLogService;

    public void setSysWsOrgService(ISysWsOrgService sysWsOrgService) {
        this.sysWsOrgService = sysWsOrgService;
    }

    public void setSysNotifyTodoService(ISysNotifyTodoService sysNotifyTodoService) {
        this.sysNotifyTodoService = sysNotifyTodoService;
    }

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

    public void setSysNotifyTodoDoneInfoService(ISysNotifyTodoDoneInfoService sysNotifyTodoDoneInfoService) {
        this.sysNotifyTodoDoneInfoService = sysNotifyTodoDoneInfoService;
    }

    public void setSysNotifyWebServiceLogService(ISysNotifyWebServiceLogService sysNotifyWebServiceLogService) {
        this.sysNotifyWebServiceLogService = sysNotifyWebServiceLogService;
    }

    @ResponseBody
    @Override
    @RequestMapping(value = "/sendTodo")
    public NotifyTodoAppResult sendTodo(@RequestBody NotifyTodoSendContext todoContext) throws Exception {
        NotifyTodoAppResult result = new NotifyTodoAppResult();
        SysNotifyWebServiceLog sysNotifyWebServiceLog = null;
        // 记录请求报文和响应报文
        JSONObject content = new JSONObject();
        // The request is serialised first so that every exit path, rejections included, can log it
        // next to the response.
        content.put("reqBody", JSON.toJSON(todoContext));
        Long start = System.currentTimeMillis();
        // On a missing field checkNullIfNecessary has already put the warning text into result, so
        // only the state is set here.
        if (!checkNullIfNecessary(todoContext, "sendTodo", result)) {
            result.setReturnState(1);
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("sendTodo", content, false, start, todoContext.getAppName(), todoContext.getSubject());
            return result;
        }
        // others is an optional JSON object string and only its MD5 member is read. A value
        // already present in the web-service log marks a repeat, which is answered with state 2
        // like a success without creating anything.
        String others = todoContext.getOthers();
        if (StringUtil.isNotNull(others)) {
            // Text that is not a JSON object makes fromObject throw, and the exception leaves the
            // endpoint before any log entry is written.
            JSONObject otherParam = JSONObject.fromObject(others);
            if (otherParam.containsKey("MD5")) {
                String MD5 = otherParam.getString("MD5");
                HQLInfo md5Info = new HQLInfo();
                md5Info.setWhereBlock("sysNotifyWebServiceLog.fdMD5 = :md5");
                md5Info.setParameter("md5", MD5);
                // Any earlier log row with the same MD5 is enough to treat this request as a
                // repeat.
                List list = sysNotifyWebServiceLogService.findList(md5Info);
                if (!list.isEmpty()) {
                    result.setReturnState(2);
                    logger.debug("发送待办接口重复请求,忽略处理..." + todoContext.getSubject() + ";MD5:" + MD5);
                    // 记录日志
                    content.put("resBody", JSON.toJSON(result));
                    addLdingOapiSystemLog("sendTodo", content, true, start, todoContext.getAppName(), todoContext.getSubject());
                    return result;
                }
                sysNotifyWebServiceLog = new SysNotifyWebServiceLog();
                sysNotifyWebServiceLog.setFdMD5(MD5);
                sysNotifyWebServiceLog.setFdCreateTime(new Date());
            }
        }

        // Targets resolve to persons; a null or empty result falls through to the rejection at the
        // end of the method.
        List targetsList = parseOrgToPersons(todoContext.getTargets());
        if (targetsList != null && !targetsList.isEmpty()) { // 解析人员
            logger.debug("@webservice消息发送接口被调用，信息为：" + JSONObject.fromObject(todoContext).toString());
            SysNotifyTodo todo = new SysNotifyTodo();
            NotifyContextImp notifyContext = new NotifyContext4WebService();
            String tmpStr = null;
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
            tmpStr = todoContext.getMobileLink();
            todo.setFdMobileLink(tmpStr);
            notifyContext.setMobileLink(tmpStr);
            tmpStr = todoContext.getPadLink();
            todo.setFdPadLink(tmpStr);
            notifyContext.setPadLink(tmpStr);
            tmpStr = todoContext.getKey();
            todo.setFdKey(tmpStr);
            notifyContext.setKey(tmpStr);
            tmpStr = todoContext.getParam1();
            todo.setFdParameter1(tmpStr);
            notifyContext.setParameter1(tmpStr);
            tmpStr = todoContext.getParam2();
            todo.setFdParameter2(tmpStr);
            notifyContext.setParameter2(tmpStr);
            todo.setHbmTodoTargets(targetsList);
            notifyContext.setNotifyTarget(targetsList);
            notifyContext.setNotifyPersons(targetsList);
            tmpStr = todoContext.getLanguage();
            if (StringUtil.isNotNull(tmpStr)) {
                todo.setFdLang(tmpStr);
            }
            // createTime must follow yyyy-MM-dd HH:mm:ss; checkNullIfNecessary only guarantees
            // that it is present.
            todo.setFdCreateTime(DateUtil.convertStringToDate(todoContext.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            notifyContext.setNotifyType("todo");
            SysOrgPerson docCreator = null;
            // docCreator goes through the same resolution, but only the first resolved element is
            // used, reformatted as a SysOrgPerson; it stays null when nothing resolves.
            if (StringUtils.isNotBlank(todoContext.getDocCreator())) {
                List creatorList = parseOrgToPersons(todoContext.getDocCreator());
                if (creatorList != null && !creatorList.isEmpty()) {
                    docCreator = (SysOrgPerson) sysOrgCoreService.format((SysOrgElement) creatorList.get(0));
                }
            }
            todo.setDocCreator(docCreator);
            notifyContext.setDocCreator(docCreator);
            todo.setFdLevel(todoContext.getLevel());
            notifyContext.setFdLevel(todoContext.getLevel());
            todo.setFdExtendContent(todoContext.getExtendContent());
            if (StringUtil.isNotNull(todoContext.getExtendContent()) && !"null".equals(todoContext.getExtendContent())) {
                JSONArray fdExtendContentArr = JSONArray.fromObject(todoContext.getExtendContent());
                notifyContext.setFdExtendContent(fdExtendContentArr);
            }
            setLdingCorpId(todo,notifyContext);
            setLdingOapiSystemId(todo, notifyContext);
            // The MD5 row is written only after add returns, so an exception from add leaves the
            // MD5 unrecorded.
            sysNotifyTodoService.add(todo, notifyContext);
            if (sysNotifyWebServiceLog != null) {
                sysNotifyWebServiceLogService.add(sysNotifyWebServiceLog);
            }
            result.setReturnState(2);
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("sendTodo", content, true, start, todoContext.getAppName(), todoContext.getSubject());
            return result;
        }
        // Reached only when targets resolved to nothing; the message quotes the raw targets text.
        result.setReturnState(1);
        result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.org", "sys-notify", null,
                new Object[] { todoContext.getTargets() }));
        logger.debug("参数信息中,待办所属人信息解析为空.传入信息为:" + todoContext.getTargets());
        content.put("resBody", JSON.toJSON(result));
        addLdingOapiSystemLog("sendTodo", content, false, start, todoContext.getAppName(), todoContext.getSubject());
        return result;
    }

    private void setLdingOapiSystemId(SysNotifyTodo todo, NotifyContextImp notifyContext) {
        String licenseLding = LicenseUtil.get("license-lding");
        if ("true".equals(licenseLding)) {
            // 根据当前account确定是哪个蓝桥接应用发出的请求
            IBaseModel system = getSystemFromAccount();
            if (system == null) {
                logger.debug("找不到蓝桥上配置的应用");
                return;
            }
            // 存储后台应用ID到系统应用ID
            String fdExtendContentStr = todo.getFdExtendContent();
            JSONArray extendContents = new JSONArray();
            if (StringUtil.isNotNull(fdExtendContentStr)) {
                extendContents = JSONArray.fromObject(fdExtendContentStr);
            }
            JSONObject o = new JSONObject();
            o.put("key", "sysOapiSystemId");
            o.put("valueMode", "value");
            o.put("value", system.getFdId());
            o.put("title", "蓝桥应用ID");
            extendContents.add(o);
            todo.setFdExtendContent(extendContents.toString());
        }
    }

    @ResponseBody
    @Override
    @RequestMapping(value = "/deleteTodo")
    public NotifyTodoAppResult deleteTodo(@RequestBody NotifyTodoRemoveContext todoContext) throws Exception {
        NotifyTodoAppResult result = new NotifyTodoAppResult();
        SysNotifyWebServiceLog sysNotifyWebServiceLog = null;
        Long start = System.currentTimeMillis();
        // 记录请求报文和响应报文
        JSONObject content = new JSONObject();
        content.put("reqBody", JSON.toJSON(todoContext));
        if (!checkNullIfNecessary(todoContext, "deleteTodo", result)) {
            result.setReturnState(1);
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("deleteTodo", content, false, start, todoContext.getAppName(), null);
            return result;
        }
        // Stays null for optType 1, where it is never read.
        List targetsList = null;
        int optType = todoContext.getOptType();
        // Checked before the MD5 lookup, so an invalid optType is refused even when its MD5 was
        // seen before.
        if ((optType != 2) && (optType != 1)) {
            result.setReturnState(1);
            result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.optType", "sys-notify",
                    null, new Object[] { optType }));
            logger.debug("参数信息中,\"操作类型\"信息字段非法.传入信息为:" + optType);
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("deleteTodo", content, false, start, todoContext.getAppName(), null);
            return result;
        }
        String others = todoContext.getOthers();
        if (StringUtil.isNotNull(others)) {
            JSONObject otherParam = JSONObject.fromObject(others);
            if (otherParam.containsKey("MD5")) {
                String MD5 = otherParam.getString("MD5");
                HQLInfo md5Info = new HQLInfo();
                md5Info.setWhereBlock("sysNotifyWebServiceLog.fdMD5 = :md5");
                md5Info.setParameter("md5", MD5);
                List list = sysNotifyWebServiceLogService.findList(md5Info);
                if (!list.isEmpty()) {
                    result.setReturnState(2);
                    logger.debug("删除待办接口重复请求,忽略处理..." + todoContext.getModelId() + ";MD5:" + MD5);
                    // 记录日志
                    content.put("resBody", JSON.toJSON(result));
                    addLdingOapiSystemLog("deleteTodo", content, true, start, todoContext.getAppName(), null);
                    return result;
                }
                sysNotifyWebServiceLog = new SysNotifyWebServiceLog();
                sysNotifyWebServiceLog.setFdMD5(MD5);
                sysNotifyWebServiceLog.setFdCreateTime(new Date());
            }
        }
        // Targets are resolved only for optType 2 and only after the MD5 check, so a repeated
        // request is answered without any org lookup.
        if (optType == 2) {  // 已办处理
            targetsList = parseOrgToPersons(todoContext.getTargets());
            if ((targetsList == null) || (targetsList.isEmpty())) { // 设置为已办情况下, 必须传输人数信息
                result.setReturnState(1);
                result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.org", "sys-notify",
                        null, new Object[] { todoContext.getTargets() }));
                logger.debug("参数信息中,待办所属人信息解析为空.传入信息为:" + todoContext.getTargets());
                // 记录日志
                content.put("resBody", JSON.toJSON(result));
                addLdingOapiSystemLog("deleteTodo", content, false, start, todoContext.getAppName(), null);
                return result;
            }
        }
        logger.debug("@webservice消息删除接口被调用，信息为：" + JSONObject.fromObject(todoContext).toString());

        if (sysNotifyWebServiceLog != null) {
            sysNotifyWebServiceLogService.add(sysNotifyWebServiceLog);
        }
        // getWhereBlockFromContext adds one named parameter to paramList for each clause it emits,
        // so the block and the list must be built together and set on the same HQLInfo.
        HQLInfo info = new HQLInfo();
        List<HQLParameter> paramList = new ArrayList<>();
        info.setWhereBlock(getWhereBlockFromContext(todoContext, paramList));
        info.setParameter(paramList);

        List list = sysNotifyTodoService.findList(info);
        if (list != null) {
            String subject = "";
            for (int i = 0; i < list.size(); i++) {
                SysNotifyTodo todo = (SysNotifyTodo) list.get(i);
                subject += todo.getFdSubject() + ";";
                if (optType == 2) {
                    sysNotifyTodoService.setPersonsDone(todo, targetsList);
                } else {
                    sysNotifyTodoService.remove(todo);
                }
            }
            result.setReturnState(2);
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("deleteTodo", content, true, start, todoContext.getAppName(), subject);
            return result;
        }
        // Reached only if findList returns null, and then no return state is set.
        return result;
    }

    @ResponseBody
    @Override
    @RequestMapping(value = "/setTodoDone")
    public NotifyTodoAppResult setTodoDone(@RequestBody NotifyTodoRemoveContext todoContext) throws Exception {
        NotifyTodoAppResult result = new NotifyTodoAppResult();
        SysNotifyWebServiceLog sysNotifyWebServiceLog = null;
        long start = System.currentTimeMillis();
        // 记录请求报文和响应报文
        JSONObject content = new JSONObject();
        content.put("reqBody", JSON.toJSON(todoContext));
        if (!checkNullIfNecessary(todoContext, "setTodoDone", result)) {
            result.setReturnState(1);
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("setTodoDone", content, false, start, todoContext.getAppName(), null);
            return result;
        }
        List targetsList = null;
        int optType = todoContext.getOptType();
        if ((optType != 2) && (optType != 1)) {
            result.setReturnState(1);
            result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.optType", "sys-notify",
                    null, new Object[] { optType }));
            logger.debug("参数信息中,\"操作类型\"信息字段非法.传入信息为:" + optType);
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("setTodoDone", content, false, start, todoContext.getAppName(), null);
            return result;
        }
        String others = todoContext.getOthers();
        if (StringUtil.isNotNull(others)) {
            JSONObject otherParam = JSONObject.fromObject(others);
            if (otherParam.containsKey("MD5")) {
                String MD5 = otherParam.getString("MD5");
                HQLInfo md5Info = new HQLInfo();
                md5Info.setWhereBlock("sysNotifyWebServiceLog.fdMD5 = :md5");
                md5Info.setParameter("md5", MD5);
                List list = sysNotifyWebServiceLogService.findList(md5Info);
                if (!list.isEmpty()) {
                    result.setReturnState(2);
                    logger.debug("置为已办接口重复请求,忽略处理..." + todoContext.getModelId() + ";MD5" + MD5);
                    // 记录日志
                    content.put("resBody", JSON.toJSON(result));
                    addLdingOapiSystemLog("setTodoDone", content, true, start, todoContext.getAppName(), null);
                    return result;
                }
                sysNotifyWebServiceLog = new SysNotifyWebServiceLog();
                sysNotifyWebServiceLog.setFdMD5(MD5);
                sysNotifyWebServiceLog.setFdCreateTime(new Date());
            }
        }
        if (optType == 2) {  // 已办处理
            targetsList = parseOrgToPersons(todoContext.getTargets());
            if ((targetsList == null) || (targetsList.isEmpty())) {
                result.setReturnState(1);
                result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.org", "sys-notify",
                        null, new Object[] { todoContext.getTargets() }));
                logger.debug("参数信息中,待办所属人信息解析为空.传入信息为:" + todoContext.getTargets());
                // 记录日志
                content.put("resBody", JSON.toJSON(result));
                addLdingOapiSystemLog("setTodoDone", content, false, start, todoContext.getAppName(), null);
                return result;
            }
        }
        logger.debug("@webservice消息设为已办接口被调用，信息为：" + JSONObject.fromObject(todoContext).toString());

        if (sysNotifyWebServiceLog != null) {
            sysNotifyWebServiceLogService.add(sysNotifyWebServiceLog);
        }
        HQLInfo info = new HQLInfo();
        List<HQLParameter> paramList = new ArrayList<>();
        info.setWhereBlock(getWhereBlockFromContext(todoContext, paramList));
        info.setParameter(paramList);

        List list = sysNotifyTodoService.findList(info);
        if (list != null) {
            String subject = "";
            for (int i = 0; i < list.size(); i++) {
                SysNotifyTodo todo = (SysNotifyTodo) list.get(i);
                subject += todo.getFdSubject() + ";";
                if (optType == 2) {
                    sysNotifyTodoService.setPersonsDone(todo, targetsList);
                } else {
                    sysNotifyTodoService.setTodoDone(todo);
                }
            }
            result.setReturnState(2);
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("setTodoDone", content, true, start, todoContext.getAppName(), subject);
            return result;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @ResponseBody
    @Override
    @RequestMapping(value = "/getTodo")
    public NotifyTodoAppResult getTodo(@RequestBody NotifyTodoGetContext todoContext) throws Exception {
        NotifyTodoAppResult result = new NotifyTodoAppResult();
        Long start = System.currentTimeMillis();
        // 记录请求报文和响应报文
        JSONObject content = new JSONObject();
        content.put("reqBody", JSON.toJSON(todoContext));
        if (!checkNullIfNecessary(todoContext, "getTodo", result)) {
            result.setReturnState(1);
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("getTodo", content, false, start, null, null);
            return result;
        }
        // Each filter is appended with a leading " and ", which is cut off once all filters are
        // in.
        String whereBlock = "";
        HQLInfo info = new HQLInfo();
        List<HQLParameter> paramList = new ArrayList<>();

        // 封装人员
        List targetsList = null;
        if (StringUtil.isNotNull(todoContext.getTargets())) {
            targetsList = sysOrgCoreService.expandToPersonIds(parseOrgToPersons(todoContext.getTargets()));
            if ((targetsList == null) || (targetsList.isEmpty())) {
                result.setReturnState(1);
                result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.org", "sys-notify",
                        null, new Object[] { todoContext.getTargets() }));
                logger.debug("参数信息中,待办所属人信息解析为空.传入信息为:" + todoContext.getTargets());
                // 记录日志
                content.put("resBody", JSON.toJSON(result));
                addLdingOapiSystemLog("getTodo", content, false, start, null, null);
                return result;
            }
            // buildLogicIN writes the ids into the HQL text itself, so nothing is added to
            // paramList for this clause.
            whereBlock += " and " + HQLUtil.buildLogicIN("sysNotifyTodo.hbmTodoTargets.fdId ", targetsList);
        }

        // 按待办类型过滤, 类型 13 表示类型 1 和 3
        int type = todoContext.getType();
        // Other values, the done types among them, add no clause here; types 1, 2 and 3 bind a
        // parameter named type.
        if ((type == 1) || (type == 2) || (type == 3) || (type == 13)) {
            if (type == 13) {
                List<Integer> _typeList = new ArrayList<>();
                _typeList.add(1);
                _typeList.add(3);
                whereBlock += " and " + HQLUtil.buildLogicIN("sysNotifyTodo.fdType ", _typeList);
            } else {
                whereBlock += getTodoSqlBlock("type", type, paramList);
            }
        }

        String otherwhereBlock = null;
        // For done types the block is reset, not appended to: the target clause built above points
        // at sysNotifyTodo and is replaced by one on the done record's person. No type clause can
        // be present yet, because the done types fall outside the list checked above.
        if (isTodoDone(type)) { // 已办
            if (CollectionUtils.isNotEmpty(targetsList)) {
                whereBlock = " and " + HQLUtil.buildLogicIN("sysNotifyTodoDoneInfo.orgElement.fdId ", targetsList);
            }
            if (type != -1) {
                // 类型 5 对应已办类型 2, 其余对应已办类型 1
                int fdType = 1;
                if (type == 5) {
                    fdType = 2;
                }
                whereBlock += getTodoneSqlBlock("type", fdType, paramList);
            }
        }
        // otherCond is applied to the same entity that type selected, and its parameters join
        // paramList.
        otherwhereBlock = getWhereBlockFromJson(todoContext.getOtherCond(), paramList, type);
        whereBlock += StringUtil.isNotNull(otherwhereBlock) ? (" and " + otherwhereBlock) : "";
        // Example: a non-done type 0 with no targets and no otherCond leaves the block empty, and
        // the request is refused with the targets warning.
        if (StringUtil.isNull(whereBlock)) {
            result.setReturnState(1);
            result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.org", "sys-notify",
                    null, new Object[] { todoContext.getTargets() }));
            logger.debug("参数信息中,待办所属人信息解析为空.传入信息为:" + todoContext.getTargets());
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("getTodo", content, false, start, null, null);
            return result;
        }

        // Drops the leading " and " of five characters, so " and a and b" becomes "a and b".
        whereBlock = whereBlock.substring(" and ".length());
        info.setWhereBlock(whereBlock);
        if (isTodoDone(type)) { // 已办查询
            info.setOrderBy("sysNotifyTodoDoneInfo.fdFinishTime desc");
            // 设置去除重复
            info.setDistinctType(1);
        } else {
            info.setOrderBy("sysNotifyTodo.fdCreateTime desc");
        }
        info.setParameter(paramList);
        // A rowSize of zero or less falls back to the system default, and a pageNo of zero or less
        // falls back to page 1.
        info.setRowSize((todoContext.getRowSize() > 0) ? todoContext.getRowSize() : SysConfigParameters.getRowSize());
        int pageNo = todoContext.getPageNo();
        info.setPageNo((pageNo > 0) ? pageNo : 1);
        Page page = null;
        if (isTodoDone(type)) {
            page = sysNotifyTodoDoneInfoService.findPage(info);
            sysNotifyTodoDoneInfoService.clearHibernateSession();
        } else {
            page = sysNotifyTodoService.findPage(info);
            sysNotifyTodoService.clearHibernateSession();
        }
        // formatRecordData always returns JSON text, so an empty page still gives state 2, with an
        // errorPage object as the message.
        result.setMessage(formatRecordData(page));
        result.setReturnState(2);
        // 记录日志
        content.put("resBody", JSON.toJSON(result));
        addLdingOapiSystemLog("getTodo", content, true, start, null, null);
        return result;
    }

    /**
     * 修改待办
     */
    @ResponseBody
    @Override
    @RequestMapping(value = "/updateTodo")
    public NotifyTodoAppResult updateTodo(@RequestBody NotifyTodoUpdateContext todoContext) throws Exception {
        NotifyTodoAppResult result = new NotifyTodoAppResult();
        SysNotifyWebServiceLog sysNotifyWebServiceLog = null;
        Long start = System.currentTimeMillis();
        // 记录请求报文和响应报文
        JSONObject content = new JSONObject();
        content.put("reqBody", JSON.toJSON(todoContext));
        if (!checkNullIfNecessary(todoContext, "updateTodo", result)) {
            result.setReturnState(1);
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("updateTodo", content, false, start, todoContext.getAppName(), todoContext.getSubject());
            return result;
        }
        String others = todoContext.getOthers();
        if (StringUtil.isNotNull(others)) {
            JSONObject otherParam = JSONObject.fromObject(others);
            if (otherParam.containsKey("MD5")) {
                String MD5 = otherParam.getString("MD5");
                HQLInfo md5Info = new HQLInfo();
                md5Info.setWhereBlock("sysNotifyWebServiceLog.fdMD5 = :md5");
                md5Info.setParameter("md5", MD5);
                List list = sysNotifyWebServiceLogService.findList(md5Info);
                if (!list.isEmpty()) {
                    result.setReturnState(2);
                    logger.debug("发送待办接口(updateTodo)重复请求,忽略处理..." + todoContext.getSubject());
                    // 记录日志
                    content.put("resBody", JSON.toJSON(result));
                    addLdingOapiSystemLog("updateTodo", content, true, start, todoContext.getAppName(), todoContext.getSubject());
                    return result;
                }
                sysNotifyWebServiceLog = new SysNotifyWebServiceLog();
                sysNotifyWebServiceLog.setFdMD5(MD5);
                sysNotifyWebServiceLog.setFdCreateTime(new Date());
            }
        }
        logger.debug("@webservice消息更新接口被调用，信息为：" + JSONObject.fromObject(todoContext).toString());

        // The MD5 row is saved before the lookup, so a repeat is skipped even when this call
        // matched nothing.
        if (sysNotifyWebServiceLog != null) {
            sysNotifyWebServiceLogService.add(sysNotifyWebServiceLog);
        }
        HQLInfo info = new HQLInfo();
        List<HQLParameter> paramList = new ArrayList<>();
        info.setWhereBlock(getWhereBlockFromContext(todoContext, paramList));
        info.setParameter(paramList);
        List list = sysNotifyTodoService.findList(info);
        // 查到多条也更新第一条
        if (!list.isEmpty()) {
            SysNotifyTodo todo = (SysNotifyTodo) list.get(0);
            todo.setFdLevel(todoContext.getLevel());
            todo.setFdType(todoContext.getType());
            todo.setFdSubject(todoContext.getSubject());
            todo.setFdExtendContent(todoContext.getExtendContent());
            todo.setFdLink(todoContext.getLink());
            todo.setFdMobileLink(todoContext.getMobileLink());
            todo.setFdPadLink(todoContext.getPadLink());
            sysNotifyTodoService.updateTodo(todo);
        }
        result.setReturnState(2);
        // 记录日志
        content.put("resBody", JSON.toJSON(result));
        addLdingOapiSystemLog("updateTodo", content, true, start, todoContext.getAppName(), todoContext.getSubject());
        return result;
    }

    @SuppressWarnings("unchecked")
    private String formatRecordData(Page queryPage) {
        JSONObject viewObj = new JSONObject();
        if ((queryPage == null) || (queryPage.getTotalrows() < 1)) { // 空处理
            viewObj.accumulate("errorPage", "true");
            viewObj.accumulate("message", ResourceUtil.getString("return.noRecord"));
            return viewObj.toString();
        }
        viewObj.accumulate("pageCount", queryPage.getTotal());
        viewObj.accumulate("pageno", queryPage.getPageno());
        viewObj.accumulate("count", queryPage.getTotalrows());
        JSONArray docArr = new JSONArray();
        for (Object notifyModel : queryPage.getList()) {
            JSONObject model = new JSONObject();
            SysNotifyTodo todo = null;
            if (notifyModel instanceof SysNotifyTodoDoneInfo) {
                todo = ((SysNotifyTodoDoneInfo) notifyModel).getTodo();
            } else {
                todo = (SysNotifyTodo) notifyModel;
            }
            model.accumulate("id", todo.getFdId());
            model.accumulate("subject", todo.getSubject4View());
            model.accumulate("type", todo.getFdType());
            model.accumulate("key", todo.getFdKey());
            model.accumulate("param1", todo.getFdParameter1());
            model.accumulate("param2", todo.getFdParameter2());
            model.accumulate("appName", todo.getFdAppName());
            model.accumulate("modelName", todo.getFdModelName());
            // A missing level is reported as 3.
            model.accumulate("level", todo.getFdLevel() == null ? 3 : todo.getFdLevel().intValue());
            // The module name comes from the data dictionary entry for the model name, in the
            // default locale, in US English and in zh-HK; an unknown model name gives empty
            // strings.
            SysDictModel sysDict = SysDataDict.getInstance().getModel(todo.getFdModelName());
            model.accumulate("moduleName", (sysDict == null) ? "" : ResourceUtil.getString(sysDict.getMessageKey()));
            model.accumulate("moduleName_US", sysDict == null ? ""
                    : ResourceUtil.getStringValue(sysDict.getMessageKey(), null, Locale.US));
            model.put("moduleName_TW", sysDict == null ? "" : ResourceUtil.getStringValue(sysDict.getMessageKey(),
                    null, new Locale("zh", "HK")));
            model.accumulate("modelId", todo.getFdModelId());
            model.accumulate("createTime",
                    DateUtil.convertDateToString(todo.getFdCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            if (todo.getDocCreator() != null) {
                SysOrgPerson creator = todo.getDocCreator();
                model.accumulate("creator", creator.getFdLoginName());
                model.accumulate("creatorName", creator.getFdName());
                model.put("langProps", creator.getDynamicMap());
            }
            if (notifyModel instanceof SysNotifyTodoDoneInfo) { // 已办信息
                model.accumulate("link", todo.getFdLink());
            } else {
                model.accumulate("link", "/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=view&fdId="
                        + todo.getFdId());
            }
            model.accumulate("mobileLink", todo.getFdMobileLink());
            model.accumulate("padLink", todo.getFdPadLink());
            docArr.element(model);
        }
        viewObj.accumulate("docs", docArr);
        return viewObj.toString();
    }

    @SuppressWarnings("unchecked")
    private String getWhereBlockFromJson(String jsonStr, List<HQLParameter> hqlParam, int type) {
        String whereBlock = "";
        if (StringUtil.isNull(jsonStr)) {
            return null;
        }
        JSONArray condArr = JSONArray.fromObject(jsonStr);
        for (int i = 0; i < condArr.size(); i++) {
            // Each element must be a JSON object. Keys are checked in a fixed order, which sets
            // the clause order regardless of their order in the JSON.
            JSONObject element = (JSONObject) condArr.get(i);
            if (element.containsKey("subject")) {
                // Values are cast to String, so a numeric or boolean value fails with
                // ClassCastException.
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("subject", (String) element.get("subject"), hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("subject", (String) element.get("subject"), hqlParam);
                }
            }
            if (element.containsKey("link")) {
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("link", (String) element.get("link"), hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("link", (String) element.get("link"), hqlParam);
                }
            }
            if (element.containsKey("mobileLink")) {
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("mobileLink", (String) element.get("mobileLink"), hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("mobileLink", (String) element.get("mobileLink"), hqlParam);
                }
            }
            if (element.containsKey("padLink")) {
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("padLink", (String) element.get("padLink"), hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("padLink", (String) element.get("padLink"), hqlParam);
                }
            }
            if (element.containsKey("key")) {
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("key", (String) element.get("key"), hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("key", (String) element.get("key"), hqlParam);
                }
            }
            if (element.containsKey("param1")) {
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("parameter1", (String) element.get("param1"), hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("parameter1", (String) element.get("param1"), hqlParam);
                }
            }
            if (element.containsKey("param2")) {
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("parameter2", (String) element.get("param2"), hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("parameter2", (String) element.get("param2"), hqlParam);
                }
            }
            if (element.containsKey("appName")) {
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("appName", (String) element.get("appName"), hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("appName", (String) element.get("appName"), hqlParam);
                }
            }
            if (element.containsKey("modelName")) {
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("modelName", (String) element.get("modelName"), hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("modelName", (String) element.get("modelName"), hqlParam);
                }
            }
            if (element.containsKey("modelId")) {
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("modelId", (String) element.get("modelId"), hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("modelId", (String) element.get("modelId"), hqlParam);
                }
            }
            if (element.containsKey("beginTime")) {
                // parseDate falls back to the current time for a format it does not recognise.
                Date time = parseDate((String) element.get("beginTime"));
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("createTime", time, ">=", "beginTime", hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("createTime", time, ">=", "beginTime", hqlParam);
                }
            }
            if (element.containsKey("endTime")) {
                Date time = parseDate((String) element.get("endTime"));
                if (isTodoDone(type)) {
                    whereBlock += getTodoneSqlBlock("createTime", time, "<=", "endTime", hqlParam);
                } else {
                    whereBlock += getTodoSqlBlock("createTime", time, "<=", "endTime", hqlParam);
                }
            }
        }
        return StringUtil.isNotNull(whereBlock) ? whereBlock.substring(" and ".length()) : "";
    }

    /**
     * Reads a run of digits as epoch milliseconds, and also accepts yyyy-MM-dd and yyyy-MM-dd
     * HH:mm. Any other text yields the current time rather than an error, and a null argument
     * throws NullPointerException.
     */
    private Date parseDate(String obj) {
        Date date = new Date();
        if (obj.matches("\\d+")) {
            date = new Date(Long.parseLong(obj));
        } else if (obj.matches("\\d{4}-\\d{2}-\\d{2}")) {
            date = DateUtil.convertStringToDate(obj, "yyyy-MM-dd");
        } else if (obj.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            date = DateUtil.convertStringToDate(obj, "yyyy-MM-dd HH:mm");
        }
        return date;
    }

    private boolean isTodoDone(int type) {
        if ((-1 == type) || (4 == type) || (5 == type)) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private String getWhereBlockFromContext(NotifyTodoUpdateContext todoContext, List<HQLParameter> hqlParam) {
        String whereBlock = "";
        String tempStr = todoContext.getAppName();
        if (StringUtil.isNotNull(tempStr) && !"null".equalsIgnoreCase(tempStr)) {
            whereBlock += getTodoSqlBlock("appName", tempStr, hqlParam);
        }
        tempStr = todoContext.getModelName();
        if (StringUtil.isNotNull(tempStr)) {
            whereBlock += getTodoSqlBlock("modelName", tempStr, hqlParam);
        }
        tempStr = todoContext.getModelId();
        if (StringUtil.isNotNull(tempStr)) {
            whereBlock += getTodoSqlBlock("modelId", tempStr, hqlParam);
        }
        tempStr = todoContext.getKey();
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
        return StringUtil.isNotNull(whereBlock) ? whereBlock.substring(" and ".length()) : "";
    }

    @SuppressWarnings("unchecked")
    private String getWhereBlockFromContext(NotifyTodoRemoveContext todoContext, List<HQLParameter> hqlParam) {
        String whereBlock = "";
        String tempStr = todoContext.getAppName();
        if (StringUtil.isNotNull(tempStr) && !"null".equalsIgnoreCase(tempStr)) {
            whereBlock += getTodoSqlBlock("appName", tempStr, hqlParam);
        }
        tempStr = todoContext.getModelName();
        if (StringUtil.isNotNull(tempStr)) {
            whereBlock += getTodoSqlBlock("modelName", tempStr, hqlParam);
        }
        tempStr = todoContext.getModelId();
        if (StringUtil.isNotNull(tempStr)) {
            whereBlock += getTodoSqlBlock("modelId", tempStr, hqlParam);
        }
        tempStr = todoContext.getKey();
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
        int tempInt = todoContext.getType();
        if (tempInt == 1 || tempInt == 2 || tempInt == 3) {
            whereBlock += getTodoSqlBlock("type", tempInt, hqlParam);
        }
        return StringUtil.isNotNull(whereBlock) ? whereBlock.substring(" and ".length()) : "";
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private String getTodoSqlBlock(String keyword, Object value, List<HQLParameter> hqlParam) {
        return getTodoSqlBlock(keyword, value, "=", keyword, hqlParam);
    }

    /**
     * Adds the value to hqlParam under extendKey and returns a clause on sysNotifyTodo with a
     * leading " and ", capitalising the keyword's first letter to form the field name. Example:
     * ("createTime", t, ">=", "beginTime") returns " and sysNotifyTodo.fdCreateTime>=:beginTime"
     * and adds parameter beginTime=t. An empty keyword throws StringIndexOutOfBoundsException.
     */
    private String getTodoSqlBlock(String keyword, Object value, String optStr, String extendKey,
            List<HQLParameter> hqlParam) {
        hqlParam.add(new HQLParameter(extendKey, value));
        String key = keyword.substring(0, 1).toUpperCase() + keyword.substring(1);
        return " and sysNotifyTodo.fd" + key + optStr + ":" + extendKey;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private String getTodoneSqlBlock(String keyword, Object value, List<HQLParameter> hqlParam) {
        return getTodoneSqlBlock(keyword, value, "=", keyword, hqlParam);
    }

    private String getTodoneSqlBlock(String keyword, Object value, String optStr, String extendKey,
            List<HQLParameter> hqlParam) {
        hqlParam.add(new HQLParameter(extendKey, value));
        String key = keyword.substring(0, 1).toUpperCase() + keyword.substring(1);
        return " and sysNotifyTodoDoneInfo.todo.fd" + key + optStr + ":" + extendKey;
    }

    @SuppressWarnings("unchecked")
    private List<?> parseOrgToPersons(String jsonPerson) throws Exception {
        if (StringUtil.isNull(jsonPerson)) {
            return null;
        }
        List orgList = null;
        // A '[' anywhere in the text selects the list lookup.
        if (jsonPerson.indexOf("[") > -1) {
            orgList = sysWsOrgService.findSysOrgList(jsonPerson);
        } else {
            orgList = new ArrayList();
            SysOrgElement tmpOrg = sysWsOrgService.findSysOrgElement(jsonPerson);
            if (tmpOrg != null) {
                orgList.add(tmpOrg);
            }
        }
        boolean isPerson = true;
        if ((orgList != null) && (!orgList.isEmpty())) {
            List expendList = new ArrayList();
            List personList = new ArrayList();
            for (int i = 0; i < orgList.size(); i++) {
                SysOrgElement org = (SysOrgElement) orgList.get(i);
                if (org.getFdOrgType() != 8) {
                    expendList.add(org);
                    isPerson = false;
                } else {
                    personList.add(sysOrgCoreService.format(org));
                }
            }
            // The merged list replaces the lookup result only when expansion produced someone. If
            // every element was type 8, or expansion returned nothing, the looked-up elements are
            // returned unchanged.
            if (!isPerson) {
                expendList = sysOrgCoreService.expandToPerson(expendList);
            }
            if (!expendList.isEmpty()) {
                personList.addAll(expendList);
                orgList = personList;
            }
        }
        return orgList;
    }

    /**
     * Returns false and puts a localised warning into result when the context is null or a
     * required property is empty; callers then set state 1. Required properties depend on
     * methodKey: sendTodo needs six, deleteTodo and setTodoDone need modelId and optType,
     * updateTodo needs four, and getTodoCount needs target. Any other key, such as getTodo, checks
     * only for a null context, because the empty list splits into a single blank name that is
     * skipped.
     */
    private boolean checkNullIfNecessary(Object todoContext, String methodKey, NotifyTodoAppResult result)
            throws Exception {
        if (todoContext == null) {
            result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.class", "sys-notify"));
            logger.debug("待办上下文为空!");
            return false;
        }
        String fields = "";
        if ("sendTodo".equalsIgnoreCase(methodKey)) {
            fields = "modelId;subject;link;type;targets;createTime";
        } else if ("deleteTodo".equalsIgnoreCase(methodKey)) {
            fields = "modelId;optType";
        } else if ("setTodoDone".equalsIgnoreCase(methodKey)) {
            fields = "modelId;optType";
        } else if ("updateTodo".equalsIgnoreCase(methodKey)) {
            fields = "modelId;subject;link;type";
        } else if ("getTodoCount".equalsIgnoreCase(methodKey)) {
            fields = "target";
        }
        // Fields are checked in the listed order, and only the first empty one is reported.
        String[] fileArr = fields.split(";");
        for (int i = 0; i < fileArr.length; i++) {
            if (StringUtil.isNull(fileArr[i])) {
                continue;
            }
            if (isNullProperty(todoContext, fileArr[i])) {
                // The field's display name comes from a resource key built from the property name.
                String filedName = ResourceUtil.getString("sysNotifyTodo.webservice." + fileArr[i], "sys-notify");
                result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.property",
                        "sys-notify", null, new Object[] { methodKey, filedName }));
                logger.debug("方法" + methodKey + "中,不允许待办上下文中\"" + filedName + "\"信息为空!");
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the property through its getter, and a missing getter makes PropertyUtils throw up to
     * the endpoint. A String counts as empty when StringUtil.isNull holds or it equals "null" in
     * any letter case, and an Integer counts as empty when it is 0, so optType 0 or type 0 is
     * refused as missing. Any other non-null value passes.
     */
    private boolean isNullProperty(Object obj, String name) throws Exception {
        Object tmpObj = PropertyUtils.getProperty(obj, name);
        if (tmpObj instanceof String) {
            if (StringUtil.isNull((String) tmpObj) || "null".equalsIgnoreCase((String) tmpObj)) {
                return true;
            }
            return false;
        }
        if (tmpObj instanceof Integer) {
            if (((Integer) tmpObj).intValue() == 0) {
                return true;
            }
            return false;
        }
        if (tmpObj == null) {
            return true;
        }
        return false;
    }

    private class NotifyContext4WebService extends NotifyContextImp {

    }

    private Long getTodoCount(String personId, int type) throws Exception {
        if (type == -1) { // 全部已办
            String whereBlock = null;
            HQLInfo info = new HQLInfo();
            whereBlock = "sysNotifyTodoDoneInfo.orgElement.fdId = :personId";
            info.setWhereBlock(whereBlock);
            info.setDistinctType(1);
            info.setParameter("personId", personId);
            info.setSelectBlock("count(*)");
            int count = 0;
            count = sysNotifyTodoDoneInfoService.countTodoDoneInfo(info);
            sysNotifyTodoDoneInfoService.clearHibernateSession();
            // The int count is turned into a Long through its decimal text.
            return Long.parseLong(String.valueOf(count));
        }
        Integer fdType = null;
        if (type > 0) {
            fdType = type;
        }
        return sysNotifyTodoService.getTodoCount(personId, fdType);
    }

    @SuppressWarnings("unchecked")
    @ResponseBody
    @Override
    @RequestMapping(value = "/getTodoCount")
    public NotifyTodoAppResult getTodoCount(@RequestBody NotifyTodoGetCountContext todoContext) throws Exception {
        NotifyTodoAppResult result = new NotifyTodoAppResult();
        Long start = System.currentTimeMillis();
        // 记录请求报文和响应报文
        JSONObject content = new JSONObject();
        content.put("reqBody", JSON.toJSON(todoContext));
        if (!checkNullIfNecessary(todoContext, "getTodoCount", result)) {
            result.setReturnState(1);
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("getTodoCount", content, false, start, null, null);
            return result;
        }

        // Only a single, non-list target of org type 8 is accepted; anything else is refused.
        SysOrgElement target = parseToPerson(todoContext.getTarget());
        if (target == null) {
            result.setReturnState(1);
            result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.org", "sys-notify", null,
                    new Object[] { todoContext.getTarget() }));
            logger.debug("参数信息中,待办所属人信息解析为空.传入信息为:" + todoContext.getTarget());
            // 记录日志
            content.put("resBody", JSON.toJSON(result));
            addLdingOapiSystemLog("getTodoCount", content, false, start, null, null);
            return result;
        }

        // 是否根据类型count
        String types_str = todoContext.getTypes();
        // types keeps the request order, so the response lists counts in that order and repeats a
        // type as often as it is asked for.
        List<Integer> types = new ArrayList<Integer>();
        if (StringUtil.isNotNull(types_str)) {

            JSONArray orgTypeArr = JSONArray.fromObject(types_str);
            for (int i = 0; i < orgTypeArr.size(); i++) {
                JSONObject typeObj = (JSONObject) orgTypeArr.get(i);
                // getInt throws when an element lacks type, which fails the whole request without
                // a log entry.
                int type = typeObj.getInt("type");
                types.add(type);
            }

        } else {
            types.add(0);
        }

        JSONArray array = new JSONArray();
        for (int type : types) {
            Long count = getTodoCount(target.getFdId(), type);

            JSONObject object = new JSONObject();
            object.accumulate(String.valueOf(type), count);
            array.add(object);
        }

        result.setMessage(array.toString());
        result.setReturnState(2);

        // 记录日志
        content.put("resBody", JSON.toJSON(result));
        addLdingOapiSystemLog("getTodoCount", content, true, start, null, null);
        return result;
    }

    /**
     * Unlike parseOrgToPersons, returns at most one element: blank text, list text containing '[',
     * unknown ids and any org type other than 8 all give null.
     */
    private SysOrgElement parseToPerson(String jsonPerson) throws Exception {
        if (StringUtil.isNull(jsonPerson)) {
            return null;
        }

        if (jsonPerson.indexOf("[") > -1) {
            return null;
        }

        SysOrgElement tmpOrg = sysWsOrgService.findSysOrgElement(jsonPerson);
        if (tmpOrg != null && tmpOrg.getFdOrgType() == 8 ) {
            return tmpOrg;
        }
            
        return null;
    }

    private void setLdingCorpId(SysNotifyTodo todo, NotifyContextImp notifyContext) {
        try {
            String licenseLding = LicenseUtil.get("license-lding");
            if (!"true".equals(licenseLding)) {
                return;
            }
            // 尝试从fdExtendContent中获取corpId
            String corpId = getCorpIdFromExtendContent(notifyContext);
            if (StringUtil.isNotNull(corpId)) {
                return;
            }
            // 从fdAppName获取corpId
            corpId = getCorpIdFromAppName(todo);
            if (StringUtil.isNotNull(corpId)) {
                setLdingCorpId(todo, corpId);
                return;
            }
            // 从当前account中获取corpId
            HttpServletRequest request = Plugin.currentRequest();
            // Without a current request the account cannot be read, so no corp id is set.
            if (request == null) {
                logger.error("获取不到request信息");
                return;
            }
            corpId = getCorpIdFromUserName(request);
            if (StringUtil.isNotNull(corpId)) {
                setLdingCorpId(todo, corpId);
                return;
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    private void setLdingCorpId(SysNotifyTodo todo, String corpId) {
        // 存储组织corpId到钉钉组织
        String fdExtendContentStr = todo.getFdExtendContent();
        JSONArray extendContents = new JSONArray();
        if (StringUtil.isNotNull(fdExtendContentStr)) {
            extendContents = JSONArray.fromObject(fdExtendContentStr);
        }
        JSONObject o = new JSONObject();
        o.put("key", "sysCorpid");
        o.put("valueMode", "value");
        o.put("value", corpId);
        o.put("title", "钉钉组织");
        extendContents.add(o);
        todo.setFdExtendContent(extendContents.toString());
    }

    /**
     * Returns the value of the first element keyed sysCorpid, or null when there is no array or no
     * such key. Each element must be an object with a key member, because getString throws
     * otherwise.
     */
    private String getCorpIdFromExtendContent(NotifyContextImp notifyContext) {
        JSONArray extendContent = notifyContext.getFdExtendContent();
        if (extendContent == null) {
            return null;
        }
        for (int i = 0; i < extendContent.size(); i++) {
            JSONObject o = extendContent.getJSONObject(i);
            String key = o.getString("key");
            if ("sysCorpid".equals(key)) {
                return o.getString("value");
            }
        }
        return null;
    }

    private String getCorpIdFromAppName(SysNotifyTodo todo) {
        String appName = todo.getFdAppName();
        if (StringUtil.isNull(appName)) {
            return null;
        }
        // 获取appName对应的系统
        HQLInfo info = new HQLInfo();
        info.setModelName("com.selnotix.kmss.lding.oapi.model.LdingOapiAppOrg");
        info.setWhereBlock("ldingOapiAppOrg.fdAppName = :appName");
        info.setParameter("appName", appName);
        try {
            List<IBaseModel> list = sysNotifyTodoService.findList(info);
            if (list == null || list.size() <= 0) {
                return null;
            }
            IBaseModel ldingOapiAppOrg = list.get(0);
            String orgId = (String) PropertyUtils.getProperty(ldingOapiAppOrg, "fdOrgId");
            IBaseModel ldingConsoleOrg = sysNotifyTodoService.findByPrimaryKey(orgId, "com.selnotix.kmss.lding.console.model.LdingConsoleOrg", true);
            return (String) PropertyUtils.getProperty(ldingConsoleOrg, "fdDtCorpId");
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }

    /**
     * Same chain as getCorpIdFromAppName, but starting from the LdingOapiSystem whose fdAccount
     * equals the caller's username.
     */
    private String getCorpIdFromUserName(HttpServletRequest request) {
        // 根据当前用户名确定是哪个蓝桥接应用发出的请求
        String username = null;
        try {
            username = getUsername(request);
        } catch (Exception e) {
            logger.error(e);
        }
        if (StringUtil.isNull(username)) {
            return null;
        }
        // 获取username对应的组织
        HQLInfo info = new HQLInfo();
        info.setModelName("com.selnotix.kmss.lding.oapi.model.LdingOapiSystem");
        info.setWhereBlock("ldingOapiSystem.fdAccount = :username");
        info.setParameter("username", username);
        try {
            List<IBaseModel> list = sysNotifyTodoService.findList(info);
            if (list == null || list.size() <= 0) {
                return null;
            }
            IBaseModel ldingOapiSystem = list.get(0);
            String orgId = (String) PropertyUtils.getProperty(ldingOapiSystem, "fdOrgId");
            IBaseModel ldingConsoleOrg = sysNotifyTodoService.findByPrimaryKey(orgId, "com.selnotix.kmss.lding.console.model.LdingConsoleOrg", true);
            return (String) PropertyUtils.getProperty(ldingConsoleOrg, "fdDtCorpId");
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }

    /**
     * Prefers the Basic-auth user name when that header is present. Otherwise it uses the name
     * cached on the request, or else the thread-local name, which it then caches. The cache lets
     * the corp id lookup, the system id lookup and each log call within one request see the same
     * name. A malformed header throws BadCredentialsException, which is not an IOException and so
     * is caught by the callers' own catch blocks.
     */
    private String getUsername(HttpServletRequest request) {
        String username = null;
        try {
            username = getUsernameFromRest(request);
        } catch (IOException e) {
            logger.error(e);
        }
        if (StringUtil.isNull(username)) {
            // 可能是webservice调用，从ThreadLocal获取用户名
            username = (String) request.getAttribute("sysNotifyTodoWebServiceUsername");
            if (StringUtil.isNull(username)) {
                username = getUsernameFromWebservice();
                request.setAttribute("sysNotifyTodoWebServiceUsername", username);
            }
        }
        return username;
    }

    /**
     * Reading clears the thread-local value, so getUsername keeps the name in a request attribute
     * for the later lookups of the same request. Clearing keeps the name from carrying over to the
     * next request served by the same thread.
     */
    private String getUsernameFromWebservice() {
        String username = SysWebserviceLogThreadLocal.getUsername();
        SysWebserviceLogThreadLocal.setUsername(null);
        return username;
    }

    /**
     * Only a header starting with "Basic " is read; the user name is the part before the first
     * colon of the decoded token, and any other scheme gives null.
     */
    private String getUsernameFromRest(HttpServletRequest request) throws IOException {
        // 判断是否为基本认证
        String header = request.getHeader("Authorization");
        if ((header != null) && header.startsWith("Basic ")) {
            String[] tokens = extractAndDecodeHeader(header, request);
            return tokens[0];
        }
        return null;
    }

    /**
     * Skips the six characters of "Basic ", Base64-decodes the rest and reads it as UTF-8, then
     * decrypts the text when a DESEncrypt is injected, before splitting at the first colon.
     * Example: a decoded token "app:p:q" gives ["app", "p:q"], so only the second part can contain
     * colons. Bad Base64, failed decryption or a missing colon each throw BadCredentialsException.
     */
    private String[] extractAndDecodeHeader(String header, HttpServletRequest request) throws IOException {
        byte[] base64Token = header.substring(6).getBytes("UTF-8");
        byte[] decoded;
        try {
            decoded = Base64.decode(base64Token);
        } catch (IllegalArgumentException e) {
            throw new BadCredentialsException("Failed to decode basic authentication token");
        }
        String token = new String(decoded, "UTF-8");
        if (encrypt != null) {
            try {
                token = encrypt.decryptString(token);
            } catch (Exception e) {
                throw new BadCredentialsException("Failed to decode basic authentication token");
            }
        }
        int delim = token.indexOf(":");
        if (delim == -1) {
            throw new BadCredentialsException("Invalid basic authentication token");
        }
        return new String[] { token.substring(0, delim), token.substring(delim + 1) };
    }

    /**
     * Optional; when it is left null, Basic tokens are used exactly as decoded.
     */
    private DESEncrypt encrypt;

    public void setEncrypt(DESEncrypt encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * When license-lding is "true", writes one LdingOapiLogTodo record per call. The record holds
     * the request and response bodies, the combined content, the success flag, the milliseconds
     * elapsed since RestTime, source, title, the api name and, when found, the calling system id.
     * The model class and its service are looked up by name at run time. content must already hold
     * reqBody and resBody, and failures inside the logging block are logged rather than thrown, so
     * logging does not change the response.
     */
    private void addLdingOapiSystemLog(String api, JSONObject content, boolean isSuccess, long RestTime,
            String fdSource, String title) {
        String licenseLding = LicenseUtil.get("license-lding");
        if ("true".equals(licenseLding)) {
            IBaseModel system = getSystemFromAccount();
            try {
                // callApi is added to the caller's content object before it is serialised into
                // fdContent.
                content.put("callApi", api);
                Class<?> cls = ClassUtils.forName("com.selnotix.kmss.lding.oapi.model.LdingOapiLogTodo");
                Object ldingOapiSystemLog = cls.newInstance();
                PropertyUtils.setProperty(ldingOapiSystemLog, "docCreateTime", new Date());
                PropertyUtils.setProperty(ldingOapiSystemLog, "fdResult", isSuccess);
                PropertyUtils.setProperty(ldingOapiSystemLog, "fdContent", content.toString());
                PropertyUtils.setProperty(ldingOapiSystemLog, "fdReqParam", content.get("reqBody").toString());
                PropertyUtils.setProperty(ldingOapiSystemLog, "fdResContent", content.get("resBody").toString());
                if (system != null) {
                    PropertyUtils.setProperty(ldingOapiSystemLog, "fdSystemId", system.getFdId());
                }
                // The elapsed time goes through its decimal text into an int, so a value outside
                // the int range fails the parse and the record is dropped by the catch.
                PropertyUtils.setProperty(ldingOapiSystemLog, "fdResTime", Integer.parseInt(System.currentTimeMillis() - RestTime + ""));
                PropertyUtils.setProperty(ldingOapiSystemLog, "fdSource", fdSource);
                PropertyUtils.setProperty(ldingOapiSystemLog, "fdTitle", title);
                PropertyUtils.setProperty(ldingOapiSystemLog, "fdInterUrl", api);
                IBaseService ldingOapiLogTodoService = (IBaseService) SpringBeanUtil.getBean("ldingOapiLogTodoService");
                if (ldingOapiLogTodoService != null) {
                    ldingOapiLogTodoService.add((IBaseModel) ldingOapiSystemLog);
                } else {
                    logger.info("找不到ldingOapiSystemLogService");
                }
            } catch (Exception e) {
                logger.error("", e);
            }
        }
    }

    /**
     * Returns the first LdingOapiSystem whose fdAccount equals the caller's username. It returns
     * null when there is no request, no username, no match or a lookup failure.
     */
    private IBaseModel getSystemFromAccount() {
        // 根据当前account确定是哪个蓝桥接应用发出的请求
        HttpServletRequest request = Plugin.currentRequest();
        if (request == null) {
            logger.error("获取不到request信息");
            return null;
        }
        String username = null;
        try {
            username = getUsername(request);
        } catch (Exception e) {
            logger.error(e);
        }
        if (StringUtil.isNull(username)) {
            return null;
        }
        // 获取username对应的系统
        HQLInfo info = new HQLInfo();
        info.setModelName("com.selnotix.kmss.lding.oapi.model.LdingOapiSystem");
        info.setWhereBlock("ldingOapiSystem.fdAccount = :username");
        info.setParameter("username", username);
        try {
            List<IBaseModel> list = sysNotifyTodoService.findList(info);
            if (list == null || list.size() <= 0) {
                return null;
            }
            return list.get(0);
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }

    @Override
    @ResponseBody
    @RequestMapping(value = "/getTodoTargets")
    public NotifyTodoAppResult getTodoTargets(@RequestBody NotifyTodoGetContext todoContext)
            throws Exception {
        NotifyTodoAppResult result = new NotifyTodoAppResult();
        if (StringUtil.isNull(todoContext.getFdId())) {
            result.setReturnState(1);
            result.setMessage(ResourceUtil.getString("sysNotifyTodo.webservice.warning.property", "sys-notify", null,
                    new Object[] { "getTodoTargets", "fdId" }));
            logger.debug("参数信息中,待办ID为空");
            return result;
        }
        SysNotifyTodo todo = (SysNotifyTodo) sysNotifyTodoService.findByPrimaryKey(todoContext.getFdId(),null, true);
        if(todo == null) {
            result.setReturnState(1);
            result.setMessage(ResourceUtil.getString("return.noRecord.reason2"));
            logger.debug("待办为空");
            return result;
        }
        List<SysOrgElement> targets = todo.getHbmTodoTargets();
        com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
        for(SysOrgElement elem : targets) {
            com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
            obj.put("fdId", elem.getFdId());
            // Persons are recognised by class and other kinds by org type, so an element of any
            // other type gets only the common fields.
            if(elem instanceof SysOrgPerson) {
                obj.put("fdLoginName", ((SysOrgPerson) elem).getFdLoginName());
                obj.put("fdPersonNo", elem.getFdNo());
            } else if(elem.getFdOrgType().intValue() == 2) {
                obj.put("fdDeptNo", elem.getFdNo());
            } else if(elem.getFdOrgType().intValue() == 4) {
                obj.put("fdPostNo", elem.getFdNo());
            } else if(elem.getFdOrgType().intValue() == 16) {
                obj.put("fdGroupNo", elem.getFdNo());
            }
            obj.put("fdKeyword", elem.getFdKeyword());
            obj.put("fdLdapDN", elem.getFdLdapDN());
            array.add(obj);
        }
        result.setMessage(array.toJSONString());
        result.setReturnState(2);
        return result;
    }
}
