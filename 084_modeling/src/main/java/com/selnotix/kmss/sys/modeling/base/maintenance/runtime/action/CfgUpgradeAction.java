/*
 * Runs a configuration-upgrade maintenance task over the models and applications selected in the
 * task context. execute marks the runtime started, writes that state into the maintenance log
 * found by task id and commits it. It then runs three passes in a fixed order: default operations
 * and their authorization roles for each selected model, missing process end times on model data,
 * and application CdKey values with their mapping rows. Finally it marks the runtime finished and
 * saves the log again. Per-item outcomes are tallied on the runtime through putCount under
 * "success" and "error". Failures inside the first and third passes are logged rather than thrown,
 * while an exception from the end-time pass leaves execute before the final log update.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.action;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.ModelingMaintenanceLog;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceCfgUpgradeContext;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppVersionService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingLbpmUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingOperationUtil;
import com.selnotix.kmss.sys.modeling.common.model.ModelingCdKeyMapping;
import com.selnotix.kmss.sys.modeling.common.service.IModelingCdKeyMappingService;
import com.selnotix.kmss.sys.modeling.common.util.ModelingCdKeyUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The maintenance runtime calls execute with a ProcessRuntime whose context is a
 * MaintenanceCfgUpgradeContext. The log service, model service, operation service, auth-role
 * service and commitFlush are inherited from AbstractBizMaintenanceAction, since none of them is
 * declared here.
 */
