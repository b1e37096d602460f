/*
 * Stores each user's custom bar colours for records shown in a gantt, keyed by user, gantt and
 * record. save reads a JSON array from the request and, for each element, either adds a new row or
 * updates the existing one through the inherited findList, add and update, always using the
 * logged-in user from UserUtil as owner. The two delete methods find colour rows through the gantt
 * they point at, filtered by application or by model, and remove them one at a time through the
 * inherited delete.
 */
package com.selnotix.kmss.sys.modeling.base.business.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttColorCustomForm;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttColorCustom;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttColorCustomService;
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

public class ModelingGanttColorCustomServiceImp extends ModelingFieldMappingDataServiceImp
    implements IModelingGanttColorCustomService {

    private static final Logger logger = LoggerFactory.getLogger(ModelingGanttColorCustomServiceImp.class);

    // 是否启用权限机制
    @Override
    public boolean isAuthEnabled(String businessId) throws Exception {
        // Returns true whatever businessId is passed.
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
        // The leading comma adds ModelingGantt as a second entity of the query, so colour rows are
        // tied to a gantt only by the ganttId equality in the where block, and the model is
        // reached by a left join from that gantt.
        hqlInfo.setJoinBlock(",com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt modelingGantt "
            + "left join modelingGantt.modelMain modelMain ");
        hqlInfo.setWhereBlock(
            "modelingGanttColorCustom.ganttId = modelingGantt.fdId and modelMain.fdApplication.fdId = :fdAppId");
        hqlInfo.setParameter("fdAppId", fdAppId);
        List<ModelingGanttColorCustom> mainList = findList(hqlInfo);
        // Rows are deleted one by one through the inherited delete; when the application has no
        // matching rows the loop does not run.
        for (int i = 0; i < mainList.size(); i++) {
            delete(mainList.get(i));
        }
    }

    // 根据模块删除
    @Override
    public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(",com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt modelingGantt "
            + "left join modelingGantt.modelMain modelMain ");
        hqlInfo.setWhereBlock(
            "modelingGanttColorCustom.ganttId = modelingGantt.fdId and modelMain.fdId = :modelId");
        // Only the model's fdId is read, so appModel must not be null.
        hqlInfo.setParameter("modelId", appModel.getFdId());
        List<ModelingGanttColorCustom> mainList = findList(hqlInfo);
        for (int i = 0; i < mainList.size(); i++) {
            delete(mainList.get(i));
        }
    }

    @Override
    public void save(HttpServletRequest request) throws Exception {
        // postProjectListData is expected to be a JSON array of objects holding key (the record
        // id) and bgColor, for example [{"key":"r1","bgColor":"#ff0000"}]; when
        // StringUtil.isNotNull rejects it, save writes nothing.
        String postProjectListData = request.getParameter("postProjectListData");
        String ganttId = request.getParameter("businessId");
        String modelMainId = request.getParameter("modelId");
        // Every row written here belongs to the current user, never to a user named in the
        // request.
        String loginUserId = UserUtil.getUser().getFdId();
        JSONObject json = null;
        HQLInfo hqlInfo = null;
        if (StringUtil.isNotNull(postProjectListData)) {
            JSONArray postProjectListDataArr = JSONArray.fromObject(postProjectListData);
            ModelingGanttColorCustomForm form = null;
            String modelRecordId = null;
            String color = null;
            for (int i = 0; i < postProjectListDataArr.size(); i++) {
                json = postProjectListDataArr.getJSONObject(i);
                modelRecordId = json.getString("key");
                color = json.getString("bgColor");

                // A fresh query per element looks for this user's row for the record and gantt;
                // elements are written in array order, so if "r1" appears twice the later bgColor
                // is the one left stored.
                hqlInfo = new HQLInfo();
                hqlInfo.setWhereBlock(
                    "modelingGanttColorCustom.userId =:userId and modelingGanttColorCustom.modelRecordId =:modelRecordId "
                        + "and modelingGanttColorCustom.ganttId =:ganttId");
                hqlInfo.setParameter("userId", loginUserId);
                hqlInfo.setParameter("modelRecordId", modelRecordId);
                hqlInfo.setParameter("ganttId", ganttId);
                List<IBaseModel> list = this.findList(hqlInfo);
                form = new ModelingGanttColorCustomForm();
                form.setColor(color);
                form.setGanttId(ganttId);
                form.setModelRecordId(modelRecordId);
                form.setUserId(loginUserId);
                form.setModelMainId(modelMainId);
                // An empty result adds a new row; otherwise the form takes the first match's fdId
                // so update overwrites that row, and any further matches are left as they are.
                if (list.isEmpty()) {
                    this.add(form, new RequestContext(request));
                } else {
                    form.setFdId(list.get(0).getFdId());
                    this.update(form, new RequestContext(request));
                }
            }
        }
    }

}
