/*
 * Checks single imported budget-detail values, either that a value is present or that a code
 * matches an active record. Both methods follow the same branches. validateProperty returns only
 * the message, while validatePropertys returns a map with the message under "info" and, when a
 * lookup finds a row, the first matching entity under "object". An empty message means the value
 * passed. Lookups run as HQL on the Hibernate session of the budget main service's DAO, scoped to
 * a company when one is given.
 */
package com.selnotix.kmss.fssc.budget.util;

import com.selnotix.kmss.fssc.budget.service.IFsscBudgetMainService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FsscBudgetValidateUtil {
	
	protected static IFsscBudgetMainService fsscBudgetMainService;
	
	/**
	 * Resolves the bean by name from Spring only while the static cache is empty, so later calls
	 * reuse the same service.
	 */
	public static IFsscBudgetMainService getFsscBudgetMainService() {
		if(fsscBudgetMainService==null){
			fsscBudgetMainService = (IFsscBudgetMainService)SpringBeanUtil.getBean("fsscBudgetMainService");
		}
		return fsscBudgetMainService;
	}
	/**
	 * 校验属性值
	 */
	public static String validateProperty(String fdCompanyId,String property,String value,String validateType) throws Exception{
		// Stays empty unless a check fails, and an unrecognised validateType also returns empty,
		// which reads as valid.
		String info = "";
		if("isNull".equals(validateType)){//不能为空
			if(StringUtil.isNull(value)){
				// The label key is "fsscBudgetDetail." plus the property, e.g. "fdBudgetItem"
				// gives "fsscBudgetDetail.fdBudgetItem", and the label replaces every {title} in
				// the message.
				info = ResourceUtil.getString("message.import.excel.null", "fssc-budget").replaceAll("\\{title\\}", 
						ResourceUtil.getString("fsscBudgetDetail."+property, "fssc-budget"));
			}
		}else if("isExist".equals(validateType)){//是否存在
			if(StringUtil.isNotNull(fdCompanyId)){
				List<String> idList = new ArrayList<String>();
				if("fdBudgetItem".equals(property)){//预算项目
					StringBuilder hql = new StringBuilder();
					hql.append("select fdId from FsscBaseBudgetItemCom t ");
					// Budget items are filtered on fdStatus "1" rather than on an availability
					// flag.
					hql.append(" where t.fdCompany.fdId=:fdCompanyId and t.fdStatus=:fdStatus");
					hql.append(" and t.fdCode=:fdCode");
					idList = getFsscBudgetMainService().getBaseDao().getHibernateSession().createQuery(hql.toString()).setParameter("fdCompanyId", fdCompanyId)
							.setParameter("fdStatus", "1").setParameter("fdCode", value).list();
				}else{
					// Dropping the two-letter prefix builds the entity name, e.g. "fdCostCenter"
					// becomes "FsscBaseCostCenter", and a cost-center group code is matched
					// against that same entity.
					String table = "FsscBase"+property.substring(2);
					if("fdCostCenterGroup".equals(property)){
						table = "FsscBaseCostCenter";
					}
					if("fdBudgetItem".equals(property)){//预算项目
						table = "FsscBase"+property.substring(2)+"Com";
					}
					StringBuilder hql = new StringBuilder();
					// The entity name is concatenated into the query, so the property must name a
					// mapped entity having fdCompany, fdIsAvailable and fdCode. The company and
					// code are bound as parameters.
					hql.append("select fdId from "+table+" t ");
					hql.append(" where t.fdCompany.fdId=:fdCompanyId and t.fdIsAvailable=:fdIsAvailable");
					hql.append(" and t.fdCode=:fdCode");
					idList = getFsscBudgetMainService().getBaseDao().getHibernateSession().createQuery(hql.toString()).setParameter("fdCompanyId", fdCompanyId)
							.setParameter("fdIsAvailable", true).setParameter("fdCode", value).list();
				}
				// The value passes if at least one row matches, so duplicate codes are not an
				// error.
				if(ArrayUtil.isEmpty(idList)){
					info = ResourceUtil.getString("message.import.excel.available", "fssc-budget").replaceAll("\\{title\\}", 
							ResourceUtil.getString("fsscBudgetDetail."+property, "fssc-budget")).replace("{value}", value);
				}
			}else{
				// Without a company, only departments and persons can be checked, matched by
				// number against available organisation elements.
				if("fdDept".equals(property) || "fdPerson".equals(property)){
					StringBuilder hql = new StringBuilder();
					hql.append("select fdId from SysOrgElement t ");
					hql.append(" where t.fdNo=:fdNo and t.fdIsAvailable=:fdIsAvailable");
					List<String> idList = getFsscBudgetMainService().getBaseDao().getHibernateSession().createQuery(hql.toString())
							.setParameter("fdNo", value).setParameter("fdIsAvailable", true).list();
					if(ArrayUtil.isEmpty(idList)){
						info = ResourceUtil.getString("message.import.excel.available", "fssc-budget").replaceAll("\\{title\\}", 
								ResourceUtil.getString("fsscBudgetDetail."+property, "fssc-budget")).replace("{value}", value);
					}
				}else{
					// Every other property fails here whatever its value, because it is only
					// looked up within a company.
					info = ResourceUtil.getString("message.import.excel.no.company", "fssc-budget");
				}
			}
		}
		return info;
	}
	
	/**
	 * 校验属性值
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> validatePropertys(String fdCompanyId,String property,String value,String validateType) throws Exception{
		// Runs the same checks as validateProperty, but the queries select whole entities so the
		// caller can use the match without a second lookup.
		String info = "";
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		if("isNull".equals(validateType)){//不能为空
			if(StringUtil.isNull(value)){
				info = ResourceUtil.getString("message.import.excel.null", "fssc-budget").replaceAll("\\{title\\}", 
						ResourceUtil.getString("fsscBudgetDetail."+property, "fssc-budget"));
			}
		}else if("isExist".equals(validateType)){//是否存在
			if(StringUtil.isNotNull(fdCompanyId)){
				List<Object> objList = new ArrayList<Object>();
				if("fdBudgetItem".equals(property)){//预算项目
					StringBuilder hql = new StringBuilder();
					hql.append("select t from FsscBaseBudgetItemCom t ");
					hql.append(" where t.fdCompany.fdId=:fdCompanyId and t.fdStatus=:fdStatus");
					hql.append(" and t.fdCode=:fdCode");
					objList = getFsscBudgetMainService().getBaseDao().getHibernateSession().createQuery(hql.toString()).setParameter("fdCompanyId", fdCompanyId)
							.setParameter("fdStatus", "1").setParameter("fdCode", value).list();
				}else{
					String table = "FsscBase"+property.substring(2);
					if("fdCostCenterGroup".equals(property)){
						table = "FsscBaseCostCenter";
					}
					if("fdBudgetItem".equals(property)){//预算项目
						table = "FsscBase"+property.substring(2)+"Com";
					}
					StringBuilder hql = new StringBuilder();
					hql.append("select t from "+table+" t ");
					hql.append(" where t.fdCompany.fdId=:fdCompanyId and t.fdIsAvailable=:fdIsAvailable");
					hql.append(" and t.fdCode=:fdCode");
					objList = getFsscBudgetMainService().getBaseDao().getHibernateSession().createQuery(hql.toString()).setParameter("fdCompanyId", fdCompanyId)
							.setParameter("fdIsAvailable", true).setParameter("fdCode", value).list();
				}
				if(ArrayUtil.isEmpty(objList)){
					info = ResourceUtil.getString("message.import.excel.available", "fssc-budget").replaceAll("\\{title\\}", 
							ResourceUtil.getString("fsscBudgetDetail."+property, "fssc-budget")).replace("{value}", value);
				}else{
					// When several rows match, only the first one returned is kept.
					rtnMap.put("object", objList.get(0));
				}
			}else{
				if("fdDept".equals(property) || "fdPerson".equals(property)){
					StringBuilder hql = new StringBuilder();
					hql.append("select t from SysOrgElement t ");
					hql.append(" where t.fdNo=:fdNo and t.fdIsAvailable=:fdIsAvailable");
					List<String> objList = getFsscBudgetMainService().getBaseDao().getHibernateSession().createQuery(hql.toString())
							.setParameter("fdNo", value).setParameter("fdIsAvailable", true).list();
					if(ArrayUtil.isEmpty(objList)){
						info = ResourceUtil.getString("message.import.excel.available", "fssc-budget").replaceAll("\\{title\\}", 
								ResourceUtil.getString("fsscBudgetDetail."+property, "fssc-budget")).replace("{value}", value);
					}else{
						rtnMap.put("object", objList.get(0));
					}
				}else{
					info = ResourceUtil.getString("message.import.excel.no.company", "fssc-budget");
				}
			}
		}
		// "info" is always present, while "object" is set only by a successful existence check, so
		// an isNull check never returns one.
		rtnMap.put("info", info);
		return rtnMap;
	}
	
}
