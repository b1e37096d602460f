package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseConcernService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTempletService;
import com.selnotix.kmss.km.supervise.util.ChartResult;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;
import com.sunbor.web.tag.Page;

import edu.emory.mathcs.backport.java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.hibernate.Query;
import org.springframework.context.ApplicationListener;

public class KmSuperviseMainServiceImp extends ExtendDataServiceImp
		implements IKmSuperviseMainService, ApplicationListener {

    /**
	 * 督办任务图表-生成
	 * @return
	 * @throws Exception
	 */
	private ChartResult buildOverviewChartForItems() throws Exception {
		ChartResult result = new ChartResult();
		Map<String, Object> seriesData = null;
		List<Long> counts = null;
		StringBuffer xAxis = new StringBuffer();

		// 草稿-》10 未归档-》15 不参与统计
		List<String> statusList = new ArrayList<String>();
		statusList.add("20");
		statusList.add("30");
		statusList.add("40");
		statusList.add("50");

		HQLInfo hqlInfo = new HQLInfo();

		//  按责任单位分组查询
		String hql = "select kmSuperviseMain.fdUnit.fdName,kmSuperviseMain.fdUnit.fdId " +
				"from com.selnotix.kmss.km.supervise.model.KmSuperviseMain kmSuperviseMain " +
				"where 1=1 GROUP BY kmSuperviseMain.fdUnit.fdId, kmSuperviseMain.fdUnit.fdName";

		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		List list = query.list();
		// 记录图表中的y值
		for(int num=0; num<statusList.size(); num++) {
			seriesData = new HashMap<String, Object>();
			counts = new ArrayList<Long>();
			for(int i=0; i<list.size(); i++) {
				// Unit names are added only on the first status pass, so each unit appears once on
				// the x axis, in the same order as every series' counts.
				Object[] obj = (Object[])list.get(i);//obj[0] 单位名称 obj[1]单位fdId
				// One count query runs per unit per status. For example, 10 units and 4 statuses
				// give 40 queries.
				counts.add(getCountByStatus(String.valueOf(obj[1]),statusList.get(num)));
				if(num==0){
					xAxis.append(String.valueOf(obj[0])).append(",");
				}
			}
			seriesData.put("name", ResourceUtil.getString("km-supervise:enums.doc_status."+statusList.get(num)));
			seriesData.put("type", "bar");
			seriesData.put("data", counts);
			result.getSeriesData().add(seriesData);
		}
		result.getTitle().put("text", "");
		// 记录图表中的x值,所有的统计项
		result.addXAxis("", "category", xAxis.toString());
		result.addYAxis(ResourceUtil.getString("km-supervise:kmSupervise.fdNumber"), "value","");

		return result;
	}
	/**
	 * 统计某责任单位下指定状态的督办单数量
	 * fdUnitId 责任单位Id
	 * status 督办单状态
	 */
	private Long getCountByStatus(String fdUnitId,String status) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(" count(*) ");
		hqlInfo.setWhereBlock(" kmSuperviseMain.fdUnit.fdId =:fdId and kmSuperviseMain.docStatus = :status");
		hqlInfo.setParameter("fdId", fdUnitId);
		hqlInfo.setParameter("status", status);
		List<Long> list = findValue(hqlInfo);
		// A count(*) query always returns exactly one row, so get(0) holds the count, which is 0
		// when nothing matches.
		return list.get(0);
	}

	/**
	 * 一次性任务分布列表
	 * @return
	 */
	private ChartResult buildOverviewChartForTask() {
		return null;
	}

	/**
	 * 满意程度统计
	 * @return
	 * @throws Exception
	 */
	private ChartResult buildOverviewChartForSatisfactione() throws Exception {
		ChartResult result = new ChartResult();

		List<String> finishLevelList = new ArrayList<String>();
		finishLevelList.add("1");
		finishLevelList.add("2");
		finishLevelList.add("3");
		finishLevelList.add("4");
		finishLevelList.add("5");

		List<Long> counts = new ArrayList<Long>();
		StringBuffer xAxis = new StringBuffer();

		// 按照不同满意度分类查询
		HQLInfo hqlInfo = null;
		long count = 0L;
		for (String level : finishLevelList) {
			count = 0L;
			hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" kmSuperviseMain.fdFinishLevel =:fdFinishLevel");
			hqlInfo.setParameter("fdFinishLevel", level);
			hqlInfo.setSelectBlock("count(*)");

			List<Long> list = findValue(hqlInfo);
			count = count+list.get(0);
			// Levels with a zero count are left out of both the data and the labels, so the pie
			// values and labels stay aligned by position. For example, counts of 3,0,2,0,0 for
			// levels 1 to 5 give data [3,2] and labels for levels 1 and 3 only.
			if(count > 0){
				counts.add(count);
				xAxis.append(ResourceUtil.getString("km-supervise:enums.level."+level)).append(",");
			}
		}

		Map<String, Object> seriesData = new HashMap<String, Object>();
		seriesData.put("type", "pie");
		seriesData.put("radius","50%");
		seriesData.put("data", counts);
		result.getSeriesData().add(seriesData);

		if(xAxis.length() > 0 ){
			// 去掉最后一个逗号
			xAxis.deleteCharAt(xAxis.length()-1);
		}

		// 记录图表中的x值,所有的统计项
		result.addXAxis("", "category", xAxis.toString());

		return result;
	}

    /**
     * 根据类别返回相应个数
     * @param type:draft:我创建的，approved已审，其他为全部
     * @param isDraft 为true时只统计草稿
     * @return
     * @throws Exception
     */
    @Override
    public String getCount(String type,Boolean isDraft) throws Exception {
        String count = "0";
		HQLInfo hql = new HQLInfo();
		if("draft".equals(type)){
			String whereBlock = " kmSuperviseMain.docCreator.fdId=:createorId";
			// isDraft is unboxed here, so it must not be null when type is "draft".
			if(isDraft){
				whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.docStatus=:docStatus");
				hql.setParameter("docStatus", "10");
			}
			hql.setParameter("createorId", UserUtil.getUser().getFdId());
			whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew ");
			hql.setParameter("fdIsNew", Boolean.TRUE);
			// A change flag that is false or null both count as unchanged.
			whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
			hql.setParameter("fdChangeFlag", Boolean.FALSE);
			hql.setWhereBlock(whereBlock);
		}else if("approved".equals(type)){
			LbpmUtil.buildLimitBlockForMyApproved(
					"kmSuperviseMain", hql, UserUtil.getUser().getFdId());
			hql.setAuthCheckType(null);
        }else{
            // Any type other than "draft" or "approved" counts every record.
            hql.setWhereBlock(" 1=1 ");
        }
        Page page = this.findPage(hql);
        count = Integer.toString(page.getTotalrows());
        return count;
    }
	/**
	 * 所有的模块
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<String> getModules() throws Exception {
		// Grouping by model name returns each module name once.
		String hql = "select kmSuperviseMain.fdModelName from com.selnotix.kmss.km.supervise.model.KmSuperviseMain kmSuperviseMain where 1=1 group by kmSuperviseMain.fdModelName";

		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		return query.list();
	}

	/**
	 * 移动端首页显示数量
	 */
	@Override
	public JSONArray getSuperviseMobileIndex(HttpServletRequest request) throws Exception {
		Locale locale = request.getLocale();
		JSONArray ja = new JSONArray();
		JSONObject json = null;
		HQLInfo info = null;
		List list = null;
		// The current person's id is used for every role filter below.
		String userId = UserUtil.getKMSSUser().getPerson().getFdId();

		// 待审批事宜
		json = new JSONObject();
		json.put("name", "approval");
		json.put("count", "0");
		info = new HQLInfo();
		SysFlowUtil.buildLimitBlockForMyApproval(
				"kmSuperviseMain", info);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (list != null) {
			json.put("count", list.get(0) + "");
		}
		ja.add(json);


		// The published count is kept so the later "WoDuBanDe" entry can reuse it instead of
		// querying status 30 again.
		long myCount = 0;
		// 我为协调人且已发布的督办数量
		json = new JSONObject();
		json.put("name", "mySupervise");
		json.put("count", "0");
		info = new HQLInfo();
		info.setWhereBlock("kmSuperviseMain.fdLead.fdId=:fdLead  and kmSuperviseMain.docStatus='30'");
		info.setParameter("fdLead", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (list != null) {
			json.put("count", list.get(0) + "");
			myCount = (Long)list.get(0);
		}
		ja.add(json);


		// The published count is kept for reuse by the "WoFuZeDe30" entry.
		long chargeCount = 0;
		// 我为发起人且已发布的督办数量
		json = new JSONObject();
		json.put("name", "WoFuZeDe");
		json.put("count", "0");
		info = new HQLInfo();
		info.setWhereBlock("kmSuperviseMain.fdSponsor.fdId=:fdSponsorId  and kmSuperviseMain.docStatus='30'");
		info.setParameter("fdSponsorId", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (list != null) {
			json.put("count", list.get(0) + "");
			chargeCount = (Long)list.get(0);
		}
		ja.add(json);


		// The published count is kept for reuse by the "SuoYouDuBan30" entry.
		long handleCount = 0;
		// 我为责任人且已发布的督办数量
		json = new JSONObject();
		json.put("name", "SuoYouDuBan");
		json.put("count", "0");
		info = new HQLInfo();
		info.setWhereBlock("kmSuperviseMain.fdResponsible.fdId=:fdResponsibleId  and kmSuperviseMain.docStatus='30'");
		info.setParameter("fdResponsibleId", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (list != null) {
			json.put("count", list.get(0) + "");
			handleCount = (Long)list.get(0);
		}
		ja.add(json);

		// 待我审批的数量
		json = new JSONObject();
		// This entry uses the same approval limit block as "approval", so both entries carry the
		// same count.
		json.put("name", "audit");
		json.put("count", "0");
		info = new HQLInfo();
		SysFlowUtil.buildLimitBlockForMyApproval(
				"kmSuperviseMain", info);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (list != null) {
			json.put("count", list.get(0) + "");
		}
		ja.add(json);

		// 我立项的
		json = new JSONObject();
		json.put("name", "myLiXiang");
		json.put("count", "0");
		info = new HQLInfo();
		info.setWhereBlock("kmSuperviseMain.docCreator.fdId=:docCreatorId and kmSuperviseMain.docStatus='30'");
		info.setParameter("docCreatorId", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		// The label falls back in steps: the published count with tip1, then the count of all
		// created records with tip2, then the tip3 text alone.
		if (list != null && (Long)list.get(0) > 0) {
			json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
		}else{
			info.setWhereBlock("kmSuperviseMain.docCreator.fdId=:docCreatorId");
			list = findValue(info);
			if (list != null && (Long)list.get(0) > 0){
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip2",locale));
			}else{
				json.put("count", ResourceUtil.getString("km-supervise:mobile.tip3",locale));
			}
		}
		ja.add(json);

		// 我督办的：有已发布的显示其数量，否则显示已提交及以后的数量
		json = new JSONObject();
		json.put("name", "WoDuBanDe");
		json.put("count", "0");
		info = new HQLInfo();
		// docStatus is compared as a string, which orders correctly only while all status codes
		// have the same length, such as "30", "40" and "50".
		info.setWhereBlock("kmSuperviseMain.fdLead.fdId=:fdLead and kmSuperviseMain.docStatus>'20'");
		info.setParameter("fdLead", userId);
		info.setSelectBlock("count(*)");
		// This result is read only when myCount is 0.
		list = findValue(info);
		if (myCount > 0) {
			json.put("count", myCount + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
		}else{
			if (list != null && (Long)list.get(0) > 0){
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip4",locale));
			}else {
				json.put("count", ResourceUtil.getString("km-supervise:mobile.tip5", locale));
			}
		}
		ja.add(json);

		// 我发起的：有已发布的显示其数量，否则显示已提交及以后的数量
		json = new JSONObject();
		json.put("name", "WoFuZeDe30");
		json.put("count", "0");
		info = new HQLInfo();
		info.setWhereBlock("kmSuperviseMain.fdSponsor.fdId=:fdSponsorId  and kmSuperviseMain.docStatus>'20'");
		info.setParameter("fdSponsorId", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (chargeCount > 0) {
			json.put("count", chargeCount + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
		}else{
			if (list != null && (Long)list.get(0) > 0){
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip6",locale));
			}else {
				json.put("count", ResourceUtil.getString("km-supervise:mobile.tip7", locale));
			}
		}
		ja.add(json);

		// 我负责的：有已发布的显示其数量，否则显示已提交及以后的数量
		json = new JSONObject();
		json.put("name", "SuoYouDuBan30");
		json.put("count", "0");
		info = new HQLInfo();
		info.setWhereBlock("kmSuperviseMain.fdResponsible.fdId=:fdResponsibleId  and kmSuperviseMain.docStatus>'20'");
		info.setParameter("fdResponsibleId", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (handleCount > 0) {
			json.put("count", handleCount + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
		}else{
			if (list != null && (Long)list.get(0) > 0){
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip8",locale));
			}else {
				json.put("count", ResourceUtil.getString("km-supervise:mobile.tip9", locale));
			}
		}
		ja.add(json);

		// 抄送我的：有已发布的显示其数量，否则显示已提交及以后的数量
		json = new JSONObject();
		json.put("name", "ChaoSongWoDe");
		json.put("count", "0");
		info = new HQLInfo();
		StringBuffer sb = new StringBuffer();
		sb.append("'"+userId+"'");
		// fd_source_id values are record ids; they feed the IN clause below.
		String sql = "select fd_source_id from km_supervise_main_ccid where fd_target_id in ("+sb.toString()+")";
		List sqlList = getBaseDao().getHibernateSession().createSQLQuery(sql).list();
		// With no carbon-copy rows, only the tip11 text is shown and no count query runs.
		if(sqlList != null && sqlList.size() > 0){
			info.setWhereBlock(HQLUtil.buildLogicIN("kmSuperviseMain.fdId", sqlList)+" and kmSuperviseMain.docStatus='30'");
			info.setSelectBlock("count(*)");
			list = findValue(info);
			if (list != null && (Long)list.get(0) > 0) {
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
			}else{
				info.setWhereBlock(HQLUtil.buildLogicIN("kmSuperviseMain.fdId", sqlList)+" and kmSuperviseMain.docStatus>20");
				list = findValue(info);
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip10",locale));
			}
		}else{
			json.put("count",  ResourceUtil.getString("km-supervise:mobile.tip11",locale));
		}
		ja.add(json);

		// 我关注的：有已发布的显示其数量，否则显示全部关注的数量
		json = new JSONObject();
		json.put("name", "WoGuanZhuDe");
		json.put("count", "0");
		info = new HQLInfo();
		IKmSuperviseConcernService kmSuperviseConcernService = (IKmSuperviseConcernService) SpringBeanUtil.getBean("kmSuperviseConcernService");
		HQLInfo infoC = new HQLInfo();
		infoC.setSelectBlock("kmSuperviseConcern.fdSupervise.fdId");
		infoC.setWhereBlock("kmSuperviseConcern.fdPerson=:fdPerson");
		infoC.setParameter("fdPerson", UserUtil.getKMSSUser().getPerson());
		List valueList =  kmSuperviseConcernService.findList(infoC);
		if(valueList != null && valueList.size() > 0){
			// No select block is set, so the count shown is the number of rows returned, not a
			// count(*) value.
			info.setWhereBlock(HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList)+" and kmSuperviseMain.docStatus=30");
			list = findValue(info);
			if (list != null && list.size() > 0) {
				json.put("count", list.size() + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
			}else{
				info.setWhereBlock(HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
				list = findValue(info);
				json.put("count", list.size() + " " + ResourceUtil.getString("km-supervise:mobile.tip12",locale));
			}
		}else{
			json.put("count", ResourceUtil.getString("km-supervise:mobile.tip13",locale));
		}
		ja.add(json);

		return ja;
	}
	/**
	 * The key is looked up in the km-supervise resource bundle.
	 */
	private String getStr(String key) {
		return ResourceUtil.getString(key, "km-supervise");
	}

	/**
	 * 构造导入模板工作簿，附一行示例数据
	 */
	@Override
	public WorkBook buildTemplateWorkbook(HttpServletRequest request) throws Exception {
		String baseColumns[] = {
				getStr("kmSuperviseMain.docSubject"),// 督办名称[0]
				getStr("kmSuperviseMain.docTemplate"),// 督办模板[1]
				getStr("kmSuperviseMain.fdLead"),// 协调人[2]
				getStr("kmSuperviseMain.fdSponsor"),// 发起人[3]
				getStr("kmSuperviseMain.fdUnit"),// 责任单位[4]
				getStr("kmSuperviseMain.fdResponsible"),// 责任人[5]
				getStr("kmSuperviseMain.fdRecipients"),// 抄送人[6]
				getStr("kmSuperviseMain.fdLevel"),// 督办级别[7]
				getStr("kmSuperviseMain.fdUrgency"),// 紧急程度[8]
				getStr("kmSuperviseMain.fdApprovalTime"),// 立项日期[9]
				getStr("kmSuperviseMain.fdFinishTime"),// 计划完成日期[10]
				getStr("kmSuperviseMain.fdContent"),// 督办内容[11]
				getStr("kmSuperviseMain.attFinish")// [12]
		};
		// These are positions in baseColumns: subject, template, lead, sponsor, unit, responsible,
		// approval time and finish time. They must be updated if the columns are reordered.
		Integer[] notNullArr = {0,1,2,3,4,5,9,10};
		// The array holds Integer objects, so contains(i) autoboxes the int index and matches by
		// value.
		List<Integer> notNullList = Arrays.asList(notNullArr);
		String filename = getStr("kmSuperviseMain.import.templateFile");
		WorkBook wb = new WorkBook();
		// 设置语言，为后续转换枚举值做准备
		wb.setLocale(request.getLocale());
		Sheet sheet = new Sheet();
		sheet.setTitle(filename);

		// 添加基础字段，必填列标红
		for (int i = 0; i < baseColumns.length; i++) {
			Column col = new Column();
			col.setTitle(baseColumns[i]);
			if(notNullList.contains(i)){
				col.setRedFont(true);
			}
			sheet.addColumn(col);
		}
		String docTemplate= request.getParameter("docTemplate");
		KmSuperviseTemplet templet = (KmSuperviseTemplet) ((IKmSuperviseTempletService) SpringBeanUtil.getBean("kmSuperviseTempletService")).findByPrimaryKey(docTemplate);
		String fullName = getFullName(templet);
		List contentList = new ArrayList();
		// The array is sized to the column count (13). Each index below must match the column
		// order in baseColumns.
		Object[] objs = new Object[sheet.getColumnList().size()];

		objs[0] = "督办1";
		// This is the category path plus the template name, for example "P/C/A". It is empty when
		// no template is found for the docTemplate parameter.
		objs[1] = fullName;
		objs[2] = "test";
		objs[3] = "test";
		objs[4] = "示例单位";
		objs[5] = "test";
		objs[6] = "test、test、test";
		objs[7] = "普通";
		objs[8] = "一般";
		objs[9] = "2018-07-24 17:18";
		objs[10] = "2018-08-04 00:00";
		objs[11] = "督办内容";
		objs[12] = "C:/Users/Administrator/Desktop/证书.jpg";

		contentList.add(objs);
		sheet.setContentList(contentList);
		wb.addSheet(sheet);
		wb.setFilename(filename);
		return wb;
	}
	/**
	 * This builds "root/.../category/templateName". For example, template "A" in category "C"
	 * under parent "P" gives "P/C/A". A null template gives an empty string.
	 */
	private String getFullName(KmSuperviseTemplet templet){
		StringBuilder sb = new StringBuilder();
		if(templet!=null){
			sb.append(templet.getFdName());
			SysCategoryMain category = templet.getDocCategory();
			getParentCategory(category,sb);
		}
		return sb.toString();
	}

	private void getParentCategory(SysCategoryMain category, StringBuilder sb){
		if(category!=null){
			// Each name is inserted at the front, so walking up to the root builds the path from
			// the top down, with a "/" after every category name.
			sb.insert(0, category.getFdName()+"/");
			SysCategoryMain parent = (SysCategoryMain) category.getFdParent();
			if(parent!=null){
				getParentCategory(parent, sb);
			}
		}
	}

}
