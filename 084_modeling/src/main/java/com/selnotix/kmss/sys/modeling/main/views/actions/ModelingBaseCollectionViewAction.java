/*
 * Works out which data model and service a collection view request targets, from its "listviewId"
 * request parameter, and turns stored statistics settings into display entries. getModelName loads
 * the collection view and reads its main model name. getServiceImp maps that name through
 * SysDataDict to a service bean. getModelingSearchModel loads the same view and converts it into
 * the list-view base form the parent action works with. getStatisticsInfo turns a JSON array of
 * statistic settings into entries holding a name, a zero value, a combined unit and a show type.
 */
package com.selnotix.kmss.sys.modeling.main.views.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.actions.BaseListviewAction;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.result.model.ListviewCondition;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 列表视图基类相关操作
 */
public class ModelingBaseCollectionViewAction extends BaseListviewAction {

    /**
     * The logger is built from the runtime class, so subclasses log under their own name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    protected IModelingAppModelMainBaseService getServiceImp(HttpServletRequest request) {
        // getModelName throws when "listviewId" is missing or cannot be resolved, so this lookup
        // fails the request instead of returning a null service.
        SysDictModel dictModel = SysDataDict.getInstance().getModel(getModelName(request));
        return (IModelingAppModelMainBaseService) getBean(dictModel.getServiceBean());
    }

    @Override
    public ModelingAppListviewBase getModelingSearchModel(HttpServletRequest request) throws Exception {
        String listviewId = request.getParameter("listviewId");
        // Without an id the caller gets no search model rather than an error, unlike getModelName,
        // which throws in the same case.
        if (StringUtil.isNull(listviewId)) {
            return null;
        }
        // The view is loaded and then converted by the same collection service into the base
        // search model.
        ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) getModelingAppCollectionService()
                .findByPrimaryKey(listviewId, ModelingAppCollectionView.class, true);
        return getModelingAppCollectionService()
                .collectionToBase(modelingAppCollectionView);
    }

    public String getModelName(HttpServletRequest request) {
        String listviewId = request.getParameter("listviewId");
        if (StringUtil.isNull(listviewId)) {
            throw new UnexpectedRequestException();
        }
        String fdModelName = null;
        try {
            // Any failure here, including a missing view or model, is only logged and leaves
            // fdModelName null, which the check below turns into NoRecordException.
            ModelingAppCollectionView view = (ModelingAppCollectionView) getModelingAppCollectionService()
                    .findByPrimaryKey(listviewId);
            fdModelName = view.getFdModel().getFdMainModelName();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        if (fdModelName == null) {
            throw new NoRecordException();
        }
        return fdModelName;
    }

    protected ListviewCondition getCollectionCondition(String modelName, ModelingAppListviewBase searchModel,
            String collectionView) {
        return new ListviewCondition(modelName, searchModel, collectionView);
    }

    protected JSONArray getStatisticsInfo(String fdStatistics) {
        JSONArray statisticsInfos = new JSONArray();
        JSONArray statisticsCfgs = JSON.parseArray(fdStatistics);

        JSONObject infos = null;
        JSONObject json = null;
        String numUnit = null, cusUnit = null, unit = null, showType = null;
        // value is never reassigned, so every entry's "value" is "0".
        BigDecimal value = new BigDecimal(0);

        // Example: {"name":"Total","numUnit":"k","cusUnit":"pcs"} becomes
        // {"name":"Total","value":"0","unit":"kpcs","showType":"1"}.
        for (int i = 0; i < statisticsCfgs.size(); i++) {
            infos = new JSONObject();
            json = statisticsCfgs.getJSONObject(i);
            infos.put("name", json.getString("name"));
            infos.put("value", value.toPlainString());
            numUnit = json.getString("numUnit");
            // A missing unit part becomes an empty string, so the concatenation never contains the
            // text "null".
            numUnit = (numUnit == null ? "" : numUnit);
            cusUnit = json.getString("cusUnit");
            cusUnit = (cusUnit == null ? "" : cusUnit);
            unit = numUnit + cusUnit;
            infos.put("unit", unit);
            showType = json.getString("showType");
            // When no showType is configured, the entry uses "1".
            showType = (showType == null ? "1" : showType);
            infos.put("showType", showType);
            statisticsInfos.add(infos);
        }
        return statisticsInfos;
    }

}
