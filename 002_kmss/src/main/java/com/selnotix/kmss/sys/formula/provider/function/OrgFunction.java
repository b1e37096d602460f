/*
 * Static helpers that resolve people, posts and organisation elements for formula expressions, all
 * through one ISysOrgCoreService bean looked up lazily. Current-user helpers start from
 * getCurrentUser, and getCurrentPost picks one post from the user's posts. Each list overload of
 * the role-line and person-by-role methods calls its single-element overload and merges the
 * results. Membership checks funnel into the private chechPersonInGroup, which takes a match-mode
 * flag, while checkPostPersonInGroup handles posts itself. Every parent-name overload ends in the
 * three-argument single-element getOrgParentsName.
 */
package com.selnotix.kmss.sys.formula.provider.function;

import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.organization.model.SysOrgRole;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 组织函数库
 */
public class OrgFunction implements SysOrgConstant {

    /**
     * Shared by every static method and filled on first use, so read it only through
     * getSysOrgCoreService.
     */
    private static ISysOrgCoreService sysOrgCoreService = null;

    /**
     * 获取当前用户
     */
    public static SysOrgPerson getCurrentUser() throws Exception {
        // Formats the session user into the full organisation model; the cast expects the result
        // to be a person.
        return (SysOrgPerson) getSysOrgCoreService().format(UserUtil.getUser());
    }

    /**
     * 获取当前用户部门
     */
    public static SysOrgElement getCurrentDept() throws Exception {
        // Makes a fresh getCurrentUser lookup on each call rather than caching the user.
        return getCurrentUser().getFdParent();
    }

    /**
     * 获取当前用户机构
     */
    public static SysOrgElement getCurrentOrg() throws Exception {
        return getCurrentUser().getFdParentOrg();
    }

    /**
     * 获取当前用户主要岗位,主岗于所在部门一致的
     * @return
     * @throws Exception
     */
    public static SysOrgPost getCurrentPost() throws Exception {
        // The department is read before the empty check, so the current user is looked up even
        // when there are no posts.
        List<SysOrgElement> posts = getCurrentPosts();
        SysOrgElement currentDept = getCurrentDept();
        if (posts.isEmpty()) {
            return null;
        }

        // Orders posts by fdOrder ascending with null orders last, e.g. orders 3, null, 1 sort to
        // 1, 3, null.
        Comparator<SysOrgElement> comp = new Comparator<SysOrgElement>() {
            @Override
            public int compare(SysOrgElement o1, SysOrgElement o2) {
                Integer order1 = o1.getFdOrder();
                Integer order2 = o2.getFdOrder();
                if (order1 == null && order2 != null) {
                    return 1;
                } else if (order1 != null && order2 == null) {
                    return -1;
                } else if (order1 == null && order2 == null) {
                    return 0;
                } else {
                    return order1.compareTo(order2);
                }
            }
        };
        // Sorting first means that when several posts sit in the current department, the one with
        // the lowest order is returned. The sort works in place on the list returned by
        // getFdPosts.
        Collections.sort(posts, comp);
        // 主岗于所在部门一致的
        for (SysOrgElement element : posts) {
            SysOrgElement fdParent = element.getFdParent();
            // Only a post whose direct parent equals the user's department counts as the main
            // post.
            if (fdParent != null && fdParent.equals(currentDept)) {
                return (SysOrgPost) element;
            }
        }
        // 上述条件都没命中，随机获取一个岗位
        Random random = new Random();
        int index = random.nextInt(posts.size());

        return (SysOrgPost) posts.get(index);
    }

    /**
     * 获取当前用户全部岗位
     * @return
     * @throws Exception
     */
    public static List<SysOrgElement> getCurrentPosts() throws Exception {
        return getCurrentUser().getFdPosts();
    }

