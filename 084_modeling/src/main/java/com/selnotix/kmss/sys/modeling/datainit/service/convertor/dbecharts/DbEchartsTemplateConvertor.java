/*
 * Imports the chart templates used by a modeling app. findByAppId gathers every template
 * referenced by the app's charts, chart sets or tables. Templates are always created as new
 * records. In beforeFormToModel, a parent that is not yet stored is dropped from the form and, if
 * it is a replacement id, parked in the custom context; beforeCommit reattaches it after the base
 * commit. The custom-context key "__fdParentId" links these two hooks, so both must see the same
 * import context.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.dbecharts;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsTemplateForm;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsTemplate;
import com.selnotix.kmss.dbcenter.echarts.service.IDbEchartsTemplateService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingChartDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingBaseConvertor;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbEchartsTemplateConvertor extends ModelingBaseConvertor implements IModelingChartDatainitConvertor {

    private static Logger logger = LoggerFactory.getLogger(DbEchartsTemplateConvertor.class);

    private IDbEchartsTemplateService dbEchartsTemplateService;

    public void setDbEchartsTemplateService(IDbEchartsTemplateService dbEchartsTemplateService) {
        this.dbEchartsTemplateService = dbEchartsTemplateService;
    }

    @Override
    public IDbEchartsTemplateService getService() {
        return dbEchartsTemplateService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        // Each of the three subqueries has its own parameter pair, so the same app id and model
        // name are bound three times. Because the conditions are joined by or, a template reached
        // by more than one subquery is still matched once. Failures are logged and an empty list
        // is returned.
        try {
            HQLInfo hqlInfo = new HQLInfo();
            String wb = "dbEchartsTemplate.fdId in (select dbEchartsChart.dbEchartsTemplate.fdId from com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart dbEchartsChart where dbEchartsChart.fdKey=:fdAppId1 and dbEchartsChart.fdModelName=:fdModelName1 ) " +
                    "or dbEchartsTemplate.fdId in (select dbEchartsChartSet.dbEchartsTemplate.fdId from com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChartSet dbEchartsChartSet where dbEchartsChartSet.fdKey=:fdAppId2 and dbEchartsChartSet.fdModelName=:fdModelName2 ) " +
                    "or dbEchartsTemplate.fdId in (select dbEchartsTable.dbEchartsTemplate.fdId from com.selnotix.kmss.dbcenter.echarts.model.DbEchartsTable dbEchartsTable where dbEchartsTable.fdKey=:fdAppId3 and dbEchartsTable.fdModelName=:fdModelName3 )";
            hqlInfo.setWhereBlock(wb);
            hqlInfo.setParameter("fdAppId1", fdAppId);
            hqlInfo.setParameter("fdModelName1", ModelingAppModel.class.getName());
            hqlInfo.setParameter("fdAppId2", fdAppId);
            hqlInfo.setParameter("fdModelName2", ModelingAppModel.class.getName());
            hqlInfo.setParameter("fdAppId3", fdAppId);
            hqlInfo.setParameter("fdModelName3", ModelingAppModel.class.getName());

            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return Collections.emptyList();
    }

    @Override
    public boolean isReplaceFdId(ImportContext importContext) {
        return false;
    }

    @Override
    public boolean isUpdate(ImportContext importContext) {
        //模板一律新建
        return false;
    }

    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        DbEchartsTemplateForm form = (DbEchartsTemplateForm) importContext.getForm();
        String fdParentId = form.getFdParentId();
        //如果上级id不存在，先保存到custom内容中，后期生效
        if (StringUtil.isNotNull(fdParentId)
                && !getService().getBaseDao().isExist(DbEchartsTemplate.class.getName(), fdParentId)) {
            // A missing parent id is kept for later only if it appears among the new ids in the
            // replacement map; any other missing parent is dropped for good.
            if (importContext.getProcessRuntime().getIdReplace().getValueSet().contains(fdParentId)) {
                importContext.getCustomContext().put("__fdParentId", fdParentId);
            }
            // Clearing the parent lets the form convert without pointing at a template that is not
            // stored.
            form.setFdParentId(null);
        }
        super.beforeFormToModel(importContext);
    }

    @Override
    public void beforeCommit(ImportContext importContext) throws Exception {
        super.beforeCommit(importContext);
        // After the base commit, the parked parent is loaded by primary key and set on the model,
        // and the template is saved again; if no id was parked, the model keeps no parent.
        if (importContext.getCustomContext().containsKey("__fdParentId")) {
            String fdParentId = (String)importContext.getCustomContext().get("__fdParentId");
            DbEchartsTemplate model = (DbEchartsTemplate)importContext.getModel();
            model.setFdParent((IBaseTreeModel)getService().findByPrimaryKey(fdParentId));
            getService().update(model);
        }
    }
}
