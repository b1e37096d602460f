/*
 * Serves map counters to a portlet as a one-element JSON array. getDataList reads the stored
 * KmsKmapsCount config. When that config holds no entries, updateKmapsCount runs four count(*)
 * queries through the injected IKmsKmapsMainService, saves the results as strings and returns
 * them. The service must be set through setKmsKmapsMainService before any count is taken.
 */
package com.selnotix.kmss.kms.kmaps.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCount;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsMainService;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.type.StandardBasicTypes;

/**
 * 控件的新鲜地图的总数
 */
public class KmsKmapsCountPortlet implements IXMLDataBean {

	private IKmsKmapsMainService kmsKmapsMainService;

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		KmsKmapsCount kmsKmapsCount = new KmsKmapsCount();
		Map map = new HashMap();
		map = kmsKmapsCount.getDataMap();
		// Counts are taken only when nothing is stored; otherwise the existing values are returned
		// as they are, with no query.
		if (map.isEmpty()) {
			kmsKmapsCount = updateKmapsCount();
			map = kmsKmapsCount.getDataMap();
		}
		// Each stored key becomes a JSON property, e.g. {totalCount:"12", weekCount:"3", ...}.
		jsonObject = JSONObject.fromObject(map);
		jsonArray.add(jsonObject);
		return jsonArray;
	}

	/**
	 * Public, so callers can also force a fresh recount and save the result.
	 */
	public KmsKmapsCount updateKmapsCount() throws Exception {
		Long weekCount = getWeekMapCount();
		Long totalCount = getTotalMapCount(null);
		Long introCount = getIntroMapCount();
		KmsKmapsCount kmsKmapsCount = new KmsKmapsCount();
		kmsKmapsCount.setWeekCount(weekCount.toString());
		kmsKmapsCount.setTotalCount(totalCount.toString());
		kmsKmapsCount.setIntroCount(introCount.toString());
		kmsKmapsCount.setUpdateTodayCount(getUpdateMapCount().toString());
		kmsKmapsCount.save();
		return kmsKmapsCount;
	}

	private Long getWeekMapCount() throws Exception {

		HQLInfo hqlInfo = new HQLInfo();

		// The window is half-open: rows whose docAlterTime falls from getDate(-7), inclusive, up
		// to getDate(0), exclusive, are counted.
		Date preDate = DateUtil.getDate(-7);
		Date nowDate = DateUtil.getDate(0);

		hqlInfo.setSelectBlock("count(*)");
		hqlInfo.setWhereBlock("kmsKmapsMain.docAlterTime >=:preDate "
				+ "and kmsKmapsMain.docAlterTime <:nowDate");
		hqlInfo.setParameter("preDate", preDate, StandardBasicTypes.TIMESTAMP);
		hqlInfo.setParameter("nowDate", nowDate, StandardBasicTypes.TIMESTAMP);

		return (Long) kmsKmapsMainService.findValue(hqlInfo).get(0);
	}
	
	//获取 今日更新的地图数
	private Long getUpdateMapCount() throws Exception {
		// Uses the same window shape with a one-day span, from getDate(-1), inclusive, to
		// getDate(0), exclusive.
		Date preDate = DateUtil.getDate(-1);
		Date nowDate = DateUtil.getDate(0);
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock("count(*)");
		hql.setWhereBlock("kmsKmapsMain.docAlterTime >=:preDate "
				+ "and kmsKmapsMain.docAlterTime <:nowDate");
		hql.setParameter("preDate", preDate, StandardBasicTypes.TIMESTAMP);
		hql.setParameter("nowDate", nowDate, StandardBasicTypes.TIMESTAMP);
		return (Long) kmsKmapsMainService.findList(hql).get(0);
	}
	
	private Long getTotalMapCount(String categoryId) throws Exception {
		// The where block is empty, so every KmsKmapsMain row is counted.
		String whereBlock = "";
		Long count = (Long) kmsKmapsMainService.findValue("count(*)",
				whereBlock, null).get(0);
		return count;
	}

	private Long getIntroMapCount() throws Exception {
		// Counts maps whose docIntrCount is above zero; a count of zero does not qualify.
		String whereBlock = "kmsKmapsMain.docIntrCount > 0";
		Long count = (Long) kmsKmapsMainService.findValue("count(*)",
				whereBlock, null).get(0);
		return count;
	}

	public void setKmsKmapsMainService(
			IKmsKmapsMainService kmsKmapsMainService) {
		this.kmsKmapsMainService = kmsKmapsMainService;
	}

}
