/*
 * Statistics helpers for learning and exam reports. avgRate averages pass rates for one category
 * from raw query rows. commonQuery runs a native SQL aggregate against a log table. The compare
 * methods express the change from a comparison value as a percent string or a rounded ratio, and
 * doubleToPercent formats a fraction for display.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import org.hibernate.query.Query;

public class LoperationUtil {
	/**
	 * 从分类的列表中把数据挑选出来
	 * @param category
	 * @param itr
	 * @return
	 * @throws Exception 
	 */
	
	public static Double avgRate(SysSimpleCategoryAuthTmpModel  category,Iterator<Object[]> itr) throws Exception {
		// Each row is expected to hold the rate at index 1 and a hierarchy path at index 4. Rows
		// whose path starts with the category's hierarchy id are averaged and removed from the
		// iterator, so later categories do not count them again. A null rate adds 0 but still
		// counts. For example, rates 0.5 and 0.8 give 1.3/2 = 0.65, returned as 65.0. The method
		// returns null when no row matches.
		Double passrate=null;
		Double sum=0.0d;	
		int count=0;
		while(itr.hasNext()) {
			Object[] item=itr.next();
			if(item[4]!=null){
				String hid=category.getFdHierarchyId();
				// A category without a hierarchy id matches no rows, so the result is null.
				if(StringUtil.isNotNull(hid)) {
					if(item[4].toString().startsWith(hid)) {
						sum+=(item[1]==null?0d:(Double)item[1]);
						count++;
						itr.remove();
					}
				}
			}
		}
		if(count>0) {
			passrate=sum/count;
			return Double.valueOf(NumberUtil.roundDecimal(passrate*100,2));
		}
		return null;
	}
	
	public static String commonQuery( String  tableName,String column, String timeColumn, List<String> tList, String fdCategoryId, String fdModelName) throws Exception {
		IBaseDao baseDao=(IBaseDao)SpringBeanUtil.getBean("KmssBaseDao");
		// tableName, column and timeColumn are placed directly into the SQL text. tList becomes an
		// IN condition through HQLUtil.buildLogicIN.
		String sql="select "+ column+" from " +  tableName + " where fd_target_name=:fdModelName and "+ HQLUtil.buildLogicIN(timeColumn, tList);
		if(StringUtil.isNotNull(fdCategoryId)) {			
		// The category filter keeps targets whose context category has a hierarchy id containing
		// fdCategoryId anywhere, because the parameter is wrapped in % on both sides.
		sql+=" and fd_target_id  in "+
			 "(select kms_log_common_context.doc_main_id from kms_log_common_context " + 
			 " where kms_log_common_context.fd_category in " + 
			 "(select kms_log_context_category.fd_id " + 
			 " from kms_log_context_category where kms_log_context_category.fd_hierarchy_id like:categorId) )";
		}
		Query query=baseDao.getHibernateSession().createNativeQuery(sql);
		if(StringUtil.isNotNull(fdCategoryId)) {	
			query.setString("categorId", "%"+fdCategoryId+"%");
		}
		query.setString("fdModelName", fdModelName);
		// uniqueResult expects at most one row. A null result is reported as "0".
		Object obj=query.uniqueResult();
		String result="0";
		if(obj!=null) {
			result=obj.toString();
		}
		return result;
	}
	/**
	 * 学习和环比的值
	 * @param learnt
	 * @param compareLearnt
	 * @return
	 */
	public static String compareSimPleNum(Integer learnt,Integer compareLearnt) {
		// Returns the absolute change as a whole percent. Integer division truncates, so 15
		// against 10 gives 100*5/10 = "50%", and 5 against 10 also gives "50%". A zero comparison
		// gives "--%", and a null argument gives "0".
		String rtn="0";
		if(learnt!=null && compareLearnt!=null) {
			if(compareLearnt==0) {
				rtn="--%";
			} else {
				Integer value=(100*(learnt-compareLearnt)/compareLearnt);
				if(value<0) {
					value=value*-1;
				}
				rtn=String.valueOf(value)+"%";
			}
		}
		return rtn;
	}
	
	/**
	 * 返回double学习对比
	 * @param learnt
	 * @param compareLearnt
	 * @return
	 */
	public static Double compareSimpleNum4D(Integer learnt,Integer compareLearnt) {
		// Returns the absolute change as a ratio rounded to two decimals, not a percent. For
		// example, 15 against 10 gives 0.5. A zero comparison gives null, and a null argument
		// gives 0.0.
		Double rtn=new Double(0.0);
		if(learnt!=null && compareLearnt!=null) {            
			if(compareLearnt==0) {                          
				return null;
			} else {
				rtn=(double)(Math.abs(learnt-compareLearnt))/(double)compareLearnt;
				rtn=Double.valueOf(NumberUtil.roundDecimal(rtn.doubleValue(),2));
				return rtn;
			}
		}
		return rtn;
	}
	
	/**
	 * 返回double对比
	 * @param learnt
	 * @param compareLearnt
	 * @return
	 */
	public static Double compareD4D(Double learnt,Double compareLearnt) {
		// Same as compareSimpleNum4D but for Double inputs. For example, 0.9 against 0.6 gives
		// 0.3/0.6 = 0.5.
		Double rtn=new Double(0.0);
		if(learnt!=null && compareLearnt!=null) {
			if(compareLearnt==0) {
				return null;
			}else {
				rtn=Math.abs(learnt-compareLearnt)/compareLearnt;
			    rtn=Double.valueOf(NumberUtil.roundDecimal(rtn.doubleValue(),2));
			    return rtn.doubleValue();
			}
		}
		return rtn;
	}

	
	
	/**
	 * 获取考试和环比的差距转化成值
	 * @param learnt
	 * @param compareLearnt
	 * @return
	 */
	public static String compareNum(Integer learnt,Integer compareLearnt) {
		// Computes exactly what compareSimPleNum does: a truncated absolute percent, "--%" for
		// zero and "0" for null.
		String rtn="0";
		if(learnt!=null && compareLearnt!=null) {
			if(compareLearnt==0) {
				rtn="--%";
			} else {
				Integer value=(100*(learnt-compareLearnt)/compareLearnt);
				if(value<0) {
					value=value*-1;
				}
				rtn=String.valueOf(value)+"%";
			}
		}
		return rtn;
	}
	
	public static String doubleToPercent(Double rate) {
		// Uses the default-locale percent format, so 0.5 is shown as "50%".
		NumberFormat num = NumberFormat.getPercentInstance();	
		String rates=num.format(rate);
		return rates;
	}
	
	
}
