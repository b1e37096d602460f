/*
 * Runs modeling maintenance tasks and database checks for modeling applications. A maintenance run
 * is refused while another run of the same context type is active; otherwise a log record is
 * created and committed, and then the runtime is started. A database check takes the applications
 * to check from the form and from model lists kept in Redis, maps the main and detail table names
 * of their models to readable paths, and runs a schema checker over those tables. The Redis hash
 * named by CHECK_RESULT_MAP, whose field names the constants below define, is also read and
 * written by the repair service.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.dbchecker.configuration.DefaultConfigurationFactory;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckModuleScope;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.hibernate.spi.ConnectionWrapper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.ModelingMaintenanceLog;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.form.ModelingDbcheckerForm;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.ProcessRuntimeManager;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceContext;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceHistoryFixContext;
import com.selnotix.kmss.sys.modeling.base.maintenance.schema.ModelingCheckResultDetailManager;
import com.selnotix.kmss.sys.modeling.base.maintenance.schema.ModelingDbCheckerXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.maintenance.schema.ModelingSchemaTools;
import com.selnotix.kmss.sys.modeling.base.maintenance.service.IModelingMaintenanceService;
import com.selnotix.kmss.sys.modeling.base.maintenance.util.HistoryFixCheckUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.http.HttpStatus;

public class ModelingMaintenanceServiceImp extends ExtendDataServiceImp implements IModelingMaintenanceService {


    /**
     * Injected through the setter; execute needs it to detect an active run, create the runtime
     * and start it.
     */
    private ProcessRuntimeManager processRuntimeManager;

    public void setProcessRuntimeManager(ProcessRuntimeManager processRuntimeManager) {
        this.processRuntimeManager = processRuntimeManager;
    }

    // 常量
    public static final String CHECK_RESULT_MAP = "$modelingDbChecker";
    /**
     * Field names inside the Redis hash CHECK_RESULT_MAP: the detail results, the check type and
     * the checked results used for repair.
     */
    public static final String CHECK_RESULT = "checkResultDetailMap";
    public static final String CHECK_TYPE = "checkType";
    public static final String CHECKED_RESULT = "modelingCheckedResult";
    public static final String CHECK_DB_IS_SQLSERVER = "isSQLServer";
    // 常量：应用模型信息
    public static final String MODEL_LIST_TABLE = "modelListTable";
    /**
     * A plain Redis key, not a hash field, holding a list of maps from app id to app name;
     * MODEL_LIST_TABLE is also a plain key, holding per app a "name" and a "models" map from model
     * id to model name.
     */
    public static final String MODEL_LIST_MODEL = "modelListModel";

    /**
     * Reports the outcome on the context: a request made while a run of the same context type is
     * active gets HTTP 409 and a "CONFLICT" result entry holding that type, and nothing is
     * started.
     */
    @Override
    public void execute(MaintenanceContext cxt) throws Exception {
        if (processRuntimeManager.isRuning(cxt.getContextType())) {
            cxt.setError(HttpStatus.CONFLICT.value(),
                    ResourceUtil.getString("sys-modeling-base:modelingMaintenanceLog.task.isRunning"));
            cxt.getResult().put("CONFLICT", cxt.getContextType());
            return;
        }
        ProcessRuntime processRuntime = processRuntimeManager.init(cxt);
        processRuntime.clear();
        ModelingMaintenanceLog log = ModelingMaintenanceLog.getLogByRuntime(processRuntime);
        // 启动之前，先把信息都记录一下
        try {
            log.getFdContextJson().put("cxt", cxt.getDaoContext());
            log.initContext();
            log.setFdContextType(cxt.getContextType());
            log.setFdIp(cxt.getRequest().getRemoteAddr());
            log.setFdName(cxt.getFdName());
            // 创建记录
            add(log);
            // Flushing and then committing the session's connection makes the log row durable
            // before the runtime starts.
            getBaseDao().flushHibernateSession();
            // 提前提交
            ConnectionWrapper.getInstance().getConnection(getBaseDao().getHibernateSession()).commit();
            // 启动
            processRuntimeManager.start(processRuntime);
            // 状态
            cxt.success();
        } catch (Exception e) {
            // Status -2 is set on the runtime and HTTP 500 on the context before the exception is
            // rethrown to the caller.
            processRuntime.setStatus(-2);
            cxt.setError(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    ResourceUtil.getString("sys-modeling-base:modelingMaintenanceLog.task.fail"));
            throw e;
        }
    }

    /**
     * 修复前检查
     */
    @Override
    public void doHistoryFixCheck(MaintenanceHistoryFixContext cxt) throws Exception {
        // Passes the selected model ids and the all-model-upgrade setting to the utility and
        // returns its JSON result with a finish message.
        JSONObject result = HistoryFixCheckUtil.CheckCreatorBeingModified(cxt.getSelectedModelIds(), cxt.getAllModelUpgrade());
        cxt.success(result, ResourceUtil.getString("sys-modeling-base:modelingMaintenanceLog.check.finish"));
    }

    @Override
    public ModelingMaintenanceLog findByCid(String cid) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Matches the log's runtime id; no match gives null, and with several matches the first
        // row returned is used.
        hqlInfo.setWhereBlock(" modelingMaintenanceLog.fdRuntimeId = :cid ");
        hqlInfo.setParameter("cid", cid);
        List<ModelingMaintenanceLog> list = findList(hqlInfo);
        if (ArrayUtil.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public Map executeCheck(ModelingDbcheckerForm modelingDbcheckerForm) throws Exception {
        CheckModuleScope checkModuleScope = null;
        String specialDBType = null;

        // The stored check type is cleared first, so a check of another type does not inherit "3"
        // from an earlier run.
        RedisTemplateUtil.getInstance().hDelete(CHECK_RESULT_MAP, CHECK_TYPE);
        // 查询多应用建模的表集合
        Map checkTablesMap = getTableNameByFdAppId(modelingDbcheckerForm);
        // Returns null rather than an empty map when no table is in scope, for example when the
        // model list in Redis is empty.
        if(MapUtils.isEmpty(checkTablesMap)){
            return null;
        }

        Set<String> checkScope = new HashSet<String>();
        checkScope.add("");
        checkModuleScope = new CheckModuleScope(false, checkScope);
        // Check type "3" runs against SQL Server and records "3" in the Redis hash.
        if ("3".equals(modelingDbcheckerForm.getFdCheckType())) {
            specialDBType = "sqlserver";
            RedisTemplateUtil.getInstance().hPut(CHECK_RESULT_MAP, CHECK_TYPE, "3");
        }

        Properties props = getProperties();
        com.selnotix.kmss.sys.modeling.base.maintenance.schema.ModelingSchemaTools
                schemaTools = new com.selnotix.kmss.sys.modeling.base.maintenance.schema.ModelingSchemaTools(props, checkModuleScope,specialDBType);
        schemaTools.setProperties(props);
        schemaTools.setCheckModuleScope(checkModuleScope);
        schemaTools.setConfigurationFactory(new DefaultConfigurationFactory());
        // 设置检测结果管理器
        schemaTools.setCheckResultManager(new ModelingCheckResultDetailManager(schemaTools));
        // 设置schemaTools
        ModelingDbCheckerXMLDataBean xmlDataBean =
                (ModelingDbCheckerXMLDataBean) SpringBeanUtil.getBean("modelingDbCheckerXMLDataBean");
        // Stores this checker on the bean fetched from the Spring context by name.
        xmlDataBean.setSchemaTools(schemaTools);

        // 运行检测
        schemaTools.modelingCheckExecute(checkTablesMap);
        // After the run the check state is set to -1, and the findings are read from the detail
        // manager as a map from level to key to result list.
        schemaTools.setCheckState(-1);
        ModelingCheckResultDetailManager checkResultManager =
                (ModelingCheckResultDetailManager) schemaTools.getCheckResultManager();
        Map<LevelType, Map<String, List<CheckResult>>> checkResult =
                checkResultManager.getCheckResultDetail();
        return checkResult;
    }

    /**
     * 获取表名方法【将多应用的表和明细表名同时放到一个集合里面】
     * value:应用名#模块名（明细表再追加 #明细表：明细表名）
     * key:表名（小写）
     */
    private Map<String, String> getTableNameByFdAppId(ModelingDbcheckerForm modelingDbcheckerForm) throws Exception {
        // 处理检测范围
        Map<String, Object> checkFdIdInfo = dealCheckScope(modelingDbcheckerForm);
        // 多应用结果集
        Map checktableMaps = new HashMap(16);
        // checkFdIdInfo maps each model id to "app#model" and also holds the id list under
        // "listFdId". For example, model m1 named Leave in app HR, with main table T_LEAVE and
        // detail table T_ITEM named Items, gives t_leave to "HR#Leave" and t_item to
        // "HR#Leave#明细表：Items".
        if (MapUtils.isNotEmpty(checkFdIdInfo)) {
            // 查询需检测的应用表数据
            List<String> listFdId = (List) checkFdIdInfo.get("listFdId");
            HQLInfo hql = new HQLInfo();
            hql.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormDbTable");
            hql.setWhereBlock(HQLUtil.buildLogicIN("fdModelId", listFdId));
            List<SysFormDbTable> tables = this.findList(hql);
            if (CollectionUtils.isNotEmpty(tables)) {
                for (int i = 0; i < tables.size(); i++) {
                    SysFormDbTable dbTableModel = tables.get(i);
                    // Keys are lowercased, so when two tables share a lowercase name, the later
                    // one overwrites the earlier path.
                    String parentName = MapUtils.getString(checkFdIdInfo, dbTableModel.getFdModelId());
                    // 放入主表
                    checktableMaps.put(dbTableModel.getFdTable().toLowerCase(), parentName);
                    // 放入明细表
                    if (dbTableModel.getFdTables() != null) {
                        for (int j = 0; j < dbTableModel.getFdTables().size(); j++) {
                            checktableMaps.put(dbTableModel.getFdTables().get(j).getFdTable().toLowerCase(),
                                    parentName + "#明细表：" + dbTableModel.getFdTables().get(j).getFdName());
                        }
                    }
                }
                return checktableMaps;
            }
            return checktableMaps;
        }
        return checktableMaps;
    }

    /**
     * Reads the app list from Redis and keeps only apps whose name is in the check set; returns
     * model id to "app name#model name" plus "listFdId" with those ids, or an empty map when Redis
     * has no list.
     */
    private Map<String, Object> dealCheckScope(ModelingDbcheckerForm modelingDbcheckerForm) {
        Map redisModelMap = (Map) RedisTemplateUtil.getInstance().get(MODEL_LIST_TABLE);
        Map<String, Object> resultMap = new HashMap(16);
        List listFdId = new ArrayList();
        if (MapUtils.isEmpty(redisModelMap)) {
            return resultMap;
        }
        Set checkMap = getCheckMap(modelingDbcheckerForm);
        redisModelMap.forEach((appId, appInfo) -> {
            Map appInfoMap = (Map) appInfo;
            String appName = MapUtils.getString(appInfoMap, "name");
            // This return only skips the current app inside the lambda; the loop goes on with the
            // next app.
            if (!checkMap.contains(appName)) {
                return;
            }
            Map modelsMap = MapUtils.getMap(appInfoMap, "models");
            if (MapUtils.isNotEmpty(modelsMap)) {
                modelsMap.forEach((fdId, fdName) -> {
                    StringBuilder pathValue = new StringBuilder();
                    pathValue.append(appName).append("#").append(fdName);
                    resultMap.put(String.valueOf(fdId), pathValue.toString());
                    listFdId.add(String.valueOf(fdId));
                });
            }
        });

        resultMap.put("listFdId", listFdId);
        return resultMap;
    }

    /*
     * 获取需要被检测的应用名称信息
     */
    private Set getCheckMap(ModelingDbcheckerForm modelingDbcheckerForm) {
        // Type "1" or "3" checks every app named in the Redis model list, and type "2" only the
        // names in the form's check scope; any other type leaves the set empty, so no app passes
        // the filter.
        Set checkMap = new HashSet();
        String fdCheckType = modelingDbcheckerForm.getFdCheckType();
        if ("1".equalsIgnoreCase(fdCheckType) || "3".equalsIgnoreCase(fdCheckType)) {
            List<Map<String, String>> modellistModel =
                    (List<Map<String, String>>) RedisTemplateUtil.getInstance()
                            .get(MODEL_LIST_MODEL);
            if (CollectionUtils.isEmpty(modellistModel)) {
                return checkMap;
            }
            modellistModel.forEach(appNameMap -> {
                appNameMap.forEach((appId, appName) -> {
                    checkMap.add(appName);
                });
            });
        } else if ("2".equalsIgnoreCase(modelingDbcheckerForm.getFdCheckType())) {
            String[] fdCheckScope = modelingDbcheckerForm.getFdCheckScope();
            for (String modelName : fdCheckScope) {
                checkMap.add(modelName);
            }
        }
        return checkMap;
    }

    /**
     * Builds the Hibernate settings for the schema checker from the system configuration: dialect,
     * URL and user name, plus "kmss.cfgs", the hibernate.xml locations under the web content path.
     */
    private Properties getProperties() {
        Properties props = new Properties();
        props.setProperty("hibernate.dialect",
                ResourceUtil.getKmssConfigString("hibernate.dialect"));
        props.setProperty("hibernate.connection.url",
                ResourceUtil.getKmssConfigString("hibernate.connection.url"));
        props.setProperty("hibernate.connection.username",
                ResourceUtil.getKmssConfigString("hibernate.connection.userName"));
        String path = ConfigLocationsUtil.getWebContentPath();
        String[] configs = ConfigLocationsUtil.getConfigLocationArray(path, "hibernate.xml",
                "file:///" + path);
        props.put("kmss.cfgs", configs);
        return props;
    }

}
