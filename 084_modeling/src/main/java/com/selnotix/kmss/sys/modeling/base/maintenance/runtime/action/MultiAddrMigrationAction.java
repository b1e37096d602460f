/*
 * Runs a maintenance task that re-saves all data of each selected model whose dictionary has an
 * extended property with a multi-value separator set. execute records the start and the finish in
 * the maintenance log around doMultiAddrMigration. Each record save counts as one success or one
 * error on the runtime. A model that fails to load or to be inspected is skipped without a count.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.action;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.ModelingMaintenanceLog;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceMultiAddrMigrationContext;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiAddrMigrationAction extends AbstractBizMaintenanceAction
        implements IBizMaintenanceAction {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void execute(ProcessRuntime rt) throws Exception {
        rt.start();
        ModelingMaintenanceLog log = getServiceImp().findByCid(rt.getTaskId());
        log.update4ProcessRuntime(rt);
        // The running state is committed before the migration, so the log shows it even if the
        // migration takes long.
        commitFlush(getServiceImp());

        doMultiAddrMigration(rt);

        rt.finish();
        log.update4ProcessRuntime(rt);
        getServiceImp().update(log);
        commitFlush(getServiceImp());

    }

    /**
     * Records are saved through the service bean named in the model's dictionary, so that model's
     * own update logic runs on each existing record.
     */
    private void doMultiAddrMigration(ProcessRuntime rt) {
        MaintenanceMultiAddrMigrationContext cxt = (MaintenanceMultiAddrMigrationContext) rt
                .getContext();

        JSONArray modelIds = cxt.getSelectedModelIds();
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
                boolean hasMultiAddr = false;
                SysDictModel dictModel = ModelingAppListviewDictUtil
                        .getSysDictModel(model.getFdMainModelName(),
                                model.getFdId());
                Map<String, SysDictCommonProperty> propertyMap = dictModel
                        .getPropertyMap();
                // 检查模型字典中是否有设置了多值分隔符的扩展属性
                for (String fieldName : propertyMap.keySet()) {
                    SysDictCommonProperty property = propertyMap.get(fieldName);
                    if (!(property instanceof SysDictExtendProperty)) {
                        continue;
                    }
                    SysDictExtendProperty extendProperty = (SysDictExtendProperty) property;
                    // hasMultiAddr is reassigned for each extended property, so the loop must stop
                    // at the first hit. For example, property A with a separator followed by
                    // property B without one would otherwise leave it false.
                    hasMultiAddr = extendProperty
                            .getMutiValueSplit() != null ? true : false;
                    if (hasMultiAddr) {
                        break;
                    }
                }
                if (hasMultiAddr) {
                    // Both beans are looked up only for models that need migration, so the other
                    // models cost nothing beyond the dictionary scan.
                    IModelingAppModelMainBaseService appMainBaseService = (IModelingAppModelMainBaseService) SpringBeanUtil
                            .getBean(dictModel.getServiceBean());
                    IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
                            .getBean("modelingAppModelDataService");
                    // All records of the model are loaded at once through
                    // modelingAppModelDataService before any of them is saved.
                    List<IBaseModel> list = modelDataService.findAll(model);
                    for (int j = 0; j < list.size(); j++) {
                        // Each save has its own try, so a failing record is counted as an error
                        // without stopping the others. The commit happens once after all records
                        // of the model.
                        try {
                            appMainBaseService.update(list.get(j));
                            rt.putCount("success");
                        } catch (Exception e) {
                            rt.putCount("error");
                            logger.error(e.getMessage(), e);
                        }
                    }
                    commitFlush(appMainBaseService);
                }
            } catch (Exception e) {
                // Any other failure for a model, including the dictionary lookup, is logged and
                // the loop moves to the next model without counting it.
                logger.error(e.getMessage(), e);
            }
        }
    }

}
