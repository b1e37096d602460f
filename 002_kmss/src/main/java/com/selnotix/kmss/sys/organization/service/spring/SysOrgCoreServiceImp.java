/*
 * Answers organisation lookups with HQL on the session of the element DAO: by id, login name,
 * keyword, LDAP DN, number and name; expansion of orgs, depts, posts and groups to persons; child
 * queries on the hierarchy id; auth info with a transitive closure over groups; role resolution
 * against a base element; and creation on demand of the built-in anonymous and everyone persons.
 * Most public methods pass elements through format first, so that proxies and entities of other
 * sessions become concrete instances of this session before their associations are read.
 */
package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.organization.dao.ISysOrgElementDao;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.interfaces.PersonCommunicationInfo;
import com.selnotix.kmss.sys.organization.interfaces.SysOrgHQLUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgGroup;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgRole;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The organisation queries behind {@link ISysOrgCoreService}, on the element DAO's session.
 */
public class SysOrgCoreServiceImp implements ISysOrgCoreService {

	/** Fixed id of the built-in person that stands for every user. */
	public static final String EVERYONE_ID = "1183b0b84ee4f581bba001c47a78b39d";

	/**
	 * Index i is the alias of the type whose mask bit is 1 << i, and entityOf relies on this
	 * order. Example: mask 8 gives index 3, so sysOrgPerson.
	 */
	private static final String[] TYPE_ALIASES = { "sysOrgOrg", "sysOrgDept",
			"sysOrgPost", "sysOrgPerson", "sysOrgGroup", "sysOrgRole" };

	/**
	 * The only source of the Hibernate session; it must be injected before any query runs.
	 */
	private ISysOrgElementDao sysOrgElementDao;

	public void setSysOrgElementDao(ISysOrgElementDao sysOrgElementDao) {
		this.sysOrgElementDao = sysOrgElementDao;
	}

	private Session getSession() throws Exception {
		return sysOrgElementDao.getHibernateSession();
	}

	/**
	 * Runs hql with the named parameters given as name, value pairs; a collection value is bound
	 * as a list.
	 */
	private List query(String hql, Object... params) throws Exception {
		// params must alternate name and value; each name is cast to String.
		Query query = getSession().createQuery(hql);
		for (int i = 0; i < params.length; i += 2) {
			// A collection needs setParameterList, so that an "in (:ids)" clause gets one bind per
			// element.
			if (params[i + 1] instanceof Collection) {
				query.setParameterList((String) params[i],
						(Collection) params[i + 1]);
			} else {
				query.setParameter((String) params[i], params[i + 1]);
			}
		}
		return query.list();
	}

