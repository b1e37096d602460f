/*
 * Supplies circulation opinions that have content as maps for display. getDataList reads orgId,
 * fdModelId and orderByType from the request and passes them to getCirculationOpinions. That
 * method builds an HQL where block and sort order, runs the query through the opinion service, and
 * turns each opinion into a map. Each map holds the id, writer name, the name of the writer's
 * parent, write time, content and read time. Each filter is optional, so with no parameters every
 * opinion with non-null content is returned.
 */
package com.selnotix.kmss.sys.circulation.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.circulation.model.SysCirculationOpinion;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 传阅意见数据处理服务
 */
public class SysCirculationOpinionDataService implements IXMLDataBean {

	private final Log logger = LogFactory
			.getLog(SysCirculationOpinionDataService.class);
	/**
	 * Set through the setter below and used by getCirculationOpinions to run the query.
	 */
	private ISysCirculationOpinionService sysCirculationOpinionService;


	public void setSysCirculationOpinionService(
			ISysCirculationOpinionService sysCirculationOpinionService) {
		this.sysCirculationOpinionService = sysCirculationOpinionService;
	}

	@Override
	@SuppressWarnings("unchecked")
    public List getDataList(RequestContext requestInfo) throws Exception {
        List<Map<String, Object>> rtnList = new ArrayList<>();
        //传阅意见人
        String orgId = requestInfo.getParameter("orgId");
        //文档id
        String fdModelId = requestInfo
                .getParameter("fdModelId");
        //排序类型
        String orderByType = requestInfo
                .getParameter("orderByType");
        rtnList = getCirculationOpinions(fdModelId, orgId, orderByType);
        return rtnList;
    }

	/**
	 * 获取意见列表
	 *
	 * @param fdModelId   文档Id
	 * @param fdOrgId     意见人Id，多个以分号分隔
	 * @param orderByType 排序类型
	 * @return 意见列表
	 */
	@SuppressWarnings("unchecked")
	public List getCirculationOpinions(String fdModelId, String fdOrgId,
                                       String orderByType) throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<>();
		HQLInfo hqlInfo = new HQLInfo();
		// Opinions without content are always excluded. The optional conditions below are appended
		// to this base with "and".
		String whereBlock = "sysCirculationOpinion.docContent is not null";
		if (StringUtil.isNotNull(fdModelId)) {
			// Filters on the owning circulation record's model id only. The model name is not part
			// of this condition.
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysCirculationOpinion.sysCirculationMain.fdModelId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
		}
        if (StringUtil.isNotNull(fdOrgId)) {
            // One id binds a single :fdOrgId condition. Several ids bind fdOrgId0, fdOrgId1 and so
            // on inside one parenthesised OR group, which keeps the ORs from escaping the
            // preceding and-conditions.
            String[] orgArr = fdOrgId.split(";");
            if (orgArr.length == 1) {
                whereBlock = StringUtil.linkString(whereBlock, " and  ",
                                "sysCirculationOpinion.fdBelongPerson.fdId=:fdOrgId");
                hqlInfo.setParameter("fdOrgId", orgArr[0]);
            } else {
                // Example: "a;b;c" appends and ( ...=:fdOrgId0 or ...=:fdOrgId1 or ...=:fdOrgId2 )
                // and binds a, b and c in that order. Index 0 opens the parenthesis and the last
                // index closes it, which takes at least two ids; a single id is handled by the
                // branch above.
                for (int i = 0; i < orgArr.length; i++) {
                    if (i == 0) {
                        whereBlock = StringUtil.linkString(whereBlock, " and  (",
                                        "sysCirculationOpinion.fdBelongPerson.fdId=:fdOrgId" + i);
                        hqlInfo.setParameter("fdOrgId" + i, orgArr[i]);
                    } else if (i == orgArr.length - 1) {
                        whereBlock = StringUtil.linkString(whereBlock, " or  ",
                                        "sysCirculationOpinion.fdBelongPerson.fdId=:fdOrgId" + i + " )");
                        hqlInfo.setParameter("fdOrgId" + i, orgArr[i]);
                    } else {
                        whereBlock = StringUtil.linkString(whereBlock, "  or  ",
                                        "sysCirculationOpinion.fdBelongPerson.fdId=:fdOrgId" + i);
                        hqlInfo.setParameter("fdOrgId" + i, orgArr[i]);
                    }
                }
            }
        }
		// dateUp and dateDown sort by write time. deptUp and deptDown sort by the fdOrder of the
		// writer's parent org. Any other non-empty value falls back to newest first, and an empty
		// value sets no order.
		if (StringUtil.isNotNull(orderByType)) {
			if ("dateUp".equals(orderByType)) {
                hqlInfo.setOrderBy("sysCirculationOpinion.fdWriteTime asc");
            } else if ("dateDown".equals(orderByType)) {
                hqlInfo.setOrderBy("sysCirculationOpinion.fdWriteTime desc");
            } else if ("deptUp".equals(orderByType)) {
                hqlInfo.setOrderBy(
                    "sysCirculationOpinion.fdBelongPerson.hbmParent.fdOrder asc");
            } else if ("deptDown".equals(orderByType)) {
                hqlInfo.setOrderBy(
                    "sysCirculationOpinion.fdBelongPerson.hbmParent.fdOrder desc");
            } else {
                hqlInfo.setOrderBy("sysCirculationOpinion.fdWriteTime desc");
            }
		}

		// The where block is set only after all conditions are appended, so every bound parameter
		// has its placeholder in the query.
		hqlInfo.setWhereBlock(whereBlock);
		List<SysCirculationOpinion> opinionList = sysCirculationOpinionService
				.findList(hqlInfo);
		for (int j = 0; j < opinionList.size(); j++) {
			SysCirculationOpinion sysCirculationOpinion = opinionList.get(j);
			Map<String, Object> map = new HashMap<>();
			map.put("fdId", sysCirculationOpinion.getFdId());
			map.put("fdOrgName", sysCirculationOpinion.getFdBelongPerson()
					.getFdName());
			// The department name is empty when the writer has no parent org.
			map.put("fdOrgNameDept",
					sysCirculationOpinion.getFdBelongPerson().getFdParent() != null
							? sysCirculationOpinion.getFdBelongPerson()
									.getFdParent().getFdName()
							: "");
            // Both times use DateUtil's datetime pattern, so write and read times come out in the
            // same format.
            map.put("fdWriteTime", DateUtil.convertDateToString(
                sysCirculationOpinion.getFdWriteTime(), DateUtil.PATTERN_DATETIME));
			map.put("docContent", sysCirculationOpinion.getDocContent());
			map.put("fdReadTime",
					DateUtil.convertDateToString(
							sysCirculationOpinion.getFdReadTime(), DateUtil.PATTERN_DATETIME));
			rtnList.add(map);
		}
		return rtnList;

	}

}
