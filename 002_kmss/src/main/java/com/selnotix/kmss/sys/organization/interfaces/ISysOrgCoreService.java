package com.selnotix.kmss.sys.organization.interfaces;

import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgRole;

import java.util.List;

/**
 * The organisation as the other modules see it: look-ups of elements, walking the tree,
 * expanding orgs, depts, posts and groups to persons, and a person's auth ids. An orgType
 * argument is a type mask as read by {@link SysOrgHQLUtil#buildWhereBlock(int, String, String)}.
 */
public interface ISysOrgCoreService {

	public SysOrgElement findByPrimaryKey(String id) throws Exception;

	public SysOrgElement findByPrimaryKey(String id, Object modelInfo)
			throws Exception;

	/**
	 * The element of the given class (a Class or class name; null for any element), or null.
	 */
	public SysOrgElement findByPrimaryKey(String id, Object modelInfo,
			boolean noLazy) throws Exception;

	public List findByPrimaryKeys(String[] ids) throws Exception;

	/**
	 * The element as an instance of its own type (a person as SysOrgPerson ...).
	 */
	public SysOrgElement format(SysOrgElement element) throws Exception;

	public SysOrgPerson findByLoginName(String loginName) throws Exception;

	public SysOrgPerson findByLoginNameOrMobileNo(String value)
			throws Exception;

	public SysOrgElement findByKeyword(String keyword) throws Exception;

	public SysOrgElement findByLdapDN(String ldapDN) throws Exception;

	public SysOrgElement findByNo(String no, int orgType) throws Exception;

	public List findByName(String name, int orgType) throws Exception;

	/**
	 * The available persons the elements stand for, each once: a person himself, the holders of
	 * a post, every person under an org or dept, the persons of a group's members.
	 */
	public List expandToPerson(List elements) throws Exception;

	/**
	 * Like {@link #expandToPerson(List)}, giving ids; the list may hold elements or ids.
	 */
	public List expandToPersonIds(List elements) throws Exception;

	/**
	 * Expands orgs, depts and groups to the posts and persons under them; posts and persons stay.
	 */
	public List expandToPostPerson(List elements) throws Exception;

	public List findAllChildren(SysOrgElement element, int orgType)
			throws Exception;

	public List findAllChildren(SysOrgElement element, int orgType,
			String whereBlock) throws Exception;

	/**
	 * The given columns (HQL on alias sysOrgElement) of all elements below element.
	 */
	public List findAllChildrenItem(SysOrgElement element, int orgType,
			String columns) throws Exception;

	public List findDirectChildren(String parentId, int orgType)
			throws Exception;

	public List findDirectChildrenItem(String parentId, int orgType,
			String columns) throws Exception;

	public int getAllCount(int orgType) throws Exception;

	/**
	 * Rows {name, id} of the elements with the given ids.
	 */
	public List getNamesByIds(List ids) throws Exception;

	/**
	 * The ids an element acts with: itself, its posts (for a person), every org and dept above
	 * them, and the groups holding any of these.
	 */
	public UserAuthInfo getOrgsUserAuthInfo(SysOrgElement element)
			throws Exception;

	public UserAuthInfo getOrgsUserAuthInfo(SysOrgElement element,
			boolean isContainsPost) throws Exception;

	/**
	 * The ids a post acts with: itself, the orgs and depts above it and the groups holding them.
	 */
	public List getPostAuthOrgIds(SysOrgElement post) throws Exception;

	public SysOrgRole getRoleByName(String confName, String roleName)
			throws Exception;

	/**
	 * The elements with every role among them resolved against baseElement.
	 */
	public List parseSysOrgRole(List elements, SysOrgElement baseElement)
			throws Exception;

	public List parseSysOrgRole(SysOrgElement element,
			SysOrgElement baseElement) throws Exception;

	public SysOrgPerson getAnonymousPerson() throws Exception;

	public SysOrgPerson getEveryonePerson() throws Exception;

	public PersonCommunicationInfo getPersonCommunicationInfo(List persons)
			throws Exception;
}