	/**
	 * Gives null for no rows, and callers cast that null unchanged.
	 */
	private static Object first(List list) {
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public SysOrgElement findByPrimaryKey(String id) throws Exception {
		return findByPrimaryKey(id, null, true);
	}

	@Override
	public SysOrgElement findByPrimaryKey(String id, Object modelInfo)
			throws Exception {
		return findByPrimaryKey(id, modelInfo, true);
	}

	@Override
	public SysOrgElement findByPrimaryKey(String id, Object modelInfo,
			boolean noLazy) throws Exception {
		// A blank id gives null without querying.
		if (StringUtil.isNull(id)) {
			return null;
		}
		Class<?> clazz = SysOrgElement.class;
		// A Class narrows the result as given, a non-empty String is loaded by class name
		// (Class.forName throws for an unknown name), and anything else keeps SysOrgElement.
		if (modelInfo instanceof Class) {
			clazz = (Class<?>) modelInfo;
		} else if (modelInfo instanceof String
				&& StringUtil.isNotNull((String) modelInfo)) {
			clazz = Class.forName((String) modelInfo);
		}
		// The row is always read as SysOrgElement and unproxied, so the class test sees the
		// concrete subclass. An element of another class gives null rather than an error; a post
		// id asked with SysOrgPerson.class gives null.
		Object element = getSession().get(SysOrgElement.class, id);
		element = element == null ? null : Hibernate.unproxy(element);
		return clazz.isInstance(element) ? (SysOrgElement) element : null;
	}

	/**
	 * Keeps the caller's order and drops blanks, unknown ids and duplicates. Example: [b, a, b, x]
	 * with b and a found gives [b, a], because each element is removed from the map when it is
	 * first used.
	 */
	@Override
	public List findByPrimaryKeys(String[] ids) throws Exception {
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		if (ids == null || ids.length == 0) {
			return rtnList;
		}
		List<String> idList = new ArrayList<String>();
		for (String id : ids) {
			if (StringUtil.isNotNull(id)) {
				// Ids are trimmed, so " a" finds a.
				idList.add(id.trim());
			}
		}
		if (idList.isEmpty()) {
			return rtnList;
		}
		Map<String, SysOrgElement> found = new LinkedHashMap<String, SysOrgElement>();
		for (Object obj : query("from SysOrgElement e where e.fdId in (:ids)",
				"ids", idList)) {
			SysOrgElement elem = (SysOrgElement) obj;
			found.put(elem.getFdId(), elem);
		}
		for (String id : idList) {
			SysOrgElement elem = found.remove(id);
			if (elem != null) {
				rtnList.add(elem);
			}
		}
		return rtnList;
	}

	@Override
	public SysOrgElement format(SysOrgElement element) throws Exception {
		return format(getSession(), element);
	}

	/**
	 * The element as its own class and as the session sees it: an element of another session
	 * (such as the logged-in user) or a bare SysOrgElement holding only the id is read again.
	 */
	static SysOrgElement format(Session session, SysOrgElement element) {
		if (element == null) {
			return null;
		}
		// Unproxying first makes the result the concrete subclass, so instanceof checks such as
		// the one for SysOrgRole work.
		SysOrgElement real = (SysOrgElement) Hibernate.unproxy(element);
		// Only an instance with an id that this session does not hold is read again. An instance
		// already in the session, one without an id, or one whose row is gone is returned
		// unchanged.
		if (real.getFdId() != null && !session.contains(real)) {
			Object loaded = session.get(SysOrgElement.class, real.getFdId());
			if (loaded != null) {
				return (SysOrgElement) Hibernate.unproxy(loaded);
			}
		}
		return real;
	}

	@Override
	public SysOrgPerson findByLoginName(String loginName) throws Exception {
		if (StringUtil.isNull(loginName)) {
			return null;
		}
		// When several persons share the name, the available one sorts first and is returned.
		return (SysOrgPerson) first(query(
				"from SysOrgPerson p where lower(p.fdLoginName)=:name"
						+ " order by p.fdIsAvailable desc",
				"name", loginName.trim().toLowerCase()));
	}

	@Override
	public SysOrgPerson findByLoginNameOrMobileNo(String value)
			throws Exception {
		// A login name match wins; only without one is the trimmed value tried as a mobile number.
		SysOrgPerson person = findByLoginName(value);
		if (person == null && StringUtil.isNotNull(value)) {
			person = (SysOrgPerson) first(query(
					"from SysOrgPerson p where p.fdMobileNo=:mobile"
							+ " and p.fdIsAvailable=true",
					"mobile", value.trim()));
		}
		return person;
	}

	@Override
	public SysOrgElement findByKeyword(String keyword) throws Exception {
		if (StringUtil.isNull(keyword)) {
			return null;
		}
		// The keyword is matched exactly and untrimmed, and the available element sorts first.
		return (SysOrgElement) first(query(
				"from SysOrgElement e where e.fdKeyword=:keyword"
						+ " order by e.fdIsAvailable desc",
				"keyword", keyword));
	}

	@Override
	public SysOrgElement findByLdapDN(String ldapDN) throws Exception {
		if (StringUtil.isNull(ldapDN)) {
			return null;
		}
		// The DN is compared lower-cased and trimmed, so case differences in LDAP names still
		// match.
		return (SysOrgElement) first(query(
				"from SysOrgElement e where lower(e.fdLdapDN)=:dn"
						+ " order by e.fdIsAvailable desc",
				"dn", ldapDN.trim().toLowerCase()));
	}

	@Override
	public SysOrgElement findByNo(String no, int orgType) throws Exception {
		if (StringUtil.isNull(no)) {
			return null;
		}
		// buildWhereBlock adds the type mask filter to the condition; no order is given, so among
		// duplicate numbers the first row returned is taken.
		return (SysOrgElement) first(query("from SysOrgElement e where "
				+ SysOrgHQLUtil.buildWhereBlock(orgType, "e.fdNo=:no", "e"),
				"no", no));
	}

	@Override
	public List findByName(String name, int orgType) throws Exception {
		// Sorted by fdOrder and then fdId, so equal names come back in a fixed order.
		return query("from SysOrgElement e where "
				+ SysOrgHQLUtil.buildWhereBlock(orgType, "e.fdName=:name", "e")
				+ " order by e.fdOrder, e.fdId", "name", name);
	}

	/**
	 * The elements of the list, formatted, with ids looked up.
	 */
	private List<SysOrgElement> toElements(List elements) throws Exception {
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		if (elements == null) {
			return rtnList;
		}
		List<String> ids = new ArrayList<String>();
		for (Object obj : elements) {
			if (obj instanceof SysOrgElement) {
				rtnList.add(format((SysOrgElement) obj));
			} else if (obj instanceof String) {
				ids.add((String) obj);
			}
		}
		if (!ids.isEmpty()) {
			rtnList.addAll(findByPrimaryKeys(ids.toArray(new String[0])));
		}
		return rtnList;
	}

	private static int typeOf(SysOrgElement elem) {
		// A null type becomes 0, which reaches the default branch of expand and adds nothing.
		return elem.getFdOrgType() == null ? 0 : elem.getFdOrgType().intValue();
	}

	private static boolean isAvailable(SysOrgElement elem) {
		// Only an explicit false makes an element unavailable.
		return !Boolean.FALSE.equals(elem.getFdIsAvailable());
	}

	@Override
	public List expandToPerson(List elements) throws Exception {
		// Keyed by id, so each person appears once, at the place where he was first reached.
		Map<String, SysOrgElement> persons = new LinkedHashMap<String, SysOrgElement>();
		expand(toElements(elements), false, persons, new HashSet<String>());
		return new ArrayList<SysOrgElement>(persons.values());
	}

	@Override
	public List expandToPersonIds(List elements) throws Exception {
		Map<String, SysOrgElement> persons = new LinkedHashMap<String, SysOrgElement>();
		expand(toElements(elements), false, persons, new HashSet<String>());
		return new ArrayList<String>(persons.keySet());
	}

	@Override
	public List expandToPostPerson(List elements) throws Exception {
		Map<String, SysOrgElement> rtn = new LinkedHashMap<String, SysOrgElement>();
		// With keepPosts, posts stay posts instead of being opened into their holders, and orgs
		// and depts give both posts and persons.
		expand(toElements(elements), true, rtn, new HashSet<String>());
		return new ArrayList<SysOrgElement>(rtn.values());
	}

	/**
	 * Adds the available persons (and, with keepPosts, posts) the elements stand for to rtn;
	 * visited guards against groups holding each other.
	 */
	private void expand(List<SysOrgElement> elements, boolean keepPosts,
			Map<String, SysOrgElement> rtn, Set<String> visited)
			throws Exception {
		for (SysOrgElement elem : elements) {
			// visited.add is false for an id already seen, so a repeated element or a cycle of
			// groups is expanded only once.
			if (elem == null || !isAvailable(elem) || !visited.add(elem.getFdId())) {
				continue;
			}
			switch (typeOf(elem)) {
			case SysOrgConstant.ORG_TYPE_PERSON:
				rtn.put(elem.getFdId(), elem);
				break;
			case SysOrgConstant.ORG_TYPE_POST:
				if (keepPosts) {
					rtn.put(elem.getFdId(), elem);
				} else {
					// Holders are checked for availability one by one but are not recorded in
					// visited.
					for (Object person : elem.getFdPersons()) {
						SysOrgElement p = (SysOrgElement) person;
						if (isAvailable(p)) {
							rtn.put(p.getFdId(), p);
						}
					}
				}
				break;
			case SysOrgConstant.ORG_TYPE_ORG:
			case SysOrgConstant.ORG_TYPE_DEPT:
				// Mask 8 asks for persons and mask 12 for posts and persons below the org or dept;
				// the rows are added as the query returns them.
				for (Object child : findAllChildren(elem, keepPosts ? 12 : 8)) {
					SysOrgElement c = (SysOrgElement) child;
					rtn.put(c.getFdId(), c);
				}
				break;
			case SysOrgConstant.ORG_TYPE_GROUP:
				List<SysOrgElement> members = new ArrayList<SysOrgElement>();
				for (Object member : ((SysOrgGroup) elem).getFdMembers()) {
					// Members are formatted first, so their type and their holders are read from
					// this session.
					members.add(format((SysOrgElement) member));
				}
				expand(members, keepPosts, rtn, visited);
				break;
			default:
				// a role stands for no one until it is resolved against a base element
			}
		}
	}

	/**
	 * The HQL alias and entity of a query on orgType: the model of the type when the mask names
	 * exactly one, else SysOrgElement.
	 */
	private static String[] entityOf(int orgType) {
		// Bits outside ORG_TYPE_ALL are masked off, so only the type bits decide whether one type
		// is named.
		int types = orgType & SysOrgHQLUtil.ORG_TYPE_ALL;
		for (int i = 0; i < TYPE_ALIASES.length; i++) {
			if (types == (1 << i)) {
				String alias = TYPE_ALIASES[i];
				// The entity is the alias with a capital first letter, so sysOrgPost gives
				// SysOrgPost.
				return new String[] {
						Character.toUpperCase(alias.charAt(0)) + alias.substring(1),
						alias };
			}
		}
		// A mask with several type bits or none queries all elements, leaving the type filter to
		// buildWhereBlock.
		return new String[] { "SysOrgElement", "sysOrgElement" };
	}

	@Override
	public List findAllChildren(SysOrgElement element, int orgType)
			throws Exception {
		return findAllChildren(element, orgType, null);
	}

	@Override
	public List findAllChildren(SysOrgElement element, int orgType,
			String whereBlock) throws Exception {
		String[] entity = entityOf(orgType);
		// The alias also serves as the select, so whole entities come back.
		return findChildren(element, orgType, whereBlock, entity[0], entity[1],
				entity[1]);
	}

	@Override
	public List findAllChildrenItem(SysOrgElement element, int orgType,
			String columns) throws Exception {
		// columns goes into the select as given and must refer to the alias sysOrgElement.
		return findChildren(element, orgType, null, "SysOrgElement",
				"sysOrgElement", columns);
	}

	private List findChildren(SysOrgElement element, int orgType,
			String whereBlock, String entity, String alias, String select)
			throws Exception {
		// Descendants carry the ancestor's hierarchy id as a prefix: the like matches the element
		// and everything below it, and fdId<>:id then drops the element itself.
		String where = alias + ".fdHierarchyId like :hid and " + alias
				+ ".fdId<>:id";
		if (StringUtil.isNotNull(whereBlock)) {
			where = "(" + whereBlock + ") and " + where;
		}
		return query("select " + select + " from " + entity + " " + alias
				+ " where " + SysOrgHQLUtil.buildWhereBlock(orgType, where, alias)
				+ " order by " + alias + ".fdOrder, " + alias + ".fdName",
				"hid", element.getFdHierarchyId() + "%", "id",
				element.getFdId());
	}

	@Override
	public List findDirectChildren(String parentId, int orgType)
			throws Exception {
		return findDirectChildrenItem(parentId, orgType, "sysOrgElement");
	}

	@Override
	public List findDirectChildrenItem(String parentId, int orgType,
			String columns) throws Exception {
		// Matches on hbmParent, so only one level below is returned, unlike findAllChildren.
		return query("select " + columns
				+ " from SysOrgElement sysOrgElement where "
				+ SysOrgHQLUtil.buildWhereBlock(orgType,
						"sysOrgElement.hbmParent.fdId=:parentId", "sysOrgElement")
				+ " order by sysOrgElement.fdOrder, sysOrgElement.fdName",
				"parentId", parentId);
	}

	@Override
	public int getAllCount(int orgType) throws Exception {
		String where = SysOrgHQLUtil.buildWhereBlock(orgType, null,
				"sysOrgElement");
		// When buildWhereBlock gives an empty string, the where keyword is left out and all
		// elements are counted.
		Object count = first(query("select count(*) from SysOrgElement sysOrgElement"
				+ (where.length() > 0 ? " where " + where : "")));
		// The count arrives as a Number and is narrowed to int.
		return count == null ? 0 : ((Number) count).intValue();
	}

	@Override
	public List getNamesByIds(List ids) throws Exception {
		if (ids == null || ids.isEmpty()) {
			return new ArrayList();
		}
		// Each row is a [name, id] array, with one row per id found and no order set.
		return query("select e.fdName, e.fdId from SysOrgElement e"
				+ " where e.fdId in (:ids)", "ids", ids);
	}

	@Override
	public UserAuthInfo getOrgsUserAuthInfo(SysOrgElement element)
			throws Exception {
		return getOrgsUserAuthInfo(element, true);
	}

	@Override
	public UserAuthInfo getOrgsUserAuthInfo(SysOrgElement element,
			boolean isContainsPost) throws Exception {
		// format is needed so that the posts are read from this session.
		element = format(element);
		List<SysOrgElement> bases = new ArrayList<SysOrgElement>();
		bases.add(element);
		// With isContainsPost, the person's available posts become bases too, so their parents and
		// groups also count.
		if (isContainsPost) {
			for (Object post : element.getFdPosts()) {
				if (isAvailable((SysOrgElement) post)) {
					bases.add((SysOrgElement) post);
				}
			}
		}
		UserAuthInfo authInfo = new UserAuthInfo();
		authInfo.setAuthOrgIds(getAuthOrgIds(bases));
		// the depts and orgs the element and its posts stand in directly
		for (SysOrgElement base : bases) {
			// addId skips ids already listed, so a person and his post in the same dept give the
			// dept once.
			addId(authInfo.getDirectParentIds(), base.getFdParent());
			addId(authInfo.getDirectParentorgIds(), base.getFdParentOrg());
		}
		// a person listed in sys_org_person_privilege keeps access beyond the licensed users
		authInfo.setPrivilege(element instanceof SysOrgPerson && !query(
				"select p.fdId from SysOrgPersonPrivilege p where p.fdPerson.fdId=:id",
				"id", element.getFdId()).isEmpty());
		return authInfo;
	}

	private static void addId(List<String> ids, SysOrgElement element) {
		if (element != null && !ids.contains(element.getFdId())) {
			ids.add(element.getFdId());
		}
	}

	@Override
	public List getPostAuthOrgIds(SysOrgElement post) throws Exception {
		return getAuthOrgIds(Arrays.asList(format(post)));
	}

	/**
	 * The ids of the elements, of every element above them, and of the available groups holding
	 * any of these (directly or through other groups).
	 */
	private List<String> getAuthOrgIds(List<SysOrgElement> bases)
			throws Exception {
		Set<String> ids = new LinkedHashSet<String>();
		for (SysOrgElement base : bases) {
			// getAllParent(true) yields each base together with every element above it.
			for (SysOrgElement elem : base.getAllParent(true)) {
				ids.add(elem.getFdId());
			}
		}
		List<String> newIds = new ArrayList<String>(ids);
		// A breadth-first closure: each pass asks only for groups holding the ids that were new in
		// the last pass, and the set keeps a group from being queried twice, so nested or cyclic
		// groups end. Example: P in G1 and G1 in G2; pass one adds G1, pass two adds G2, pass
		// three finds nothing new.
		while (!newIds.isEmpty()) {
			List groupIds = query("select distinct g.fdId from SysOrgGroup g"
					+ " join g.hbmMembers m where m.fdId in (:ids)"
					+ " and g.fdIsAvailable=true", "ids", newIds);
			newIds = new ArrayList<String>();
			for (Object id : groupIds) {
				if (ids.add((String) id)) {
					newIds.add((String) id);
				}
			}
		}
		return new ArrayList<String>(ids);
	}

	@Override
	public SysOrgRole getRoleByName(String confName, String roleName)
			throws Exception {
		if (StringUtil.isNull(confName)) {
			// Without a conf name, a role of that name from any role line may match; the available
			// one with the lowest fdOrder wins.
			return (SysOrgRole) first(query("from SysOrgRole r where r.fdName=:name"
					+ " and r.fdIsAvailable=true order by r.fdOrder", "name",
					roleName));
		}
		return (SysOrgRole) first(query("from SysOrgRole r where r.fdName=:name"
				+ " and r.fdRoleConf.fdName=:conf and r.fdIsAvailable=true order by r.fdOrder",
				"name", roleName, "conf", confName));
	}

	@Override
	public List parseSysOrgRole(List elements, SysOrgElement baseElement)
			throws Exception {
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		if (elements == null) {
			return rtnList;
		}
		for (Object obj : elements) {
			for (Object elem : parseSysOrgRole((SysOrgElement) obj, baseElement)) {
				// contains uses equals, so a leader reached through several roles is listed once,
				// at its first place.
				if (!rtnList.contains(elem)) {
					rtnList.add((SysOrgElement) elem);
				}
			}
		}
		return rtnList;
	}

	@Override
	public List parseSysOrgRole(SysOrgElement element,
			SysOrgElement baseElement) throws Exception {
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		element = format(element);
		if (element == null) {
			return rtnList;
		}
		// An element that is not a role passes through unchanged.
		if (!(element instanceof SysOrgRole)) {
			rtnList.add(element);
			return rtnList;
		}
		SysOrgElement base = format(baseElement);
		if (base != null) {
			// A null level counts as 0. A null base, or a base without a leader at that level,
			// yields an empty list.
			Integer level = ((SysOrgRole) element).getFdLevel();
			SysOrgElement leader = base
					.getMyLeader(level == null ? 0 : level.intValue());
			if (leader != null) {
				rtnList.add(format(leader));
			}
		}
		return rtnList;
	}

	@Override
	public SysOrgPerson getAnonymousPerson() throws Exception {
		// Created and saved on the first call when no such login exists.
		SysOrgPerson person = findByLoginName(SysOrgPerson.ANONYMOUS_LOGIN_NAME);
		if (person == null) {
			person = newSystemPerson("Anonymous",
					SysOrgPerson.ANONYMOUS_LOGIN_NAME);
			sysOrgElementDao.add(person);
		}
		return person;
	}

	@Override
	public SysOrgPerson getEveryonePerson() throws Exception {
		SysOrgPerson person = (SysOrgPerson) findByPrimaryKey(EVERYONE_ID,
				SysOrgPerson.class, true);
		if (person == null) {
			person = newSystemPerson("Everyone", "everyone");
			// The fixed id is set before add, so later lookups by EVERYONE_ID find this row.
			person.setFdId(EVERYONE_ID);
			sysOrgElementDao.add(person);
		}
		return person;
	}

	/**
	 * A built-in person that no one can log in as.
	 */
	private SysOrgPerson newSystemPerson(String name, String loginName) {
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName(name);
		person.setFdLoginName(loginName);
		person.setFdIsBusiness(Boolean.FALSE);
		person.setFdIsAvailable(Boolean.TRUE);
		person.setFdCanLogin(Boolean.FALSE);
		return person;
	}

	@Override
	public PersonCommunicationInfo getPersonCommunicationInfo(List persons)
			throws Exception {
		PersonCommunicationInfo info = new PersonCommunicationInfo();
		// Used for each person who has no default language.
		String official = ResourceUtil.getKmssConfigString("kmss.lang.official");
		// With posts opened, expandToPerson gives only persons, which the cast relies on.
		for (Object obj : expandToPerson(persons)) {
			SysOrgPerson person = (SysOrgPerson) obj;
			String lang = StringUtil.isNotNull(person.getFdDefaultLang())
					? person.getFdDefaultLang() : official;
			List<String> email = new ArrayList<String>();
			if (StringUtil.isNotNull(person.getFdEmail())) {
				email.add(person.getFdEmail());
			}
			List<String> mobile = new ArrayList<String>();
			if (StringUtil.isNotNull(person.getFdMobileNo())) {
				mobile.add(person.getFdMobileNo());
			}
			// Called once for each person, with an empty list when he has no e-mail or mobile.
			info.setEmails(lang, email);
			info.setMobileNums(lang, mobile);
		}
		return info;
	}
}
