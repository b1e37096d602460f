/*
 * Handles each SysEcoOrg in list order. It looks up the element by id and refuses one that exists
 * but is not external; otherwise it creates one from the type, copies the given fields, marks it
 * external, and adds or updates it through the element DAO. The first refusal stops the loop and
 * returns state 1 with a message, and elements handled before it have already been passed to the
 * DAO. Only when every entry passes does the result carry state 2.
 */
package com.selnotix.kmss.sys.organization.webservice.eco;

import com.selnotix.kmss.sys.organization.dao.ISysOrgElementDao;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgOrg;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.organization.webservice.eco.org.SysEcoOrg;
import com.selnotix.kmss.sys.organization.webservice.eco.org.SysOrgObject;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves external elements: each one is looked up by id and changed, or created (with that id
 * when one is given) as the type asks; it is marked external.
 */
public class SysSynchroEcoWebServiceImp implements ISysSynchroEcoWebService {

	private ISysOrgCoreService sysOrgCoreService;

	private ISysOrgElementDao sysOrgElementDao;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setSysOrgElementDao(ISysOrgElementDao sysOrgElementDao) {
		this.sysOrgElementDao = sysOrgElementDao;
	}

	@Override
	public SysSynchroEcoResult saveEcoElement(SysSynchroEcoContext context)
			throws Exception {
		SysSynchroEcoResult result = new SysSynchroEcoResult();
		List<SysEcoOrg> orgs = context.getOrgs();
		// A null or empty list is refused at once with state 1, before any lookup.
		if (orgs == null || orgs.isEmpty()) {
			result.setReturnState(1);
			result.setMessage("orgs为空");
			return result;
		}
		for (SysEcoOrg org : orgs) {
			SysOrgElement element = sysOrgCoreService.findByPrimaryKey(org.getId());
			// Existing internal elements are never changed by this call.
			if (element != null && !Boolean.TRUE.equals(element.getFdIsExternal())) {
				result.setReturnState(1);
				result.setMessage("非外部组织:" + org.getId());
				return result;
			}
			boolean isNew = element == null;
			if (isNew) {
				element = newElement(org.getType());
				if (element == null) {
					result.setReturnState(1);
					result.setMessage("type有误:" + org.getType());
					return result;
				}
				// With a blank id, the new element keeps the id it was created with.
				if (StringUtil.isNotNull(org.getId())) {
					element.setFdId(org.getId());
				}
			}
			SysOrgElement parent = null;
			if (org.getParent() != null) {
				parent = sysOrgCoreService.findByPrimaryKey(org
						.getParent().getId());
				// A parent object with a blank id is not an error: parent stays null, and the
				// element's parent is cleared below.
				if (parent == null && StringUtil.isNotNull(org.getParent().getId())) {
					result.setReturnState(1);
					result.setMessage("parent不存在:" + org.getParent().getId());
					return result;
				}
			}
			// A blank name and a null availability leave the current values as they are.
			if (StringUtil.isNotNull(org.getName())) {
				element.setFdName(org.getName());
			}
			if (org.getParent() != null) {
				element.setFdParent(parent);
			}
			if (org.getIsAvailable() != null) {
				element.setFdIsAvailable(org.getIsAvailable());
			}
			element.setFdIsExternal(Boolean.TRUE);
			if (element instanceof SysOrgPerson) {
				SysOrgPerson person = (SysOrgPerson) element;
				if (StringUtil.isNotNull(org.getLoginName())) {
					person.setFdLoginName(org.getLoginName());
				}
				if (StringUtil.isNotNull(org.getMobileNo())) {
					person.setFdMobileNo(org.getMobileNo());
				}
				if (org.getPosts() != null) {
					List<SysOrgElement> posts = new ArrayList<SysOrgElement>();
					for (Object obj : org.getPosts()) {
						// Posts may arrive as SysOrgObject or as SysOrgElement, so the id is read
						// from whichever the entry is. Unknown ids are skipped, and repeats are
						// kept once.
						String postId = obj instanceof SysOrgObject
								? ((SysOrgObject) obj).getId()
								: ((SysOrgElement) obj).getFdId();
						SysOrgElement post = sysOrgCoreService.findByPrimaryKey(postId);
						if (post != null && !posts.contains(post)) {
							posts.add(post);
						}
					}
					// The given list replaces the person's posts; a null list leaves them
					// unchanged.
					person.setFdPosts(posts);
				}
			}
			if (isNew) {
				sysOrgElementDao.add(element);
			} else {
				sysOrgElementDao.update(element);
			}
		}
		result.setReturnState(2);
		return result;
	}

	/**
	 * Maps the type to a new model object; any other value, null included, gives null, which the
	 * caller reports as a bad type.
	 */
	private static SysOrgElement newElement(String type) {
		if ("org".equals(type)) {
			return new SysOrgOrg();
		} else if ("dept".equals(type)) {
			return new SysOrgDept();
		} else if ("post".equals(type)) {
			return new SysOrgPost();
		} else if ("person".equals(type)) {
			return new SysOrgPerson();
		}
		return null;
	}
}