    /**
     * 根据人员组织架构角色线
     * @param element
     * @param confObj
     * @param roleName
     * @return
     * @throws Exception
     */
    public static List parseSysOrgRole(SysOrgElement element, String confObj,
            String roleName) throws Exception {
        // confObj may be null, because the two-argument overloads pass null. A role that cannot be
        // found gives an empty list.
        SysOrgRole roleByName = getSysOrgCoreService().getRoleByName(confObj,
                roleName);
        if (roleByName != null && element != null) {
            // 判断元素是否状态正常
            AccessManager accessManager = (AccessManager) SpringBeanUtil
                    .getBean("accessManager");
            // If accessManager returns null for the element's id, an empty list comes back instead
            // of a role parse.
            if (accessManager.get(SysOrgElement.class, element.getFdId(),
                    true) == null) {
                return new ArrayList();
            }
            return getSysOrgCoreService().parseSysOrgRole(roleByName, element);
        } else {
            return new ArrayList();
        }
    }

    /**
     * 根据人员组织架构角色线
     * @param elements
     * @param confObj
     * @param roleName
     * @return
     * @throws Exception
     */
    public static List parseSysOrgRole(List<SysOrgElement> elements,
            String confObj, String roleName) throws Exception {
        List rtnList = new ArrayList();
        // The instanceof test fails only for null, so it serves as the null check.
        if (!(elements instanceof List)) {
            return rtnList;
        }
        for (SysOrgElement element : elements) {
            // ArrayUtil.concatTwoList merges each element's result (first argument) into rtnList
            // (second argument).
            ArrayUtil.concatTwoList(
                    parseSysOrgRole(element, confObj, roleName), rtnList);
        }
        return rtnList;
    }

    /**
     * 根据人员组织架构角色线
     * @param element
     * @param roleName
     * @return
     * @throws Exception
     */
    public static List parseSysOrgRole(SysOrgElement element, String roleName)
            throws Exception {
        // Delegates with a null configuration name.
        return parseSysOrgRole(element, null, roleName);
    }

    /**
     * 根据人员组织架构角色线
     * @param elements
     * @param roleName
     * @return
     * @throws Exception
     */
    public static List parseSysOrgRole(List<SysOrgElement> elements,
            String roleName) throws Exception {
        List rtnList = new ArrayList();
        if (!(elements instanceof List)) {
            return rtnList;
        }
        for (SysOrgElement element : elements) {
            ArrayUtil.concatTwoList(parseSysOrgRole(element, roleName), rtnList);
        }
        return rtnList;
    }

    /**
     * 根据人员组织架构角色线取人员(后台岗位线)
     * @param element
     * @param roleName
     * @return
     * @throws Exception
     */
    public static List getSysOrgPersonByParseOrgRole(SysOrgElement element,
            String roleName) throws Exception {
        // Delegates with a null configuration name to the three-argument version.
        return getSysOrgPersonByParseOrgRole(element, null, roleName);
    }

    /**
     * 根据人员组织架构角色线取人员
     * @param elements
     * @param roleName
     * @return
     * @throws Exception
     */
    public static List getSysOrgPersonByParseOrgRole(List<SysOrgElement> elements,
            String roleName) throws Exception {
        List rtnList = new ArrayList();
        if (!(elements instanceof List)) {
            return rtnList;
        }
        // Walks the list with a raw iterator; each element goes through the two-argument
        // single-element overload.
        Iterator ite = ((List) elements).iterator();
        SysOrgElement element = null;
        while (ite.hasNext()) {
            element = (SysOrgElement) ite.next();
            ArrayUtil.concatTwoList(
                    getSysOrgPersonByParseOrgRole(element, roleName), rtnList);
        }
        return rtnList;
    }

