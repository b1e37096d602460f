/*
 * The helpers here build HQL where-clauses from HTTP request parameters. Each appends " and
 * <property> <op> :<name>" to a shared StringBuffer, so the buffer has to already hold a
 * condition. Each also binds the value on HQLInfo under the same name as the request parameter.
 * Money and date helpers read a companion "<name>Type" parameter for the operator and "<name>2"
 * for a range's upper bound. Date clauses are written by addLogicExpression.
 */
package com.selnotix.kmss.fssc.loan.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class FsscLoanSearchUtil {

	/*
	 * 封装关于等于的查询条件
	 */
	public void addSringWhereBlock(HttpServletRequest request, StringBuffer sb,
			HQLInfo hqlInfo, String property, String paramStr){
		// If the parameter is missing or empty, neither a clause nor a binding is added.
		String param = request.getParameter(paramStr);
		if(StringUtil.isNotNull(param)){
			sb.append(" and ").append(property).append(" = :").append(paramStr);
			hqlInfo.setParameter(paramStr, param);
		}
	}
	
	/*
	 * 封装与Like相关的查询条件
	 */
	public void addLikeWhereBlock(HttpServletRequest request, StringBuffer sb,
			HQLInfo hqlInfo, String property, String paramStr){
		String param = request.getParameter(paramStr);
		if(StringUtil.isNotNull(param)){
			sb.append(" and ").append(property).append(" like :").append(paramStr);
			// The value is wrapped in % on both sides, so "abc" matches any value containing abc.
			hqlInfo.setParameter(paramStr, new StringBuilder("%"+param+"%").toString());
		}
	}
	
	/**
	 * 封装Boolean类型的查询条件
	 * @param request
	 * @param sb
	 * @param hqlInfo
	 * @param property
	 * @param paramStr
	 */
	public void addBooleanWhereBlock(HttpServletRequest request, StringBuffer sb,
			HQLInfo hqlInfo, String property, String paramStr){
		String param = request.getParameter(paramStr);
		if(StringUtil.isNotNull(param)){
			sb.append(" and ").append(property).append(" = :").append(paramStr);
			// Boolean.valueOf gives true only for "true" in any case; every other value binds
			// false.
			hqlInfo.setParameter(paramStr, Boolean.valueOf(param));
		}
	}
	
	/**
	 * 封装金额类型的查询条件
	 * @param request
	 * @param sb
	 * @param hqlInfo
	 * @param property
	 * @param paramStr
	 */
	public void addMoneyWhereBlock(HttpServletRequest request, StringBuffer sb, HQLInfo hqlInfo, String property, String paramStr){
		String param = request.getParameter(paramStr);
		// Values are parsed with Double.valueOf, so non-numeric input throws
		// NumberFormatException. A missing or unknown type adds nothing.
		if (StringUtil.isNotNull(param)) {
			String type = request.getParameter(paramStr + "Type");
			if ("eq".equals(type)) {
				sb.append(" and ").append(property).append("=:").append(paramStr);
				hqlInfo.setParameter(paramStr, Double.valueOf(param));
			} else if ("gt".equals(type)) {
				sb.append(" and ").append(property).append(">:").append(paramStr);
				hqlInfo.setParameter(paramStr, Double.valueOf(param));
			} else if ("sm".equals(type)) {
				sb.append(" and ").append(property).append("<:").append(paramStr);
				hqlInfo.setParameter(paramStr, Double.valueOf(param));
			} else if ("nsm".equals(type)) {
				sb.append(" and ").append(property).append(">=:").append(paramStr);
				hqlInfo.setParameter(paramStr, Double.valueOf(param));
			} else if ("ngt".equals(type)) {
				sb.append(" and ").append(property).append("<=:").append(paramStr);
				hqlInfo.setParameter(paramStr, Double.valueOf(param));
			} else if ("bt".equals(type)) {
				// For a range the upper bound is read from "<name>2". If it is empty the lower
				// value is reused, so amount=100 with no amount2 gives 100 to 100.
				sb.append(" and ").append(property).append(">=:").append(paramStr).append(" and ").append(property).append("<=:").append(paramStr + 2);
				hqlInfo.setParameter(paramStr, Double.valueOf(param));
				String param2 = request.getParameter(paramStr + 2);
				if (StringUtil.isNull(param2)) {
					param2 = param;	
				} 
				hqlInfo.setParameter(paramStr + 2, Double.valueOf(param2)); 
			}
		}
	}
	
	/*
	 * 封装与日期相关的查询
	 */
	public void addTimeWhereBlock(HttpServletRequest request, StringBuffer sb,
			HQLInfo hqlInfo, String property, String paramStr){
		String time = request.getParameter(paramStr);
		if(StringUtil.isNotNull(time)){
			String type = request.getParameter(paramStr + "Type");
			// The date is parsed in the request's locale.
			Date d = DateUtil.convertStringToDate(time, "date", request.getLocale());
			// Equality on a day becomes a range, at or after that day and before the next one.
			// This way times within the day still match.
			if ("eq".equals(type)) {
				type = "bt";
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				c.add(Calendar.DATE, 1);
				hqlInfo.setParameter(paramStr, d);
				hqlInfo.setParameter(paramStr + 2, c.getTime());
			} else if ("bt".equals(type)) {
				// The day after the end date is the exclusive upper bound, so the whole end day is
				// included. With no end date the range covers just the start day.
				String fdFilingTime2 = request.getParameter(paramStr + 2);
				Date d2 = d;
				if (StringUtil.isNotNull(fdFilingTime2)) {
					d2 = DateUtil.convertStringToDate(fdFilingTime2, "date", request.getLocale());
				}             		
				Calendar c = Calendar.getInstance();
				c.setTime(d2);
				c.add(Calendar.DATE, 1);
				hqlInfo.setParameter(paramStr, d);
				hqlInfo.setParameter(paramStr + 2, c.getTime());
			} else if ("nlt".equals(type) || "lt".equals(type)) {
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				c.add(Calendar.DATE, 1);
				hqlInfo.setParameter(paramStr, c.getTime());
			} else if ("nel".equals(type) || "el".equals(type)) {
				hqlInfo.setParameter(paramStr, d);
			}
			// The operator comes from addLogicExpression, using the type after eq was rewritten to
			// bt. With a missing or unknown type, no clause and no binding are added.
			addLogicExpression(sb, property, type, paramStr, paramStr + 2);
		}
	}
	
	/**
	 * 封装是否有余额查询条件
	 * @param request
	 * @param sb
	 * @param hqlInfo
	 * @param property
	 * @param paramStr
	 */
	public void addStatusWhereBlock(HttpServletRequest request, StringBuffer sb,
			HQLInfo hqlInfo, String property, String paramStr){
		String param = request.getParameter(paramStr);
		if(StringUtil.isNotNull(param)){
			// "1" adds an equals clause and "2" a greater-than clause, both bound to the string
			// "0.00". Any other value adds nothing.
			if ("1".equals(param)){
				sb.append(" and ").append(property).append("=:").append(paramStr);
				hqlInfo.setParameter(paramStr, "0.00");
			} else if("2".equals(param)){
				sb.append(" and ").append(property).append(">:").append(paramStr);
				hqlInfo.setParameter(paramStr, "0.00");
			}
		}
	}
	
	
	
	/*
	 * 封装in的查询条件
	 */
	public void addInWhereBlock(HttpServletRequest request, StringBuffer sb,
			HQLInfo hqlInfo, String property, String param){
		if(StringUtil.isNotNull(param)){
			// The value is appended straight into the clause text; no parameter is bound.
			sb.append(" and ").append(property).append(" in(").append(param).append(" ) ");
		}
	}
	
	/**
	 * Builds a quoted, comma-separated list in which each single quote is doubled and null entries
	 * are skipped. For example the elements a and o'k give 'a','o''k', in the set's iteration
	 * order. A null or empty set returns an empty string.
	 */
	public String replaceToSQLString(Set<Object> set){
		if(set == null || set.isEmpty()){
			return "";
		}
		String rtnStr = "'";
		int i = 0;
		for(Object obj : set){
			if(obj == null){
				continue;
			}
			if(i != 0){
				rtnStr += "','";
			}
			rtnStr += obj.toString().replace("'", "''");
			i++;
		}
		rtnStr += "'";
		return rtnStr;
	}
	
	/**
	 * Operator mapping: eq gives "=", lt ">", el "<", nel ">=" and nlt "<=". bt gives ">=
	 * paramStr1 and < paramStr2". Any other type appends nothing.
	 */
	public static void addLogicExpression(StringBuffer sb, String property, String type, String paramStr1, String paramStr2) 
	{
		if ("eq".equals(type)) {
			sb.append(" and ").append(property).append("=:").append(paramStr1);
		} else if ("lt".equals(type)) {
			sb.append(" and ").append(property).append(">:").append(paramStr1);
		} else if ("el".equals(type)) {
			sb.append(" and ").append(property).append("<:").append(paramStr1);
		} else if ("nel".equals(type)) {
			sb.append(" and ").append(property).append(">=:").append(paramStr1);
		} else if ("nlt".equals(type)) {
			sb.append(" and ").append(property).append("<=:").append(paramStr1);
		} else if ("bt".equals(type)) {
			sb.append(" and ").append(property).append(">=:").append(paramStr1).append(" and ").append(property).append("<:").append(paramStr2);
		}
	}
	
}
