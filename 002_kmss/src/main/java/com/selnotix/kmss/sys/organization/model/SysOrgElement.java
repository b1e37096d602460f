package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One element of the organisation tree: an org (1), dept (2), post (4), person (8), group (16) or
 * role (32), told apart by fdOrgType. All types share the table sys_org_element; persons keep
 * their own columns in sys_org_person.
 * fdHierarchyId holds the ids from the root down to this element, each closed by "x", e.g.
 * "xrootxdeptxpersonx", so "like 'xrootx%'" finds a whole subtree.
 */
public class SysOrgElement extends BaseModel {

	public static final String HIERARCHY_SPLIT = "x";

	private Integer fdOrgType;

	private String fdName;

	private String fdNo;

	private Integer fdOrder;

	private String fdKeyword;

	private String fdNamePinYin;

	private String fdNameSimplePinyin;

	private Boolean fdIsAvailable = Boolean.TRUE;

	private Boolean fdIsBusiness = Boolean.TRUE;

	private Boolean fdIsAbandon = Boolean.FALSE;

	private Boolean fdIsExternal = Boolean.FALSE;

	private String fdMemo;

	private String fdLdapDN;

	private String fdOrgEmail;

	private String fdHierarchyId;

	private Date fdCreateTime;

	private Date fdAlterTime;

	private SysOrgElement hbmParent;

	private SysOrgElement hbmParentOrg;

	private SysOrgElement hbmThisLeader;

	/** The leader above the leader of an org or dept (the subordinate mappings and the org import read it). */
	private SysOrgElement hbmSuperLeader;

	private List hbmChildren = new ArrayList<SysOrgElement>();

	private List hbmPosts = new ArrayList<SysOrgElement>();

	private List hbmPersons = new ArrayList<SysOrgElement>();

	private List hbmGroups = new ArrayList<SysOrgElement>();

	private List<SysOrgElement> authElementAdmins = new ArrayList<SysOrgElement>();

	public SysOrgElement() {
		super();
	}

	/**
	 * No form class: the org models are not edited through the common form convertors here.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

	/**
	 * Elements are the same when their ids are, whatever class each was loaded or built as (a
	 * person may stand as a bare SysOrgElement holding only the id).
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SysOrgElement)) {
			return false;
		}
		String id = getFdId();
		return id != null && id.equals(((SysOrgElement) obj).getFdId());
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public Integer getFdOrgType() {
		return fdOrgType;
	}

	public void setFdOrgType(Integer fdOrgType) {
		this.fdOrgType = fdOrgType;
	}

	/**
	 * The name in the current language (see SysLangUtil); getFdNameOri gives the stored one.
	 */
	public String getFdName() {
		return SysLangUtil.getPropValue(this, "fdName", fdName);
	}

	/**
	 * The name in the given language (a country code such as "US").
	 */
	public String getFdName(String lang) {
		return SysLangUtil.getPropValue(this, "fdName", fdName, lang);
	}

	/**
	 * The name in the language of the given locale (its country, else its language).
	 */
	public String getFdName(Locale locale) {
		return getFdName(SysLangUtil.getLocaleShortName(locale));
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
		SysLangUtil.setPropValue(this, "fdName", fdName);
	}

	/**
	 * The name as stored, before any language handling.
	 */
	public String getFdNameOri() {
		return fdName;
	}

	public String getFdNo() {
		return fdNo;
	}

