/*
 * Answers whether any proposed recipient is already a receiver in the current user's circulations
 * of one document. getDataList requires fdModelId and fdModelName and splits the
 * semicolon-separated fdCirculations ids. It loads every SysCirculationMain where the current user
 * is circulator for that document. It then scans each record's received circulators for an id in
 * the proposed list. The result is a one-element list holding the answer, which is false when
 * fdCirculations is empty.
 */
package com.selnotix.kmss.sys.circulation.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测传阅对象是否已被当前用户传阅过该文档
 *
 */
public class SysCirculationGoalCheckService implements IXMLDataBean {

    private ISysCirculationMainService sysCirculationMainService = null;

    public void setSysCirculationMainService(ISysCirculationMainService sysCirculationMainService) {
        this.sysCirculationMainService = sysCirculationMainService;
    }

    @Override
    public List<Boolean> getDataList(RequestContext requestInfo) throws Exception {
        //获取传参和判断必填参数
        String fdModelId = requestInfo.getRequest().getParameter("fdModelId");
        String fdModelName = requestInfo.getRequest().getParameter("fdModelName");
        if (StringUtil.isNull(fdModelId) || StringUtil.isNull(fdModelName)) {
            // Both document keys are required, and a missing one fails the request instead of
            // returning false.
            throw new UnexpectedRequestException();
        }
        List<Boolean> rtnList = new ArrayList<Boolean>();
        boolean isExist = false;

        String fdCirculations = requestInfo.getRequest().getParameter("fdCirculations");
        //判断传递过来的传阅对象是否已存在
        if (StringUtil.isNotNull(fdCirculations)) {
                String[] fdCirculationArr = fdCirculations.split(";");
            // Ids are compared with contains against each receiver's fdId, so they must match
            // exactly, including any spaces left around the semicolons.
            List circulationsList = ArrayUtil.convertArrayToList(fdCirculationArr);
            //查询当前用户对该文档的传阅记录
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(
                    "sysCirculationMain.fdCirculator.fdId=:fdCirculator and sysCirculationMain.fdModelId=:fdModelId and sysCirculationMain.fdModelName=:fdModelName");
            hqlInfo.setModelName("com.selnotix.kmss.sys.circulation.model.SysCirculationMain");
            KMSSUser user = UserUtil.getKMSSUser();
            // The circulator is bound to the logged-in user's id, so circulations of the same
            // document by other users never count.
            hqlInfo.setParameter("fdCirculator", user.getUserId());
            hqlInfo.setParameter("fdModelId", fdModelId);
            hqlInfo.setParameter("fdModelName", fdModelName);
            List<SysCirculationMain> sysCirculationMainList = sysCirculationMainService.findList(hqlInfo);
            for (SysCirculationMain sysCirculationMain : sysCirculationMainList) {
                //将转阅接收人列表和传阅接收人比对，得到重复的接收人
                List<SysOrgPerson> goalList = sysCirculationMain.getReceivedCirCulators();
                // Example: fdCirculations "p1;p2" and a record whose receivers include p2 sets
                // isExist on reaching p2. The inner break ends that record's scan and the outer
                // break skips all remaining records.
                for (SysOrgElement org : goalList) {
                    if (circulationsList.contains(org.getFdId())) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    break;
                }
            }
        }
        rtnList.add(isExist);
        return rtnList;
    }
}
