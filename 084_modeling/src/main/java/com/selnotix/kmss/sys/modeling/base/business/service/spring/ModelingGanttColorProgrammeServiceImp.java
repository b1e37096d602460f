/*
 * Stores which colour scheme each user picked for a gantt, as one integer per user and gantt. save
 * reads defaultColorListId from the request, looks for the user's existing row for that gantt and
 * either adds a new row or updates the found one through the inherited add and update. The delete
 * methods remove scheme rows whose gantt belongs to a given application or model, matching on the
 * gantt id and deleting one row at a time.
 */
package com.selnotix.kmss.sys.modeling.base.business.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttColorProgrammeForm;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttColorProgramme;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttColorProgrammeService;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingGanttColorProgrammeServiceImp extends ModelingFieldMappingDataServiceImp
        implements IModelingGanttColorProgrammeService {

    private static final Logger logger = LoggerFactory.getLogger(ModelingGanttColorProgrammeServiceImp.class);

    // 是否启用权限机制
    @Override
    public boolean isAuthEnabled(String businessId) throws Exception {
        return true;
    }

    // 建立索引
    @Override
    public void buildIndex(HttpServletRequest request) throws Exception {

    }

    // checkDelete 删除时操作
    @Override
    public JSONArray checkDelete(String[] ids) throws Exception {
        return null;
    }

    @Override
    public JSONObject checkDelete(IBaseModel baseModel) throws Exception {
        return null;
    }

    // 根据应用删除
    @Override
    public void deleteByApplication(String fdAppId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // The comma join adds ModelingGantt as a second entity; scheme rows are linked to it only
        // through ganttId in the where block, and the model is reached by a left join from the
        // gantt.
        hqlInfo.setJoinBlock(",com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt modelingGantt "
                + " left join modelingGantt.modelMain modelMain ");
        hqlInfo.setWhereBlock(
                "modelingGanttColorProgramme.ganttId = modelingGantt.fdId and modelMain.fdApplication.fdId = :fdAppId");
        hqlInfo.setParameter("fdAppId", fdAppId);
        List<ModelingGanttColorProgramme> mainList = findList(hqlInfo);
        // Each match goes through the inherited delete separately; no match means nothing is
        // deleted.
        for (int i = 0; i < mainList.size(); i++) {
            delete(mainList.get(i));
        }
    }

    // 根据模块删除
    @Override
    public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(",com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt modelingGantt "
                + " left join modelingGantt.modelMain modelMain ");
        hqlInfo.setWhereBlock(
                "modelingGanttColorProgramme.ganttId = modelingGantt.fdId and modelMain.fdId = :modelId");
        // Only the model's fdId is used as the filter, so appModel must not be null.
        hqlInfo.setParameter("modelId", appModel.getFdId());
        List<ModelingGanttColorProgramme> mainList = findList(hqlInfo);
        for (int i = 0; i < mainList.size(); i++) {
            delete(mainList.get(i));
        }
    }

    @Override
    public void save(HttpServletRequest request) throws Exception {
        String defaultColorListId = request.getParameter("defaultColorListId");
        String ganttId = request.getParameter("businessId");
        String modelMainId = request.getParameter("modelId");
        String loginUserId = UserUtil.getUser().getFdId();
        JSONObject json = null;
        HQLInfo hqlInfo = null;
        // Nothing is written when defaultColorListId is absent; ganttId and modelId are not
        // checked and are stored as received.
        if (StringUtil.isNotNull(defaultColorListId)) {
            ModelingGanttColorProgrammeForm form = null;
            hqlInfo = new HQLInfo();
            // The lookup has no record id in it, so this method keeps one scheme per user and
            // gantt by updating the first match instead of adding another.
            hqlInfo.setWhereBlock(
                    "modelingGanttColorProgramme.userId =:userId and modelingGanttColorProgramme.ganttId =:ganttId");
            hqlInfo.setParameter("userId", loginUserId);
            hqlInfo.setParameter("ganttId", ganttId);
            List<IBaseModel> list = this.findList(hqlInfo);
            form = new ModelingGanttColorProgrammeForm();
            // parseInt runs after the lookup, so a non-numeric value such as "2a" throws
            // NumberFormatException and no row is added or updated.
            form.setColorProgramme(Integer.parseInt(defaultColorListId));
            form.setGanttId(ganttId);
            form.setUserId(loginUserId);
            form.setModelMainId(modelMainId);
            if (list.isEmpty()) {
                this.add(form, new RequestContext(request));
            } else {
                form.setFdId(list.get(0).getFdId());
                this.update(form, new RequestContext(request));
            }
        }
    }

}
