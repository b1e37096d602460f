/*
 * Supplies a one-item statistic for a data source: the number of supervision records started by a
 * user, labelled with a localized title and stored in the request under "lui-source". The count
 * keeps only records flagged new, whose change flag is false or null, and whose docStatus is at
 * least '30'. The query first finds units whose supervision liaison is the user. A liaison also
 * counts records belonging to those units, while anyone else counts only records they sponsor.
 * Both services are looked up lazily and cached in fields.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmSuperviseMainStatAction extends BaseAction {
    private static final Log logger = LogFactory.getLog(KmSuperviseMainStatAction.class);

    private IKmSuperviseMainService kmSuperviseMainService;

    private IKmImissiveUnitService kmImissiveUnitService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        if (kmSuperviseMainService == null) {
            kmSuperviseMainService = (IKmSuperviseMainService) getBean(
                    "kmSuperviseMainService");
        }
        return kmSuperviseMainService;
    }

    public IKmImissiveUnitService getKmImissiveUnitService() {
        if (kmImissiveUnitService == null)
            kmImissiveUnitService = (IKmImissiveUnitService) getBean("kmImissiveUnitService");
        return kmImissiveUnitService;
    }

    /**
     * The JSON array always holds exactly one object with "text" and "count" keys. The count is
     * for the userId request parameter when present, otherwise for the logged-in user.
     */
    public ActionForward showStat(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-showStat", true, getClass());
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("text",
                ResourceUtil.getString("kmSupervise.stat.title", "km-supervise"));
        jsonObj.put("count", getSuperviseCountByCreator(
                request.getParameter("userId")));
        jsonArray.add(jsonObj);
        request.setAttribute("lui-source", jsonArray);
        TimeCounter.logCurrentTime("Action-showStat", false, getClass());
        return mapping.findForward("lui-source");
    }

    /**
     * Returns 0 when the unit lookup or the count query throws, because the exception is only
     * logged. For example, a liaison of units U1 and U2 counts records whose fdSysUnit id is in
     * that unit list or whose sponsor is themselves.
     */
    private long getSuperviseCountByCreator(String userId) {
        long count = 0;
        HQLInfo hqlInfo = new HQLInfo();
        String creatorId = userId;
        if (StringUtil.isNull(creatorId)) {
            creatorId = UserUtil.getUser().getFdId();
        }
        try {
            String whereBlock = hqlInfo.getWhereBlock();
            // A change flag of null is treated like false, so records that never had the flag set
            // are still counted.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    " kmSuperviseMain.fdIsNew =:fdIsNew ");
            hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
            hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
            // This separate query selects only unit ids, and those ids feed the IN condition
            // below.
            HQLInfo unitHql = new HQLInfo();
            unitHql.setSelectBlock("kmImissiveUnit.fdId");
            unitHql.setWhereBlock(
                    "kmImissiveUnit.fdSuperViseLiaison.fdId=:fdPersonId");
            unitHql.setParameter("fdPersonId", creatorId);
            List unitList = getKmImissiveUnitService().findList(unitHql);
            // A non-empty unit list marks the user as a liaison. Its IN condition is joined with
            // the sponsor test by "or" inside parentheses, so it does not break the surrounding
            // "and" chain.
            if(unitList!=null&&unitList.size()>0){
                //联络员，则加上归属单位
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "("+ HQLUtil.buildLogicIN("kmSuperviseMain.fdSysUnit.fdId", unitList)+ " or kmSuperviseMain.fdSponsor.fdId=:fdSponsorId )");
                hqlInfo.setParameter("fdSponsorId", creatorId);
                // docStatus is compared as a string, so '30' and higher pass and '20' is excluded;
                // both branches apply the same limit.
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "kmSuperviseMain.docStatus>='30'");

            }else{
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "kmSuperviseMain.fdSponsor.fdId=:fdSponsorId");
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "kmSuperviseMain.docStatus>='30'");
                hqlInfo.setParameter("fdSponsorId", creatorId);
            }

            hqlInfo.setWhereBlock(whereBlock);
            // In count mode, findValue returns the aggregate as its first element; a null element
            // is read as 0.
            hqlInfo.setGettingCount(true);
            List<Object> list = getServiceImp(null).findValue(hqlInfo);
            Object countObj = list.get(0);
            count = Long.parseLong(countObj != null ? countObj.toString() : "0");
        } catch (Exception e) {
            logger.info("获取发起的督办数量出错", e);
        }
        return count;
    }

}
