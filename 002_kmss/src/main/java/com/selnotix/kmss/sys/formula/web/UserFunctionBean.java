/*
 * Resolves a person's display name from their id through the organisation person DAO, returning
 * null for an empty id, an unknown id or a failed lookup.
 */
package com.selnotix.kmss.sys.formula.web;

import com.selnotix.kmss.sys.organization.dao.ISysOrgPersonDao;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFunctionBean {

	private static final Logger logger = LoggerFactory.getLogger(UserFunctionBean.class);

	/**
	 * The DAO is fetched from Spring once when the class loads, so the Spring context must already
	 * be running by then.
	 */
	private static ISysOrgPersonDao sysOrgPersonDao = (ISysOrgPersonDao) SpringBeanUtil.getBean("sysOrgPersonDao");

	public String getUserNameById(String id) {
		if (StringUtil.isNotNull(id)) {
			try {
				SysOrgPerson sysOrgPerson = (SysOrgPerson) sysOrgPersonDao
						.findByPrimaryKey(id);
				if (sysOrgPerson == null) {
					return null;
				}
				return sysOrgPerson.getFdName();
			} catch (Exception e) {
				// The error is logged and not rethrown, so callers only see a null name.
				logger.error("查询人员信息(Bean)Exception", e);
			}
		}
		return null;
	}

}
