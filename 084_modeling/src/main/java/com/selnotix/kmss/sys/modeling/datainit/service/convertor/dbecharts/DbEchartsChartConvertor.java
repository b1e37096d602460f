/*
 * Imports and exports the chart records of a modeling app through the shared base convertor, and
 * adds the steps that charts need. findByAppId selects the charts that belong to an app. When ids
 * are being replaced, beforeFormToModel remaps the owning app key. add and update keep a
 * statistics record in step with each saved chart. beforeCommit runs after the base commit and
 * rewrites the table reference inside the chart's JSON config. Each hook calls the base
 * implementation, and the order relative to that call matters as noted at each step.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.dbecharts;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsChartForm;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsChartService;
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

public class DbEchartsChartConvertor extends ModelingBaseConvertor implements IModelingChartDatainitConvertor {

    private static Logger logger = LoggerFactory.getLogger(DbEchartsChartConvertor.class);

    /**
     * Injected through its setter and returned by getService, so every base-class read and write
     * for charts goes through this service.
     */
    private IDbEchartsChartService dbEchartsChartService;

    // 统计服务
    private IDbEchartsTotalService dbEchartsTotalService;

    public void setDbEchartsChartService(IDbEchartsChartService dbEchartsChartService) {
        this.dbEchartsChartService = dbEchartsChartService;
    }

    public void setDbEchartsTotalService(IDbEchartsTotalService dbEchartsTotalService) { this.dbEchartsTotalService = dbEchartsTotalService; }

    @Override
    public IDbEchartsChartService getService() {
        return dbEchartsChartService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId){
        // A chart belongs to an app when fdKey holds the app id and fdModelName holds the
        // ModelingAppModel class name; any query failure is logged and an empty list is returned,
        // so callers see no charts rather than an exception.
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("dbEchartsChart.fdKey=:fdAppId and dbEchartsChart.fdModelName=:fdModelName");
            hqlInfo.setParameter("fdAppId", fdAppId);
            hqlInfo.setParameter("fdModelName", ModelingAppModel.class.getName());
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return Collections.emptyList();
    }


    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        if (importContext.isReplaceId()) {
            DbEchartsChartForm form = (DbEchartsChartForm) importContext.getForm();
            String fdKey = form.getFdKey();
            // An fdKey with no entry in the replacement map is left as imported.
            if (importContext.getProcessRuntime().getIdReplace().containsKey(fdKey)) {
                String newFdKey = importContext.getProcessRuntime().getIdReplace()
                    .get(fdKey);
                form.setFdKey(newFdKey);
            }
        }
        // The key is rewritten before the base conversion so that the model is built with the new
        // app id.
        super.beforeFormToModel(importContext);
    }

    @Override
    public Set<String> buildImportIgnoreFields() {
        Set<String> ignoreFileds = super.buildImportIgnoreFields();
        // docStatusFirstDigit is skipped when imported fields are copied, on top of the base set.
        ignoreFileds.add("docStatusFirstDigit");
        return ignoreFileds;
    }

    @Override
    public String add(ImportContext importContext) throws Exception {
        // The base add runs first so the chart is saved before its statistics record is created
        // from the same form.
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
        DbEchartsChart model = (DbEchartsChart) importContext.getModel();
        // Only charts whose fdType and fdConfigType are both "01" have fdCode parsed as JSON;
        // every other chart keeps fdCode unchanged.
        if("01".equals(model.getFdType()) && "01".equals(model.getFdConfigType())){
            String fdCode = model.getFdCode();
            JSONObject json = JSONObject.fromObject(fdCode);
            if(json.containsKey("table")){
                JSONObject table = json.getJSONObject("table");
                if(table.containsKey("modelName")){
                    String oldDbTableFdId = table.getString("modelName");
                    if (importContext.getProcessRuntime().getIdReplace().containsKey(oldDbTableFdId)) {
                        String newDbTableFdId = importContext.getProcessRuntime().getIdReplace().get(oldDbTableFdId);
                        // Say modelName is "A" and the map holds A→B: every occurrence of "A"
                        // anywhere in fdCode becomes "B", not only the modelName value. The model
                        // is then saved again because the base commit has already run.
                        fdCode = fdCode.replaceAll(oldDbTableFdId,newDbTableFdId);
                        model.setFdCode(fdCode);
                        getService().update(model);
                    }
                }
            }

        }
    }
}
