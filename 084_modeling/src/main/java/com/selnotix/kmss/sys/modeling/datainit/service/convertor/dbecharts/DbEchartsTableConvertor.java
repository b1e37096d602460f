/*
 * Imports the table-view records of a modeling app through the shared base convertor. findByAppId
 * picks the tables that belong to an app. When ids are replaced, beforeFormToModel remaps the
 * owning app key. add and update save through the base first, then create or edit the statistics
 * record from the same form. beforeCommit runs after the base commit: for tables whose fdType is
 * "01", it rewrites the data-table id referenced in the JSON stored in fdCode and saves the model
 * again.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.dbecharts;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsTableForm;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsTable;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsTableService;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsTotalService;
import com.selnotix.kmss.dbcenter.echarts.util.DbEchartsTotalUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingChartDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingBaseConvertor;
import com.selnotix.kmss.web.action.ActionForm;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbEchartsTableConvertor extends ModelingBaseConvertor implements IModelingChartDatainitConvertor {

    private static Logger logger = LoggerFactory.getLogger(DbEchartsTableConvertor.class);

    /**
     * Injected through its setter; getService hands it to the base class for all reads and saves
     * of tables.
     */
    private IDbEchartsTableService dbEchartsTableService;

    // 统计服务
    private IDbEchartsTotalService dbEchartsTotalService;

    public void setDbEchartsTableService(IDbEchartsTableService dbEchartsTableService) {
        this.dbEchartsTableService = dbEchartsTableService;
    }

    public void setDbEchartsTotalService(IDbEchartsTotalService dbEchartsTotalService) { this.dbEchartsTotalService = dbEchartsTotalService; }

    @Override
    public IDbEchartsTableService getService() {
        return dbEchartsTableService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        // A table belongs to an app when fdKey equals the app id and fdModelName equals the
        // ModelingAppModel class name; failures are logged and yield an empty list.
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("dbEchartsTable.fdKey=:fdAppId and dbEchartsTable.fdModelName=:fdModelName");
            hqlInfo.setParameter("fdAppId", fdAppId);
            hqlInfo.setParameter("fdModelName", ModelingAppModel.class.getName());
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return Collections.emptyList();
    }


    @Override
    public Set<String> buildImportIgnoreFields() {
        Set<String> ignoreFileds = super.buildImportIgnoreFields();
        // Excludes docStatusFirstDigit from the fields copied on import, in addition to the base
        // exclusions.
        ignoreFileds.add("docStatusFirstDigit");
        return ignoreFileds;
    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        if (importContext.isReplaceId()) {
            DbEchartsTableForm form = (DbEchartsTableForm) importContext.getForm();
            String fdKey = form.getFdKey();
            // Only keys present in the replacement map are changed; all others keep the imported
            // value.
            if (importContext.getProcessRuntime().getIdReplace().containsKey(fdKey)) {
                String newFdKey = importContext.getProcessRuntime().getIdReplace()
                        .get(fdKey);
                form.setFdKey(newFdKey);
            }
        }
        super.beforeFormToModel(importContext);
    }


    @Override
    public String add(ImportContext importContext) throws Exception {
        // The table is added before its statistics record so that the record is built after the
        // table is saved.
        String fdId = super.add(importContext);
        //添加统计
        DbEchartsTotalUtil.addDbEchartsTotal(dbEchartsTotalService, (ActionForm) importContext.getForm());
        return fdId;
    }

    @Override
    public void update(ImportContext importContext) throws Exception {
        super.update(importContext);
        //更新统计
        DbEchartsTotalUtil.editDbEchartsTotal(dbEchartsTotalService, (ActionForm) importContext.getForm());
    }

    @Override
    public void beforeCommit(ImportContext importContext) throws Exception {
        super.beforeCommit(importContext);
        DbEchartsTable model = (DbEchartsTable) importContext.getModel();
        // Unlike the chart convertor, only fdType is tested here; fdConfigType is not checked.
        if ("01".equals(model.getFdType())) {
            String fdCode = model.getFdCode();
            JSONObject json = JSONObject.fromObject(fdCode);
            if (json.containsKey("table")) {
                JSONObject table = json.getJSONObject("table");
                // If there is no table.modelName entry, or no mapping for it, fdCode is left
                // untouched and no extra save happens.
                if (table.containsKey("modelName")) {
                    String oldDbTableFdId = table.getString("modelName");
                    if (importContext.getProcessRuntime().getIdReplace().containsKey(oldDbTableFdId)) {
                        String newDbTableFdId = importContext.getProcessRuntime().getIdReplace().get(oldDbTableFdId);
                        // Every occurrence of the old id in the whole fdCode string is replaced;
                        // with modelName "X" mapped to "Y", {"table":{"modelName":"X"}} becomes
                        // {"table":{"modelName":"Y"}}.
                        fdCode = fdCode.replaceAll(oldDbTableFdId, newDbTableFdId);
                        model.setFdCode(fdCode);
                        getService().update(model);
                    }
                }
            }

        }
    }

}
