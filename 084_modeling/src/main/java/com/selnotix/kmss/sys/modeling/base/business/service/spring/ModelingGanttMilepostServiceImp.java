/*
 * Manages gantt milestones, each tied to a gantt and a model record and placed on a date with a
 * position type, title, description and icon value. save builds a form from request parameters and
 * either updates the milestone named by fdId or, when no fdId is sent, adds a new one unless one
 * already exists for the same gantt, record, position type and date. It returns a JSON object
 * whose isExit flag tells the caller whether such a clash blocked the add. The delete methods
 * remove milestones whose gantt belongs to a given application or model, one at a time.
 */
package com.selnotix.kmss.sys.modeling.base.business.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttMilepostForm;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttMilepostService;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModelingGanttMilepostServiceImp extends ModelingFieldMappingDataServiceImp
        implements IModelingGanttMilepostService {

    private static final Log logger = LogFactory.getLog(ModelingGanttMilepostServiceImp.class);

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
        // The comma join adds ModelingGantt as a second entity; milestones are linked to it only
        // through fdGanttId in the where block, and the model is reached by a left join from the
        // gantt.
        hqlInfo.setJoinBlock(",com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt modelingGantt "
                + " left join modelingGantt.modelMain modelMain ");
        hqlInfo.setWhereBlock(
                "modelingGanttMilepost.fdGanttId = modelingGantt.fdId and modelMain.fdApplication.fdId = :fdAppId");
        hqlInfo.setParameter("fdAppId", fdAppId);
        List<IBaseModel> mainList = findList(hqlInfo);
        for (int i = 0; i < mainList.size(); i++) {
            // Each milestone is removed through the inherited delete; when none match, nothing
            // happens.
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
                "modelingGanttMilepost.fdGanttId = modelingGantt.fdId and modelMain.fdId = :modelId");
        // Only the model's fdId is read, so appModel must not be null.
        hqlInfo.setParameter("modelId", appModel.getFdId());
        List<IBaseModel> mainList = findList(hqlInfo);
        for (int i = 0; i < mainList.size(); i++) {
            delete(mainList.get(i));
        }
    }

    @Override
    public JSONObject save(HttpServletRequest request) throws Exception {
        String fdGanttId = request.getParameter("businessId");
        String modelMainId = request.getParameter("modelId");
        String fdId = request.getParameter("fdId");
        String fdModelRecordId = request.getParameter("fdModelRecordId");
        String fdName = request.getParameter("titleVal");
        String fdDescription = request.getParameter("textVal");
        String fdPositionType = request.getParameter("positionType");
        String fdPositionTimeValStr = request.getParameter("positionVal");
        String fdShowIconValue = request.getParameter("showIconValue");
        // positionVal must follow yyyy-MM-dd; the parse runs before any other check, so a missing
        // or non-matching value throws and nothing is saved, even when fdModelRecordId is empty.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The result is the start of that day in the server's default time zone, and that Date is
        // the value compared in the clash query below.
        Date fdPositionTimeVal = simpleDateFormat.parse(fdPositionTimeValStr);
        JSONObject json = new JSONObject();
        // isExit is the string "false" on every path except a detected clash, including when
        // nothing is saved because fdModelRecordId is empty.
        json.put("isExit", "false");
        HQLInfo hqlInfo = null;
        if (StringUtil.isNotNull(fdModelRecordId)) {
            ModelingGanttMilepostForm form = null;
            form = new ModelingGanttMilepostForm();
            form.setFdName(fdName);
            form.setFdModelRecordId(fdModelRecordId);
            form.setFdGanttId(fdGanttId);
            form.setModelMainId(modelMainId);
            form.setFdDescription(fdDescription);
            form.setFdPositionType(fdPositionType);
            form.setFdPositionTimeVal(fdPositionTimeVal);
            form.setFdShowIconValue(fdShowIconValue);
            // With an fdId the form updates that milestone directly and the clash query below is
            // skipped, so an edit can move a milestone onto any date.
            if (StringUtil.isNotNull(fdId)) {
                form.setFdId(fdId);
                this.update(form, new RequestContext());
            } else {
                // A new milestone clashes only when gantt, record, position type and date all
                // match; for example a second milestone on the same day with a different position
                // type is added normally.
                hqlInfo = new HQLInfo();
                StringBuffer whereBlockSb = new StringBuffer();
                whereBlockSb.append(" modelingGanttMilepost.fdGanttId =:fdGanttId");
                whereBlockSb.append(" and modelingGanttMilepost.fdModelRecordId =:fdModelRecordId");
                whereBlockSb.append(" and modelingGanttMilepost.fdPositionType =:fdPositionType");
                whereBlockSb.append(" and modelingGanttMilepost.fdPositionTimeVal =:fdPositionTimeVal");
                hqlInfo.setWhereBlock(whereBlockSb.toString());
                hqlInfo.setParameter("fdGanttId", fdGanttId);
                hqlInfo.setParameter("fdModelRecordId", fdModelRecordId);
                hqlInfo.setParameter("fdPositionType", fdPositionType);
                hqlInfo.setParameter("fdPositionTimeVal", fdPositionTimeVal);
                List<IBaseModel> list = this.findList(hqlInfo);
                // An empty result means no clash, so the milestone is added; otherwise nothing is
                // written and only the flag changes.
                if (list.isEmpty()) {
                    this.add(form, new RequestContext());
                } else {
                    // 日期已添加过里程碑，请选择其它日期
                    json.put("isExit", "true");
                }
            }
        }
        return json;
    }

}
