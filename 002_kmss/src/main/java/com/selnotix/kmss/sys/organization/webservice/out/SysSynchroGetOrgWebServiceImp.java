/*
 * Reads org elements changed after beginTimeStamp, ordered by alter time then id, and caps them at
 * count when count is positive. A full batch is topped up with the rest of the elements that share
 * the last one's alter time. Every element becomes a JSON object in the message, and timeStamp
 * ends as the last non-null alter time, ready to be sent back as the next beginTimeStamp.
 */
package com.selnotix.kmss.sys.organization.webservice.out;

import com.selnotix.kmss.sys.organization.dao.ISysOrgElementDao;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SysSynchroGetOrgWebServiceImp implements ISysSynchroGetOrgWebService {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private ISysOrgElementDao sysOrgElementDao;

	public void setSysOrgElementDao(ISysOrgElementDao sysOrgElementDao) {
		this.sysOrgElementDao = sysOrgElementDao;
	}

	@Override
	public SysSynchroOrgResult getUpdatedElements(
			SysSynchroGetOrgInfoContext context) throws Exception {
		SysSynchroOrgResult result = new SysSynchroOrgResult();
		// A new formatter is made per call, since SimpleDateFormat keeps parse state and is not
		// thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		String begin = context == null ? null : context.getBeginTimeStamp();
		Query query = sysOrgElementDao.getHibernateSession().createQuery(
				"from SysOrgElement e" + (StringUtil.isNull(begin) ? ""
						: " where e.fdAlterTime>:begin")
						+ " order by e.fdAlterTime, e.fdId");
		// A parse failure returns state 1 before the query runs; when a begin is given, elements
		// whose alter time is null never match the comparison.
		if (StringUtil.isNotNull(begin)) {
			try {
				query.setParameter("begin", format.parse(begin));
			} catch (java.text.ParseException e) {
				result.setReturnState(1);
				result.setMessage("beginTimeStamp有误:" + begin);
				return result;
			}
		}
		if (context != null && context.getCount() > 0) {
			query.setMaxResults(context.getCount());
		}
		List<?> elements = query.list();
		// Worked case: count 3 returns A(t1), B(t2), C(t2), and the follow-up adds D(t2), whose id
		// is above C's, giving 4. Without it D would be lost, because the next call asks only for
		// alter times strictly after t2.
		if (context != null && context.getCount() > 0
				&& elements.size() == context.getCount()) {
			SysOrgElement last = (SysOrgElement) elements
					.get(elements.size() - 1);
			if (last.getFdAlterTime() != null) {
				List<Object> all = new ArrayList<Object>(elements);
				all.addAll(sysOrgElementDao.getHibernateSession().createQuery(
						"from SysOrgElement e where e.fdAlterTime=:last"
								+ " and e.fdId>:lastId order by e.fdId")
						.setParameter("last", last.getFdAlterTime())
						.setParameter("lastId", last.getFdId()).list());
				elements = all;
			}
		}
		JSONArray array = new JSONArray();
		for (Object obj : elements) {
			SysOrgElement elem = (SysOrgElement) obj;
			JSONObject json = new JSONObject();
			json.put("id", elem.getFdId());
			json.put("name", elem.getFdName());
			json.put("type", elem.getFdOrgType());
			json.put("no", elem.getFdNo());
			json.put("order", elem.getFdOrder());
			json.put("isAvailable", elem.getFdIsAvailable());
			json.put("parent", elem.getFdParent() == null ? null
					: elem.getFdParent().getFdId());
			if (elem instanceof SysOrgPerson) {
				SysOrgPerson person = (SysOrgPerson) elem;
				json.put("loginName", person.getFdLoginName());
				json.put("mobileNo", person.getFdMobileNo());
				json.put("email", person.getFdEmail());
			}
			array.add(json);
			if (elem.getFdAlterTime() != null) {
				result.setTimeStamp(format.format(elem.getFdAlterTime()));
			}
		}
		// State 2 is set even for an empty batch; then count is 0 and timeStamp stays null.
		result.setReturnState(2);
		result.setCount(elements.size());
		result.setMessage(array.toString());
		return result;
	}
}
