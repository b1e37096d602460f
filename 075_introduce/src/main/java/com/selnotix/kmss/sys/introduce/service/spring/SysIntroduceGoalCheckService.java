/*
 * Answers, as an XML data bean, whether the current user has already recommended a document to any
 * of the targets in the request. It loads the user's own recommendation records for the document
 * named by fdModelId and fdModelName and skips cancelled ones. It then looks for any target org id
 * among the semicolon-separated ids in fdIntroduce. The answer is always a one-element list
 * holding true or false.
 */
package com.selnotix.kmss.sys.introduce.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.introduce.model.SysIntroduceMain;
import com.selnotix.kmss.sys.introduce.service.ISysIntroduceMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查当前用户是否已将文档推荐给指定的推荐对象
 *
 */
public class SysIntroduceGoalCheckService implements IXMLDataBean {

    private ISysIntroduceMainService sysIntroduceMainService = null;

    public void setSysIntroduceMainService(ISysIntroduceMainService sysIntroduceMainService) {
        this.sysIntroduceMainService = sysIntroduceMainService;
    }

    @Override
    public List<Boolean> getDataList(RequestContext requestInfo) throws Exception {
        List<Boolean> rtnList = new ArrayList<>();
        boolean isExist = false;

        String fdIntroduce = requestInfo.getRequest().getParameter("fdIntroduce");

        // A blank fdIntroduce skips the query entirely, so the result stays false.
        if (StringUtil.isNotNull(fdIntroduce)) {
            List fdIntroduces = ArrayUtil.convertArrayToList(fdIntroduce.split(";"));
            String fdModelId = requestInfo.getRequest().getParameter("fdModelId");
            String fdModelName = requestInfo.getRequest().getParameter("fdModelName");
            HQLInfo hqlInfo = new HQLInfo();

            // Only records written by the current user for this exact document are loaded, matched
            // on introducer id, model id and model name.
            hqlInfo.setWhereBlock("sysIntroduceMain.fdIntroducer.fdId=:fdIntroducer "
                    + "and sysIntroduceMain.fdModelId=:fdModelId "
                    + "and sysIntroduceMain.fdModelName=:fdModelName ");

            hqlInfo.setModelName("com.selnotix.kmss.sys.introduce.model.SysIntroduceMain");
            KMSSUser user = UserUtil.getKMSSUser();

            hqlInfo.setParameter("fdIntroducer", user.getUserId());
            hqlInfo.setParameter("fdModelId", fdModelId);
            hqlInfo.setParameter("fdModelName", fdModelName);
            List<SysIntroduceMain> sysIntroduceMains = sysIntroduceMainService.findList(hqlInfo);
            // Example: fdIntroduce "a;b" with an active record whose goals are c and b matches b,
            // sets true, and the labeled break ends both loops at once.
            outer:
            for (SysIntroduceMain sysIntroduceMain : sysIntroduceMains) {
                // 已取消的推荐记录不需要判断
                if (Integer.valueOf(1).equals(sysIntroduceMain.getFdCancelFlag())) {
                    continue;
                }
                // 获取推荐goal信息
                List<SysOrgElement> goalList = getIntroduceGoals(sysIntroduceMain);
                for (SysOrgElement org : goalList) {
                    // 之前推荐的对象中包含本次的被推荐人
                    if (fdIntroduces.contains(org.getFdId())) {
                        isExist = true;
                        break outer;
                    }
                }
            }
        }
        // The list always holds exactly one element, false when nothing matched.
        rtnList.add(isExist);
        return rtnList;
    }

    /**
     * 获取当前对应的目标列表
     *
     * @param sysIntroduceMain
     * @return
     */
    private List<SysOrgElement> getIntroduceGoals(SysIntroduceMain sysIntroduceMain) {
        return sysIntroduceMain.getIntroduceGoalList();
    }


}
