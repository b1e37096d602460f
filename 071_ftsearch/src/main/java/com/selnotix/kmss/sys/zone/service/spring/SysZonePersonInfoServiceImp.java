/*
 * Answers the person zone's look-ups with HQL run on the base DAO's Hibernate session. A person's
 * tags are the relation rows whose main tag has the SysZonePersonInfo class name as model name and
 * the person's fdId as model id; TAGS_OF_PERSON holds that query and getPersonInfoByTags nests it.
 * Both the team and the tag matches become JSON through personJson.
 */
package com.selnotix.kmss.sys.zone.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.sys.zone.model.SysZonePersonInfo;
import com.selnotix.kmss.sys.zone.service.ISysZonePersonInfoService;
import com.sunbor.web.tag.Page;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;

/**
 * 个人空间人员信息服务：人员的标签是标签模块中模型为 SysZonePersonInfo、主键为人员 fdId 的标签记录；
 * 人员的团队是同一上级部门中的其他有效人员。
 */
public class SysZonePersonInfoServiceImp extends BaseServiceImp implements ISysZonePersonInfoService {

	/**
	 * Binds the named parameters modelName and personId, so any query that embeds it must set
	 * both. A relation whose docIsDelete is null counts as not deleted.
	 */
	private static final String TAGS_OF_PERSON = "select r.fdTagName from SysTagMainRelation r join r.fdMainTag m"
			+ " where m.fdModelName = :modelName and m.fdModelId = :personId"
			+ " and (r.docIsDelete is null or r.docIsDelete = false)";

	@Override
	public String getTagNamesByPersonId(String personId) throws Exception {
		List<String> names = getBaseDao().getHibernateSession()
				.createQuery(TAGS_OF_PERSON + " order by r.fdOrder", String.class)
				.setParameter("modelName", SysZonePersonInfo.class.getName())
				.setParameter("personId", personId).list();
		// Rows come sorted by fdOrder, and the LinkedHashSet drops repeats while keeping each
		// name's first place: tags x, y, x give "x;y". No tags give "".
		return String.join(";", new LinkedHashSet<String>(names));
	}

	@Override
	public JSONArray getTeam(String personId) throws Exception {
		JSONArray team = new JSONArray();
		// Session.get gives null for an unknown id, so a missing person and a person without a
		// parent both end in an empty array.
		SysOrgPerson person = getBaseDao().getHibernateSession().get(SysOrgPerson.class, personId);
		SysOrgElement parent = person == null ? null : person.getFdParent();
		if (parent == null) {
			return team;
		}
		// The person and unavailable persons are left out. Sorting on fdId after fdOrder fixes the
		// order when two orders tie.
		List<Object[]> rows = getBaseDao().getHibernateSession()
				.createQuery("select p.fdId, p.fdName from SysOrgPerson p where p.hbmParent.fdId = :parentId"
						+ " and p.fdId <> :personId and p.fdIsAvailable = true order by p.fdOrder, p.fdId", Object[].class)
				.setParameter("parentId", parent.getFdId()).setParameter("personId", personId).list();
		for (Object[] row : rows) {
			team.add(personJson((String) row[0], (String) row[1]));
		}
		return team;
	}

	@Override
	public Page getPersonInfoByTags(Map<String, String> parameters, String personId) throws Exception {
		// The count and the list query share this clause, so the total matches the rows paged. The
		// inner TAGS_OF_PERSON reuses :personId and :modelName, so one binding serves both levels.
		String from = " from SysOrgPerson p where p.fdId <> :personId and p.fdIsAvailable = true and p.fdId in ("
				+ "select m2.fdModelId from SysTagMainRelation r2 join r2.fdMainTag m2 where m2.fdModelName = :modelName"
				+ " and (r2.docIsDelete is null or r2.docIsDelete = false) and r2.fdTagName in (" + TAGS_OF_PERSON + "))";
		Query<Long> count = getBaseDao().getHibernateSession().createQuery("select count(p.fdId)" + from, Long.class);
		count.setParameter("personId", personId).setParameter("modelName", SysZonePersonInfo.class.getName());
		Page page = new Page();
		// Integer.parseInt throws NumberFormatException on null or non-numeric text, so a missing
		// or bad pageno gives 1 and rowsize gives Page.DEFAULT_ROWSIZE.
		page.setPageno(toInt(parameters.get("pageno"), 1));
		page.setRowsize(toInt(parameters.get("rowsize"), Page.DEFAULT_ROWSIZE));
		page.setTotalrows(count.uniqueResult().intValue());
		// Runs after pageno, rowsize and totalrows are set; getStart is read from the page only
		// after this.
		page.excecute();
		List<Object[]> rows = getBaseDao().getHibernateSession()
				.createQuery("select p.fdId, p.fdName" + from + " order by p.fdOrder, p.fdId", Object[].class)
				.setParameter("personId", personId).setParameter("modelName", SysZonePersonInfo.class.getName())
				.setFirstResult(page.getStart()).setMaxResults(page.getRowsize()).list();
		JSONArray list = new JSONArray();
		for (Object[] row : rows) {
			list.add(personJson((String) row[0], (String) row[1]));
		}
		page.setList(list);
		return page;
	}

	private static JSONObject personJson(String fdId, String fdName) {
		JSONObject json = new JSONObject();
		json.put("fdId", fdId);
		json.put("fdName", fdName);
		json.put("imgUrl", PersonInfoServiceGetter.getPersonHeadimageUrl(fdId, "m"));
		return json;
	}

	private static int toInt(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
