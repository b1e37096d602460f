/*
 * Serves the vote record pages: the voted-detail page with its per-option chart data, the current
 * user's record as JSON, an .xls export of all records, and the voted and absent person lists.
 * Record queries go through the record service, and vote lookups go through the main vote service;
 * each service is fetched lazily and cached in a field. The paged list and the export share
 * changeFindPageHQLInfo, which adds a vote-id filter from the fdMainId parameter and newest-first
 * order. The page actions collect exceptions into KmssMessages and route to the failure forward,
 * while queryRecord and a successful export write the response themselves and return null.
 */
package com.selnotix.kmss.km.vote.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.km.vote.model.KmVoteMainItem;
import com.selnotix.kmss.km.vote.model.KmVoteRecord;
import com.selnotix.kmss.km.vote.service.IKmVoteMainService;
import com.selnotix.kmss.km.vote.service.IKmVoteRecordService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmVoteRecordAction extends ExtendAction {

    /**
     * Cached by getServiceImp on first use and null until then.
     */
    protected IKmVoteRecordService kmVoteRecordService;
    /**
     * Cached by getMainServiceImp on first use and null until then.
     */
    protected IKmVoteMainService kmVoteMainService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // Looks up the bean only once per action instance; later calls return the cached field.
        if (kmVoteRecordService == null) {
            kmVoteRecordService = (IKmVoteRecordService) getBean("kmVoteRecordService");
        }
        return kmVoteRecordService;
    }

    /**
     * Same lazy lookup as getServiceImp, but for the main vote service that loads KmVoteMain by
     * id.
     */
    protected IBaseService getMainServiceImp(HttpServletRequest request) {
        if (kmVoteMainService == null) {
            kmVoteMainService = (IKmVoteMainService) getBean("kmVoteMainService");
        }
        return kmVoteMainService;
    }

    /**
     * Builds the paged record list for one vote. When the vote has any votes, it also builds a
     * JSON array for the bar chart holding each option's name, color code and count.
     */
    public ActionForward viewVotedDetail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-viewVotedDetail", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            String fdVoteMainId = request.getParameter("fdMainId");
            KmVoteMain kmVoteMain = (KmVoteMain) getMainServiceImp(request).findByPrimaryKey(fdVoteMainId);
            // Missing or empty paging parameters fall back to page 0 and the configured row size;
            // a non-numeric value throws and ends in the failure forward.
            int pageno = 0;
            int rowsize = SysConfigParameters.getRowSize();
            if (s_pageno != null && s_pageno.length() > 0) {
                pageno = Integer.parseInt(s_pageno);
            }
            if (s_rowsize != null && s_rowsize.length() > 0) {
                rowsize = Integer.parseInt(s_rowsize);
            }
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setPageNo(pageno);
            hqlInfo.setRowSize(rowsize);
            // Called after paging is set, so the vote filter and ordering are added without losing
            // the page number and row size.
            changeFindPageHQLInfo(request, hqlInfo);
            Page page = ((IKmVoteRecordService) getServiceImp(request)).findRecordDetailPage(hqlInfo, fdVoteMainId);
            //选项集合
            List<KmVoteMainItem> kmVoteItem = kmVoteMain.getFdVoteItems();
            //构建数据
            if (kmVoteMain.getFdVoteNum() > 0) {
                JSONArray ItemJsonArray = new JSONArray();
                Long kmVoteNum = kmVoteMain.getFdVoteNum();
                //选项的最大值
                Long maxVoteItemsNum = 0L;
                //选项的次大值
                Long secVoteItemsNum = 0L;
                //循环获得选项最大值和次大值
                for (int i = 0; i < kmVoteItem.size(); i++) {
                    Long voteItemsNum = kmVoteItem.get(i).getFdVoteItemNum();
                    // Tracks the largest count and the largest count strictly below it; a tie with
                    // the max does not move into second place. Example: counts 5, 3, 5, 1 give max
                    // 5 and second 3.
                    if (voteItemsNum > maxVoteItemsNum) {
                        secVoteItemsNum = maxVoteItemsNum;
                        maxVoteItemsNum = voteItemsNum;
                    } else if (secVoteItemsNum < voteItemsNum && voteItemsNum < maxVoteItemsNum) {
                        secVoteItemsNum = voteItemsNum;
                    }
                }
                for (int i = 0; i < kmVoteItem.size(); i++) {
                    JSONObject ItemJsonObject = new JSONObject();
                    ItemJsonObject.accumulate("fdName", kmVoteItem.get(i).getFdName());
                    //柱状图颜色
                    String colorValue = "";
                    // Color "2" marks every option at the max, "1" every option at the second
                    // value, and all others get "3" or "4" at random. With counts 4 and 0, second
                    // stays 0, so the zero option gets "1".
                    if (kmVoteItem.get(i).getFdVoteItemNum().equals(maxVoteItemsNum)) {
                        colorValue = "2";
                    } else if (kmVoteItem.get(i).getFdVoteItemNum().equals(secVoteItemsNum)) {
                        colorValue = "1";
                    } else {
                        String[] defaultColor = {"3", "4"};
                        colorValue = defaultColor[Math.random() > 0.5 ? 1 : 0];
                    }
                    ItemJsonObject.accumulate("fdColor", colorValue);
                    ItemJsonObject.accumulate("fdVoteItemNum", kmVoteItem.get(i).getFdVoteItemNum());
                    //每输入一条数据到itemobject输入到itemarray
                    ItemJsonArray.add(ItemJsonObject);
                }
                //总计票数传入request
                request.setAttribute("kmVoteNum", kmVoteMain.getFdVoteNum());
                //控件需要的数据 选项名 颜色 选票数
                request.setAttribute("kmVoteItems", ItemJsonArray);
            }
            // Reached with or without chart data; the category id is taken from the vote's
            // category for the page.
            UserOperHelper.logFindAll(page.getList(), getServiceImp(request).getModelName());
            request.setAttribute("queryPage", page);
            request.setAttribute("fdCategoryId", kmVoteMain.getFdVoteCategory().getFdId());
            request.setAttribute("fdMainId", fdVoteMainId);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-viewVotedDetail", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("viewVotedDetail", mapping, form, request, response);
        }
    }

    /**
     * Answers an AJAX call with the current user's chosen item ids for one vote, written straight
     * to the response as JSON.
     */
    public ActionForward queryRecord(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-queryRecord", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject json = new JSONObject();
        List mainItemIds = new ArrayList();
        try {
            String kmVoteMainId = request.getParameter("fdMainId");
            //查询登录人的投票记录
            HQLInfo hqlInfo = new HQLInfo();
            // Selects only the fdMainItemIds column, from records the logged-in user created for
            // this vote.
            hqlInfo.setSelectBlock("kmVoteRecord.fdMainItemIds");
            hqlInfo.setWhereBlock("kmVoteRecord.kmVoteMain.fdId = :kmVoteMainId and kmVoteRecord.docCreator.fdId = :creator");
            hqlInfo.setParameter("kmVoteMainId", kmVoteMainId);
            hqlInfo.setParameter("creator", UserUtil.getUser().getFdId());
            //投票记录itemId
            mainItemIds = getServiceImp(request).findList(hqlInfo);
            UserOperHelper.logFindAll(mainItemIds, getServiceImp(request).getModelName());
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-queryRecord", false, getClass());
        PrintWriter out = response.getWriter();
        // Only the first matching row is sent; with no record, or after an error, the output is
        // the empty JSON object "{}".
        if (!messages.hasError() && !mainItemIds.isEmpty()) {
            json.put("mainItemIds", mainItemIds.get(0));
        }
        out.print(json.toString());
        // Null tells the framework the response is already written, so no forward is followed.
        return null;
    }

    @Override
    protected String getFindPageWhereBlock(HttpServletRequest request) throws Exception {
        String kmVoteMainId = request.getParameter("fdMainId");
        String whereBlock = " 1=1 ";
        // With quotes doubled, an id a'b becomes the literal 'a''b' inside the condition.
        if (StringUtil.isNotNull(kmVoteMainId)) {
            // 转义单引号，防止HQL注入
            whereBlock = StringUtil.linkString(whereBlock, " and ", "kmVoteRecord.kmVoteMain.fdId = '" + kmVoteMainId.replace("'", "''") + "'");
        }
        return whereBlock;
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        // Overwrites any where block already on hqlInfo, keeping its paging settings.
        hqlInfo.setWhereBlock(getFindPageWhereBlock(request));
        String orderby = "kmVoteRecord.docCreateTime desc";
        hqlInfo.setOrderBy(orderby);
    }

    /**
     * Streams an .xls of all records of one vote and returns null; on an exception the stack
     * trace is printed and the failure forward is returned.
     */
    public ActionForward exportVotedDetailExcel(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-exportVotedDetailExcel", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String fdVoteMainId = request.getParameter("fdMainId");
            //查询该投票的全部投票记录
            HQLInfo hqlInfo = new HQLInfo();
            // A fresh HQLInfo has no where block, so the query starts from " 1=1 " before the
            // vote-id condition is appended with a bound parameter.
            String whereBlock = hqlInfo.getWhereBlock();
            if(StringUtil.isNull(whereBlock)){
          	  whereBlock = " 1=1 ";
			}
			whereBlock=StringUtil.linkString(whereBlock," and ", "kmVoteRecord.kmVoteMain.fdId = :fdVoteMainId");
            hqlInfo.setParameter("fdVoteMainId",fdVoteMainId);
            hqlInfo.setWhereBlock(whereBlock);
            // This full list is used only for its size, which becomes the row size of the paged
            // query so that one page holds every record of the vote.
            List<KmVoteRecord> findList = ((IKmVoteRecordService) getServiceImp(request)).findList(hqlInfo);
            HQLInfo hqlInfos = new HQLInfo();
            hqlInfos.setRowSize(findList.size());
            changeFindPageHQLInfo(request, hqlInfos);
            Page page = ((IKmVoteRecordService) getServiceImp(request)).findRecordDetailPage(hqlInfos, fdVoteMainId);
            List<KmVoteRecord> recordList = page.getList();
            UserOperHelper.logFindAll(recordList, getServiceImp(request).getModelName());
            String fileName = ResourceUtil.getString(
                    "kmVoteRecord.votedDetail.title", "km-vote");
            response.setContentType("application/vnd.ms-excel; charset=UTF-8");
            // Re-reading the UTF-8 bytes as ISO-8859-1 puts the raw UTF-8 bytes of the localized
            // title into the header's file name.
            response.addHeader("Content-Disposition", "attachment;filename=\""
                    + new String(fileName.getBytes("UTF-8"), "ISO-8859-1")
                    + ".xls\"");
            Sheet sheet = new Sheet();
            sheet.setTitle(fileName);
            //定义基本列
            String[] baseColumns = new String[]{
                    ResourceUtil.getString("kmVoteRecord.docCreator", "km-vote"), //投票人
                    ResourceUtil.getString("kmVoteRecord.docCreator.dept", "km-vote"), //所属部门
                    ResourceUtil.getString("kmVoteRecord.fdMainItems", "km-vote"), //决策项
                    ResourceUtil.getString("kmVoteRecord.voteComment", "km-vote"), //我的评论
                    ResourceUtil.getString("kmVoteRecord.docCreateTime", "km-vote")//投票时间
            };
            // The column order here must match the indexes 0 to 4 filled in each row below.
            for (int i = 0; i < baseColumns.length; i++) {
                Column col = new Column();
                col.setTitle(baseColumns[i]);
                sheet.addColumn(col);
            }
            List contentList = new ArrayList();
            for (int i = 0; i < recordList.size(); i++) {
                Object[] row = new Object[5];  //定义的列数
                KmVoteRecord kmVoteRecord = recordList.get(i);
                //投票人
                row[0] = kmVoteRecord.getDocCreator().getFdName();
                //所属部门
                SysOrgElement docCreatorDept = kmVoteRecord.getDocCreator().getFdParent();
                // A creator with no parent element gets an empty department cell.
                if (docCreatorDept != null) {
                    row[1] = docCreatorDept.getFdName();
                } else {
                    row[1] = "";
                }
                //决策项
                row[2] = kmVoteRecord.getFdMainItemNames();
                //评论
                String commentId = kmVoteRecord.getKmVoteCommentId();
                // The comment cell stays empty unless the record has a comment id and the linked
                // comment object is present.
                if (StringUtil.isNotNull(commentId)) {
                    if (kmVoteRecord.getKmVoteComment() == null) {
                        row[3] = "";
                    } else {
                        row[3] = kmVoteRecord.getKmVoteComment().getDocContent();
                    }
                } else {
                    row[3] = "";
                }
                //投票时间
                row[4] = DateUtil.convertDateToString(kmVoteRecord.getDocCreateTime(), ResourceUtil.getString("date.format.datetime", request.getLocale()));
                contentList.add(row);
            }

            sheet.setContentList(contentList);
            WorkBook workBook = new WorkBook();
            workBook.setLocale(request.getLocale());
            workBook.setFilename(fileName);
            workBook.addSheet(sheet);
            ExcelOutputImp output = new ExcelOutputImp();
            // The workbook is written to the response, so on success the method returns null
            // instead of a forward.
            output.output(workBook, request, response);
        } catch (Exception e) {
            messages.addError(e);
            e.printStackTrace();
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return null;
    }

    /**
     * Lists who has voted and who has not for one vote, as semicolon-joined names with counts,
     * then forwards to the person page.
     */
    public ActionForward viewPersonDetail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-statistic", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String fdMainId = request.getParameter("fdMainId");
            //投票人
            //本人定义的投票人范围
            KmVoteMain kmVoteMain = (KmVoteMain) getMainServiceImp(request).findByPrimaryKey(fdMainId);
            //从kmvotemain中取fdVoters
            List<SysOrgElement> fdVoters = kmVoteMain.getFdVoters();
            //未投票id
            List absentIds = new ArrayList();
            //未投票id转成name格式
            List absentNames = new ArrayList();
            //array name转成string
            String absent = "";
            //已投票名字集合
            List alreadyNames = new ArrayList();
            //已投票名字集合（转为string）
            String already = "";
            //已投票id集合
            List<String> alreadyIds = Arrays.asList(kmVoteMain.getFdVotedIds().split(";"));
            //组织架构服务
            ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
            // Without a voter scope, allNum is never set, and the page gets empty name strings and
            // an absent count of 0.
            if (!fdVoters.isEmpty()) {
                //投票范围展开为人Ids
                List orgIds = sysOrgCoreService.expandToPersonIds(fdVoters);
                //一共多少人
                request.setAttribute("allNum", orgIds.size());
                HashSet<String> Hsorgids = new HashSet<String>(orgIds);
                HashSet<String> HsalreadyIds = new HashSet<String>(alreadyIds);
                // Absent ids are the voter scope expanded to persons, minus the voted ids.
                // Example: the scope expands to a, b, c and fdVotedIds is "a;c", so absent is b
                // and absentNum is 1.
                Hsorgids.removeAll(HsalreadyIds);
                // HashSet order is unspecified, so the absent names come out in no fixed order.
                absentIds.addAll(Hsorgids);
                if (!absentIds.isEmpty()) {
                    List names = sysOrgCoreService.getNamesByIds(absentIds);
                    for (int i = 0; i < names.size(); i++) {
                        // Each row returned by getNamesByIds is an array whose first element is
                        // the name.
                        Object[] ob = (Object[]) names.get(i);
                        absentNames.add(ob[0]);
                    }
                    absent = StringUtil.join(absentNames, ";");
                }
                if (!alreadyIds.isEmpty()) {
                    List names = sysOrgCoreService.getNamesByIds(alreadyIds);
                    for (int i = 0; i < names.size(); i++) {
                        Object[] ob = (Object[]) names.get(i);
                        alreadyNames.add(ob[0]);
                    }
                    already = StringUtil.join(alreadyNames, ";");
                }
            }
            request.setAttribute("already", already);
            // alreadyNum comes from the vote's stored vote count, not from the number of voted
            // ids.
            request.setAttribute("alreadyNum", kmVoteMain.getFdVoteNum());
            request.setAttribute("absent", absent);
            request.setAttribute("absentNum", absentIds.size());
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-statistic", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("person", mapping, form, request, response);
        }
    }

}
