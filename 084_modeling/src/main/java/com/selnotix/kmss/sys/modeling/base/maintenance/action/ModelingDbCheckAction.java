/*
 * Serves the pages of a modeling database checker: select fills the module dropdowns and flags SQL
 * Server, runDbCheckTask runs the service-side check under a component lock, and the download and
 * update actions work from the cached outcome. State between requests lives in one Redis hash
 * under CHECK_RESULT_MAP: the full result under "checkResultDetailMap", the user's selection under
 * "modelingCheckedResult", and a SQL Server flag. Each result map is keyed by LevelType, then by
 * module name, and holds a list of CheckResult. dealResult stores a fresh result and seeds the
 * selection with the ERROR items, updateCheckedResultItem adds or removes items in that selection,
 * and downloadCheckedSql turns the selection into a SQL script. A cached result sends select and
 * runDbCheckTask straight to the result page until a request with reCheck=true deletes it.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.action;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.component.locker.interfaces.ConcurrencyException;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.model.DbCheckLocker;
import com.selnotix.kmss.sys.admin.dbchecker.util.CheckMeatdatakUtil;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.ModelingMaintenanceLog;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.form.ModelingDbcheckerForm;
import com.selnotix.kmss.sys.modeling.base.maintenance.service.IModelingMaintenanceService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * @ClassName: ModelingDbCheckAction
 * @Description: 数据库校验器
 */
public class ModelingDbCheckAction extends ExtendAction {

    /**
     * 组件锁 服务
     */
    protected IComponentLockService componentLockService = null;

    /**
     * 数据库检测的锁定对象
     */
    private ComponentLockable lockableObject = new DbCheckLocker();


    /**
     * 检测结果存放在缓存中的key
     */
    public static final String CHECK_RESULT_MAP = "$modelingDbChecker";

    /**
     * Appended after each statement by downloadCheckedSql when the cached SQL Server flag is false
     * or missing.
     */
    public static final String DEFAULT_SQL_LINE_SEP = ";\r\n";
    /**
     * Used instead of the semicolon when the cached flag says SQL Server, so each statement is
     * followed by its own "Go" batch line.
     */
    public static final String SQLSERVER_SQL_LINE_SEP = "\r\nGo\r\n";
    // 缓存中存放已选表的键
    public static final String CHECKED_RESULT = "modelingCheckedResult";
    // 备份检测结果的键
    public static final String CHECK_RESULT_BAK = "checkResultDetailMap_bak";
    // 当前数据库类型
    public static final String CHECK_DB_IS_SQLSERVER = "isSQLServer";
    // 当前检查结果
    public static final String CHECK_RESULT = "checkResultDetailMap";


    // 下拉框展示TABLE
    public static final String MODEL_LIST_TABLE = "modelListTable";

    // 下拉框展示model
    public static final String MODEL_LIST_MODEL = "modelListModel";


    /**
     * Looks up the "modelingMaintenanceService" bean on the first call and keeps it in the field
     * below; runDbCheckTask and saveDbCheckModelingMaintenanceLog both reach the service through
     * here.
     */
    @Override
    protected IModelingMaintenanceService getServiceImp(HttpServletRequest request) {
        if (modelingMaintenanceService == null) {
            modelingMaintenanceService = (IModelingMaintenanceService) getBean("modelingMaintenanceService");
        }
        return modelingMaintenanceService;
    }

    /**
     * Null until getServiceImp first runs; read it through that method rather than directly.
     */
    protected IModelingMaintenanceService modelingMaintenanceService;

    /**
     * @return com.selnotix.kmss.component.locker.interfaces.IComponentLockService componentLockService
     * @methodName getComponentLockService
     * @description 获取组件锁服务
     */
    private IComponentLockService getComponentLockService() {
        // Fetched lazily from Spring on first use; the same instance takes and releases the lock
        // around the check in runDbCheckTask.
        if (componentLockService == null) {
            componentLockService = (IComponentLockService) SpringBeanUtil
                    .getBean("componentLockService");
        }
        return componentLockService;
    }

