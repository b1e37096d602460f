/*
 * Static boolean helpers that each rule parser registers, so expressions can compare an
 * organization element, given as an object or as its id string, with an id, or test whether a
 * department id is among its parents; every helper answers false instead of throwing when input is
 * missing, and the negated forms just invert the positive result.
 */
package com.selnotix.kmss.sys.rule.parser.function;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class RuleExtendFunction {

	/**
	 * 判断组织架构元素（对象或其id）的id是否等于elemId
	 * 
	 * <li>方法名称：orgIsEqual</li>
	 @param elem
	 @param elemId
	 @return
	 */
	public static Boolean orgIsEqual(Object elem, String elemId) {
		if (elem == null || StringUtil.isNull(elemId)) {
			return false;
		}
		// Only SysOrgElement and String are accepted; any other type falls to the final else and
		// counts as not equal.
		if (elem instanceof SysOrgElement) {
			SysOrgElement sysOrgElement = (SysOrgElement)elem;
			if (!elemId.equals(sysOrgElement.getFdId())) {
				return false;
			}
		}else if (elem instanceof String) {
			String fdId = (String)elem;
			if (!elemId.equals(fdId)) {
				return false;
			}
		}else {
			return false;
		}
		return true;
	}
	/**
	 * <li>方法名称：orgIsNotEqual</li>
	 @param elem
	 @param elemId
	 @return
	 */
	public static Boolean orgIsNotEqual(Object elem, String elemId){
		// Because the positive form is false on null or blank input, this is true there, e.g.
		// orgIsNotEqual(null, "a") returns true.
		return !orgIsEqual(elem, elemId);
	}
	/**
	 * 判断组织架构元素的所有上级中是否包含deptId
	 * 
	 * <li>方法名称：orgIsBelong</li>
	 @param elem
	 @param deptId
	 @return
	 */
	public static Boolean orgIsBelong(Object elem, String deptId){
		if (elem == null || StringUtil.isNull(deptId)) {
			return false;
		}
		try {
			SysOrgElement sysOrgElement = null;
			if (elem instanceof SysOrgElement) {
				sysOrgElement = (SysOrgElement) elem;
			}else if (elem instanceof String) {
				String fdId = (String)elem;
				// A string is taken as an id and loaded through the sysOrgElementService bean; a
				// null lookup result gives false below.
				ISysOrgElementService orgElementService = (ISysOrgElementService)SpringBeanUtil.getBean("sysOrgElementService");
				sysOrgElement = (SysOrgElement)orgElementService.findByPrimaryKey(fdId);
			}
			if (sysOrgElement == null) {
				return false;
			}
			List<SysOrgElement> parents = sysOrgElement.getAllParent(false);
			for (SysOrgElement parent:parents) {
				if (parent.getFdId().equals(deptId)) {
					return true;
				}
			}
		}catch (Exception e) {
			// Any failure in the lookup or in walking the parents is reported as not belonging.
			return false;
		}
		return false;
	}
	/**
	 * <li>方法名称：orgIsNotBelong</li>
	 @param elem
	 @param deptId
	 @return
	 */
	public static Boolean orgIsNotBelong(Object elem,String deptId){
		return !orgIsBelong(elem, deptId);
	}
}
