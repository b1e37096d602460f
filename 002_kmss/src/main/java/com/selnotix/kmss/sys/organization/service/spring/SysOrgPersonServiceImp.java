/*
 * Person service built on the element service, so it shares that class's session-based queries. It
 * reads a person's privilege record, sets the activation flag, marks the session for the second
 * login check, and stores a newly encoded password with its change time. The encoder is injected,
 * or taken from the Spring context on first use when none was set.
 */
package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPersonPrivilege;
import com.selnotix.kmss.sys.organization.service.IKmssPasswordEncoder;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysOrgPersonServiceImp extends SysOrgElementServiceImp
		implements ISysOrgPersonService {

	/** Session flag that sends a logged-in user to the second login check. */
	public static final String DOUBLE_VALIDATION_STATE = "DOUBLE_VALIDATION_STATE";

	private IKmssPasswordEncoder passwordEncoder;

	public void setPasswordEncoder(IKmssPasswordEncoder passwordEncoder) {
		this.passwordEncoder = passwordEncoder;
	}

	/**
	 * The bean found is kept in the field, so the lookup runs only once.
	 */
	private IKmssPasswordEncoder getPasswordEncoder() {
		if (passwordEncoder == null) {
			passwordEncoder = (IKmssPasswordEncoder) SpringBeanUtil
					.getBean("passwordEncoder");
		}
		return passwordEncoder;
	}

	@Override
	public SysOrgPersonPrivilege getByPerson(String personId) throws Exception {
		List list = getBaseDao().getHibernateSession()
				.createQuery("from SysOrgPersonPrivilege p where p.fdPerson.fdId=:personId")
				.setParameter("personId", personId).setMaxResults(1).list();
		return list.isEmpty() ? null : (SysOrgPersonPrivilege) list.get(0);
	}

	@Override
	public void updateTripartiteAdminActivation(String personId)
			throws Exception {
		SysOrgPerson person = (SysOrgPerson) findByPrimaryKey(personId,
				SysOrgPerson.class, true);
		// Null counts as not activated, and a person is written only when the flag is not already
		// true.
		if (person != null && !Boolean.TRUE.equals(person.getFdIsActivated())) {
			person.setFdIsActivated(Boolean.TRUE);
			getBaseDao().update(person);
		}
	}

	@Override
	public boolean doubleValidation(HttpServletRequest request, String personId)
			throws Exception {
		SysOrgPerson person = (SysOrgPerson) findByPrimaryKey(personId,
				SysOrgPerson.class, true);
		if (person == null) {
			return false;
		}
		// The flag is set only for a person who exists; an unknown id sets nothing and returns
		// false.
		request.getSession().setAttribute(DOUBLE_VALIDATION_STATE, "true");
		return true;
	}

	@Override
	public void saveNewPassword(String personId, String newPassword,
			RequestContext requestContext) throws Exception {
		SysOrgPerson person = (SysOrgPerson) findByPrimaryKey(personId,
				SysOrgPerson.class, false);
		person.setFdPassword(getPasswordEncoder().encodePassword(newPassword));
		person.setFdLastChangePwd(new Date());
		getBaseDao().update(person);
	}
}