    /**
     * 根据人员组织架构角色线取人员(后台岗位线)
     * @param element
     * @param confName
     * @param roleName
     * @return
     * @throws Exception
     */
    public static List getSysOrgPersonByParseOrgRole(SysOrgElement element,
            String confName, String roleName) throws Exception {
        SysOrgRole roleByName = getSysOrgCoreService().getRoleByName(confName,
                roleName);
        if (roleByName != null && element != null) {
            // 判断元素是否状态正常
            AccessManager accessManager = (AccessManager) SpringBeanUtil
                    .getBean("accessManager");
            if (accessManager.get(SysOrgElement.class, element.getFdId(),
                    true) == null) {
                return new ArrayList();
            }
            // The role line is resolved first, then each resolved element is expanded into people.
            List rtnList = getSysOrgCoreService().parseSysOrgRole(roleByName,
                    element);
            List personList = new ArrayList();
            SysOrgElement org = null;
            for (int i = 0; i < rtnList.size(); i++) {
                org = (SysOrgElement) rtnList.get(i);
                // Elements of org type 4 contribute their fdPersons, elements of type 8 are added
                // themselves, and any other type is skipped.
                if (org.getFdOrgType() == 4) {
                    ArrayUtil.concatTwoList(org.getFdPersons(), personList);
                } else if (org.getFdOrgType() == 8) {
                    List list = new ArrayList();
                    list.add(org);
                    ArrayUtil.concatTwoList(list, personList);
                }

            }
            return personList;
        } else {
            return new ArrayList();
        }
    }

    /**
     * 根据人员组织架构角色线取人员（接入管理）
     * @param elements
     * @param confName
     * @param roleName
     * @return
     * @throws Exception
     */
    public static List getSysOrgPersonByParseOrgRole(List<SysOrgElement> elements,
            String confName, String roleName) throws Exception {
        List rtnList = new ArrayList();
        if (!(elements instanceof List)) {
            return rtnList;
        }
        Iterator ite = ((List) elements).iterator();
        SysOrgElement element = null;
        while (ite.hasNext()) {
            element = (SysOrgElement) ite.next();
            ArrayUtil.concatTwoList(
                    getSysOrgPersonByParseOrgRole(element, confName, roleName),
                    rtnList);
        }
        return rtnList;
    }

    /**
     * 根据人员登陆账号得到人员信息
     * @param loginName
     * @return
     * @throws Exception
     */
    public static SysOrgPerson getSysOrgPersonByLoginName(String loginName)
            throws Exception {
        // A blank or null login name returns null without querying the service.
        if (StringUtil.isNull(loginName)) {
            return null;
        }
        return getSysOrgCoreService().findByLoginName(loginName);
    }

