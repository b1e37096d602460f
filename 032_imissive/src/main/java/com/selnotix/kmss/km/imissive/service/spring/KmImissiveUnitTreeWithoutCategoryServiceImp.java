/*
 * Lists units as flat tree nodes, keeping only those that have received or sent documents,
 * depending on the type parameter. It loads every unit in fdOrder order and, for each unit, runs
 * one paged receive-document query and one paged send-document query filtered by that unit's id. A
 * unit becomes a node with a link to the matching document list only when type is "receive" or
 * "send" and the corresponding first page is non-empty.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.imissive.model.KmImissiveUnit;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单位
 * 
 * 
 */
public class KmImissiveUnitTreeWithoutCategoryServiceImp implements IXMLDataBean {
	private IKmImissiveUnitService kmImissiveUnitService;
	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;
	private IKmImissiveSendMainService kmImissiveSendMainService;

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	public void setKmImissiveReceiveMainService(
			IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	public void setKmImissiveSendMainService(
			IKmImissiveSendMainService kmImissiveSendMainService) {
		this.kmImissiveSendMainService = kmImissiveSendMainService;
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String orderBy = "kmMissiveUnit.fdOrder";
		String type = xmlContext.getParameter("type");
		// A null where block is passed, so no availability filter applies to the unit list itself;
		// availability is checked inside the document queries.
		List unitList = kmImissiveUnitService.findList(null, orderBy);
		for (int i = 0; i < unitList.size(); i++) {
			KmImissiveUnit unit = (KmImissiveUnit) unitList.get(i);
			// Two paged queries run for every unit, so the cost of a request grows linearly with
			// the number of units.
			HQLInfo infoReceive = new HQLInfo();
			infoReceive
					.setWhereBlock("kmMissiveReceiveMain.fdSendtoUnit.fdId=:unitId  and kmMissiveReceiveMain.fdSendtoUnit.fdIsAvailable=true");
			infoReceive.setParameter("unitId", unit.getFdId());
			infoReceive.setOrderBy("kmMissiveReceiveMain.fdReceiveNum");
			Page receivePage = kmImissiveReceiveMainService
					.findPage(infoReceive);
			// Only whether the first page is empty matters; the documents themselves are not read.
			List docReceiveList = receivePage.getList();

			HQLInfo infoSend = new HQLInfo();
			infoSend
					.setWhereBlock("kmMissiveSendMain.fdSendtoUnit.fdId=:unitId and kmMissiveSendMain.fdSendtoUnit.fdIsAvailable=true");
			infoSend.setParameter("unitId", unit.getFdId());
			// The send query runs even when type asks for receive, and both run before the type is
			// checked.
			Page sendPage = kmImissiveSendMainService.findPage(infoSend);
			List docSendList = sendPage.getList();

			// A blank type or any value other than "receive" or "send" adds no nodes, so the
			// result is an empty list.
			if (StringUtil.isNotNull(type)) {
				if (type.equals("receive")) {
					if (docReceiveList.size() > 0) {
						HashMap nodeUnit = new HashMap();
						nodeUnit.put("text", unit.getFdName());
						nodeUnit.put("value", unit.getFdId());
						StringBuffer sb = new StringBuffer();
						sb
								.append(
										xmlContext.getContextPath())
								.append(
										"/km/missive/km_missive_receive_main/kmMissiveReceiveMain.do?method=list&docStatus=all");
						// For context path "/app" and unit id "u1" the link ends in
						// "...kmMissiveReceiveMain.do?method=list&docStatus=all&unitId=u1".
						sb.append("&unitId=").append(unit.getFdId());
						nodeUnit.put("href", sb.toString());
						nodeUnit.put("isAutoFetch", "0");
						rtnList.add(nodeUnit);
					}
				} else if (type.equals("send")) {
					if (docSendList.size() > 0) {
						HashMap nodeUnit = new HashMap();
						nodeUnit.put("text", unit.getFdName());
						nodeUnit.put("value", unit.getFdId());
						StringBuffer sb = new StringBuffer();
						sb
								.append(
										xmlContext.getContextPath())
								.append(
										"/km/missive/km_missive_send_main/kmMissiveSendMain.do?method=list&docStatus=all");
						sb.append("&unitId=").append(unit.getFdId());
						nodeUnit.put("href", sb.toString());
						nodeUnit.put("isAutoFetch", "0");
						rtnList.add(nodeUnit);
					}
				}
			}
		}
		return rtnList;
	}
}
