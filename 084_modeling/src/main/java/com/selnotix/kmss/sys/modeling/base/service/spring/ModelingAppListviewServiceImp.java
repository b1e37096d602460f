/*
 * Serves list view data for the modeling module on top of ModelingAppListviewBaseServiceImp.
 * getFormTemplateLangInfo follows a list view to its model and reads that model's form template
 * multi-language content as a JSON array. getInfosByModelId lists the list views of one model as
 * name and id pairs. Both methods query through HQLInfo, and they share no state apart from the
 * logger.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 列表视图
 * 
 */
public class ModelingAppListviewServiceImp
		extends ModelingAppListviewBaseServiceImp
		implements
			IXMLDataBean,
			IModelingAppListviewService {

	/**
	 * Used only to record failed multi-language lookups.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 获取表单多语言信息
     * 
     * @param searchId
     *            列表视图ID
     * @return
     */
    @Override
    public JSONArray getFormTemplateLangInfo(String searchId) {
        // Any failure, as well as a missing row or a null value, leaves this empty array as the
        // result.
        JSONArray array = new JSONArray();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
            hqlInfo.setSelectBlock("sysFormTemplate.fdMultiLangContent");
            hqlInfo.setJoinBlock(", com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview modelingAppListview");
            // Joins a form template to the list view through the model id that both share. Only
            // the first matching row's content is used.
            hqlInfo.setWhereBlock("sysFormTemplate.fdModelId = modelingAppListview.fdModel.fdId and modelingAppListview.fdId = :searchId");
            hqlInfo.setParameter("searchId", searchId);
            List<?> list = getBaseDao().findList(hqlInfo);
            if (list != null && !list.isEmpty()) {
                Object obj = list.get(0);
                if (obj != null) {
                    array = JSONArray.fromObject(obj);
                }
            }
        } catch (Exception e) {
            logger.warn("查询表单模板多语言信息失败：", e);
        }
        return array;
    }

    @Override
    public JSONObject getInfosByModelId(HttpServletRequest request)
            throws Exception {
        JSONObject infos = new JSONObject();
        JSONArray listViewInfos = new JSONArray();
        String fdModelId = request.getParameter("fdModelId");
        
        HQLInfo hql = new HQLInfo();
        // Lets request parameters shape the query first. The model filter is then joined onto
        // whatever where clause that produced, with " and ".
        HQLHelper.by(request).buildHQLInfo(hql, ModelingAppListview.class);
        String tableName = hql.getModelTable();
        StringBuffer whereBlock = new StringBuffer();
        whereBlock.append(tableName + ".fdModel.fdId=:fdModelId");
        hql.setWhereBlock(
                StringUtil.linkString(hql.getWhereBlock(), " and ", whereBlock.toString()));
        hql.setParameter("fdModelId", fdModelId);

        // Each list view becomes a {"name", "id"} object. The result is {"datas": [...]}, which is
        // empty when the model has no list views.
        List<ModelingAppListview> appListModels = findList(hql);
        for (int i = 0; i < appListModels.size(); i++) {
            ModelingAppListview appListView = appListModels.get(i);
            JSONObject listViewInfo = new JSONObject();
            listViewInfo.put("name", appListView.getFdName());
            listViewInfo.put("id", appListView.getFdId());
            listViewInfos.add(listViewInfo);
        }
        infos.put("datas", listViewInfos);
        return infos;
    }
}