    /**
     * 检查人员是否在组中，参数Group可以是组织元素也可以是组织名称
     * @param flag true为按组名称完整匹配 false为按组名称部分匹配
     */
    private static boolean chechPersonInGroup(SysOrgElement element,
            Object groups, boolean isContainsPost, boolean flag)
            throws Exception {
        // Only elements whose type is ORG_TYPE_PERSON are checked; a null element, a null type or
        // any other type gives false.
        if (element == null || element.getFdOrgType() == null
                || element.getFdOrgType() != ORG_TYPE_PERSON) {
            return false;
        }
        // OtherFunction.toList normalises groups. Each entry is then matched by id if it is an org
        // element, or by name if it is a String; other entry types are ignored.
        List<Object> list = OtherFunction.toList(groups);
        // 获取用户所有组
        UserAuthInfo authInfo = getSysOrgCoreService()
                .getOrgsUserAuthInfo(element, isContainsPost);
        // 剔除人员自己
        authInfo.getAuthOrgIds().remove(element.getFdId());
        StringBuffer names = null;
        Object group;
        for (int i = 0; i < list.size(); i++) {
            group = list.get(i);
            if (group == null) {
                continue;
            }
            if (group instanceof SysOrgElement) {
                if (authInfo.getAuthOrgIds()
                        .contains(((SysOrgElement) group).getFdId())) {
                    return true;
                }
            } else if (group instanceof String) {
                // The names string is built once, when the first String group is met. For auth
                // orgs named A and B it becomes ";A;B;".
                if (names == null) { // 延迟初始化
                    // With no auth orgs no group can match, so the method returns false at once.
                    if (authInfo.getAuthOrgIds().isEmpty()) {
                        return false;
                    }
                    List<Object[]> results = getSysOrgCoreService()
                            .getNamesByIds(authInfo.getAuthOrgIds());
                    names = new StringBuffer(";");
                    for (int j = 0; j < results.size(); j++) {
                        names.append(results.get(j)[0]).append(";");
                    }
                }
                // In full mode the group is wrapped in separators: "Sales" matches ";Sales;" but
                // not ";Sales East;". In partial mode it is a plain substring search, so "Sales"
                // also matches "Sales East".
                if (flag) {
                    if (names.indexOf(";" + group + ";") > -1) {
                        return true;
                    }
                } else if (names.indexOf(group.toString()) > -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查人员是否在组中
     * @param user
     * @param groups
     * @param isContainsPost true验证人员所在岗位 false不验证
     * @return
     */
    public static boolean chechPersonInGroup(SysOrgElement user, Object groups,
            boolean isContainsPost) throws Exception {
        // Uses full-name matching.
        return chechPersonInGroup(user, groups, isContainsPost, true);
    }

    /**
     * 检查人员是否在组中
     * @param user 指定人员
     * @param groups 组ID可以是元素、ID、数组和分隔型的字符串
     * @return
     */
    public static boolean chechPersonInGroup(SysOrgElement user, Object groups)
            throws Exception {
        // Includes posts and uses full-name matching.
        return chechPersonInGroup(user, groups, true, true);
    }

    /**
     * 判断是否在用户组或组织名称
     * @param user
     * @param groups
     * @return
     * @throws Exception
     */
    public static boolean chechPersonInGroupName(SysOrgElement user,
            Object groups) throws Exception {
        // Includes posts and uses partial (substring) name matching.
        return chechPersonInGroup(user, groups, true, false);
    }

    /**
     * Fetches the Spring bean on the first call and returns the cached reference after that.
     */
    private static ISysOrgCoreService getSysOrgCoreService() {
        if (sysOrgCoreService == null) {
            sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
                    .getBean("sysOrgCoreService");
        }
        return sysOrgCoreService;
    }

    /**
     * 检查组所包含的岗位中是否包含指定人员<br>
     * 如果指定人员本身即是人员，验证方式与<code>chechPersonInGroup</code>一致
     * @param user 验证岗位人员
     * @param groups 组ID可以是元素、ID、数组和分隔型的字符串;
     * <br>
     * 可以是组名称或组实例
     * @return
     */
    public static boolean checkPostPersonInGroup(SysOrgElement user,
            Object groups) throws Exception {
        // A null element or a null type gives false before groups are read.
        if (user == null || user.getFdOrgType() == null) {
            return false;
        }
        List<Object> list = OtherFunction.toList(groups);
        // 人员转为直接进入chechPersonInGroup 验证
        if (user.getFdOrgType() == ORG_TYPE_PERSON) {
            return chechPersonInGroup(user, groups);
        }
        if (user.getFdOrgType() == ORG_TYPE_POST) { // 岗位
            // For a post, the org ids come from getPostAuthOrgIds, and an empty result means no
            // group can match.
            List orgIds = getSysOrgCoreService().getPostAuthOrgIds(user);
            if (orgIds.isEmpty()) {
                return false;
            }
            StringBuffer names = null;
            Object group;
            for (int i = 0; i < list.size(); i++) {
                group = list.get(i);
                if (group == null) {
                    continue;
                }
                if (group instanceof SysOrgElement) {
                    if (orgIds.contains(((SysOrgElement) group).getFdId())) {
                        return true;
                    }
                } else if (group instanceof String) {
                    if (names == null) { // 延迟初始化
                        List<Object[]> results = getSysOrgCoreService()
                                .getNamesByIds(orgIds);
                        names = new StringBuffer(";");
                        for (int j = 0; j < results.size(); j++) {
                            names.append(results.get(j)[0]).append(";");
                        }
                    }
                    // Posts support only full-name matching, wrapped in separators as for people.
                    if (names.indexOf(";" + group + ";") > -1) {
                        return true;
                    }
                }
            }
            return false;
        }
        // Types other than person or post always give false.
        return false;
    }

    /**
     * 根据岗位编号取岗位对象
     * @param number 编号
     * @return
     */
    public static SysOrgPost getPostByNumber(String number) throws Exception {
        // Looks the number up among post-type elements only, then formats it into the post model.
        SysOrgElement element = getSysOrgCoreService().findByNo(number,
                ORG_TYPE_POST);
        return (SysOrgPost) getSysOrgCoreService().format(element);
    }

    /**
     * 获取部门的父级名称用指定分隔符分隔，分隔符为空时用"_"分隔
     * @param org
     * @param isContainSelf 是否包含自己
     * @return
     */
    public static String getOrgParentsName(SysOrgElement org,
            boolean isContainSelf, String split) {
        // A null element yields an empty string, not null.
        if (org == null) {
            return "";
        }
        String parentsName = "";
        // A non-blank separator is passed to getFdParentsName, and the element's own name is
        // appended after it, e.g. split "/" and name "East" adds "/East".
        if (StringUtil.isNotNull(split)) {
            parentsName = org.getFdParentsName(split);
            if (isContainSelf) {
                parentsName += split + org.getFdName();
            }
        } else {
            // A blank or null separator falls back to the no-argument getFdParentsName, with "_"
            // before the element's own name.
            parentsName = org.getFdParentsName();
            if (isContainSelf) {
                parentsName += "_" + org.getFdName();
            }
        }
        return parentsName;
    }

    /**
     * 获取部门的父级名称用指定分隔符分隔,取第一个元素
     * @param orgs
     * @param isContainSelf 是否包含自己
     * @return
     */
    public static String getOrgParentsName(List<SysOrgElement> orgs,
            boolean isContainSelf, String split) {
        // Only the first element is used; a null or empty list gives an empty string.
        if (ArrayUtil.isEmpty(orgs)) {
            return "";
        }
        SysOrgElement org = orgs.get(0);
        return getOrgParentsName(org, isContainSelf, split);
    }

    /**
     * 获取部门的父级名称用"_"分隔,不包含自己
     * @param org
     * @return
     */
    public static String getOrgParentsName(SysOrgElement org) {
        // Uses "_" and leaves out the element itself.
        return getOrgParentsName(org, false, "_");
    }

    /**
     * 获取部门的父级名称用"_"分隔
     * @param org
     * @param isContainSelf 是否包含自己
     * @return
     */
    public static String getOrgParentsName(SysOrgElement org,
            boolean isContainSelf) {
        return getOrgParentsName(org, isContainSelf, "_");
    }

    /**
     * 获取部门的父级名称用"_"分隔,取第一个元素
     * @param orgs
     * @param isContainSelf 是否包含自己
     * @return
     */
    public static String getOrgParentsName(List<SysOrgElement> orgs,
            boolean isContainSelf) {
        // Only the first element is used, joined with "_".
        if (ArrayUtil.isEmpty(orgs)) {
            return "";
        }
        SysOrgElement org = orgs.get(0);
        return getOrgParentsName(org, isContainSelf, "_");
    }

    /**
     * 获取部门的父级名称用指定分隔符分隔,不包含自己
     * @param org
     * @param split 分隔符
     * @return
     */
    public static String getOrgParentsName(SysOrgElement org, String split) {
        return getOrgParentsName(org, false, split);
    }

    /**
     * 获取部门的父级名称用指定分隔符分隔,取第一个元素,不包含自己
     * @param orgs
     * @param split 分隔符
     * @return
     */
    public static String getOrgParentsName(List<SysOrgElement> orgs,
            String split) {
        // Only the first element is used, and the element itself is left out.
        if (ArrayUtil.isEmpty(orgs)) {
            return "";
        }
        SysOrgElement org = orgs.get(0);
        return getOrgParentsName(org, false, split);
    }

    /**
     * 获取部门的父级名称用"_"分隔,取第一个元素,不包含自己
     * @param orgs
     * @return
     */
    public static String getOrgParentsName(List<SysOrgElement> orgs) {
        // Uses the first element, joined with "_" and without itself.
        if (ArrayUtil.isEmpty(orgs)) {
            return "";
        }
        SysOrgElement org = orgs.get(0);
        return getOrgParentsName(org, false, "_");
    }

}
