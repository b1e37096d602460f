/*
 * Stores each logged-in user's time-dimension setting for a Gantt chart, and removes these
 * settings when an application or an app model is removed. save reads the setting from the
 * request, looks up an existing record by current user and Gantt id, then adds a new record or
 * updates the found one. Both delete methods build an HQL query that joins each setting to its
 * Gantt and that Gantt's main model, then delete the matches one at a time.
 */
package com.selnotix.kmss.sys.modeling.base.business.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttTimeDimensionForm;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttColorProgramme;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttTimeDimensionService;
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

/**
 * 时间维度设置 服务类
 */
public class ModelingGanttTimeDimensionServiceImp extends ModelingFieldMappingDataServiceImp
        implements IModelingGanttTimeDimensionService {

    private static final Logger logger = LoggerFactory
            .getLogger(ModelingGanttTimeDimensionServiceImp.class);

    /**
     * Always returns true, whatever businessId is passed.
     */
    @Override
    public boolean isAuthEnabled(String businessId) throws Exception {
        return true;
    }

    @Override
    public void buildIndex(HttpServletRequest request) throws Exception {

    }

    @Override
    public JSONArray checkDelete(String[] ids) throws Exception {
        return null;
    }

    @Override
    public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
        return null;
    }


    @Override
    public void deleteByApplication(String fdAppId) throws Exception {
        //所有当前应用下面模块关联的数据
        HQLInfo hqlInfo = new HQLInfo();
        // The leading comma cross-joins ModelingGantt, and the where clause ties it to the setting
        // through fdGanttId; the left join reaches the Gantt's main model so its application can
        // be filtered.
        hqlInfo.setJoinBlock(",com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt modelingGantt "
                + " left join modelingGantt.modelMain modelMain ");
        hqlInfo.setWhereBlock(
                "modelingGanttTimeDimension.fdGanttId = modelingGantt.fdId and modelMain.fdApplication.fdId = :fdAppId");
        hqlInfo.setParameter("fdAppId", fdAppId);

        // Each match goes through delete one by one rather than through a bulk HQL delete, so
        // whatever delete does per record runs for every match.
        List<ModelingGanttColorProgramme> mainList = findList(hqlInfo);
        for (int i = 0; i < mainList.size(); i++) {
            delete(mainList.get(i));
        }
    }

    @Override
    public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(",com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt modelingGantt "
                + " left join modelingGantt.modelMain modelMain ");
        hqlInfo.setWhereBlock(
                "modelingGanttTimeDimension.fdGanttId = modelingGantt.fdId and modelMain.fdId = :modelId");
        // appModel must not be null; here the filter is the main model's own id, not its
        // application's id as in deleteByApplication.
        hqlInfo.setParameter("modelId", appModel.getFdId());

        List<ModelingGanttColorProgramme> mainList = findList(hqlInfo);
        for (int i = 0; i < mainList.size(); i++) {
            delete(mainList.get(i));
        }
    }

    /**
     * 时间轴维度保存
     * 
     * @param request
     * @throws Exception
     */
    @Override
    public void save(HttpServletRequest request) throws Exception {
        // The Gantt id comes from the businessId parameter and the main model id from modelId.
        String timeDimension = request.getParameter("timeDimension");
        String ganttId = request.getParameter("businessId");
        String modelMainId = request.getParameter("modelId");
        String loginUserId = UserUtil.getUser().getFdId(); // 登录人ID

        JSONObject json = null;

        // 判断是否存在 存在修改 不存在 新建保存
        HQLInfo hqlInfo = null;
        // If timeDimension is null or empty, nothing is added or updated.
        if (StringUtil.isNotNull(timeDimension)) {
            ModelingGanttTimeDimensionForm form = null;
            hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(
                    "modelingGanttTimeDimension.fdUserId =:fdUserId and modelingGanttTimeDimension.fdGanttId =:fdGanttId");
            hqlInfo.setParameter("fdUserId", loginUserId);
            hqlInfo.setParameter("fdGanttId", ganttId);
            // The lookup key is the current user plus the Gantt, so each user keeps a separate
            // setting per Gantt; if several rows match, only the first is updated.
            List<IBaseModel> list = findList(hqlInfo);
            form = new ModelingGanttTimeDimensionForm();
            form.setFdTimeDimension(timeDimension);
            form.setFdGanttId(ganttId);
            form.setFdUserId(loginUserId);
            form.setModelMainId(modelMainId);
            if (list.isEmpty()) {
                add(form, new RequestContext(request));
            } else {
                // Copying the found record's id into the new form makes update overwrite that row.
                // For example, a user who already saved a setting for Gantt G has that row
                // replaced rather than getting a second one.
                form.setFdId(list.get(0).getFdId());
                update(form, new RequestContext(request));
            }
        }
    }
}
