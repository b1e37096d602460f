/*
 * Typed lookups that give app navigation its view and chart choices: a model's views grouped by
 * kind, an application's chart records, and a display path for one chosen view. Group and chart
 * lists use net.sf.json types, while the path uses fastjson.
 */
package com.selnotix.kmss.sys.modeling.base.profile.service;

import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IModelingAppNavDataBean extends IXMLDataBean {


    JSONObject groupModelViewJsonByModelId(String fdModelId) throws Exception;

    JSONArray modelChartJsonByType(String type, String fdAppId) throws Exception;

    /**
     * type is one of the strings carried in the entries of the grouped views or the chart list.
     */
    com.alibaba.fastjson.JSONObject buildModelViewPathJsonByType(String DbViewId, String type) throws Exception;

    List<ModelingBusinessAbstract> findCalendarByModelId(String fdModelId) throws Exception;

    List<ModelingBusinessAbstract> findGanttByModelId(String fdModelId) throws Exception;

    List<ModelingBusinessAbstract> findResPanelByModelId(String fdModelId) throws Exception;

    List<ModelingAppCollectionView> findCollectionViewByModelId(String fdModelId) throws Exception;
}
