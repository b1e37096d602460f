/*
 * Builds the paged JSON lists for a personal wiki portlet: entries a person created, entries they
 * edited later, entries they recommended, and entries in their approval flow. Each public list
 * method reads the same paging and sorting request parameters and checks the sort text with
 * checkOrderBy. It then fills an HQLInfo with a where block and named parameters and pages the
 * results through kmsWikiMainService.findPage. Each KmsWikiMain on the page becomes a JSONObject
 * with escaped text, locale-formatted times, a derived version number and a view URL. These rows
 * replace the raw list in a PageBean, and the wiki service must be injected through the setter
 * before any list method runs.
 */
package com.selnotix.kmss.kms.wiki.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.service.spring.KmsBaseDataBeanService;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsWikiPersonalPortlet extends KmsBaseDataBeanService {

    /**
     * Injected by setKmsWikiMainService and stays null until then; every list method pages its
     * query through it.
     */
    private IKmsWikiMainService kmsWikiMainService;

    /**
     * Accepts one or more comma-separated property paths, each starting with a letter or
     * underscore and followed by word characters or dots, each optionally followed by asc or desc
     * in any case. For example "docCreateTime desc, fdId" matches, while "fdId; x" fails because
     * ';' is not allowed.
     */
    private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
            "[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?)*");

    /**
     * 我创建的词条列表
     */
    @SuppressWarnings("unchecked")
    public JSON myCreate(RequestContext request) throws Exception {
        String s_pageno = request.getParameter("pageno");
        String s_rowsize = request.getParameter("rowsize");
        // The caller's sort text is checked before it reaches the query; null or blank text passes
        // through unchanged and leaves the order to HQLInfo.
        String orderby = checkOrderBy(request.getParameter("orderby"));
        String ordertype = request.getParameter("ordertype");
        boolean isReserve = false;
        // Only "down", in any case, asks for descending order; any other value, or none, keeps the
        // order text as given.
        if ((ordertype != null) && ordertype.equalsIgnoreCase("down")) {
            isReserve = true;
        }
        // Defaults are page 0 with 5 rows; a non-numeric pageno or rowsize makes Integer.parseInt
        // throw NumberFormatException out of the method.
        int pageno = 0;
        int rowsize = 5;
        if ((s_pageno != null) && (s_pageno.length() > 0)) {
            pageno = Integer.parseInt(s_pageno);
        }
        if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
            rowsize = Integer.parseInt(s_rowsize);
        }
        // " desc" is appended only when the trimmed text does not already end in whitespace plus
        // asc or desc: "docCreateTime" with ordertype=down becomes "docCreateTime desc", while
        // "docCreateTime asc" is left alone.
        if (isReserve && orderby != null
                && !orderby.trim().matches("(?is).*\\s(asc|desc)")) {
            orderby += " desc";
        }

        String fdPersonId = request.getParameter("fdPersonId");

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);
        // 已发布(30)和过期(40)按 fdLastEdition 相等过滤，其他状态按不等过滤
        String docStatus = request.getParameter("fdStatus");
        // The operator spliced into the HQL text is only ever "=" or "<>", so no request text
        // enters the query string; the status value itself goes in as a bound parameter.
        String isDocStatusEqual = "<>";
        if ("30".equals(docStatus) || "40".equals(docStatus)) {
            isDocStatusEqual = "=";
        }
        String isDocEditionEqual = isDocStatusEqual;
        // The subquery takes the ids of version 1.0 entries created by the person, and the outer
        // query keeps rows whose fdFirstId is one of those ids, so it reaches every edition that
        // descends from an entry this person started.
        hqlInfo.setWhereBlock(
                "kmsWikiMain.fdFirstId in (select wiki.fdId"
                        + " from com.selnotix.kmss.kms.wiki.model.KmsWikiMain wiki"
                        + " where wiki.docCreator.fdId = :docCreatorId and wiki.fdVersion = :fdVersion)"
                        + " and kmsWikiMain.fdLastEdition " + isDocEditionEqual + " :fdLastEdition"
                        + " and kmsWikiMain.docStatus =:docStatus");
        hqlInfo.setParameter("docCreatorId", fdPersonId);
        // Bound as a Double because the query compares it with the fdVersion property.
        hqlInfo.setParameter("fdVersion", Double.valueOf(1));
        hqlInfo.setParameter("docStatus", docStatus);
        // Compared with fdLastEdition using the operator chosen above, so published and expired
        // rows need fdLastEdition = 2 and all other statuses need it to differ from 2.
        hqlInfo.setParameter("fdLastEdition", 2);

        Page page = kmsWikiMainService.findPage(hqlInfo);
        // Set on the Page before it is wrapped in the PageBean below.
        page.setPagingListSize(6);

        List<KmsWikiMain> docList = page.getList();
        Iterator<KmsWikiMain> iterator = docList.iterator();
        JSONArray itemList = new JSONArray();

        while (iterator.hasNext()) {
            KmsWikiMain kmsWikiMain = iterator.next();
            JSONObject dataObject = new JSONObject();

            dataObject.put("fdId", kmsWikiMain.getFdId());
            dataObject.put("docSubject", StringUtil.XMLEscape(kmsWikiMain.getDocSubject()));
            // getDocCreator and getDocCategory are dereferenced without a check, so every returned
            // row must have a creator and a category or a NullPointerException ends the request.
            dataObject.put("docCreator", kmsWikiMain.getDocCreator().getFdName());
            KmsKnowledgeCategory kmsWikiCategory = kmsWikiMain.getDocCategory();
            dataObject.put("fdCategoryNames", StringUtil.XMLEscape(kmsWikiCategory.getFdName()));
            // The stored version is shown as an edition count, computed as (v - 1) / 0.1 and
            // rounded to a whole number by DecimalFormat("0"): 1.0 gives 0, and 1.3 gives
            // 2.9999999999999996, which formats as "3" and parses to 3. The rounding absorbs the
            // floating-point error of the division.
            dataObject.put("fdVersion", Integer.parseInt(new DecimalFormat("0").format((kmsWikiMain.getFdVersion().doubleValue() - 1) / 0.1)));
            dataObject.put("fdLastModifiedTime", DateUtil.convertDateToString(kmsWikiMain.getFdLastModifiedTime(), "datetime",
                    request.getLocale()));
            // This link carries only the entry's own id, unlike the other lists, which also pass
            // its first id.
            dataObject.put("fdUrl",
                    request.getContextPath() + "/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="
                            + kmsWikiMain.getFdId() + "&forwardStr=stylepage");
            dataObject.put("docCreateTime", DateUtil.convertDateToString(kmsWikiMain.getDocCreateTime(), "datetime",
                    request.getLocale()));

            itemList.add(dataObject);
        }

        // The PageBean takes its paging data from the page, and setItemList then supplies the JSON
        // rows in place of the entities.
        PageBean pageBean = new PageBean(page);
        pageBean.setItemList(itemList);

        return pageBean;
    }

    /**
     * 我完善的词条列表
     */
    @SuppressWarnings("unchecked")
    public JSON myPerfect(RequestContext request) throws Exception {
        String s_pageno = request.getParameter("pageno");
        String s_rowsize = request.getParameter("rowsize");
        String orderby = checkOrderBy(request.getParameter("orderby"));
        String ordertype = request.getParameter("ordertype");
        boolean isReserve = false;
        if ((ordertype != null) && ordertype.equalsIgnoreCase("down")) {
            isReserve = true;
        }
        int pageno = 0;
        int rowsize = 5;
        if ((s_pageno != null) && (s_pageno.length() > 0)) {
            pageno = Integer.parseInt(s_pageno);
        }
        if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
            rowsize = Integer.parseInt(s_rowsize);
        }
        if (isReserve && orderby != null
                && !orderby.trim().matches("(?is).*\\s(asc|desc)")) {
            orderby += " desc";
        }

        String fdPersonId = request.getParameter("fdPersonId");
        String docStatus = request.getParameter("fdStatus");
        String isDocStatusEqual = "<>";
        if ("30".equals(docStatus) || "40".equals(docStatus)) {// 已发布和过期
            isDocStatusEqual = "=";
        }
        // Same operator rule as in myCreate: "=" for published and expired, "<>" for any other
        // status or none.
        String isDocEditionEqual = isDocStatusEqual;

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);
        // Unlike myCreate, this matches fdId rather than fdFirstId, and it takes entries the
        // person created with fdVersion above 1.0. The list therefore holds only the later
        // editions this person wrote, not whole entry families.
        hqlInfo.setWhereBlock(
                "kmsWikiMain.fdId in (select fdId"
                        + " from com.selnotix.kmss.kms.wiki.model.KmsWikiMain"
                        + " where docCreator.fdId = :docCreatorId and fdVersion > :fdVersion)"
                        + " and kmsWikiMain.fdLastEdition " + isDocEditionEqual + " :fdLastEdition"
                        + " and kmsWikiMain.docStatus =:docStatus");
        hqlInfo.setParameter("docCreatorId", fdPersonId);
        hqlInfo.setParameter("fdVersion", Double.valueOf(1));
        hqlInfo.setParameter("docStatus", docStatus);
        hqlInfo.setParameter("fdLastEdition", 2);

        Page page = kmsWikiMainService.findPage(hqlInfo);
        page.setPagingListSize(6);
        List<KmsWikiMain> docList = page.getList();
        Iterator<KmsWikiMain> iterator = docList.iterator();
        JSONArray itemList = new JSONArray();

        while (iterator.hasNext()) {
            KmsWikiMain kmsWikiMain = iterator.next();
            JSONObject dataObject = new JSONObject();

            dataObject.put("fdId", kmsWikiMain.getFdId());
            dataObject.put("docSubject", StringUtil.XMLEscape(kmsWikiMain.getDocSubject()));
            // The first id travels in the view URL as the id parameter alongside the edition's own
            // fdId.
            String fdFirstId = kmsWikiMain.getFdFirstId();
            dataObject.put("docCreator", kmsWikiMain.getDocCreator().getFdName());
            dataObject.put("fdLastModifiedTime", DateUtil.convertDateToString(kmsWikiMain.getFdLastModifiedTime(), "datetime",
                    request.getLocale()));
            KmsKnowledgeCategory kmsWikiCategory = kmsWikiMain.getDocCategory();
            dataObject.put("fdCategoryNames", StringUtil.XMLEscape(kmsWikiCategory.getFdName()));
            dataObject.put("fdVersion", Integer.parseInt(new DecimalFormat("0").format((kmsWikiMain.getFdVersion().doubleValue() - 1) / 0.1)));
            dataObject.put("docCreateTime", DateUtil.convertDateToString(kmsWikiMain.getDocCreateTime(), "datetime",
                    request.getLocale()));
            dataObject.put("fdUrl",
                    request.getContextPath() + "/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="
                            + kmsWikiMain.getFdId() + "&id=" + fdFirstId + "&forwardStr=stylepage");

            itemList.add(dataObject);
        }

        PageBean pageBean = new PageBean(page);
        pageBean.setItemList(itemList);

        return pageBean;
    }

    /**
     * 我推荐的词条列表
     */
    @SuppressWarnings("unchecked")
    public JSON myIntro(RequestContext request) throws Exception {
        String s_pageno = request.getParameter("pageno");
        String s_rowsize = request.getParameter("rowsize");
        String orderby = checkOrderBy(request.getParameter("orderby"));
        String ordertype = request.getParameter("ordertype");
        boolean isReserve = false;
        if ((ordertype != null) && ordertype.equalsIgnoreCase("down")) {
            isReserve = true;
        }
        int pageno = 0;
        int rowsize = 5;
        if ((s_pageno != null) && (s_pageno.length() > 0)) {
            pageno = Integer.parseInt(s_pageno);
        }
        if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
            rowsize = Integer.parseInt(s_rowsize);
        }
        if (isReserve && orderby != null
                && !orderby.trim().matches("(?is).*\\s(asc|desc)")) {
            orderby += " desc";
        }

        String fdPersonId = request.getParameter("fdPersonId");

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);
        // The where block nests three levels. The innermost query finds recommendation records for
        // the wiki model made by the person, the middle query maps each recommended entry to its
        // fdFirstId, and the outer query returns the entries with those ids. Recommending edition
        // B whose first id is A therefore lists A. No status filter is applied here.
        StringBuffer hqlBuffer = new StringBuffer();
        hqlBuffer.append("kmsWikiMain.fdId in ");
        hqlBuffer.append(
                "(select distinct wiki.fdFirstId from com.selnotix.kmss.kms.wiki.model.KmsWikiMain as wiki where wiki.fdId in");
        hqlBuffer.append(
                "(select distinct sysIntroduceMain.fdModelId from ");
        hqlBuffer.append(" com.selnotix.kmss.sys.introduce.model.SysIntroduceMain as sysIntroduceMain ");
        hqlBuffer.append("where sysIntroduceMain.fdModelName = :fdModelName ");
        hqlBuffer.append("and sysIntroduceMain.fdIntroducer.fdId = :fdIntroducerId))");
        hqlInfo.setWhereBlock(hqlBuffer.toString());
        // The model name must equal the fully qualified KmsWikiMain class name as stored in
        // SysIntroduceMain.fdModelName, or the inner query matches nothing.
        hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.kms.wiki.model.KmsWikiMain");
        hqlInfo.setParameter("fdIntroducerId", fdPersonId);

        Page page = kmsWikiMainService.findPage(hqlInfo);
        page.setPagingListSize(6);
        List<KmsWikiMain> docList = page.getList();
        Iterator<KmsWikiMain> iterator = docList.iterator();
        JSONArray itemList = new JSONArray();

        while (iterator.hasNext()) {
            KmsWikiMain kmsWikiMain = iterator.next();

            // Called once for each row on the page before its fields are read, so the number of
            // service calls grows with rowsize.
            kmsWikiMainService.getWikiEditDetails(kmsWikiMain);
            JSONObject dataObject = new JSONObject();

            dataObject.put("fdId", kmsWikiMain.getFdId());
            dataObject.put("docSubject", StringUtil.XMLEscape(kmsWikiMain.getDocSubject()));
            String fdFirstId = kmsWikiMain.getFdFirstId();
            dataObject.put("docCreator", kmsWikiMain.getDocCreator().getFdName());
            KmsKnowledgeCategory kmsWikiCategory = kmsWikiMain.getDocCategory();
            dataObject.put("fdCategoryNames", StringUtil.XMLEscape(kmsWikiCategory.getFdName()));
            dataObject.put("docCreateTime", DateUtil.convertDateToString(kmsWikiMain.getDocCreateTime(), "datetime",
                    request.getLocale()));
            dataObject.put("fdLastModifiedTime", DateUtil.convertDateToString(kmsWikiMain.getFdLastModifiedTime(),
                    "datetime", request.getLocale()));
            dataObject.put("fdVersion", Integer.parseInt(new DecimalFormat("0").format((kmsWikiMain.getFdVersion().doubleValue() - 1) / 0.1)));
            dataObject.put("fdUrl",
                    request.getContextPath() + "/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="
                            + kmsWikiMain.getFdId() + "&id=" + fdFirstId + "&forwardStr=stylepage");
            itemList.add(dataObject);
        }

        PageBean pageBean = new PageBean(page);
        pageBean.setItemList(itemList);

        return pageBean;
    }

    /**
     * 我审批的词条列表（已审/待审）
     */
    @SuppressWarnings("unchecked")
    public JSON myReview(RequestContext request) throws Exception {
        String s_pageno = request.getParameter("pageno");
        String s_rowsize = request.getParameter("rowsize");
        String orderby = checkOrderBy(request.getParameter("orderby"));
        String ordertype = request.getParameter("ordertype");
        boolean isReserve = false;
        if ((ordertype != null) && ordertype.equalsIgnoreCase("down")) {
            isReserve = true;
        }
        int pageno = 0;
        int rowsize = 5;
        if ((s_pageno != null) && (s_pageno.length() > 0)) {
            pageno = Integer.parseInt(s_pageno);
        }
        if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
            rowsize = Integer.parseInt(s_rowsize);
        }
        if (isReserve && orderby != null
                && !orderby.trim().matches("(?is).*\\s(asc|desc)")) {
            orderby += " desc";
        }

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);

        // Only "1" and "0" add a limit block; any other value, or none, sends the query with
        // nothing but paging and order.
        String flowStatus = request.getParameter("flowStatus");
        if ("1".equals(flowStatus)) // 已审
        {
            // The alias "kmsWikiMain" is the same name the other where blocks in this class use
            // for the main entity.
            SysFlowUtil.buildLimitBlockForMyApproved("kmsWikiMain",
                    hqlInfo);
        }
        if ("0".equals(flowStatus)) // 待审
        {
            SysFlowUtil.buildLimitBlockForMyApproval("kmsWikiMain",
                    hqlInfo);
        }

        Page page = kmsWikiMainService.findPage(hqlInfo);
        page.setPagingListSize(6);
        List<KmsWikiMain> docList = page.getList();
        Iterator<KmsWikiMain> iterator = docList.iterator();
        JSONArray itemList = new JSONArray();

        while (iterator.hasNext()) {
            KmsWikiMain kmsWikiMain = iterator.next();
            JSONObject dataObject = new JSONObject();

            dataObject.put("fdId", kmsWikiMain.getFdId());
            dataObject.put("docSubject", StringUtil.XMLEscape(kmsWikiMain.getDocSubject()));
            String fdFirstId = kmsWikiMain.getFdFirstId();
            dataObject.put("docCreator", kmsWikiMain.getDocCreator().getFdName());
            KmsKnowledgeCategory kmsWikiCategory = kmsWikiMain.getDocCategory();
            dataObject.put("fdCategoryNames", StringUtil.XMLEscape(kmsWikiCategory.getFdName()));
            dataObject.put("fdLastModifiedTime", DateUtil.convertDateToString(kmsWikiMain.getFdLastModifiedTime(), "datetime",
                    request.getLocale()));
            dataObject.put("fdVersion", Integer.parseInt(new DecimalFormat("0").format((kmsWikiMain.getFdVersion().doubleValue() - 1) / 0.1)));
            dataObject.put("docCreateTime", DateUtil.convertDateToString(kmsWikiMain.getDocCreateTime(), "datetime",
                    request.getLocale()));

            // Only pending items add the first id to the link; approved items and any other
            // flowStatus link by fdId alone.
            String forward = "";
            if ("0".equals(flowStatus))// 待审
            {
                forward = "&id=" + fdFirstId;
            }
            dataObject.put("fdUrl",
                    request.getContextPath() + "/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="
                            + kmsWikiMain.getFdId() + forward + "&forwardStr=stylepage");
            itemList.add(dataObject);
        }

        PageBean pageBean = new PageBean(page);
        pageBean.setItemList(itemList);

        return pageBean;
    }

    /**
     * Null or blank input is returned as is. Otherwise the trimmed text must fully match
     * ORDER_BY_PATTERN, or an IllegalArgumentException carrying the raw value is thrown. The
     * untrimmed original is returned, and later steps trim it before testing for asc or desc.
     */
    private static String checkOrderBy(String orderby) {
        if (orderby != null && orderby.trim().length() > 0
                && !ORDER_BY_PATTERN.matcher(orderby.trim()).matches()) {
            throw new IllegalArgumentException("Invalid orderby: " + orderby);
        }
        return orderby;
    }

    /**
     * Lists the published rows, docStatus '30', that share the given fdFirstId, using findList
     * without paging.
     */
    private List<?> findFirstList(String fdFirstId) throws Exception {
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock("kmsWikiMain.fdFirstId = :fdFirstId and kmsWikiMain.docStatus='30'");
        hql.setParameter("fdFirstId", fdFirstId);
        return kmsWikiMainService.findList(hql);
    }

    /**
     * Setter injection; it must run before any list method, since each one calls the service
     * without a null check.
     */
    public void setKmsWikiMainService(IKmsWikiMainService kmsWikiMainService) {
        this.kmsWikiMainService = kmsWikiMainService;
    }

}
