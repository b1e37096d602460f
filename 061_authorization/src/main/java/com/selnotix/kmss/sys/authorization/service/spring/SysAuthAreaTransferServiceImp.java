/*
 * Drives the migration of authorization data into areas and reports its progress. Module-to-table
 * mappings are built from the injected exclusion set on each call. The per-module work runs in
 * SysAuthAreaTransferTask instances, which drain a shared waiting queue held in static fields of
 * SysAuthAreaTransferInfo. getDataJSON reads those same static fields back, so a caller can poll
 * status while the tasks run. Cleanup and role queries go to the open or the close DAO depending
 * on whether areas are enabled.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.admin.common.service.IJSONDataBean;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthTransferCloseDao;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthTransferOpenDao;
import com.selnotix.kmss.sys.authorization.model.SysAuthAreaInfo;
import com.selnotix.kmss.sys.authorization.model.SysAuthAreaTransferInfo;
import com.selnotix.kmss.sys.authorization.model.SysAuthRoleInfo;
import com.selnotix.kmss.sys.authorization.model.TableInfo;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaTransferService;
import com.selnotix.kmss.sys.authorization.util.ConfigurationUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 功能描述：制度区域的数据迁移
 */
public class SysAuthAreaTransferServiceImp extends BaseServiceImp
        implements
            ISysAuthAreaTransferService, IJSONDataBean {

    private static final Logger logger = LoggerFactory
            .getLogger(SysAuthAreaTransferServiceImp.class);

    /**
     * Module paths left out of every mapping; passed unchanged to each new ModuleTableMapping.
     */
    private Set<String> excludeModules;

    public void setExcludeModules(Set<String> excludeModules) {
        this.excludeModules = excludeModules;
    }

    private ISysAuthAreaService sysAuthAreaService;

    public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
        this.sysAuthAreaService = sysAuthAreaService;
    }

    private ISysAuthTransferCloseDao sysAuthTransferCloseDao;

    public void setSysAuthTransferCloseDao(
            ISysAuthTransferCloseDao sysAuthTransferCloseDao) {
        this.sysAuthTransferCloseDao = sysAuthTransferCloseDao;
    }

    private ISysAuthTransferOpenDao sysAuthTransferOpenDao;

    public void setSysAuthTransferOpenDao(
            ISysAuthTransferOpenDao sysAuthTransferOpenDao) {
        this.sysAuthTransferOpenDao = sysAuthTransferOpenDao;
    }

    @Override
    public Map<String, Set<TableInfo>> getAuthAreaModules() {
        // A new mapping is built on every call, so an exclusion set replaced through the setter
        // takes effect on the next call.
        ModuleTableMapping mapping = new ModuleTableMapping(excludeModules);
        return mapping.getModuleTableInfoMap();
    }

    @Override
    public Set<String> getAuthAreaTables(String[] modulePaths) {
        ModuleTableMapping mapping = new ModuleTableMapping(excludeModules);
        Set<String> tableNames = new HashSet<String>();
        // Tables from all requested modules are merged, and a table shared by two modules appears
        // once because the result is a set. An empty array yields an empty set, and a null array
        // throws NullPointerException in this loop.
        for (String modulePath : modulePaths) {
            tableNames.addAll(mapping.getTablesByModulePath(modulePath));
        }
        // Callers get a read-only view and cannot alter the returned set.
        return Collections.unmodifiableSet(tableNames);
    }

    @Override
    public void deleteRoleRelation() {
        // The flag picks the DAO. With areas enabled the open DAO removes role relations;
        // otherwise the close DAO deletes the roles.
        if (ISysAuthConstant.IS_AREA_ENABLED) {
            // 开启制度区域的情况
            sysAuthTransferOpenDao.deleteRoleRelation();
        } else {
            // 关闭制度区域的情况
            sysAuthTransferCloseDao.deleteRoles();
        }
        logger.info("授权数据清理完成");
    }

    @Override
    public void transfer() throws Exception {
        JdbcTemplate jdbcTempalte = ConfigurationUtils.getJdbcTemplate();
        // 加载配置-table
        ModuleTableMapping mapping = new ModuleTableMapping(excludeModules);
        // Area details are loaded only when modules are not all moved into one area; when
        // isSameArea is true the tasks receive null for this list.
        List<SysAuthAreaInfo> areaInfoList = null;
        if (!SysAuthAreaTransferInfo.isSameArea) {
            areaInfoList = sysAuthAreaService.findAllAreaInfo();
        }
        // 多线程
        ExecutorService exec = Executors.newFixedThreadPool(5);
        // Five workers share one mapping and the static waiting queue. Each keeps polling until
        // the queue is empty, so the number of modules each worker handles varies.
        for (int i = 0; i < 5; i++) {
            exec.execute(new SysAuthAreaTransferTask(jdbcTempalte, mapping,
                    areaInfoList));
        }
        // shutdown accepts no new tasks but does not wait for running ones, so transfer returns
        // while the workers are still migrating; progress is read through getDataJSON.
        exec.shutdown();
    }

    @Override
    public JSON getDataJSON(RequestContext requestInfo) throws Exception {
        JSONObject rtnObj = new JSONObject();
        // Values are read from the static transfer state at call time, so repeated calls during a
        // transfer show modules moving from WAITTING through RUNNING to SUCCESS or FAILURE.
        rtnObj.put("IS_SAME_AREA", SysAuthAreaTransferInfo.isSameArea);
        rtnObj.put("AREA_ID", SysAuthAreaTransferInfo.areaId);
        rtnObj.put("AREA_NAME", SysAuthAreaTransferInfo.areaName);
        rtnObj.put("IS_TRANSFER_NOT_NULL",
                SysAuthAreaTransferInfo.isTransferNotNull);

        rtnObj.put("WAITTING", SysAuthAreaTransferInfo.waittingModuleQueue);
        rtnObj.put("RUNNING", SysAuthAreaTransferInfo.runningModuleQueue);
        rtnObj.put("STOP", SysAuthAreaTransferInfo.stopModuleQueue);
        rtnObj.put("SUCCESS", SysAuthAreaTransferInfo.successModuleQueue);
        rtnObj.put("FAILURE", SysAuthAreaTransferInfo.failureModuleQueue);
        rtnObj.put("ALL", SysAuthAreaTransferInfo.allModuleQueue);
        return rtnObj;
    }

    /**
     * Both role queries for the enabled case go to the open DAO, while queryAreaRoles below uses
     * the close DAO.
     */
    @Override
    public Set<SysAuthRoleInfo> queryUra() {
        return sysAuthTransferOpenDao.queryUra();
    }

    @Override
    public Set<SysAuthRoleInfo> queryInhRoles() {
        return sysAuthTransferOpenDao.queryInhRoles();
    }

    @Override
    public Set<SysAuthRoleInfo> queryAreaRoles() {
        return sysAuthTransferCloseDao.queryAreaRoles();
    }

}
