/*
 * Runs the database schema checker from an admin web action and keeps its results in the user's
 * HTTP session for later pages and downloads. select builds the module list and either reuses
 * earlier results or shows the selection page. check runs SchemaTools under a shared lock and
 * stores the full result map (level, then module, then result list). It also stores a separate
 * "checked" map that starts with every ERROR-level item. updateCheckedResultItem edits that
 * checked map as checkboxes change, and the two download actions turn stored results into a UTF-8
 * .sql attachment.
 */
package com.selnotix.kmss.sys.admin.dbchecker.action;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.admin.dbchecker.configuration.KmssConfigurationFactory;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckModuleScope;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResultDetailManager;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckResultDetailManager;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.SchemaTools;
import com.selnotix.kmss.sys.admin.dbchecker.form.SysAdminDbcheckerForm;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;
import com.selnotix.kmss.sys.admin.dbchecker.service.spring.SysAdminDbCheckerXMLDataBean;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.util.comparator.ModuleComparator;
import com.sunbor.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public class SysAdminDbcheckerAction extends BaseAction {
    /**
     * Shared logger; the download actions write stream failures to it instead of passing them up.
     */
    private static final Log logger = LogFactory
            .getLog(SysAdminDbcheckerAction.class);

    /**
     * Stands in the module list for every /sys/ module that lacks a usable message key; check
     * expands it back into those modules' URL prefixes.
     */
    private static final String OTHER_CORE = "other_core";

    /**
     * Session key for the full result map produced by SchemaTools: LevelType to module name to the
     * CheckResult list.
     */
    public static final String CHECK_RESULT_SESSION_KEY = "dbChecker_checkResultDetailMap";

    /**
     * 本次检查的类型;1:检查并且修复:2:检查 3:检查并且在线升级
     */
    public static final String CHECK_TYPE_SESSION_KEY = "dbChecker_checkType";

    /**
     * Read only by updateCheckedResultItem, as a fallback when the main result key is missing from
     * the session.
     */
    public static final String CHECK_RESULT_SESSION_BAK_KEY = "dbChecker_checkResultDetailMap_bak";

    /**
     * Session key for the user's selected subset, with the same shape as the full result map;
     * downloadCheckedSql reads it.
     */
    public static final String CHECKED_RESULT_SESSION_KEY = "dbChecker_checkedResult";

    /**
     * Set by check; downloadCheckedSql uses it to choose the statement separator.
     */
    public static final String CHECK_DB_IS_SQLSERVER_KEY = "dbChecker_isSQLServer";

    /**
     * Ends each statement with a semicolon and a CRLF line break.
     */
    public static final String DEFAULT_SQL_LINE_SEP = ";\r\n";

    /**
     * Puts the SQL Server batch separator GO on its own line between statements.
     */
    public static final String SQLSERVER_SQL_LINE_SEP = "\r\nGo\r\n";

    private static Object lock = new Object();

    /**
     * Static, so one check runs at a time across all sessions in this JVM.
     */
    private static ReentrantLock reLock = new ReentrantLock();

    /**
     * 选择模块
     */
    public ActionForward select(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Shows the module selection page, or jumps straight to the result page when earlier
        // results exist. The request parameter reCheck=true drops those results so a fresh check
        // can be chosen.
        TimeCounter.logCurrentTime("Action-select", true, getClass());
        KmssMessages messages = new KmssMessages();

        String reCheck = request.getParameter("reCheck");
        KmssCache cache = new KmssCache(SysAdminDbcheckerAction.class);
        if ("true".equals(reCheck)) {// 重新检查
            // Clears both the session copy and the class-level cache, so the else branch on a
            // later request finds nothing to restore.
            request.getSession().removeAttribute(CHECK_RESULT_SESSION_KEY);
            if (cache != null
                    && cache.get(CHECK_RESULT_SESSION_KEY) != null) {
                cache.clear();
            }
        } else {
            if (cache != null
                    && cache.get(CHECK_RESULT_SESSION_KEY) != null) {
                // Copies cached results into this session, so a session without results of its own
                // still reaches the result page.
                request.getSession().setAttribute(CHECK_RESULT_SESSION_KEY, cache.get(CHECK_RESULT_SESSION_KEY));
            }
            Object obj = request.getSession().getAttribute(CHECK_RESULT_SESSION_KEY);
            if (obj != null) {
                return mapping.findForward("result");
            }
        }
        try {
            List<Map<String, String>> moduleList = new ArrayList<Map<String, String>>();
            List<?> moduleInfoList = SysConfigs.getInstance()
                    .getModuleInfoList();

            boolean isContainCore = false;
            for (int i = 0; i < moduleInfoList.size(); i++) {
                SysCfgModuleInfo sysCfgModuleInfo = (SysCfgModuleInfo) moduleInfoList.get(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("urlPrefix", sysCfgModuleInfo.getUrlPrefix());

                /*
                 * 没有配置messageKey的/sys/模块合并为一个CORE项
                 */
                String messageKey = sysCfgModuleInfo.getMessageKey();
                // Modules whose message key resolves to text are listed under that text. Modules
                // outside /sys/ with no usable key are left out.
                if (StringUtil.isNotNull(messageKey)
                        && StringUtil.isNotNull(ResourceUtil.getString(messageKey))) {
                    map.put("name", ResourceUtil.getString(messageKey));
                    moduleList.add(map);
                } else if (sysCfgModuleInfo.getUrlPrefix().startsWith("/sys/")) {
                    map.put("name", "CORE");
                    map.put("urlPrefix", OTHER_CORE);
                    // The CORE entry is added only once, however many /sys/ modules fall into it;
                    // getOtherCoreWithNoMessagekey rebuilds the members it stands for.
                    if (!isContainCore) {
                        moduleList.add(map);
                    }
                    isContainCore = true;
                }
            }
            Collections.sort(moduleList, ModuleComparator.INSTANCE);
            request.setAttribute("moduleList", moduleList);
            // The SQL Server flag needs both the configured dialect and a passing core-version
            // check.
            boolean isSQLServer = MetadataUtil.isSQLServer(ResourceUtil
                    .getKmssConfigString("hibernate.dialect"))
                    && MetadataUtil.checkCoreVersionForSQLServerDBCheck();
            if (isSQLServer) {
                request.setAttribute("sqlserver", Boolean.TRUE);
                SysAdminDbcheckerForm sysAdminDbcheckerForm = (SysAdminDbcheckerForm) form;
                // On SQL Server the form defaults to type 3 (check and online upgrade).
                sysAdminDbcheckerForm.setFdCheckType("3");
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-select", false, getClass());

        // 查询结果
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("select");
        }
    }

    /**
     * Uses the inverse of select's named-module test, so it returns exactly the /sys/ URL prefixes
     * that select folded into the single OTHER_CORE entry.
     */
    private Set<String> getOtherCoreWithNoMessagekey() {

        Set<String> set = new HashSet<String>();

        List<?> moduleInfoList = SysConfigs.getInstance()
                .getModuleInfoList();
        for (int i = 0; i < moduleInfoList.size(); i++) {
            SysCfgModuleInfo sysCfgModuleInfo = (SysCfgModuleInfo) moduleInfoList.get(i);

            /*
             * 没有配置messageKey的/sys/模块属于CORE项
             */
            String messageKey = sysCfgModuleInfo.getMessageKey();
            if ((StringUtil.isNull(messageKey) || StringUtil.isNull(ResourceUtil.getString(messageKey)))
                    && sysCfgModuleInfo.getUrlPrefix().startsWith("/sys/")) {
                set.add(sysCfgModuleInfo.getUrlPrefix());
            }
        }
        return set;
    }

    /**
     * 检查模块
     */
    public ActionForward check(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Runs the check, unless this session already holds results. Errors thrown during the
        // check become page messages and the request forwards to failure. If the lock cannot be
        // taken within 20 seconds, no check runs, no error is recorded, and the request still
        // forwards to result.
        TimeCounter.logCurrentTime("Action-check", true, getClass());

        Object obj = request.getSession().getAttribute(
                CHECK_RESULT_SESSION_KEY);
        if (obj != null) {
            return mapping.findForward("result");
        }

        KmssMessages msgs = new KmssMessages();

        try {
            if (reLock.tryLock(20L, TimeUnit.SECONDS)) {
                try {
                    // Looks at the session again under the lock: another request from the same
                    // session may have finished a check while this one waited.
                    obj = request.getSession().getAttribute(CHECK_RESULT_SESSION_KEY);
                    if (obj != null) {
                        return mapping.findForward("result");
                    }

                    check(form, request);
                } finally {
                    // Released in finally, so a failing check does not block later checks from
                    // every session.
                    reLock.unlock();
                }

            }

        } catch (Exception e) {
            msgs.addError(e);
        }
        TimeCounter.logCurrentTime("Action-check", false, getClass());

        // 检查结果
        if (msgs.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(msgs)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("result");
        }
    }

    /**
     * 根据复选框的变动，动态刷新session中的检查结果
     */
    public ActionForward updateCheckedResultItem(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Handles a checkbox change from the result page and answers "1" on success or "-1" when
        // the level, the checked flag or either session map is missing. It returns null, so no
        // page forward follows.
        Map<LevelType, Map<String, List<CheckResult>>> checkedResultMap = (Map<LevelType, Map<String, List<CheckResult>>>) request
                .getSession()
                .getAttribute(CHECKED_RESULT_SESSION_KEY);// 选中检查项信息

        Map<LevelType, Map<String, List<CheckResult>>> checkResultMap = (Map<LevelType, Map<String, List<CheckResult>>>) request
                .getSession().getAttribute(CHECK_RESULT_SESSION_KEY);

        if (checkResultMap == null) {
            checkResultMap = (Map<LevelType, Map<String, List<CheckResult>>>) request
                    .getSession().getAttribute(CHECK_RESULT_SESSION_BAK_KEY);
        }

        String levelStr = request.getParameter("level");
        String checkedStr = request.getParameter("checked");
        String moduleStr = request.getParameter("module");
        String fdIdStr = request.getParameter("fdId");

        boolean invalidatedFlag = false;

        if (checkedResultMap == null || checkResultMap == null) {
            logger.info("checkedResultMap or checkResultMap is null");
            invalidatedFlag = true;
        }

        // LevelType.parse returning null counts as invalid, so an unknown level name gets "-1".
        if (levelStr == null || LevelType.parse(levelStr) == null
                || checkedStr == null
                || invalidatedFlag) {
            logger.info("parameters invalidate or session attribute is null");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().print("-1");
            response.getWriter().flush();
            response.getWriter().close();
            return null;
        }
        // The module and fdId parameters may be absent. Null module acts on the whole level, and
        // null fdId acts on a whole module, in both copy and remove.
        if ("true".equals(checkedStr)) {// 全选或者选中单个复选框
            copyCheckResultItems(checkResultMap, checkedResultMap,
                    LevelType.parse(levelStr), moduleStr, fdIdStr);
        } else {// 反选或取消选中单个复选框
            removeCheckResultItems(checkedResultMap, LevelType.parse(levelStr),
                    moduleStr, fdIdStr);
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print("1");
        response.getWriter().flush();
        response.getWriter().close();

        return null;
    }

    /**
     * Sets up scope, connection properties and config locations, runs SchemaTools, then stores its
     * results in the session. Types 3 and 1 build the scope with a single true argument and ignore
     * the checkbox selection. Any other type builds it from the checked modules.
     */
    private void check(ActionForm form, HttpServletRequest request) {
        SysAdminDbcheckerForm sysAdminDbcheckerForm = (SysAdminDbcheckerForm) form;

        CheckModuleScope checkModuleScope = null;
        String specialDBType = null;
        // Sets the audit-log description only when operation logging allows it. Any type other
        // than 1 or 3 is logged with the type 2 text.
        if (UserOperHelper.allowLogOper("check", null)) {
            UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil.getString("sys-admin:sysAdminDbchecker.dbchecker"));
            String desc = ResourceUtil.getString("sys-admin:sysAdminDbchecker.fdCheckType.2");
            if ("1".equals(sysAdminDbcheckerForm.getFdCheckType())) {// 检查并且修复
                desc = ResourceUtil.getString("sys-admin:sysAdminDbchecker.fdCheckType.1");
            } else if ("3".equals(sysAdminDbcheckerForm.getFdCheckType())) {// 检查并且在线升级
                desc = ResourceUtil.getString("sys-admin:sysAdminDbchecker.fdCheckType.3");
            }
            UserOperHelper.setEventType(desc);
        }

        // Removed first, so a session keeps the type-3 marker only when the current check is type
        // 3.
        request.getSession().removeAttribute(CHECK_TYPE_SESSION_KEY);
        if ("3".equals(sysAdminDbcheckerForm.getFdCheckType())) { // 检查并且在线升级
            checkModuleScope = new CheckModuleScope(true);
            specialDBType = "sqlserver";
            request.getSession().setAttribute(CHECK_TYPE_SESSION_KEY, "3");
        } else if ("1".equals(sysAdminDbcheckerForm.getFdCheckType())) {// 检查并且修复
            checkModuleScope = new CheckModuleScope(true);
        } else {
            String[] fdCheckScopes = sysAdminDbcheckerForm.getFdCheckScope();
            Set<String> checkScope = new HashSet<String>();

            if (fdCheckScopes != null) {
                for (String fdCheckScope : fdCheckScopes) {
                    // Replaces the merged CORE choice with each /sys/ prefix it covers; a null
                    // selection leaves the scope set empty.
                    if (OTHER_CORE.equals(fdCheckScope)) {
                        checkScope.addAll(getOtherCoreWithNoMessagekey());
                    } else {
                        checkScope.add(fdCheckScope);
                    }
                }
            }

            checkModuleScope = new CheckModuleScope(false, checkScope);
        }

        Properties props = new Properties();
        props.setProperty("hibernate.dialect",
                ResourceUtil.getKmssConfigString("hibernate.dialect"));
        props
                .setProperty("hibernate.connection.url", ResourceUtil
                        .getKmssConfigString("hibernate.connection.url"));
        // The value is read from the config key with a capital N (userName) but stored under
        // hibernate.connection.username.
        props.setProperty("hibernate.connection.username", ResourceUtil.getKmssConfigString("hibernate.connection.userName"));

        String path = ConfigLocationsUtil.getWebContentPath();
        String[] configs = ConfigLocationsUtil.getConfigLocationArray(
                path, "hibernate.xml", "file:///" + path);
        // Stored with put rather than setProperty because the value is a String array, not a
        // string.
        props.put("kmss.cfgs", configs);

        SchemaTools schemaTools = new SchemaTools(props, checkModuleScope, specialDBType);
        schemaTools.setConfigurationFactory(new KmssConfigurationFactory());
        schemaTools.setCheckResultManager(new CheckResultDetailManager(
                schemaTools));

        ((SysAdminDbCheckerXMLDataBean) SpringBeanUtil
                .getBean("sysAdminDbCheckerXMLDataBean"))
                .setSchemaTools(schemaTools);
        schemaTools.execute();

        ICheckResultDetailManager checkResultManager = (ICheckResultDetailManager) schemaTools
                .getCheckResultManager();
        // Stores the manager's own map. The checked map below copies its lists, so later
        // unchecking never removes items from the full results.
        request.getSession().setAttribute(CHECK_RESULT_SESSION_KEY,
                checkResultManager.getCheckResultDetail());

        // 默认选中ERROR级别的检查结果
        Map<LevelType, Map<String, List<CheckResult>>> checkedResultMap = new HashMap<LevelType, Map<String, List<CheckResult>>>(); // 选中检查项信息
        // Starts the selection with every module's ERROR items; other levels start unselected.
        copyCheckResultItems(checkResultManager.getCheckResultDetail(), checkedResultMap, LevelType.ERROR, null, null);

        request.getSession().setAttribute(CHECKED_RESULT_SESSION_KEY, checkedResultMap);
        request.getSession().setAttribute(CHECK_DB_IS_SQLSERVER_KEY,
                MetadataUtil.isSQLServer(ResourceUtil.getKmssConfigString("hibernate.dialect")));
        // Runs only after the results are in the session. If execute throws, this line and the
        // session writes are all skipped.
        schemaTools.setCheckState(-1);

    }

    /**
     * 下载指定级别的sql文件
     */
    public ActionForward downloadSql(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Builds a file only for type-3 checks when an item parameter is given. It gathers the
        // suggestion content of every result at the requested level, one per CRLF line. In every
        // other case the response is still a .sql attachment with an empty body. A missing session
        // result, check type or level, or an empty level, returns null with nothing written.
        SysAdminDbcheckerForm sysAdminDbcheckerForm = (SysAdminDbcheckerForm) form;
        Map<LevelType, Map<String, List<CheckResult>>> resultMap = (Map<LevelType, Map<String, List<CheckResult>>>) request
                .getSession().getAttribute(CHECK_RESULT_SESSION_KEY);
        String levelTypeStr = request.getParameter("levelType");
        String itemStr = request.getParameter("item");
        LevelType levelType = null;
        if (levelTypeStr != null) {
            levelType = LevelType.parse(levelTypeStr);
        }

        StringBuilder result = new StringBuilder();
        if (resultMap == null || sysAdminDbcheckerForm.getFdCheckType() == null
                || levelType == null) {
            return null;
        }
        Map<String, List<CheckResult>> resultMapItem = resultMap.get(levelType);
        if (resultMapItem == null || resultMapItem.isEmpty()) {
            return null;
        }
        Iterator<Map.Entry<String, List<CheckResult>>> itr = resultMapItem
                .entrySet().iterator();
        if ("3".equals(sysAdminDbcheckerForm.getFdCheckType())) {// 检查并且在线升级
            if (itemStr != null) {
                while (itr.hasNext()) {
                    Map.Entry<String, List<CheckResult>> entry = itr
                            .next();
                    List<CheckResult> checkResultList = entry.getValue();
                    // Skips modules with a null or empty list, and skips results that lack any
                    // part of the resultRepair, suggest or content chain.
                    if (checkResultList == null || checkResultList.isEmpty()) {
                        continue;
                    }

                    int size = checkResultList.size();
                    CheckResult checkResult = null;
                    for (int i = 0; i < size; i++) {
                        checkResult = checkResultList.get(i);
                        if (checkResult != null
                                && checkResult.getResultRepair() != null
                                && checkResult.getResultRepair().getFdSuggest() != null
                                && checkResult.getResultRepair().getFdSuggest()
                                        .getFdContent() != null) {

                            result
                                    .append(checkResult.getResultRepair()
                                            .getFdSuggest().getFdContent());
                            result.append("\r\n");
                        }
                    }
                }
            }
        }

        // The file name uses the raw item parameter and the current date, for example
        // SQLServer-fix-x-<date>.sql.
        String fileName = "SQLServer-fix-" + StringUtil.getString(itemStr)
                + "-" + DateUtil.convertDateToString(new Date()) + ".sql";
        response.setContentType("application/sql; charset=UTF-8");
        response.addHeader("Content-Disposition", "attachment;filename="
                + fileName);

        InputStream input = null;
        OutputStream output = null;
        try {
            input = new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
            output = response.getOutputStream();
            IOUtil.write(input, output);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            // Both streams are closed quietly, so a close failure cannot hide a write error that
            // was already logged.
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
        return null;
    }

    /**
     * 下载根据复选框勾选的待修复子项生成的sql文件
     */
    public ActionForward downloadCheckedSql(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Writes the SQL of every selected result at the given level, read from the checked map
        // that updateCheckedResultItem maintains. An unknown level or an empty selection still
        // produces an empty .sql attachment.
        Map<LevelType, Map<String, List<CheckResult>>> resultMap = (Map<LevelType, Map<String, List<CheckResult>>>) request
                .getSession().getAttribute(CHECKED_RESULT_SESSION_KEY);
        String levelTypeStr = request.getParameter("level");
        LevelType levelType = null;
        if (levelTypeStr != null) {
            levelType = LevelType.parse(levelTypeStr);
        }

        StringBuilder result = new StringBuilder();
        if (resultMap != null && levelType != null
                && resultMap.get(levelType) != null) {
            Map<String, List<CheckResult>> resultMapItem = resultMap
                    .get(levelType);

            Iterator<Map.Entry<String, List<CheckResult>>> itr = resultMapItem
                    .entrySet().iterator();
            boolean isSQLServerFlag = false;
            // A missing flag means the separator is the default semicolon form.
            Boolean isSQLServerKey = (Boolean) request.getSession().getAttribute(
                    CHECK_DB_IS_SQLSERVER_KEY);
            if (isSQLServerKey != null) {
                isSQLServerFlag = isSQLServerKey.booleanValue();
            }
            String lineSep = isSQLServerFlag ? SQLSERVER_SQL_LINE_SEP
                    : DEFAULT_SQL_LINE_SEP;
            while (itr.hasNext()) {
                Map.Entry<String, List<CheckResult>> entry = itr
                        .next();
                List<CheckResult> checkResultList = entry.getValue();
                if (checkResultList == null || checkResultList.isEmpty()) {
                    continue;
                }

                int size = checkResultList.size();
                CheckResult checkResult = null;
                for (int i = 0; i < size; i++) {
                    checkResult = checkResultList.get(i);
                    if (checkResult == null
                            || checkResult.getResultRepair() == null) {
                        continue;
                    }
                    // The sql value in the JSON repair data takes priority. The suggestion content
                    // is used only when there is no JSON or it has no sql entry, and that text is
                    // trimmed by addFixedLineSQLStr.
                    if (checkResult.getResultRepair().getFdJson() != null
                            && checkResult.getResultRepair().getFdJson()
                                    .get("sql") != null) {
                        String sql = checkResult.getResultRepair().getFdJson()
                                .get("sql").toString();
                        addFixedLineSQLStr(result, sql, lineSep);

                    } else if (checkResult.getResultRepair().getFdSuggest() != null
                            && checkResult.getResultRepair().getFdSuggest()
                                    .getFdContent() != null) {
                        String sql = checkResult.getResultRepair()
                                .getFdSuggest().getFdContent();

                        addFixedLineSQLStr(result, sql, lineSep);
                    }
                }
            }
        }

        // Appends the millisecond clock right after the date, which keeps two downloads of the
        // same level on the same day from getting the same name.
        String fileName = "db-fix-" + StringUtil.getString(levelTypeStr) + "-"
                + DateUtil.convertDateToString(new Date())
                + System.currentTimeMillis() + ".sql";
        response.setContentType("application/sql; charset=UTF-8");
        response.addHeader("Content-Disposition", "attachment;filename="
                + fileName);

        InputStream input = null;
        OutputStream output = null;
        try {
            input = new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
            output = response.getOutputStream();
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
     * Copies selected results from sourceMap into toMap at one level, creating that level's module
     * map in toMap if needed. With no module, every non-empty module list is copied and replaces
     * any list already there. With a module only, that module's list is copied. With a module and
     * fdId, only matching results are added to the existing target list.
     */
    private void copyCheckResultItems(
            Map<LevelType, Map<String, List<CheckResult>>> sourceMap,
            Map<LevelType, Map<String, List<CheckResult>>> toMap,
            LevelType levelType, String moduleName, String fdId) {
        Map<String, List<CheckResult>> toResultMap = toMap
                .get(levelType);

        Map<String, List<CheckResult>> sourceResultMap = sourceMap
                .get(levelType);
        // An empty or missing source level returns early, so no empty level map is created in
        // toMap.
        if (sourceResultMap == null || sourceResultMap.isEmpty()) {
            return;
        }

        if (toResultMap == null) {
            toResultMap = new HashMap<String, List<CheckResult>>();
            toMap.put(levelType, toResultMap);
        }

        if (moduleName == null) {
            Iterator<Map.Entry<String, List<CheckResult>>> itr = sourceResultMap
                    .entrySet().iterator();

            while (itr.hasNext()) {
                Map.Entry<String, List<CheckResult>> entry = itr
                        .next();
                List<CheckResult> sourceResultList = entry.getValue();
                if (sourceResultList != null && !sourceResultList.isEmpty()) {
                    // Copies into a new list so later removals from the selected map never change
                    // the full result lists.
                    List<CheckResult> tempResultList = new ArrayList<CheckResult>(
                            sourceResultList.size());
                    tempResultList.addAll(sourceResultList);
                    toResultMap.put(entry.getKey(), tempResultList);
                }
            }
            return;
        }

        List<CheckResult> sourceResultList = sourceResultMap
                .get(moduleName);

        if (fdId == null) {// - 选中模块
            if (sourceResultList == null || sourceResultList.isEmpty()) {
                return;
            }
            List<CheckResult> tempResultList = new ArrayList<CheckResult>(
                    sourceResultList.size());
            tempResultList.addAll(sourceResultList);
            toResultMap.put(moduleName, tempResultList);
        } else {// - 选中待修复子项
            if (sourceResultList == null || sourceResultList.isEmpty()) {
                return;
            }
            int size = sourceResultList.size();
            CheckResult checkResult = null;
            for (int i = 0; i < size; i++) {
                checkResult = sourceResultList.get(i);
                // Every result whose fdId matches is added. The contains test (by equals) keeps
                // repeated checkbox events from adding one result twice.
                if (checkResult == null || !fdId.equals(checkResult.getFdId())) {
                    continue;
                }
                List<CheckResult> toResultList = toResultMap
                        .get(moduleName);
                if (toResultList == null) {
                    toResultList = new ArrayList<CheckResult>();
                    toResultMap.put(moduleName, toResultList);
                }
                if (!toResultList.contains(checkResult)) {
                    toResultList.add(checkResult);
                }
            }
            return;
        }
    }

    /**
     * 移除选中的待修复子项信息
     */
    private static void removeCheckResultItems(
            Map<LevelType, Map<String, List<CheckResult>>> checkResultMap,
            LevelType levelType, String moduleName, String fdId) {
        // Mirrors copyCheckResultItems: with no module the whole level is dropped from the map,
        // and with no fdId the module entry is removed. Otherwise only the first result whose fdId
        // matches is removed from that module's list.
        if (levelType == null) {
            return;
        }
        Map<String, List<CheckResult>> moduleMap = checkResultMap
                .get(levelType);
        if (moduleMap == null || moduleMap.isEmpty()) {
            return;
        }

        if (moduleName == null) {
            checkResultMap.remove(levelType);
        } else {
            if (moduleMap == null || moduleMap.isEmpty()) {
                return;
            }

            if (fdId == null) { // 移除模块
                moduleMap.remove(moduleName);
            } else { // 移除具体某个待修复子项
                List<CheckResult> checkResultList = moduleMap
                        .get(moduleName);
                if (checkResultList == null || checkResultList.isEmpty()) {
                    return;
                }

                // The list is locked while it is searched and changed, so another request on this
                // list waits until the removal is done.
                synchronized (checkResultList) {
                    int size = checkResultList.size();
                    CheckResult checkResult = null;
                    for (int i = 0; i < size; i++) {
                        checkResult = checkResultList.get(i);
                        if (checkResult == null || checkResult.getFdId() == null
                                || !fdId.equals(checkResult.getFdId())) {
                            continue;
                        }
                        // Stops after one removal, so the index never runs past the list that has
                        // just shrunk.
                        checkResultList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Takes the SQL part out of a suggestion text, then appends it and the separator to allSqls; a
     * null sqlStr appends nothing. The 12 and 6 offsets are the lengths of the two markers, with
     * and without the trailing <br />. Example: "说明sql语句：<br />ALTER T<br /><br />提示" gives idx1 =
     * 2 and idx3 = 21, so substring(14, 21) keeps just "ALTER T".
     */
    private static final String addFixedLineSQLStr(StringBuilder allSqls,
            String sqlStr, String lineSep) {
        if (sqlStr != null) {
            int idx1 = sqlStr.indexOf("sql语句：<br />");
            int idx2 = sqlStr.indexOf("sql语句：");
            int idx3 = sqlStr.indexOf("<br /><br />提");
            // The longer marker is tested first because the shorter one is also found wherever it
            // appears. Text with neither marker is appended as it stands.
            if (idx1 != -1) { // 包含sql语句
                if (idx3 != -1 && idx3 > idx1 + 12) {
                    sqlStr = sqlStr.substring(idx1 + 12, idx3);
                } else {
                    sqlStr = sqlStr.substring(idx1 + 12);
                }
            } else if (idx2 != -1) {
                if (idx3 != -1 && idx3 > idx2 + 6) {
                    sqlStr = sqlStr.substring(idx2 + 6, idx3);
                } else {
                    sqlStr = sqlStr.substring(idx2 + 6); // 没有提示部分
                }
            }
            allSqls.append(sqlStr);
            allSqls.append(lineSep);
        }
        return sqlStr;
    }
}