	public void setFdNo(String fdNo) {
		this.fdNo = fdNo;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdKeyword() {
		return fdKeyword;
	}

	public void setFdKeyword(String fdKeyword) {
		this.fdKeyword = fdKeyword;
	}

	public String getFdNamePinYin() {
		return fdNamePinYin;
	}

	public void setFdNamePinYin(String fdNamePinYin) {
		this.fdNamePinYin = fdNamePinYin;
	}

	public String getFdNameSimplePinyin() {
		return fdNameSimplePinyin;
	}

	public void setFdNameSimplePinyin(String fdNameSimplePinyin) {
		this.fdNameSimplePinyin = fdNameSimplePinyin;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public Boolean getFdIsBusiness() {
		return fdIsBusiness;
	}

	public void setFdIsBusiness(Boolean fdIsBusiness) {
		this.fdIsBusiness = fdIsBusiness;
	}

	public Boolean getFdIsAbandon() {
		return fdIsAbandon;
	}

	public void setFdIsAbandon(Boolean fdIsAbandon) {
		this.fdIsAbandon = fdIsAbandon;
	}

	public Boolean getFdIsExternal() {
		return fdIsExternal;
	}

	public void setFdIsExternal(Boolean fdIsExternal) {
		this.fdIsExternal = fdIsExternal;
	}

	public String getFdMemo() {
		return fdMemo;
	}

	public void setFdMemo(String fdMemo) {
		this.fdMemo = fdMemo;
	}

	public String getFdLdapDN() {
		return fdLdapDN;
	}

	public void setFdLdapDN(String fdLdapDN) {
		this.fdLdapDN = fdLdapDN;
	}

	public String getFdOrgEmail() {
		return fdOrgEmail;
	}

	public void setFdOrgEmail(String fdOrgEmail) {
		this.fdOrgEmail = fdOrgEmail;
	}

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	/**
	 * Recomputes fdHierarchyId from the parent chain and fdParentOrg from the nearest org above;
	 * the DAO calls it before every save.
	 */
	@Override
	public void recalculateFields() {
		SysOrgElement parent = getHbmParent();
		String parentHid = parent == null ? null : parent.getFdHierarchyId();
		if (parent != null && StringUtil.isNull(parentHid)) {
			parent.recalculateFields();
			parentHid = parent.getFdHierarchyId();
		}
		this.fdHierarchyId = (parent == null ? HIERARCHY_SPLIT : parentHid)
				+ getFdId() + HIERARCHY_SPLIT;
		SysOrgElement org = parent;
		while (org != null
				&& !Integer.valueOf(SysOrgConstant.ORG_TYPE_ORG).equals(org.getFdOrgType())) {
			org = org.getHbmParent();
		}
		this.hbmParentOrg = org;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public Date getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	public SysOrgElement getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(SysOrgElement hbmParent) {
		this.hbmParent = hbmParent;
	}

	public SysOrgElement getFdParent() {
		return getHbmParent();
	}

	public void setFdParent(SysOrgElement parent) {
		setHbmParent(parent);
	}

	public SysOrgElement getHbmParentOrg() {
		return hbmParentOrg;
	}

	public void setHbmParentOrg(SysOrgElement hbmParentOrg) {
		this.hbmParentOrg = hbmParentOrg;
	}

	/**
	 * The nearest org above this element, or null when it stands under no org.
	 */
	public SysOrgElement getFdParentOrg() {
		return getHbmParentOrg();
	}

	public SysOrgElement getHbmThisLeader() {
		return hbmThisLeader;
	}

	public void setHbmThisLeader(SysOrgElement hbmThisLeader) {
		this.hbmThisLeader = hbmThisLeader;
	}

	public SysOrgElement getHbmSuperLeader() {
		return hbmSuperLeader;
	}

	public void setHbmSuperLeader(SysOrgElement hbmSuperLeader) {
		this.hbmSuperLeader = hbmSuperLeader;
	}

	/**
	 * The leader {@code level} steps above this element: 0 is the leader of the nearest org or
	 * dept above a person or post (or of this org or dept itself), 1 the leader one level above
	 * that, and so on. A person is never his own leader, so his own place is skipped. Null when
	 * the tree runs out.
	 */
	public SysOrgElement getMyLeader(int level) {
		SysOrgElement dept = this;
		if (!isOrgOrDept(dept)) {
			dept = getHbmParent();
		}
		SysOrgElement leader = null;
		int found = -1;
		while (dept != null) {
			leader = dept.getHbmThisLeader();
			if (leader != null && !leader.equals(this)) {
				found++;
				if (found == level) {
					return leader;
				}
			}
			dept = dept.getHbmParent();
		}
		return null;
	}

	private static boolean isOrgOrDept(SysOrgElement elem) {
		Integer type = elem.getFdOrgType();
		return type != null && (type.intValue() == SysOrgConstant.ORG_TYPE_ORG
				|| type.intValue() == SysOrgConstant.ORG_TYPE_DEPT);
	}

	public List getHbmChildren() {
		return hbmChildren;
	}

	public void setHbmChildren(List hbmChildren) {
		this.hbmChildren = hbmChildren;
	}

	public List getFdChildren() {
		return getHbmChildren();
	}

	public List getHbmPosts() {
		return hbmPosts;
	}

	public void setHbmPosts(List hbmPosts) {
		this.hbmPosts = hbmPosts;
	}

	/**
	 * The posts a person holds; empty for other types.
	 */
	public List getFdPosts() {
		return getHbmPosts();
	}

	public void setFdPosts(List posts) {
		setHbmPosts(posts);
	}

	public List getHbmPersons() {
		return hbmPersons;
	}

	public void setHbmPersons(List hbmPersons) {
		this.hbmPersons = hbmPersons;
	}

	/**
	 * The persons holding a post; empty for other types.
	 */
	public List getFdPersons() {
		return getHbmPersons();
	}

	public List getHbmGroups() {
		return hbmGroups;
	}

	public void setHbmGroups(List hbmGroups) {
		this.hbmGroups = hbmGroups;
	}

	/**
	 * The groups that hold this element as a member.
	 */
	public List getFdGroups() {
		return getHbmGroups();
	}

	public List<SysOrgElement> getAuthElementAdmins() {
		return authElementAdmins;
	}

	public void setAuthElementAdmins(List<SysOrgElement> authElementAdmins) {
		this.authElementAdmins = authElementAdmins;
	}

	/**
	 * The parents of this element, from the nearest up to the root, with this element first
	 * when includeSelf is set.
	 */
	public List<SysOrgElement> getAllParent(boolean includeSelf) {
		List<SysOrgElement> rtnList = new ArrayList<SysOrgElement>();
		if (includeSelf) {
			rtnList.add(this);
		}
		for (SysOrgElement parent = getHbmParent(); parent != null; parent = parent
				.getHbmParent()) {
			rtnList.add(parent);
		}
		return rtnList;
	}

	/**
	 * The names of the parents from the root down, joined by "_", e.g. "Org_Sales" for a
	 * person in Org/Sales. Empty for a root element.
	 */
	public String getFdParentsName() {
		return getFdParentsName("_");
	}

	public String getFdParentsName(String split) {
		return getFdParentsName(split, null);
	}

	public String getFdParentsName(String split, String lang) {
		StringBuilder names = new StringBuilder();
		for (SysOrgElement parent : getAllParent(false)) {
			String name = lang == null ? parent.getFdName() : parent.getFdName(lang);
			names.insert(0, names.length() == 0 ? name : name + split);
		}
		return names.toString();
	}

	public String getFdParentsNameOri(String split) {
		StringBuilder names = new StringBuilder();
		for (SysOrgElement parent : getAllParent(false)) {
			String name = parent.getFdNameOri();
			names.insert(0, names.length() == 0 ? name : name + split);
		}
		return names.toString();
	}

	/**
	 * The names of this dept and the depts above it up to (not past) the first org, from the top
	 * down, shown as the organisation settings ask: 1 the whole path joined by "_", 2 the last
	 * dept only, 3 the last kmssOrgDeptLevelDisplayLength depts.
	 */
	public String getDeptLevelNames() {
		List<String> names = getDeptNames();
		if (names.isEmpty()) {
			return "";
		}
		int mode = 1;
		int length = 0;
		try {
			SysOrganizationConfig config = new SysOrganizationConfig();
			mode = config.getKmssOrgDeptLevelDisplay();
			length = config.getKmssOrgDeptLevelDisplayLength();
		} catch (Exception e) {
			// no settings: whole path
		}
		if (mode == 2) {
			return names.get(names.size() - 1);
		}
		if (mode == 3) {
			return getDeptLevelNames(names.size() - length + 1, names.size());
		}
		return getDeptLevelNames(1, names.size());
	}

	/**
	 * The dept path names from level {@code start} to level {@code end} (1 is the top dept, both
	 * ends included, clipped to the path), joined by "_".
	 */
	public String getDeptLevelNames(int start, int end) {
		List<String> names = getDeptNames();
		StringBuilder sb = new StringBuilder();
		for (int i = Math.max(start, 1); i <= Math.min(end, names.size()); i++) {
			if (sb.length() > 0) {
				sb.append("_");
			}
			sb.append(names.get(i - 1));
		}
		return sb.toString();
	}

	private List<String> getDeptNames() {
		List<String> names = new ArrayList<String>();
		for (SysOrgElement elem = this; elem != null
				&& Integer.valueOf(SysOrgConstant.ORG_TYPE_DEPT).equals(elem.getFdOrgType());
				elem = elem.getHbmParent()) {
			names.add(0, elem.getFdName());
		}
		return names;
	}
}
