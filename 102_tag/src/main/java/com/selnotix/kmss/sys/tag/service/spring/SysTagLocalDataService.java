/*
 * Supplies tag data from the local database for the mix service contract: tags by category or by
 * name search, the category list, a model's tag groups, per-tag special flags and a paged feed of
 * tagged documents changed after a given time. The request-driven methods read their inputs from
 * RequestContext parameters and attributes. When no user attribute is given they fall back to the
 * current user. They return lists of maps keyed for the caller's display. Queries go through the
 * injected tag, category and group services, while the paged feed runs HQL on the Hibernate
 * session of the tag main service, looked up by bean name.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.tag.constant.Constant;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagCategoryService;
import com.selnotix.kmss.sys.tag.service.ISysTagDataMixService;
import com.selnotix.kmss.sys.tag.service.ISysTagGroupService;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Query;

public class SysTagLocalDataService implements ISysTagDataMixService {
    private ISysTagTagsService sysTagTagsService;

    @Override
    public int getOrder() {
        // Returns the fixed order value 1 for this implementation.
        return 1;
    }

    private ISysTagCategoryService sysTagCategoryService;

    private ISysTagGroupService sysTagGroupService;

    public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
        this.sysTagTagsService = sysTagTagsService;
    }

    public void setSysTagCategoryService(
            ISysTagCategoryService sysTagCategoryService) {
        this.sysTagCategoryService = sysTagCategoryService;
    }

    public void setSysTagGroupService(ISysTagGroupService sysTagGroupService) {
        this.sysTagGroupService = sysTagGroupService;
    }

    @Override
    public List getTags(RequestContext requestContext) throws Exception {
        // The type parameter picks the query: getTag lists a category's tags, search matches
        // names, and any other value, including none, returns an empty list.
        List rtnList = new ArrayList();
        String type = requestContext.getParameter("type");
        if ("getTag".equals(type)) {
            rtnList = getList(requestContext);
        } else if ("search".equals(type)) {
            rtnList = getSearchResult(requestContext);
        }
        return rtnList;
    }

    @Override
    public List getCategories(RequestContext requestContext) throws Exception {
        String type = requestContext.getParameter("type");
        List rtnList = new ArrayList();
        // Type "1" gives nodes keyed text and value; any other type gives the same categories
        // keyed name and id. Both forms come in fdOrder and carry isAutoFetch "0".
        if ("1".equals(type)) {
            HQLInfo hqlInfo = new HQLInfo();
            String orderBy = "sysTagCategory.fdOrder";
            hqlInfo.setOrderBy(orderBy);
            List sysTagCategorys = sysTagCategoryService.findList(hqlInfo);
            Map<String, Object> node = new HashMap<String, Object>();
            for (int i = 0; i < sysTagCategorys.size(); i++) {
                SysTagCategory sysTagCategory = (SysTagCategory) sysTagCategorys
                        .get(i);
                node = new HashMap<String, Object>();
                node.put("text", sysTagCategory.getFdName());
                node.put("value", sysTagCategory.getFdId());
                node.put("isAutoFetch", "0");
                rtnList.add(node);
            }
            return rtnList;
        }
        requestContext.getParameter("select");
        HQLInfo hqlInfo = new HQLInfo();
        String orderBy = "sysTagCategory.fdOrder";
        hqlInfo.setOrderBy(orderBy);
        List sysTagCategorys = sysTagCategoryService.findList(hqlInfo);
        for (int i = 0; i < sysTagCategorys.size(); i++) {
            SysTagCategory sysTagCategory = (SysTagCategory) sysTagCategorys
                    .get(i);
            Map<String, Object> node = new HashMap<String, Object>();
            node.put("name", sysTagCategory.getFdName());
            node.put("id", sysTagCategory.getFdId());
            node.put("isAutoFetch", "0");
            rtnList.add(node);
        }
        return rtnList;
    }

    /**
     * Lists the active tags in one category that the user created or that are public, leaving out
     * tags that have a fdMainTagId, oldest first.
     */
    public List<Map<String, Object>> getList(RequestContext requestInfo)
            throws Exception {
        String fdCategoryId = requestInfo.getParameter("fdCategoryId");
        HQLInfo hqlInfo = new HQLInfo();
        List tagTagsList = new ArrayList();
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        // A loginname request attribute overrides the current user. The lookup happens before the
        // category check, so a current user is needed even when no category is given.
        Object loginname = requestInfo.getAttribute("loginname");
        if (loginname == null) {
            loginname = UserUtil.getUser().getFdLoginName();
        }
        // Without fdCategoryId no query runs and the empty list is returned.
        if (!StringUtil.isNull(fdCategoryId)) {
            hqlInfo.setWhereBlock(
                    "sysTagTags.fdCategorys.fdId = :fdCategoryId and sysTagTags.fdStatus =:fdStatus and (sysTagTags.docCreator.fdLoginName=:loginname or sysTagTags.fdIsPrivate =:fdIsPrivate ) and sysTagTags.fdMainTagId is null");
            hqlInfo.setParameter("fdCategoryId", fdCategoryId);
            hqlInfo.setParameter("fdStatus",
                    Constant.SYS_TAG_STATUS_INTEGER_TRUE);
            hqlInfo.setParameter("loginname", loginname);
            hqlInfo.setParameter("fdIsPrivate",
                    Constant.SYS_TAG_INTEGER_PUBLIC);
            hqlInfo.setOrderBy("sysTagTags.docCreateTime asc");
            tagTagsList = sysTagTagsService.findList(hqlInfo);
            Map<String, Object> dataMap = null;
            SysTagTags sysTagTags;
            // The for update clause adds dataMap after each body, so every tag is appended once,
            // after its map is filled.
            for (Iterator<SysTagTags> itera = tagTagsList
                    .iterator(); itera.hasNext(); resultList.add(dataMap)) {
                sysTagTags = itera.next();
                dataMap = new HashMap<String, Object>();
                // The tag name is stored under all four keys, so name/id and text/value consumers
                // both get the name as the identifier.
                dataMap.put("name", sysTagTags.getFdName());
                dataMap.put("id", sysTagTags.getFdName());
                dataMap.put("text", sysTagTags.getFdName());
                dataMap.put("value", sysTagTags.getFdName());
            }
            return resultList;
        }
        return resultList;
    }

    /**
     * Searches tag names by substring, limited to active tags the person created or that are
     * public. Unlike getList, it matches the creator by id, not by login name.
     */
    private List getSearchResult(RequestContext xmlContext) throws Exception {
        List rtnList = new ArrayList();
        String key = xmlContext.getParameter("key");
        String whereBlock = "";
        HQLInfo hqlInfo = new HQLInfo();
        // The status, name and visibility conditions and both parameters are set only when a key
        // is given.
        if (StringUtil.isNotNull(key)) {
            whereBlock = new StringBuilder(" sysTagTags.fdStatus = ")
                    .append(Constant.SYS_TAG_STATUS_INTEGER_TRUE).append(
                            " and sysTagTags.fdName like :key and (sysTagTags.docCreator.fdId=:docCreatorId or sysTagTags.fdIsPrivate = ")
                    .append(Constant.SYS_TAG_INTEGER_PUBLIC).append(")")
                    .toString();
            // A personId request attribute overrides the current user's id.
            Object personId = xmlContext.getAttribute("personId");
            if (personId == null) {
                personId = UserUtil.getUser().getFdId();
            }
            hqlInfo.setParameter("docCreatorId", personId);
            // The key is wrapped for a contains match, so "java" becomes "%java%".
            hqlInfo.setParameter("key",
                    new StringBuilder("%").append(key).append("%").toString());
        }
        hqlInfo.setDistinctType(1);
        hqlInfo.setWhereBlock(whereBlock);
        List list = sysTagTagsService.findList(hqlInfo);
        if (!list.isEmpty() && list.size() > 0) {
            Map<String, Object> dataMap = null;
            SysTagTags sysTagTags;
            Object resultMap;
            for (Iterator<SysTagTags> itera = list
                    .iterator(); itera.hasNext(); rtnList.add(resultMap)) {
                sysTagTags = itera.next();
                resultMap = new HashMap();
                dataMap = (Map<String, Object>) resultMap;
                dataMap.put("name", sysTagTags.getFdName());
                dataMap.put("id", sysTagTags.getFdName());
                dataMap.put("text", sysTagTags.getFdName());
                dataMap.put("value", sysTagTags.getFdName());
            }
            return rtnList;
        }
        return rtnList;
    }

    @Override
    public Boolean enable() throws Exception {
        return true;
    }

    @Override
    public List<Map<String, Object>> getGroups(String modelName)
            throws Exception {
        return sysTagGroupService.getTagGroupByModelName(modelName);
    }

    @Override
    public JSONArray getIsSpecialByTags(List<String> tags) throws Exception {
        JSONArray rtnArray = new JSONArray();
        if (ArrayUtil.isEmpty(tags)) {
            return rtnArray;
        }
        HQLInfo hqlInfo = new HQLInfo();
        // One query loads every tag whose name is in the input, and isSpecial then matches names
        // in memory instead of querying per tag.
        hqlInfo.setWhereBlock("sysTagTags.fdName in(:tags)");
        hqlInfo.setParameter("tags", tags);
        List<SysTagTags> list = sysTagTagsService.findList(hqlInfo);
        int i = 0;
        // Duplicate names in the input each get their own entry with the same flag.
        for (String tag : tags) {
            JSONObject obj = new JSONObject();
            obj.put(i, isSpecial(tag, list));
            rtnArray.add(obj);
            i++;
        }
        return rtnArray;
    }

    /**
     * Returns the fdIsSpecial of the first loaded tag whose name equals the given one. The result
     * is 0 when the list is empty, when no name matches or when the matching tag's flag is null.
     */
    private Integer isSpecial(String tag, List<SysTagTags> list) {
        if (ArrayUtil.isEmpty(list)) {
            return 0;
        }
        for (SysTagTags obj : list) {
            if (tag.equals(obj.getFdName())) {
                if (obj.getFdIsSpecial() == null) {
                    return 0;
                } else {
                    return obj.getFdIsSpecial();
                }
            }
        }
        return 0;
    }

    @Override
    public List<Map<String, Object>> getTagListbyBeginTime(
            Map<String, Object> args) throws Exception {
        // pageSize, page and beginTime are parsed from the String.valueOf of each value, so a
        // missing key becomes "null" and throws NumberFormatException. beginTime is taken as epoch
        // milliseconds.
        Integer pageSize = Integer.parseInt(String.valueOf(args.get("pageSize")));
        Integer page = Integer.parseInt(String.valueOf(args.get("page")));
        Long requstTime = Long.valueOf(String.valueOf(args.get("beginTime")));
        Date date = new Date(requstTime);
        ISysTagMainService sysTagMainService = (ISysTagMainService) SpringBeanUtil
                .getBean("sysTagMainService");
        StringBuffer sql = new StringBuffer();
        sql.append(
                "SELECT m.fdModelId as fdModelId,m.fdModelName as fdModelName,m.docCreateTime as docCreateTime,m.docAlterTime as docAlterTime,");
        sql.append(
                "m.docSubject as docSubject, m.fdUrl as fdUrl, r.fdId as fdTagId, r.fdTagName as fdName, r.docIsDelete as docIsDelete, t.fdCountQuoteTimes as fdFrequency ");
        sql.append(
                "FROM SysTagMain m,SysTagMainRelation r, SysTagTags t WHERE ");
        // Joins each main record to its relations by main id and to tag rows by tag name. The
        // result has one row per main record and tag pair, and the filter keeps records altered
        // strictly after beginTime.
        sql.append("m.fdId = r.fdMainTag.fdId And ");
        sql.append("t.fdName = r.fdTagName And ");
        sql.append("m.docAlterTime > :beginTime");
        Query query = sysTagMainService.getBaseDao().getHibernateSession()
                .createQuery(sql.toString());
        query.setParameter("beginTime", date);
        // The first, unpaged run loads every matching row only to count them for totalSize.
        Integer total = query.list().size();
        query.setMaxResults(pageSize);
        // page is 1-based: page 3 with pageSize 20 starts at row 40 and returns at most 20 rows.
        query.setFirstResult((page - 1) * pageSize);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> listBox = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> data = new HashMap<String, Object>();
        List newList = query.list();
        for (int i = 0; i < newList.size(); i++) {
            // Each row is an Object[] in select-clause order, so the indexes below must stay
            // aligned with the SELECT list.
            Object[] objects = (Object[]) newList.get(i);
            map = new HashMap<String, Object>();
            map.put("fdModelId", objects[0]);
            map.put("fdModelName", objects[1]);
            map.put("docCreateTime", objects[2]);
            // docAlterTime is exposed under the key docUpdateTime.
            map.put("docUpdateTime", objects[3]);
            map.put("docSubject", objects[4]);
            map.put("fdUrl", objects[5]);
            map.put("fdTagId", objects[6]);
            map.put("fdName", objects[7]);
            // A null delete flag on the relation is reported as false.
            map.put("docIsDelete",
                    objects[8] == null ? Boolean.valueOf(false) : objects[8]);
            map.put("fdFrequency", objects[9]);
            list.add(map);
        }
        // Returns a one-element list whose map holds the page number as offset, the page size, the
        // total row count and, under count, the list of row maps for this page.
        data.put("offset", page);
        data.put("pageSize", pageSize);
        data.put("totalSize", total);
        data.put("count", list);
        listBox.add(data);
        return listBox;
    }
}
