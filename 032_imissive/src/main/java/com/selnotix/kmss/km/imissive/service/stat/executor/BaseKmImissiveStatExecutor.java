/*
 * Builds HQL query text with named parameters for counting or listing official documents, returned
 * as StatHqlInfo objects. findImissiveByType chooses the send or receive model from fdMainType.
 * findImissiveUnite always queries the send model by joint sending unit. Each builder joins an
 * organization condition from getOrgDeptHqlInfo or getOrgDeptUniteHqlInfo, an optional date block
 * from getTimeScopeHqlInfo, and docDeleteFlag = 0. Each helper returns its own block and
 * parameters, which the builder copies into the final StatHqlInfo.
 */
package com.selnotix.kmss.km.imissive.service.stat.executor;

import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.sys.lbpmmonitor.util.StatHqlInfo;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BaseKmImissiveStatExecutor {
	
	/**
	 * For the send alias the condition matches the send unit, and for the receive alias the
	 * receive unit, binding orgId by name; any other alias gives an empty block. A null or empty
	 * orgId gives 1=2, which matches no rows, so a missing unit means an empty result.
	 */
	public StatHqlInfo getOrgDeptHqlInfo(String orgId, String tableName)
			throws Exception {
		StatHqlInfo hql = new StatHqlInfo();
		StringBuffer sb = new StringBuffer();
		
		List unitLists = new ArrayList();
			if (StringUtil.isNotNull(orgId)) {
				unitLists.add(orgId);
				if("kmImissiveSendMain".equals(tableName)){
					sb.append(" ( kmImissiveSendMain.fdSendtoUnit.fdId =:fdSendtoUnitId )");
					hql.setParameter("fdSendtoUnitId", orgId);
				}
				if("kmImissiveReceiveMain".equals(tableName)){
					sb.append("kmImissiveReceiveMain.fdReceiveUnit.fdId =:fdReceiveUnitId ");
					hql.setParameter("fdReceiveUnitId", orgId);
				}
			}else {
				sb.append(" 1=2 ");
			}
		hql.setHqlBlock(sb.toString());
		return hql;
	}
	
	/**
	 * Builds an OR of date ranges, one for each selected date kind, each from startDate up to
	 * endDate; a null date drops that side of every range.
	 */
	public StatHqlInfo getTimeScopeHqlInfo(Date startDate, Date endDate, String tableName, String dateQueryType){
		StatHqlInfo hql = new StatHqlInfo();
		String otherWhereBlock = "";
		Calendar endCalendar = Calendar.getInstance();
		Calendar startCalendar = Calendar.getInstance();
		// The Calendars start at the current time but are read only when the matching date is set;
		// the start is moved through ImissiveUtil.clearTime.
		if (startDate != null) {
			startCalendar.setTime(ImissiveUtil.clearTime(startDate));
		}
		if (endDate != null) {
			endCalendar.setTime(ImissiveUtil.fillTime(endDate));
			// The end bound is the filled end time pushed one day later, and it is compared with a
			// strict < below.
			endCalendar.add(Calendar.DATE, 1);
		}
		
		String createTimeWhereBlock = "";
		String publishTimeWhereBlock = "";
		String recordTimeWhereBlock = "";
		Boolean dateQueryType_1 = false;
		Boolean dateQueryType_2 = false;
		Boolean dateQueryType_3 = false;
		// dateQueryType is a semicolon list of the exact tokens 1, 2 and 3, so "1;3" selects kinds
		// 1 and 3; null or empty selects only kind 1.
		if(StringUtil.isNotNull(dateQueryType)){
			String[] dateQueryTypeArr = dateQueryType.split(";");
			if(Arrays.asList(dateQueryTypeArr).contains("1")){
				dateQueryType_1 = true;
			}
			if(Arrays.asList(dateQueryTypeArr).contains("2")){
				dateQueryType_2 = true;
			}
			if(Arrays.asList(dateQueryTypeArr).contains("3")){
				dateQueryType_3 = true;
			}
		}else{
			dateQueryType_1 = true;
		}
	   //创建时间
	   if(dateQueryType_1){
			// Kind 1 filters received documents on receive time and all others on draft time.
			if (startDate != null) {
				//如果是接收类型 按照 接收时间 筛选
				if("kmImissiveReceiveMain".equals(tableName)){
					createTimeWhereBlock = tableName+".fdReceiveTime >= :startDate";
				}else{
				   createTimeWhereBlock = tableName+".fdDraftTime >= :startDate";
				}
				hql.setParameter("startDate",startCalendar.getTime());
			}
			if (endDate != null) {
				//如果是接收类型 按照 接收时间 筛选
				if("kmImissiveReceiveMain".equals(tableName)){
					createTimeWhereBlock = StringUtil.linkString(createTimeWhereBlock, " and ", 
							tableName+".fdReceiveTime < :endDate ");
				}else{
					createTimeWhereBlock = StringUtil.linkString(createTimeWhereBlock, " and ", 
							tableName+".fdDraftTime < :endDate ");
					
				}
				hql.setParameter("endDate",endCalendar.getTime());
				
			}
	   }
		 //发布时间
	   if(dateQueryType_2){
			// Kind 2 filters received documents on sign time and all others on publish time.
			if (startDate != null) {
				//如果是接收类型 按照 签收时间 筛选
				if("kmImissiveReceiveMain".equals(tableName)){
					publishTimeWhereBlock = tableName+".fdSignTime >= :startDate";
				}else{
					publishTimeWhereBlock = tableName+".docPublishTime >= :startDate";
				}
				// All kinds share the startDate and endDate names and set them to the same values.
				hql.setParameter("startDate",startCalendar.getTime());
			}
			if (endDate != null) {
				//如果是接收类型 按照 签收时间 筛选
				if("kmImissiveReceiveMain".equals(tableName)){
					publishTimeWhereBlock = StringUtil.linkString(publishTimeWhereBlock, " and ", 
							tableName+".fdSignTime < :endDate ");
				}else{
					publishTimeWhereBlock = StringUtil.linkString(publishTimeWhereBlock, " and ", 
							tableName+".docPublishTime < :endDate ");
				}
				hql.setParameter("endDate",endCalendar.getTime());
				
			}
	   }
	  //登记日期
	   if(dateQueryType_3){
			// Kind 3 writes a condition only for the receive alias, on record time; for any other
			// alias its block stays empty.
			if (startDate != null) {
				//如果是接收类型 按照 登记时间 筛选
				if("kmImissiveReceiveMain".equals(tableName)){
					recordTimeWhereBlock = tableName+".fdRecordTime >= :startDate";
				}
				hql.setParameter("startDate",startCalendar.getTime());
			}
			if (endDate != null) {
				//如果是接收类型 按照 登记时间 筛选
				if("kmImissiveReceiveMain".equals(tableName)){
					recordTimeWhereBlock = StringUtil.linkString(recordTimeWhereBlock, " and ", 
							tableName+".fdRecordTime < :endDate ");
				}
				hql.setParameter("endDate",endCalendar.getTime());
				
			}
	   }
	   // Blocks are joined with or. For example, kinds 1 and 2 on the send alias with both dates
	   // give ( ( draft range ) or ( publish range ) ). With no dates the result is empty and
	   // callers add nothing.
	   if(StringUtil.isNotNull(createTimeWhereBlock)){
		   otherWhereBlock = " ( " + createTimeWhereBlock + " ) ";
	   }
	   if(StringUtil.isNotNull(publishTimeWhereBlock)){
		   if(StringUtil.isNotNull(otherWhereBlock)){
			   otherWhereBlock += " or ( " + publishTimeWhereBlock + " ) ";
		   }else{
			   otherWhereBlock = publishTimeWhereBlock;
		   }
	   }
	   if(StringUtil.isNotNull(recordTimeWhereBlock)){
		   if(StringUtil.isNotNull(otherWhereBlock)){
			   otherWhereBlock += " or ( " + recordTimeWhereBlock + " ) ";
		   }else{
			   otherWhereBlock = recordTimeWhereBlock;
		   }
	   }
		hql.setHqlBlock(StringUtil.isNotNull(otherWhereBlock) ? "( " + otherWhereBlock + " ) " : "");
		return hql;
	}
	
	
	/**
	 * 按公文类型（发文/收文）构建统计查询
	 * @param orgId 单位ID
	 * @param parameters 查询参数，fdMainType 为 "2" 时查询收文
	 * @return 查询语句及参数
	 */
	public StatHqlInfo findImissiveByType(String orgId, Map<String, Object> parameters, 
			Boolean getcount,String selectString, Date startDate, Date endDate,
			String dateQueryType) throws Exception  {
		StatHqlInfo hqlInfo = new StatHqlInfo();
		StringBuffer sb = new StringBuffer();
		// Only fdMainType is read from parameters: "2" selects received documents, and any other
		// value, null included, keeps sent documents.
		String fdMainType = (String) parameters.get("fdMainType");
		String tableName = "kmImissiveSendMain";
		String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";
		if("2".equals(fdMainType)){
			tableName = "kmImissiveReceiveMain";
			modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
		}
		// With getcount the query returns one count of distinct ids; otherwise it lists the
		// distinct selectString expressions, or the ids when selectString is empty.
		if(getcount){
			sb.append("select count( distinct "+tableName+".fdId)");
		}else {
			if(StringUtil.isNotNull(selectString)){
				sb.append("select distinct "+selectString);
			}else{
				sb.append("select distinct "+tableName+".fdId");
			}
		}
		sb.append(" from "+modelName+" "+tableName);
		sb.append(" where ");
		// The organization block comes straight after where and the date block is joined with and,
		// so the organization condition is always first.
		StatHqlInfo tmpHqlInfo = getOrgDeptHqlInfo(orgId, tableName);
		if (StringUtil.isNotNull(tmpHqlInfo.getHqlBlock())) {
			sb.append(tmpHqlInfo.getHqlBlock());
			// Each helper's parameters are copied into the result so that the query text and its
			// bindings stay together.
			hqlInfo.setParameter(tmpHqlInfo.getParameterList());
		}
		tmpHqlInfo = getTimeScopeHqlInfo(startDate, endDate, tableName, dateQueryType);
		if (StringUtil.isNotNull(tmpHqlInfo.getHqlBlock())) {
			sb.append(" and "+tmpHqlInfo.getHqlBlock()+" ");
			hqlInfo.setParameter(tmpHqlInfo.getParameterList());
		}
		// Deleted documents are left out by requiring docDeleteFlag = 0.
		sb.append("  and  "+tableName+".docDeleteFlag = 0");
		hqlInfo.setHqlBlock(sb.toString());
		return hqlInfo;
	}
	
	/**
	 * Matches sent documents whose joint sending units include orgId, using HQLUtil.buildLogicIN
	 * on a one-element list. No named parameter is registered here, and a null or empty orgId
	 * gives 1=2.
	 */
	public StatHqlInfo getOrgDeptUniteHqlInfo(String orgId)
			throws Exception {
		StatHqlInfo hql = new StatHqlInfo();
		StringBuffer sb = new StringBuffer();
		
		List unitLists = new ArrayList();
			if (StringUtil.isNotNull(orgId)) {
				unitLists.add(orgId);
				sb.append(HQLUtil.buildLogicIN("kmImissiveSendMain.fdOtherSendUnits.fdId", unitLists));
			}else {
				sb.append(" 1=2 ");
			}
		hql.setHqlBlock(sb.toString());
		return hql;
	}
	
	/**
	 * 构建联合发文单位的发文统计查询
	 * @param orgId 联合发文单位ID
	 * @param parameters 查询参数
	 * @return 查询语句及参数
	 */
	public StatHqlInfo findImissiveUnite(String orgId, Map<String, Object> parameters, Boolean getcount,String selectString,
			Date startDate, Date endDate, String dateQueryType) throws Exception  {
		StatHqlInfo hqlInfo = new StatHqlInfo();
		StringBuffer sb = new StringBuffer();
		// The query has the same shape as in findImissiveByType but always uses the send model
		// with the joint-unit condition, and parameters is never read.
		if(getcount){
			sb.append("select count( distinct kmImissiveSendMain.fdId)");
		}else {
			if(StringUtil.isNotNull(selectString)){
				sb.append("select distinct "+selectString);
			}else{
				sb.append("select distinct kmImissiveSendMain.fdId");
			}
		}
		sb.append(" from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain");
		sb.append(" where ");
		StatHqlInfo tmpHqlInfo = getOrgDeptUniteHqlInfo(orgId);
		if (StringUtil.isNotNull(tmpHqlInfo.getHqlBlock())) {
			sb.append(tmpHqlInfo.getHqlBlock());
			hqlInfo.setParameter(tmpHqlInfo.getParameterList());
		}
		tmpHqlInfo = getTimeScopeHqlInfo(startDate, endDate, "kmImissiveSendMain", dateQueryType);
		if (StringUtil.isNotNull(tmpHqlInfo.getHqlBlock())) {
			sb.append(" and "+tmpHqlInfo.getHqlBlock()+" ");
			hqlInfo.setParameter(tmpHqlInfo.getParameterList());
		}
		sb.append("  and  kmImissiveSendMain.docDeleteFlag = 0");
		hqlInfo.setHqlBlock(sb.toString());
		return hqlInfo;
	}
	
}
