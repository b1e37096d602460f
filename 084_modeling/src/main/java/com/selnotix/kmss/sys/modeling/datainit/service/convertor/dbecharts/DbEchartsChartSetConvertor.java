/*
 * Imports the chart-set records of a modeling app through the shared base convertor. findByAppId
 * selects the sets that belong to an app. beforeFormToModel swaps the owning app key for its
 * replacement id before the form becomes a model. add and update call the base save first, then
 * create or edit the matching statistics record from the imported form. No JSON config is
 * rewritten at commit.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.dbecharts;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsChartSetForm;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsChartSetService;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbEchartsChartSetConvertor extends ModelingBaseConvertor implements IModelingChartDatainitConvertor {

    private static Logger logger = LoggerFactory.getLogger(DbEchartsChartSetConvertor.class);

    /**
     * Returned by getService, so every base-class read and save of chart sets goes through this
     * injected service.
     */
    private IDbEchartsChartSetService dbEchartsChartSetService;

    // 统计服务
    private IDbEchartsTotalService dbEchartsTotalService;

    public void setDbEchartsChartSetService(IDbEchartsChartSetService dbEchartsChartSetService) {
        this.dbEchartsChartSetService = dbEchartsChartSetService;
    }

    public void setDbEchartsTotalService(IDbEchartsTotalService dbEchartsTotalService) { this.dbEchartsTotalService = dbEchartsTotalService; }

    @Override
    public IDbEchartsChartSetService getService() {
        return dbEchartsChartSetService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId){
        // A set belongs to an app when fdKey equals the app id and fdModelName equals the
        // ModelingAppModel class name; on any error the exception is logged and an empty list is
        // returned.
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("dbEchartsChartSet.fdKey=:fdAppId and dbEchartsChartSet.fdModelName=:fdModelName");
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
        // docStatusFirstDigit is added to the base ignore set so it is not copied during import.
        ignoreFileds.add("docStatusFirstDigit");
        return ignoreFileds;
    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        if (importContext.isReplaceId()) {
            DbEchartsChartSetForm form = (DbEchartsChartSetForm) importContext.getForm();
            String fdKey = form.getFdKey();
            // Keys with no entry in the replacement map stay unchanged.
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
        // Saving through the base first means the statistics record is created only after the set
        // itself has been added.
        String fdId = super.add(importContext);
        //添加统计
        DbEchartsTotalUtil.addDbEchartsTotal(dbEchartsTotalService, (ActionForm) importContext.getForm());
        return fdId;
    }

    @Override
    public void update(ImportContext importContext) throws Exception {
        // Likewise, the statistics record is edited only after the base update has completed
        // without throwing.
        super.update(importContext);
        //更新统计
        DbEchartsTotalUtil.editDbEchartsTotal(dbEchartsTotalService, (ActionForm) importContext.getForm());
    }
}
