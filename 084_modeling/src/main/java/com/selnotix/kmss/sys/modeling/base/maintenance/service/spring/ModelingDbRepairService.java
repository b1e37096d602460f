/*
 * Applies repairs the user picked for problems found by a modeling database check, and keeps the
 * cached check results in step. A request first copies the current detail results in the Redis
 * hash to a backup field, deletes the live field and clears the JVM cache, then reads the stored
 * checked results. Each entry of the "item" parameter names a repair strategy class and its
 * parameters. The strategy runs on a connection provider built from a new data source, and each
 * success removes the matching result by id. In the finally block the pruned checked results are
 * written back, the SQL of the processed items is logged, and the provider is closed.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.admin.common.service.IJSONDataBean;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.IResultRepairStrategy;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepairState;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.modeling.base.maintenance.action.ModelingDbCheckAction;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.engine.jdbc.connections.internal.DatasourceConnectionProviderImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingDbRepairService implements IJSONDataBean {
    private static final Logger logger = LoggerFactory.getLogger(ModelingDbRepairService.class);

    /**
     * Returns one JSON object per processed item holding its fdId, the strategy's state and its
     * suggestion. With no "item" parameter it returns an empty array, but the detail results have
     * still been backed up and cleared.
     */
    @Override
    public JSON getDataJSON(RequestContext requestInfo) throws Exception {
        // 将当前检测结果重置为空
        // redis
        Map<LevelType, Map<String, List<CheckResult>>> checkResultMap =
                (Map<LevelType, Map<String, List<CheckResult>>>) RedisTemplateUtil.getInstance()
                        .hGet(
                                ModelingMaintenanceServiceImp.CHECK_RESULT_MAP,
                                ModelingMaintenanceServiceImp.CHECK_RESULT);
        // 同时保存一个备份
        if (checkResultMap != null) {
            // The copy is stored under the CHECK_RESULT field name plus "_bak", so the last detail
            // results remain after the live field is deleted below.
            RedisTemplateUtil.getInstance().hPut(
                    ModelingMaintenanceServiceImp.CHECK_RESULT_MAP,
                    ModelingMaintenanceServiceImp.CHECK_RESULT + "_bak", checkResultMap);
        }
        RedisTemplateUtil.getInstance().hDelete(
                ModelingMaintenanceServiceImp.CHECK_RESULT_MAP,
                ModelingMaintenanceServiceImp.CHECK_RESULT);
        // jvm cache
        KmssCache cache = new KmssCache(ModelingDbCheckAction.class);
        // Clears every entry of this class's cache, not only the detail map, and does so only when
        // the detail map is present.
        if (cache.get("checkResultDetailMap") != null) {
            cache.clear();
        }

        // 获取验证器全部结果集
        Map<LevelType,
                Map<String, List<CheckResult>>> checkedResultMap = (Map<LevelType,
                        Map<String, List<CheckResult>>>) RedisTemplateUtil.getInstance()
                                .hGet(ModelingMaintenanceServiceImp.CHECK_RESULT_MAP,
                                        ModelingMaintenanceServiceImp.CHECKED_RESULT);

        JSONArray rtnArr = new JSONArray();
        String arrStr = requestInfo.getParameter("item");
        if (StringUtil.isNotNull(arrStr)) {
            // Each element must be a JSON object with "fdId", "strategy" (a class name) and
            // "param", a JSON string that must contain "sql"; a missing key throws from getString.
            JSONArray arr = JSONArray.fromObject(arrStr);
            DatasourceConnectionProviderImpl connectionProvider = null;
            StringBuffer logMessage = new StringBuffer();
            try {
                // A single provider serves all items of the request and is closed in the finally
                // block.
                connectionProvider = new DatasourceConnectionProviderImpl();
                connectionProvider.setDataSource(KmssDataSourceFactory.createDataSource());
                connectionProvider.configure(new HashMap<>());
                for (Object obj : arr) {
                    JSONObject jsonObj = (JSONObject) obj;
                    JSONObject rtnObj = new JSONObject();
                    String strategy = jsonObj.getString("strategy");
                    JSONObject param = JSONObject.fromObject(jsonObj.getString("param"));
                    // The SQL is recorded before the repair runs, so an item whose repair throws
                    // still appears in the operation log.
                    logMessage.append(param.getString("sql")).append("\r\n");
                    Class<?> strategyClass = ClassUtils.forName(strategy);
                    // The class must implement IResultRepairStrategy and have a no-argument
                    // constructor; otherwise an exception ends the loop and later items are not
                    // repaired.
                    if (!IResultRepairStrategy.class.isAssignableFrom(strategyClass)) {
                        throw new IllegalArgumentException("Invalid strategy: " + strategy);
                    }
                    IResultRepairStrategy resultRepairStrategy =
                            (IResultRepairStrategy) strategyClass.newInstance();
                    ResultRepairState resultRepairState =
                            resultRepairStrategy.repair(connectionProvider, param);
                    rtnObj.put("fdId", jsonObj.get("fdId"));
                    rtnObj.put("state", resultRepairState.getState());
                    // Only the exact state "SUCCESS" prunes results; any other state is just
                    // reported back with its suggestion.
                    if ("SUCCESS".equals(resultRepairState.getState())) {
                        // 去除已经修复成功的结果集
                        String fdId = (String) jsonObj.get("fdId");
                        removeCheckedResultItems(checkedResultMap, fdId);
                        removeCheckedResultItems(checkResultMap, fdId);
                    }
                    rtnObj.put("suggest", resultRepairState.getSuggest());// 提示
                    rtnArr.add(rtnObj);
                }
            } finally {
                // Runs also when a repair threw, so removals made for earlier items are kept; when
                // no checked results were stored, nothing is written.
                if (checkedResultMap != null) {
                    RedisTemplateUtil.getInstance().hPut(
                            ModelingMaintenanceServiceImp.CHECK_RESULT_MAP,
                            ModelingMaintenanceServiceImp.CHECKED_RESULT, checkedResultMap);
                }
                // 全局日志记录
                if (UserOperHelper.allowLogOper("modelingDbRepairService", null)) {
                    UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
                            .getString("sys-modeling-base:modelingDbchecker.dbchecker"));
                    UserOperHelper.logMessage(logMessage.toString());
                }
                if (connectionProvider != null) {
                    HibernateWrapper.closeConnectionProvider(connectionProvider);
                }
            }
        }
        return rtnArr;
    }

    /**
     * allMap包含fix check all result fixCheckResultMap：fix check result Map 基于 LevelType
     * fixCheckResultMap包含resultMapItem resultMapItem：对应 Map<String, List<CheckResult>>
     * checkResultList：对应的List
     *
     * @param allMap 结果集
     * @param fdId 待去除的key
     */
    private static void removeCheckedResultItems(
            Map<LevelType, Map<String, List<CheckResult>>> allMap,
            String fdId) {

        // Walks level, then key, then list, and removes at most one result, the first whose fdId
        // equals the given id, then returns at once. Null or empty maps and lists are skipped. If
        // two lists each hold a result with that id, only the one met first in iteration order is
        // removed.
        if (allMap == null || allMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<LevelType, Map<String, List<CheckResult>>>> allItr =
                allMap.entrySet().iterator();
        while (allItr.hasNext()) {
            Map.Entry<LevelType, Map<String, List<CheckResult>>> allEntry = allItr.next();
            Map<String, List<CheckResult>> resultMapItem = allEntry.getValue();
            if (resultMapItem == null || resultMapItem.isEmpty()) {
                continue;
            }
            Iterator<Map.Entry<String, List<CheckResult>>> itr = resultMapItem.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, List<CheckResult>> entry = itr.next();
                List<CheckResult> checkResultList = entry.getValue();
                if (checkResultList == null || checkResultList.isEmpty()) {
                    continue;
                }
                // The search and the removal happen under the list's own lock; returning right
                // after remove(i) means the size read before the loop is never used on the
                // shrunken list.
                synchronized (checkResultList) {
                    int size = checkResultList.size();
                    for (int i = 0; i < size; i++) {
                        CheckResult checkResult = checkResultList.get(i);
                        if (checkResult != null && checkResult.getFdId() != null
                                && fdId.equals(checkResult.getFdId())) {
                            checkResultList.remove(i);
                            return;
                        }
                    }
                }
            }
        }
    }
}