public class CfgUpgradeAction extends AbstractBizMaintenanceAction
        implements IBizMaintenanceAction {

    private static final Logger logger = LoggerFactory
            .getLogger(CfgUpgradeAction.class);

    @Override
    public void execute(ProcessRuntime rt) throws Exception {
        // The start state is saved and committed before any pass runs, so the log already shows
        // the task running even if a later pass throws.
        rt.start();
        ModelingMaintenanceLog log = getServiceImp().findByCid(rt.getTaskId());
        log.update4ProcessRuntime(rt);
        commitFlush(getServiceImp());
        // The passes run one after another on the same runtime, so the success and error counts of
        // all three end up in one tally.
        doInitDefOperation(rt);
        doInitProcessEndTime(rt);
        doCdKeyFix(rt);
        // finish is called before the second log update so the saved log carries the finished
        // state and the final counts.
        rt.finish();
        log.update4ProcessRuntime(rt);
        getServiceImp().update(log);
        commitFlush(getServiceImp());
    }

    /**
     * For each selected model id, this loads the model, repairs its existing default operations,
     * creates the default operations it lacks, and removes type-14 operations when the model has
     * flow disabled. Auth roles changed anywhere in the pass are published once after the last
     * model.
     */
    private void doInitDefOperation(ProcessRuntime rt) {
        MaintenanceCfgUpgradeContext cxt = (MaintenanceCfgUpgradeContext) rt
                .getContext();
        JSONArray modelIds = cxt.getSelectedModelIds();
        // This is set when any auth-role config is rewritten, so publish runs at most once for the
        // whole pass instead of once per change.
        boolean publishAuthRole = false;
        for (int i = 0; i < modelIds.size(); i++) {
            String modelId = modelIds.getString(i);
            ModelingAppModel model = null;
            try {
                model = (ModelingAppModel) getAppModelServiceImp()
                        .findByPrimaryKey(modelId);
            } catch (Exception e1) {
                // NOSONAR
                continue;// 避免i不自增
            }
            try {
                List<SysModelingOperation> operationList = getOperationService()
                        .getDefOperation(modelId, null);
                // A fresh map is built for every model. Each type found on an existing operation
                // is flipped to true, so the entries still false after the loop are the types to
                // create. A type outside the preset keys, such as 5, is added as true and is
                // therefore never created.
                Map<Integer, Boolean> map = getCheckDefMap();
                for (SysModelingOperation operation : operationList) {
                    String defType = operation.getFdDefType();
                    // fdDefType must be numeric text. A non-number throws NumberFormatException,
                    // and the outer handler abandons the rest of this model without counting an
                    // error.
                    Integer type = Integer.parseInt(defType);
                    map.put(type, true);
                    // An operation whose relation data does not match its type is rewritten and
                    // saved on its own commit, and each such save counts as one success or one
                    // error.
                    if (ModelingOperationUtil.checkDefRelation(operation,
                            Integer.parseInt(defType)) == false) {
                        ModelingOperationUtil.updateDEfRelation(operation,
                                Integer.parseInt(defType));
                        try {
                            getOperationService().update(operation);
                            commitFlush(getOperationService());
                            rt.putCount("success");
                        } catch (Exception e) {
                            rt.putCount("error");
                            logger.error(e.getMessage(), e);
                        }
                    } else {
                        // An operation that already matches still has its auth role checked when
                        // its type is 5 or 2. The config is rebuilt from the operation and saved
                        // only when its JSON text differs from the stored text, so an unchanged
                        // role gives no update and no count.
                        if (type != null && (5 == type
                                || 2 == type)) {
                            try {
                                SysModelingAuthRole role = getSysModelingAuthRoleService()
                                        .getRoleByOperId(operation.getFdId());
                                if (role != null) {
                                    JSONObject config = SysModelingAuthUtils
                                            .getAuthRoleConfig(operation, role,
                                                    type);
                                    if (config != null
                                            && !config.toString().equals(role
                                                    .getFdAuthConfig())) {
                                        role.setFdAuthConfig(config.toString());
                                        getSysModelingAuthRoleService()
                                                .update(role);
                                        commitFlush(
                                                getSysModelingAuthRoleService());
                                        rt.putCount("success");
                                        publishAuthRole = true;
                                    }
                                }
                            } catch (Exception e) {
                                rt.putCount("error");
                                logger.error("升级操作权限失败", e);
                            }
                        }
                    }
                    // With flow disabled, type-14 operations are deleted. This runs after the
                    // update branch, so such an operation can be updated and then deleted in the
                    // same iteration.
                    if (!model.getFdEnableFlow()) {
                        if (operation.getFdDefType().equals("14")) {
                            getOperationService().delete(operation);
                        }
                    }
                }
                // Each type still false gets a new operation with the current runtime user as
                // creator, plus an auth role when createAuthRole returns one. Type 14 is skipped
                // when the model has flow disabled, which matches the deletion above. For example,
                // if a model has operations of every preset type except 3 and 9, two operations
                // are added and two successes are counted.
                for (Map.Entry<Integer, Boolean> typeInt : map.entrySet()) {
                    if (typeInt.getValue() == false) {
                        if ((typeInt.getKey().equals(14)
                                && !model.getFdEnableFlow())) {
                            continue;
                        }
                        SysModelingOperation newOperation = ModelingOperationUtil
                                .getDefRelation(typeInt.getKey());
                        newOperation.setModelMain(model);
                        newOperation.setDocCreator(rt.getCurrentUser());
                        getOperationService().add(newOperation);
                        SysModelingAuthRole role = SysModelingAuthUtils
                                .createAuthRole(newOperation, typeInt.getKey());
                        if (role != null) {
                            getSysModelingAuthRoleService().add(role);
                        }
                        commitFlush(getOperationService());
                        rt.putCount("success");
                    }
                }
                if (model != null) {
                    // The model is updated only after all of its operations have been handled in
                    // this iteration.
                    getAppModelServiceImp().update(model);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        // Publishing happens after the loop, so it covers role changes from every model in the
        // pass.
        if (publishAuthRole) {
            getSysModelingAuthRoleService().publish();
        }
    }

    /**
     * The keys are the default operation types this pass ensures each model has. All start as
     * false because the caller marks the found ones as true.
     */
    private Map<Integer, Boolean> getCheckDefMap() {
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        map.put(0, false);
        map.put(3, false);
        map.put(6, false);
        map.put(7, false);
        map.put(2, false);
        map.put(8, false);
        map.put(10, false);
        map.put(9, false);
        map.put(1, false);
        map.put(4, false);
        map.put(12, false);
        map.put(11, false);
        map.put(13, false);
        map.put(14, false);
        return map;
    }

    /**
     * This fills fdProcessEndTime on data of the selected models that has docStatus "30" and no
     * end time yet. It copies the ended time of each record's process and works in batches of 100
     * rows.
     */
    private void doInitProcessEndTime(ProcessRuntime rt) throws Exception {
        ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
                .getHibernateSession();
        MaintenanceCfgUpgradeContext cxt = (MaintenanceCfgUpgradeContext) rt
                .getContext();
        IModelingAppModelMainService modelingAppModelMainService = (IModelingAppModelMainService) SpringBeanUtil
                .getBean("modelingAppModelMainService");

        List<ModelingAppModelMain> dataList = new ArrayList<ModelingAppModelMain>();
        // 从模型列表中获取数据
        JSONArray modelIds = cxt.getSelectedModelIds();
        int pageNo = 1; // 起始页
        int rowSize = 100; // 每页条数

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setRowSize(rowSize);
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                SysAuthConstant.AllCheck.NO);
        hqlInfo.setRowSize(rowSize);
        hqlInfo.setModelName(
                "com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");

        // Only rows with no end time match, which is why each pass can keep reading the first page
        // as the updated rows leave the result.
        StringBuilder whereBlock = new StringBuilder();
        whereBlock.append(
                " modelingAppModelMain.docStatus=:docStatus and modelingAppModelMain.fdProcessEndTime is NULL");
        whereBlock.append(new StringBuilder(" and ").append(HQLUtil.buildLogicIN(
                "modelingAppModelMain.fdModel.fdId", modelIds)).toString());
        hqlInfo.setWhereBlock(whereBlock.toString());
        hqlInfo.setParameter("docStatus", "30");
        Page page = new Page();
        long totalPage = 0;
        // The first page is always fetched, and the page count it reports (page.getTotal()) is
        // kept. Updated rows are flushed and leave the filter, so each pass reads the first page
        // again until pageNo exceeds that count.
        while (1 == pageNo || pageNo <= totalPage) {
            hqlInfo.setPageNo(1);
            pageNo++;
            page = modelingAppModelMainService.findPage(hqlInfo);
            // pageNo is incremented before this check, so 2 here means the first fetch. If that
            // fetch reports a total of 3, fetches happen with pageNo at 2, 3 and 4 after the
            // increment, which is three fetches, and the loop then stops because 4 exceeds 3.
            if (2 == pageNo) {
                totalPage = page.getTotal();
            }
            dataList = page.getList();
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder(
                        "用户操作迁移已结束流程补充流程结束时间第").append(pageNo - 1)
                                .append("次数执行,需执行总次数：").append(page.getTotal())
                                .toString());
            }

            if (dataList.size() > 0) {
                for (ModelingAppModelMain modelingAppModelMain : dataList) {
                    // The end time is taken from the process record that
                    // ModelingLbpmUtil.getProcess finds for this row.
                    LbpmProcess process = ModelingLbpmUtil
                            .getProcess(modelingAppModelMain);
                    modelingAppModelMain
                            .setFdProcessEndTime(process.getFdEndedTime());
                    modelingAppModelMainService.getBaseDao()
                            .update(modelingAppModelMain);
                }
                // Flushing after each batch is what lets the updated rows drop out of the next
                // first-page query.
                modelingAppModelMainService.getBaseDao().flushHibernateSession();
            }
        }
    }

    /**
     * 增补历史数据KEY
     * 
     * @param rt
     */
    private void doCdKeyFix(ProcessRuntime rt) {
        // This rewrites the CdKey of each selected application and keeps its mapping row in step
        // with it. Any exception ends the whole pass and is only logged, so applications after the
        // failing one are left unchanged.
        try {
            MaintenanceCfgUpgradeContext context = (MaintenanceCfgUpgradeContext) rt
                    .getContext();
            JSONArray fullApplicationIds = context.getFullApplicationIds();
            // An empty id list returns before any query is built or any service bean is looked up.
            if (fullApplicationIds.isEmpty()) {
                return;
            }
            List<String> applicationIds = new ArrayList<String>();
            for (Object id : fullApplicationIds) {
                applicationIds.add((String) id);
            }

            IModelingApplicationService appService = (IModelingApplicationService) SpringBeanUtil
                    .getBean("modelingApplicationService");
            IModelingCdKeyMappingService modelingCdKeyMappingService = (IModelingCdKeyMappingService) SpringBeanUtil
                    .getBean("modelingCdKeyMappingService");
            IModelingAppVersionService modelingAppVersionService = (IModelingAppVersionService) SpringBeanUtil
                    .getBean("modelingAppVersionService");

            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(HQLUtil.buildLogicIN(
                    "modelingCdKeyMapping.fdApplicationId", applicationIds));
            List cdKeyMappings = modelingCdKeyMappingService.findList(hqlInfo);
            ModelingCdKeyMapping cdKeyMapping = null;
            // Mappings are indexed by application id. If two rows share an id, the later one in
            // the list wins and only that row is updated below.
            HashMap<String, ModelingCdKeyMapping> cdKeyMappingMap = new HashMap<>();
            for (int i = 0; i < cdKeyMappings.size(); i++) {
                cdKeyMapping = (ModelingCdKeyMapping) cdKeyMappings.get(i);
                cdKeyMappingMap.put(cdKeyMapping.getFdApplicationId(),
                        cdKeyMapping);
            }
            hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(
                    HQLUtil.buildLogicIN("modelingApplication.fdId", applicationIds));
            ModelingApplication modelingApplication = null;
            String cdKey = null;
            com.alibaba.fastjson.JSONObject cdKeyJson = null;
            String fdBaseVersionId = null;
            ModelingAppVersion modelingAppVersion = null;
            List<ModelingApplication> list = appService.findList(hqlInfo);
            for (int i = 0; i < list.size(); i++) {
                modelingApplication = list.get(i);
                // Applications without a CdKey are left as they are and get no mapping row.
                if (StringUtil.isNull(modelingApplication.getFdCdKey())) {
                    continue;
                }
                cdKey = modelingApplication.getFdCdKey();
                cdKeyJson = ModelingCdKeyUtil.getCdKeyJson(cdKey);
                // 如果应用id不相同，则校验历史应用基础版本和appid是否一致
                if (!modelingApplication.getFdId()
                        .equals(cdKeyJson.getString("applicationId"))) {
                    // If the key names another application and the base version of this
                    // application's version belongs to that application, the key is re-pointed at
                    // this application. Otherwise applicationId is kept as it is.
                    fdBaseVersionId = modelingApplication.getFdVersion()
                            .getFdBaseVersionId();
                    modelingAppVersion = (ModelingAppVersion) modelingAppVersionService
                            .findByPrimaryKey(fdBaseVersionId);
                    if (modelingAppVersion.getFdApplication().getFdId().equals(
                            cdKeyJson.getString("applicationId"))) {
                        // 如果基本版本属于此应用，则替换keyjson
                        cdKeyJson.put("applicationId",
                                modelingApplication.getFdId());
                    }
                }
                // 如果CdKey中无selfBuild，按应用的FdSelfBuild补充
                if (!cdKeyJson.containsKey("selfBuild")) {
                    // 仅当应用明确记录FdSelfBuild为false时不开启，否则默认开启
                    if (modelingApplication
                            .getFdSelfBuild() != null
                            && modelingApplication.getFdSelfBuild() == false) {
                        cdKeyJson.put("selfBuild", false);
                    } else {
                        cdKeyJson.put("selfBuild", true);
                    }
                }
                // The key is re-encoded and saved even when nothing in the JSON changed, so every
                // application with a CdKey is written back.
                cdKey = ModelingCdKeyUtil.getCdKeyStr(cdKeyJson);
                modelingApplication.setFdCdKey(cdKey);
                appService.update(modelingApplication);
                // An existing mapping row gets the new key, and an application with no mapping
                // gets a new row. After this pass, each processed application therefore has a
                // mapping that holds its current key.
                if (cdKeyMappingMap.containsKey(modelingApplication.getFdId())) {
                    cdKeyMapping = cdKeyMappingMap
                            .get(modelingApplication.getFdId());
                    cdKeyMapping.setFdCdKey(modelingApplication.getFdCdKey());
                    modelingCdKeyMappingService.update(cdKeyMapping);
                } else {
                    cdKeyMapping = new ModelingCdKeyMapping();
                    cdKeyMapping.setFdCdKey(modelingApplication.getFdCdKey());
                    cdKeyMapping
                            .setFdApplicationId(modelingApplication.getFdId());
                    modelingCdKeyMappingService.add(cdKeyMapping);
                }
            }
        } catch (Exception e) {
            logger.error("doCdKeyFix error {}", e);
        }
    }
}