    /**
     * 数据库校验器页面把参数展示出来
     *
     * @param mapping  mapping
     * @param form     form
     * @param request  request
     * @param response response
     * @return ActionForward
     * @methodName select
     * @description 数据库校验器页面
     */
    public ActionForward select(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                HttpServletResponse response) throws Exception {
        // 记录时间控制日志
        TimeCounter.logCurrentTime("Action-select", true, getClass());
        // Collects any exception from preparing the dropdowns; a non-empty error list sends the
        // user to the failure page instead of the select page.
        KmssMessages messages = new KmssMessages();

        // With reCheck=true only the cached detail result is deleted, so the select page is shown
        // again instead of the old result; the selection and the SQL Server flag stay in the hash
        // until dealResult overwrites them.
        String reCheck = request.getParameter("reCheck");
        if ("true".equals(reCheck)) {
            RedisTemplateUtil.getInstance().hDelete(CHECK_RESULT_MAP, "checkResultDetailMap");
        } else {
            // 检查是否已经有检测结果在缓存
            Object obj = RedisTemplateUtil.getInstance().hGet(CHECK_RESULT_MAP, "checkResultDetailMap");
            // A cached detail result means a check has already finished and dealResult has stored
            // it, so the result page is shown without running anything.
            if (obj != null) {
                request.setAttribute("checkResultDetailMap", obj);
                // 有缓存时跳转到数据修复结果页面
                return mapping.findForward("result");
            }
        }

        // Any exception while building the dropdown data or detecting the database is turned into
        // an error message below rather than propagated.
        try {
            // 下拉列表赋值
            ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
            // Only the values of the "modelListName" map are kept, in the map's iteration order;
            // the keys are dropped.
            Map object = (Map) appModelUtil.getALlModeling().get("modelListName");
            List<Object> moduleList = new ArrayList<>();
            object.forEach((k, v) -> moduleList.add(v));
            // Both lists go to plain cache keys outside the CHECK_RESULT_MAP hash, so reCheck does
            // not clear them and each call overwrites them.
            RedisTemplateUtil.getInstance().set(MODEL_LIST_TABLE, appModelUtil.getALlModeling().get("modelList"));
            RedisTemplateUtil.getInstance().set(MODEL_LIST_MODEL, moduleList);
            request.setAttribute("moduleList", moduleList);

            // 判断是否为SQLServer
            boolean isSQLServer = CheckMeatdatakUtil.isSQLServer(ResourceUtil.getKmssConfigString("hibernate.dialect"))
                    && MetadataUtil.checkCoreVersionForSQLServerDBCheck();
            // SQL Server is reported only when the configured Hibernate dialect is SQL Server and
            // the core version check also passes; in that case the form's check type is set to "3"
            // before the page is rendered.
            if (isSQLServer) {
                request.setAttribute("sqlserver", Boolean.TRUE);
                ModelingDbcheckerForm modelingDbcheckerForm = (ModelingDbcheckerForm) form;
                modelingDbcheckerForm.setFdCheckType("3");
            }
        } catch (Exception e) {
            // The error is recorded here and acted on after the timing log below.
            messages.addError(e);
        }
        // 记录时间控制日志
        TimeCounter.logCurrentTime("Action-select", false, getClass());
        // The return page carries the collected messages; the forward named "failure" renders
        // them.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return mapping.findForward("failure");
        }
        // 跳转到数据库检测页面
        return mapping.findForward("select");
    }

    /**
     * 实质执行方法
     *
     * @param mapping  mapping
     * @param form     form
     * @param request  request
     * @param response response
     * @return ActionForward
     * @methodName runDbCheckTask
     * @description 依据勾选明细条件执行服务端检测逻辑
     */
    public ActionForward runDbCheckTask(ActionMapping mapping, ActionForm form,
                                        HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The form supplies the check type that executeCheck uses and that the maintenance log
        // records.
        ModelingDbcheckerForm modelingDbcheckerForm = (ModelingDbcheckerForm) form;
        // 在缓存中取检测结果
        Object obj = RedisTemplateUtil.getInstance().hGet(CHECK_RESULT_MAP, "checkResultDetailMap");
        // Taken before the cache test; it becomes the start time of the maintenance log only when
        // the locked section is entered.
        Date begingTime = new Date();
        // 检测结果存在缓存中则进入结果页面
        if (obj != null) {
            // Early exit for an already cached result: no lock is taken and no maintenance log is
            // written.
            request.setAttribute("checkResultDetailMap", obj);
            return mapping.findForward("result");
        }
        // Gathers errors other than a lock timeout; any entry here leads to the failure page after
        // the finally block.
        KmssMessages messages = new KmssMessages();
        // 获取本地集群服务
        SysClusterServer localServer = SysClusterParameter.getInstance().getLocalServer();
        // 根据集群Id、名称和线程Id 取得唯一标识
        String owner = new StringBuilder().append(localServer.getFdId()).append('#')
                .append(localServer.getFdName()).append('#').append(Thread.currentThread().getId())
                .toString();
        // The owner string joins cluster server id, server name and thread id with '#', e.g.
        // server "s1", name "node-a", thread 42 give "s1#node-a#42". locked becomes true only
        // after tryLock returns, so the finally block never unlocks a lock this request did not
        // obtain.
        boolean locked = false;
        try {
            // 获取锁 获取时20000毫秒超时
            getComponentLockService().tryLock(lockableObject, owner, 20000L);
            // Reached only if tryLock waited less than 20000 ms without throwing.
            locked = true;
            // 获取锁后再次检测缓存，避免重复执行检测
            obj = RedisTemplateUtil.getInstance().hGet(CHECK_RESULT_MAP, "checkResultDetailMap");
            // 第二次检测有值 自然是检测完成，跳转结果
            if (obj != null) {
                // Re-reading the cache after the lock is held catches a check that another holder
                // finished while this request was waiting, so the check is not run twice; the
                // finally block still releases the lock and writes a log.
                request.setAttribute("checkResultDetailMap", obj);
                return mapping.findForward("result");
            } else {
                // 执行服务端校验
                Map<LevelType, Map<String, List<CheckResult>>> checkResult =
                        getServiceImp(request).executeCheck(modelingDbcheckerForm);
                // 处理检测结果。
                this.dealResult(request, checkResult);
            }
        } catch (Exception e) {
            // A ConcurrencyException comes from tryLock timing out, meaning another owner still
            // holds the check lock; the user is sent to "runChecking" instead of the failure page,
            // and the finally block still writes the log but skips unLock because locked is false.
            if (e instanceof ConcurrencyException) {
                logger.warn(new StringBuilder("Owner:").append(owner).append("获取数据库检测锁超时：").append(e).toString(), e);
                messages.addError(new KmssMessage(
                        "sys-modeling-base:modelingDbchecker.checking"));
                return mapping.findForward("runChecking");
            }
            // Any other failure, including one from executeCheck or dealResult, is recorded here;
            // the finally block runs first, then the failure page is chosen below.
            messages.addError(e);
        } finally {
            // 释放锁并记录维护日志
            if (locked) {
                // Releases the lock only after dealResult has cached the result, so a waiting
                // request that re-reads the cache after locking finds it.
                getComponentLockService().unLock(lockableObject);
            }
            // Written on every path that entered the try, including the lock timeout and the
            // cached-result return, with the end time taken at this point.
            saveDbCheckModelingMaintenanceLog(request, begingTime, new Date(),
                    modelingDbcheckerForm.getFdCheckType());
        }
        // 记录时间控制日志
        TimeCounter.logCurrentTime("Action-check", false, getClass());
        // Only errors collected in the catch block lead here; a successful check falls through to
        // the result page.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return mapping.findForward("failure");
        }
        // 跳转到检测结果页
        return mapping.findForward("result");
    }

    /**
     * Builds one maintenance log per check attempt; every exception is caught and printed, so a
     * logging failure inside runDbCheckTask's finally block never replaces that method's own
     * forward or exception.
     */
    private void saveDbCheckModelingMaintenanceLog(HttpServletRequest request, Date beginTime,
                                                   Date endTime, String fdCheckType) {
        ModelingMaintenanceLog log = new ModelingMaintenanceLog();
        try {
            log.setFdIp(request.getRemoteAddr());
            log.setFdName(ResourceUtil.getString("modelingDbchecker.fdName", "sys-modeling-base"));
            log.setFdContextType(fdCheckType);
            // The thread id here is the same number that ends the lock owner string, which links a
            // log entry to its lock holder.
            log.setFdRuntimeId(String.valueOf(Thread.currentThread().getId()));
            log.setFdStartTime(beginTime);
            log.setFdEndTime(endTime);
            // The status is set to -1 on every path, whether the check succeeded, timed out or
            // failed.
            log.setFdStatus(-1);
            log.setDocCreateTime(new Date());
            log.setDocCreator(UserUtil.getUser());
            // Saved through the same maintenance service that ran the check.
            getServiceImp(request).update(log);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 依据检测结果反馈结果列表。
     */
    private void dealResult(HttpServletRequest request,
                            Map<LevelType, Map<String, List<CheckResult>>> checkResult) {
        // This cache entry is what select and runDbCheckTask test before deciding to show the
        // result page, so it is written before the request attribute and the selection.
        RedisTemplateUtil.getInstance().hPut(CHECK_RESULT_MAP, "checkResultDetailMap", checkResult);

        // Lets the result page render the new result without another cache read.
        request.setAttribute("checkResultDetailMap", checkResult);
        // 默认选中错误日志
        Map<LevelType, Map<String, List<CheckResult>>> checkedResultMap = new HashMap();
        // 复制ERROR级别的检测明细项到选中Map中。
        copyCheckResultItems(checkResult, checkedResultMap, LevelType.ERROR, null, null);
        // 将选中结果放入缓存中
        RedisTemplateUtil.getInstance().hPut(CHECK_RESULT_MAP, CHECKED_RESULT, checkedResultMap);

        // 判断当前数据库是否为SQLServer
        boolean isSqlServer = CheckMeatdatakUtil.isSQLServer(ResourceUtil.getKmssConfigString("hibernate.dialect"));
        // Stored for downloadCheckedSql; this flag uses the dialect alone, unlike select, which
        // also requires the core version check.
        RedisTemplateUtil.getInstance().hPut(CHECK_RESULT_MAP, CHECK_DB_IS_SQLSERVER, isSqlServer);
    }

    /**
     * Sends the suggestion text for one level of the cached full result as a .sql attachment. It
     * needs a cached result, a non-null check type, a levelType that parses, and a non-empty
     * module map for that level; otherwise it returns null without writing a body. Content is
     * collected only when the check type is "3" and an item parameter is given; otherwise the
     * attachment is sent empty.
     */
    public ActionForward downloadSql(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        ModelingDbcheckerForm modelingDbcheckerForm = (ModelingDbcheckerForm) form;
        Map<LevelType, Map<String, List<CheckResult>>> resultMap =
                (Map<LevelType, Map<String, List<CheckResult>>>) RedisTemplateUtil.getInstance()
                        .hGet(CHECK_RESULT_MAP, "checkResultDetailMap");

        // levelType selects the LevelType; item is used only as a guard and in the file name, not
        // to filter entries.
        String levelTypeStr = request.getParameter("levelType");
        String itemStr = request.getParameter("item");

        // Stays null when the parameter is missing, which makes the method return without a
        // download.
        LevelType levelType = null;
        if (levelTypeStr != null) {
            levelType = LevelType.parse(levelTypeStr);
        }


        /**
         * 获取检测结果
         */
        StringBuilder result = new StringBuilder();
        if (resultMap != null && modelingDbcheckerForm.getFdCheckType() != null
                && levelType != null) {
            // Reads the full result, not the user's selection, so every module at this level
            // contributes.
            Map<String, List<CheckResult>> resultMapItem = resultMap.get(levelType);
            if (resultMapItem != null && !resultMapItem.isEmpty()) {
                Iterator<Map.Entry<String, List<CheckResult>>> itr =
                        resultMapItem.entrySet().iterator();

                Map.Entry<String, List<CheckResult>> entry = null;
                // Each entry's suggestion content is followed by "\r\n" only; this path neither
                // applies the SQL Server separator nor strips text through addFixedLineSQLStr.
                if ("3".equals(modelingDbcheckerForm.getFdCheckType()) && itemStr != null) {
                    List<CheckResult> checkResultList = null;
                    while (itr.hasNext()) {
                        entry = itr.next();
                        checkResultList = entry.getValue();
                        if (checkResultList != null && !checkResultList.isEmpty()) {
                            int size = checkResultList.size();
                            CheckResult checkResult = null;
                            for (int i = 0; i < size; i++) {
                                checkResult = checkResultList.get(i);
                                // Only results whose suggestion has content contribute, and that
                                // content is what gets appended.
                                if (checkResult != null && checkResult.getResultRepair() != null
                                        && checkResult.getResultRepair().getFdSuggest() != null
                                        && checkResult.getResultRepair().getFdSuggest()
                                        .getFdContent() != null) {
                                    result.append(checkResult.getResultRepair().getFdSuggest()
                                            .getFdContent());
                                    result.append("\r\n");

                                }
                            }
                        }
                    }
                }

                // With item "abc" the name is "SQLServer-fix-abc-", then the formatted current
                // date, then ".sql".
                String fileName = new StringBuilder().append("SQLServer-fix-")
                        .append(StringUtil.getString(itemStr)).append("-")
                        .append(DateUtil.convertDateToString(new Date())).append(".sql")
                        .toString();

                // The charset declared here matches the UTF-8 bytes written below.
                response.setContentType("application/sql; charset=UTF-8");
                response.addHeader("Content-Disposition",
                        new StringBuilder().append("attachment;filename=").append(fileName)
                                .toString());
            } else {
                // No cached entries at this level: the method returns without headers or body.
                return null;
            }
        } else {
            // Missing cache, check type or level: the method returns without headers or body.
            return null;
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            // Encoded as UTF-8 to match the content type header set above.
            input = new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
            output = response.getOutputStream();
            IOUtil.write(input, output);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            // Both streams are closed quietly, so a close failure after a write error does not
            // hide the error logged above.
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
        // The body has already been written to the response, so no forward is returned.
        return null;
    }

    /**
     * 下载选中的报错文件
     *
     * @param mapping  mapping
     * @param form     form
     * @param request  request
     * @param response response
     * @return ActionForward
     * @throws Exception e
     */
    public ActionForward downloadCheckedSql(ActionMapping mapping, ActionForm form,
                                            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // 首先取出勾选数据
        Map<LevelType, Map<String, List<CheckResult>>> resultMap =
                (Map<LevelType, Map<String, List<CheckResult>>>) RedisTemplateUtil.getInstance()
                        .hGet(CHECK_RESULT_MAP, "modelingCheckedResult");

        // 取出Level参数
        String levelTypeStr = request.getParameter("level");
        // A missing or unparsable level leaves this null, and the attachment below is then sent
        // empty.
        LevelType levelType = null;
        if (levelTypeStr != null) {
            // 转换level类型
            levelType = LevelType.parse(levelTypeStr);
        }

        // 检测结果
        StringBuilder result = new StringBuilder();
        // Reads the user's selection, not the full result, so only items chosen through dealResult
        // and updateCheckedResultItem are exported.
        if (resultMap != null && levelType != null && resultMap.get(levelType) != null) {
            Map<String, List<CheckResult>> resultMapItem = resultMap.get(levelType);
            Iterator<Map.Entry<String, List<CheckResult>>> itr =
                    resultMapItem.entrySet().iterator();
            Map.Entry<String, List<CheckResult>> entry = null;
            List<CheckResult> checkResultList = null;

            // A missing flag counts as false, which selects the semicolon separator.
            boolean isSQLServerFlag = false;
            Boolean isSQLServerKey = (Boolean) RedisTemplateUtil.getInstance().hGet(CHECK_RESULT_MAP, CHECK_DB_IS_SQLSERVER);
            if (isSQLServerKey != null) {
                isSQLServerFlag = isSQLServerKey.booleanValue();
            }
            // 默认sql分隔符为；换行符 如果为SQLServer 则按照sqlserver的分割方式来
            String lineSep = DEFAULT_SQL_LINE_SEP;
            if (isSQLServerFlag) {
                lineSep = SQLSERVER_SQL_LINE_SEP;
            }

            // 遍历检测结果数组 依次获取sql拼接到result中
            while (itr.hasNext()) {
                // Entries with null or empty lists are skipped.
                entry = itr.next();
                checkResultList = entry.getValue();
                if (checkResultList != null && !checkResultList.isEmpty()) {
                    int size = checkResultList.size();
                    CheckResult checkResult = null;
                    for (int i = 0; i < size; i++) {
                        checkResult = checkResultList.get(i);
                        if (checkResult != null && checkResult.getResultRepair() != null) {
                            // A "sql" value in the repair JSON takes priority; the suggestion
                            // content is used only when that value is absent. Both pass through
                            // addFixedLineSQLStr, which strips the surrounding text and adds the
                            // separator.
                            if (checkResult.getResultRepair().getFdJson() != null
                                    && checkResult.getResultRepair().getFdJson().get("sql") != null) {
                                String sql = checkResult.getResultRepair().getFdJson().get("sql")
                                        .toString();
                                addFixedLineSQLStr(result, sql, lineSep);
                            } else if (checkResult.getResultRepair().getFdSuggest() != null
                                    && checkResult.getResultRepair().getFdSuggest()
                                    .getFdContent() != null) {
                                String sql = checkResult.getResultRepair().getFdSuggest()
                                        .getFdContent();
                                addFixedLineSQLStr(result, sql, lineSep);
                            }

                        }
                    }
                }
            }
        }

        // Unlike downloadSql, the name appends the current milliseconds after the date, e.g. level
        // "ERROR" gives "db-fix-ERROR-" followed by the date, the millisecond count and ".sql".
        String fileName = new StringBuilder().append("db-fix-")
                .append(StringUtil.getString(levelTypeStr)).append("-")
                .append(DateUtil.convertDateToString(new Date()))
                .append(System.currentTimeMillis()).append(".sql").toString();
        // Headers are set even when nothing was collected, so the user always receives a file,
        // possibly empty.
        response.setContentType("application/sql; charset=UTF-8");
        response.addHeader("Content-Disposition",
                new StringBuilder().append("attachment;filename=").append(fileName).toString());
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
            output = response.getOutputStream();
            // 将刚刚拼接的sql返回到页面
            IOUtil.write(input, output);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
        return null;

    }

    /**
     * Cuts the SQL out of a text that wraps it in markers, appends it and the separator to
     * allSqls, and returns the cut string; a null input appends nothing. The marker with "<br />"
     * is checked first because the short marker also matches at its start. "sql语句：<br />" has 12
     * characters and "sql语句：" has 6, so the offsets skip exactly the marker. For example,
     * "sql语句：ALTER TABLE t ADD c INT<br /><br />提..." gives idx2 = 0, start 6, and yields "ALTER
     * TABLE t ADD c INT". A text with no start marker is appended unchanged.
     */
    private static final String addFixedLineSQLStr(StringBuilder allSqls, String sqlStr,
                                                   String lineSep) {
        if (sqlStr != null) {
            int idx1 = sqlStr.indexOf("sql语句：<br />");
            int idx2 = sqlStr.indexOf("sql语句：");
            int idx3 = sqlStr.indexOf("<br /><br />提");
            if (idx1 != -1) {
                // The end marker is used only if it lies after the start of the SQL; otherwise
                // everything after the start marker is kept.
                if (idx3 != -1 && idx3 > (idx1 + 12)) {
                    sqlStr = sqlStr.substring(idx1 + 12, idx3);
                } else {
                    sqlStr = sqlStr.substring(idx1 + 12);
                }
            } else if (idx2 != -1) {
                // Same rule for the short marker: an end marker at or before offset idx2 + 6 is
                // ignored.
                if (idx3 != -1 && idx3 > (idx2 + 6)) {
                    sqlStr = sqlStr.substring(idx2 + 6, idx3);
                } else {
                    sqlStr = sqlStr.substring(idx2 + 6);
                }
            }
            // The separator is appended even when the cut string is empty, so each call adds
            // exactly one separator.
            allSqls.append(sqlStr);
            allSqls.append(lineSep);
        }
        return sqlStr;
    }

    /**
     * 选中或者取消选中时 修改选中的数据
     *
     * @param mapping  mapping
     * @param form     form
     * @param request  request
     * @param response response
     * @return ActionForward
     * @throws Exception e
     */
    public ActionForward updateCheckedResultItem(ActionMapping mapping, ActionForm form,
                                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // 从缓存读取数据
        Map<LevelType, Map<String, List<CheckResult>>> checkedResultMap =
                (Map<LevelType, Map<String, List<CheckResult>>>) RedisTemplateUtil.getInstance()
                        .hGet(CHECK_RESULT_MAP, "modelingCheckedResult");
        // The full result is the source for copying items back into the selection.
        Map<LevelType, Map<String, List<CheckResult>>> checkResultMap =
                (Map<LevelType, Map<String, List<CheckResult>>>) RedisTemplateUtil.getInstance()
                        .hGet(CHECK_RESULT_MAP, "checkResultDetailMap");
        // When the detail entry is absent, for instance after reCheck deleted it, the backup entry
        // is used as the source.
        if (checkResultMap == null) {
            checkResultMap = (Map<LevelType, Map<String, List<CheckResult>>>) RedisTemplateUtil
                    .getInstance().hGet(CHECK_RESULT_MAP, "checkResultDetailMap_bak");
        }

        // level and checked are required; module and fdId may be missing, and each missing one
        // widens the change to the whole level or the whole module.
        String levelStr = request.getParameter("level");
        String checkedStr = request.getParameter("checked");
        String moduleStr = request.getParameter("module");
        String fdIdStr = request.getParameter("fdId");

        // Without both maps there is nothing to change, so the request is treated as invalid.
        boolean invalidatedFlag = false;
        if (checkedResultMap == null || checkResultMap == null) {
            logger.info("checkedResultMap or checkResultMap is null");
            invalidatedFlag = true;
        }

        // LevelType.parse returning null for an unknown level also makes the request invalid; the
        // client receives "-1" as plain text.
        if (levelStr == null || LevelType.parse(levelStr) == null || checkedStr == null
                || invalidatedFlag) {
            logger.info("parameters invalidate or session attribute is null");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().print("-1");
            response.getWriter().flush();
            response.getWriter().close();
            return null;
        } else {
            // Exactly "true" adds the items; any other value, such as "false", removes them.
            if ("true".equals(checkedStr)) {
                // The level is parsed again here; the check above has already ensured it is not
                // null.
                copyCheckResultItems(checkResultMap, checkedResultMap, LevelType.parse(levelStr),
                        moduleStr, fdIdStr);
            } else {
                removeCheckResultItems(checkedResultMap, LevelType.parse(levelStr), moduleStr,
                        fdIdStr);
            }
            // 把改动过的值 再次存入缓存
            RedisTemplateUtil.getInstance().hPut(CHECK_RESULT_MAP, "modelingCheckedResult", checkedResultMap);
        }
        // "1" tells the client the selection was changed and written back to the cache.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print("1");
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }

    /**
     * 将源表中的检测项复制到选中表中。
     *
     * @param sourceMap  源表
     * @param toMap      选中表
     * @param levelType  检测项的错误等级
     * @param moduleName 检测项对应的模块名称，为空时复制该等级下的所有模块
     * @param fdId       检测项的唯一标识，为空时复制该模块下的所有项
     * @methodName copyCheckResultItems
     */
    private void copyCheckResultItems(Map<LevelType, Map<String, List<CheckResult>>> sourceMap,
                                      Map<LevelType, Map<String, List<CheckResult>>> toMap, LevelType levelType,
                                      String moduleName, String fdId) {
        // The target level map is created only when the source has items at this level, so an
        // empty source level leaves toMap unchanged.
        Map<String, List<CheckResult>> toResultMap = toMap.get(levelType);
        Map<String, List<CheckResult>> sourceResultMap = sourceMap.get(levelType);
        if (sourceResultMap == null || sourceResultMap.isEmpty()) {
            return;
        } else {
            if (toResultMap == null) {
                toResultMap = new HashMap<String, List<CheckResult>>();
                toMap.put(levelType, toResultMap);
            }
        }
        // With no module, each non-empty module list is copied and replaces any list already in
        // the target, so earlier partial selections in those modules become the full list.
        if (moduleName == null) {
            Iterator<Map.Entry<String, List<CheckResult>>> itr =
                    sourceResultMap.entrySet().iterator();
            Map.Entry<String, List<CheckResult>> entry = null;
            List<CheckResult> sourceResultList = null;
            List<CheckResult> tempResultList = null;
            while (itr.hasNext()) {
                entry = itr.next();
                sourceResultList = entry.getValue();
                if (sourceResultList == null || sourceResultList.isEmpty()) {
                    continue;
                } else {
                    // A new list is made so that later removals from the selection do not change
                    // the source's list object.
                    tempResultList = new ArrayList<CheckResult>(sourceResultList.size());
                    tempResultList.addAll(sourceResultList);
                    toResultMap.put(entry.getKey(), tempResultList);
                }
            }
        } else {
            List<CheckResult> sourceResultList = sourceResultMap.get(moduleName);
            // With a module but no fdId, the whole module list is copied over the target's list
            // for that module.
            if (fdId == null) {
                if (sourceResultList == null || sourceResultList.isEmpty()) {
                    return;
                } else {
                    List<CheckResult> tempResultList =
                            new ArrayList<CheckResult>(sourceResultList.size());
                    tempResultList.addAll(sourceResultList);
                    toResultMap.put(moduleName, tempResultList);
                }
            } else {
                // An fdId match needs a non-null CheckResult; the target list is created on the
                // first match only.
                if (sourceResultList == null || sourceResultList.isEmpty()) {
                    return;
                } else {
                    // Every item with a matching fdId is added, each only once because contains is
                    // checked first; it compares using CheckResult's equals.
                    int size = sourceResultList.size();
                    CheckResult checkResult = null;
                    for (int i = 0; i < size; i++) {
                        checkResult = sourceResultList.get(i);
                        if (checkResult != null && fdId.equals(checkResult.getFdId())) {
                            List<CheckResult> toResultList = toResultMap.get(moduleName);
                            if (toResultList == null) {
                                toResultList = new ArrayList<CheckResult>();
                                toResultMap.put(moduleName, toResultList);
                            }
                            if (!toResultList.contains(checkResult)) {
                                toResultList.add(checkResult);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 从源表中取消选中项。
     *
     * @param checkResultMap 源表
     * @param levelType      选中项的错误等级
     * @param moduleName     选中项对应的模块名称
     * @param fdId           选中项的唯一标识，若为空则不管id如何，除去moduleName相同的所有项。
     * @methodName removeCheckResultItems
     */
    private static void removeCheckResultItems(
            Map<LevelType, Map<String, List<CheckResult>>> checkResultMap, LevelType levelType,
            String moduleName, String fdId) {
        // A null level leaves the map unchanged.
        if (levelType == null) {
            return;
        }
        Map<String, List<CheckResult>> moduleMap = checkResultMap.get(levelType);
        // An empty or missing level is a no-op; with no module name the whole level is dropped
        // from the selection.
        if (moduleMap == null || moduleMap.isEmpty()) {
            return;
        } else if (moduleName == null) {
            checkResultMap.remove(levelType);
            return;
        }
        if (moduleMap != null && !moduleMap.isEmpty()) {
            // Without an fdId every selected item in the module is removed by dropping its list.
            if (fdId == null) {
                moduleMap.remove(moduleName);
            } else {
                List<CheckResult> checkResultList = moduleMap.get(moduleName);
                if (checkResultList == null || checkResultList.isEmpty()) {
                    return;
                }
                // The list is locked while it is scanned and changed, so no other code that also
                // synchronizes on it can change it mid-scan.
                synchronized (checkResultList) {
                    int size = checkResultList.size();
                    CheckResult checkResult = null;
                    for (int i = 0; i < size; i++) {
                        checkResult = checkResultList.get(i);
                        if (checkResult != null && checkResult.getFdId() != null
                                && fdId.equals(checkResult.getFdId())) {
                            // Only the first item with a matching fdId is removed; the break stops
                            // the loop before the shifted indexes could skip an item or run past
                            // the new size.
                            checkResultList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }
}
