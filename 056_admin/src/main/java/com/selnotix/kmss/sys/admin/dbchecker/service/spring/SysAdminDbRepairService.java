/*
 * Runs repair strategies chosen on the client against the database and reports each outcome as
 * JSON. Before repairing, it moves the session's detail result map to a backup attribute and
 * clears the checker cache, so a later detail view must rebuild its data. Each item of the "item"
 * parameter names a strategy class, an fdId and a param object. Every strategy runs on one
 * connection provider built from the KMSS data source, and each successful item is removed from
 * the session result maps. The repair SQL is gathered for the operation log, and the provider is
 * closed whether or not a repair throws.
 */
package com.selnotix.kmss.sys.admin.dbchecker.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.admin.common.service.IJSONDataBean;
import com.selnotix.kmss.sys.admin.dbchecker.action.SysAdminDbcheckerAction;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.IResultRepairStrategy;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepairState;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.engine.jdbc.connections.internal.DatasourceConnectionProviderImpl;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.util.ClassUtils;

/**
 *  执行数据修复
 */
public class SysAdminDbRepairService  implements IJSONDataBean{
	
	private static final Log logger = LogFactory.getLog(SysAdminDbRepairService.class);

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		Map<LevelType, Map<String, List<CheckResult>>> checkResultMap =
                (Map<LevelType, Map<String, List<CheckResult>>>) requestInfo.getRequest().getSession().getAttribute("dbChecker_checkResultDetailMap");
		if(checkResultMap!=null){
		    // The same map object is kept under the backup key, so the removals made below for
		    // repaired items also show in the backup.
		    requestInfo.getRequest().getSession().setAttribute("dbChecker_checkResultDetailMap_bak",checkResultMap);
		}
		requestInfo.getRequest().getSession().removeAttribute("dbChecker_checkResultDetailMap");

        KmssCache cache = new KmssCache(SysAdminDbcheckerAction.class);
        if(cache != null){
            // The whole cache is cleared, not just this key, and only when it currently holds a
            // detail map.
            if(cache.get("dbChecker_checkResultDetailMap")!=null){
                cache.clear();
            }
        }
        Map<LevelType, Map<String, List<CheckResult>>> checkedResultMap =
                (Map<LevelType, Map<String, List<CheckResult>>>) requestInfo.getRequest().getSession().getAttribute("dbChecker_checkedResult");
		JSONArray rtnArr = new JSONArray();
		String arrStr = requestInfo.getParameter("item");
		// With a missing or empty item parameter, nothing is repaired and an empty array is
		// returned.
		if(StringUtil.isNotNull(arrStr)){
			logger.debug(arrStr);
			JSONArray arr = null;
			arr = JSONArray.fromObject(arrStr);
			DatasourceConnectionProviderImpl connectionProvider = null;
			StringBuffer logMessage = new StringBuffer();
			try{
				connectionProvider = new DatasourceConnectionProviderImpl();
				connectionProvider.setDataSource(KmssDataSourceFactory.createDataSource());
				connectionProvider.configure(new HashMap<String, Object>());
				for(Object obj:arr){
					JSONObject jsonObj = (JSONObject)obj;
					JSONObject rtnObj = new JSONObject();
					String strategy = jsonObj.getString("strategy");
					JSONObject param = JSONObject.fromObject(jsonObj.getString("param"));
					// The param object must contain "sql"; json-lib's getString throws when the
					// key is missing, which ends the loop.
					logMessage.append(param.getString("sql")).append("\r\n");
					Class<?> strategyClass = ClassUtils.forName(strategy);
					// 只允许实例化修复策略类
					if(!IResultRepairStrategy.class.isAssignableFrom(strategyClass)){
						throw new ClassCastException(strategy);
					}
					// The strategy class needs an accessible no-argument constructor. A new
					// instance is made for each item.
					IResultRepairStrategy resultRepairStrategy = (IResultRepairStrategy) strategyClass.newInstance();
					ResultRepairState resultRepairState = resultRepairStrategy.repair(connectionProvider, param);
					rtnObj.put("fdId", jsonObj.get("fdId"));
					rtnObj.put("state", resultRepairState.getState());
					// Only the exact state "SUCCESS" removes the item. Any other state is still
					// reported with its suggestion, and the item stays listed.
					if("SUCCESS".equals(resultRepairState.getState())){
					    //删除界面上已修复的检测结果
					    String fdId = (String)jsonObj.get("fdId");
					    removeCheckedResultItems(checkedResultMap, fdId);
					    removeCheckedResultItems(checkResultMap, fdId);
					}
					rtnObj.put("suggest", resultRepairState.getSuggest());
					rtnArr.add(rtnObj);
				}
			}finally{
				// This block runs even when an item throws, so the SQL gathered so far is logged
				// and the provider is closed. The exception still propagates, and the results of
				// earlier items are not returned.
				if(UserOperHelper.allowLogOper("sysAdminDbRepairService", null)){
					UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil.getString("sys-admin:sysAdminDbchecker.dbchecker"));
					UserOperHelper.logMessage(logMessage.toString());
				}
				if(connectionProvider!=null){
					HibernateWrapper.closeConnectionProvider(connectionProvider);
				}
			}
		}

		return rtnArr;
	}

    /**
     * 批量/单个移除已修复项
     * @param allMap
     * @param fdId
     */
	private static void removeCheckedResultItems(Map<LevelType, Map<String, List<CheckResult>>> allMap,String fdId){
	    // Removes at most one result: it walks every level and group and returns after the first
	    // entry whose fdId matches. fdId must be non-null once a non-empty list is reached,
	    // because it is the receiver of equals.
	    if (allMap == null||allMap.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<LevelType, Map<String, List<CheckResult>>>> allItr = allMap.entrySet().iterator();
        while (allItr.hasNext()) {
            Map.Entry<LevelType, Map<String, List<CheckResult>>> allEntry = allItr.next();
            Map<String, List<CheckResult>> resultMapItem = allEntry.getValue();
            if(resultMapItem == null||resultMapItem.isEmpty()){
                continue;
            }
            Iterator<Map.Entry<String, List<CheckResult>>> itr = resultMapItem.entrySet().iterator();
            while(itr.hasNext()){
                Map.Entry<String, List<CheckResult>> entry = itr.next();
                List<CheckResult> checkResultList = entry.getValue();
                if(checkResultList!=null&&!checkResultList.isEmpty()){
                    // Each list is locked while it is scanned and changed, so code that
                    // synchronizes on the same list never sees it halfway through a removal.
                    synchronized (checkResultList) {
                        int size = checkResultList.size();
                        for(int i=0;i<size;i++){
                            CheckResult checkResult = checkResultList.get(i);
                            if(checkResult!=null && checkResult.getFdId() !=null &&fdId.equals(checkResult.getFdId())){
                                checkResultList.remove(i);
                                return;
                            }
                        }
                    }
                }

            }

        }
	}

}
