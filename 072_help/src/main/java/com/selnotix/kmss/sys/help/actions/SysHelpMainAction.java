/*
 * Web action for help documents. It publishes a document, lists selectable modules, returns a
 * document's HTML by id, and passes a submitted form to the service's addAnalyze. The most
 * involved path is loading a document for display. loadActionForm fetches the model, fills each
 * catalogue entry's content from its attachment, sorts the entries by fdOrder and converts the
 * model to a form. fillParentDir then resolves each entry's parent name and builds a dotted
 * outline number such as 1.2. The service is looked up once and kept in a field. Errors are
 * gathered in KmssMessages and routed to a failure page or back to the analysis page.
 */
package com.selnotix.kmss.sys.help.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.help.forms.SysHelpCatelogForm;
import com.selnotix.kmss.sys.help.forms.SysHelpMainForm;
import com.selnotix.kmss.sys.help.model.SysHelpCatelog;
import com.selnotix.kmss.sys.help.model.SysHelpMain;
import com.selnotix.kmss.sys.help.service.ISysHelpMainService;
import com.selnotix.kmss.sys.help.util.SysHelpConvertUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class SysHelpMainAction extends ExtendAction {
    /**
     * Filled lazily by getServiceImp. The covariant return type there lets callers use the
     * ISysHelpMainService methods without a cast.
     */
    private ISysHelpMainService sysHelpMainService;

    @Override
    public ISysHelpMainService getServiceImp(HttpServletRequest request) {
        if (sysHelpMainService == null) {
            sysHelpMainService = (ISysHelpMainService) getBean("sysHelpMainService");
        }
        return sysHelpMainService;
    }

    public ActionForward updateToPublish(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                         HttpServletResponse response) throws Exception {
        try {
            String fdId = request.getParameter("fdId");
            // Nothing is written when fdId is missing. The word success is printed only after the
            // service call returns, and an exception is printed to the error stream and not
            // rethrown, so the caller then receives an empty body.
            if (StringUtil.isNotNull(fdId)) {
                PrintWriter out = response.getWriter();
                getServiceImp(request).updateToPublish(fdId);
                out.println("success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ActionForward selectModule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                      HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            List<JSONObject> moduleList = getServiceImp(request).getSelectModule();
            request.setAttribute("moduleList", moduleList);
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("selectModule", mapping, form, request, response);
    }

    /**
     * 根据文档id查找内容
     */
    public ActionForward findHTMLById(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                      HttpServletResponse response) throws Exception {
        String fdId = request.getParameter("fdId");
        String configId = request.getParameter("configId");
        // Both ids are required. If either is missing, the method returns null and no view is
        // rendered.
        if (StringUtil.isNotNull(fdId) && StringUtil.isNotNull(configId)) {
            JSONObject jsonObject = getServiceImp(request).findHTMLById(request, fdId, configId);
            request.setAttribute("json", jsonObject);
            return getActionForward("findHTMLById", mapping, form, request, response);
        }
        return null;
    }

    public ActionForward getModulesCri(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-getModulesCri", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // This calls getAllModule rather than a category lookup, yet stores the result under
            // the same lui-source attribute that the config action uses.
            JSONArray jsonArray = getServiceImp(request).getAllModule();
            request.setAttribute("lui-source", jsonArray);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-getModulesCri", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("lui-source");
    }

    public ActionForward analyze(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response)
            throws Exception {
        // The timing marks are labelled Action-save, although they wrap the analysis call.
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            getServiceImp(request).addAnalyze((SysHelpMainForm) form, request);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-save", false, getClass());
        if (messages.hasError()) {
            // On failure the messages are saved without a button, and the user is sent back to the
            // analysis page with the submitted form.
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("analyzePage", mapping, form, request, response);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
        return getActionForward("success", mapping, form, request, response);
    }

    public ActionForward analyzePage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                     HttpServletResponse response)
            throws Exception {
        // The fresh form is stored under its form name only when it is a different object from the
        // incoming one. Otherwise the mapped form already in scope serves the page.
        ActionForm newForm = createNewForm(mapping, form, request, response);
        if (newForm != form) {
            request.setAttribute(getFormName(newForm, request), newForm);
        }
        return getActionForward("analyzePage", mapping, form, request, response);
    }

    /**
     * 根据id读取并转换表单
     */
    @Override
    public void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                               HttpServletResponse response)
            throws Exception {
        // Resets the form first so that values from an earlier request do not carry into the
        // conversion.
        form.reset(mapping, request);
        IExtendForm rtnForm = null;
        String id = request.getParameter("fdId");
        if (StringUtil.isNotNull(id)) {
            SysHelpMain model = (SysHelpMain) getServiceImp(request).findByPrimaryKey(id, null, true);
            if (model != null) {
                List<SysHelpCatelog> sysHelpCatelogList = model.getSysHelpCatelogList();
                // 给每一个model设置文档内容
                for (SysHelpCatelog sysHelpCatelog : sysHelpCatelogList) {
                    // Content has to be attached before conversion so that it is copied into the
                    // catalogue forms.
                    getCatelogContent(sysHelpCatelog);
                }
                //排序
                Collections.sort(sysHelpCatelogList, new Comparator<SysHelpCatelog>() {
                    @Override
                    public int compare(SysHelpCatelog m1, SysHelpCatelog m2) {
                        if (m1.getFdOrder() < m2.getFdOrder()) {
                            return -1;
                        }
                        if (m1.getFdOrder() > m2.getFdOrder()) {
                            return 1;
                        }
                        return 0;
                    }
                });
                model.setSysHelpCatelogList(sysHelpCatelogList);
                rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) form, model, new RequestContext(request));
                UserOperHelper.logFind(model);
            }
        }
        // This single check covers both a missing fdId and an id with no matching record.
        if (rtnForm == null) {
            throw new NoRecordException();
        }
        request.setAttribute(getFormName(rtnForm, request), rtnForm);

        //构造父级目录名字
        fillParentDir(request);
    }

    /**
     * 给每一个目录设置文档内容
     */
    private void getCatelogContent(SysHelpCatelog sysHelpCatelog) {
        // Entries without an attachment id keep whatever docContent they already had.
        if (StringUtil.isNotNull(sysHelpCatelog.getFdAttId())) {
            SysHelpConvertUtil sysHelpConvertUtil = new SysHelpConvertUtil();
            String docContent = sysHelpConvertUtil.attToString(sysHelpCatelog.getFdAttId());
            sysHelpCatelog.setDocContent(docContent);
        }
    }

    private void fillParentDir(HttpServletRequest request) {
        List<SysHelpCatelogForm> cateList;
        try {
            // The form is read back from the sysHelpMainForm attribute. It is found only if
            // loadActionForm stored it under exactly that name. A missing attribute or a different
            // type ends the method through the catch.
            cateList = ((SysHelpMainForm) request.getAttribute("sysHelpMainForm"))
                    .getSysHelpCatelogList();
        } catch (Exception e) {
            return;
        }
        if (cateList == null || cateList.isEmpty()) {
            return;
        }
        // 目录id为key 目录名称 为value
        Map<String, String> cateMap = new HashMap<String, String>();

        for (SysHelpCatelogForm cate : cateList) {
            // Maps each entry id to its subject. If two entries share an id, the later subject
            // wins.
            cateMap.put(cate.getFdId(), cate.getDocSubject());
        }
        // Shared key for all root entries, so that they are numbered in a single sequence 1, 2, 3.
        String nullStr = "NULL";
        //key:父目录id value: 父目录序号，格式如 "1."
        Map<String, String> parentIndexMap = new HashMap<String, String>();
        //父目录下面的子目录数量, key:父目录id value: 序号
        Map<String, Integer> parentNumMap = new HashMap<String, Integer>();
        for (SysHelpCatelogForm cate : cateList) {
            String thisFdId = cate.getFdId();
            String parentDir = cate.getFdParentDir();

            String name = cateMap.get(parentDir);
            // An entry becomes a root if its parent is not in this list or the parent's subject is
            // blank. In that case its fdParentDir is cleared and it is counted under the NULL key.
            if (StringUtils.isBlank(name)) {
                cate.setFdParentDir(null);
                parentDir = nullStr;
            } else {
                cate.setFdParentDirName(name);
            }

            // Numbering happens in one pass in sorted order, so a parent must come before its
            // children to pass on its prefix. A child that is seen before its parent gets an empty
            // prefix.
            fillFdCateIndex(parentIndexMap, parentNumMap, cate, thisFdId, parentDir);
        }
    }

    private void fillFdCateIndex(Map<String, String> parentIndexMap, Map<String, Integer> parentNumMap,
                                 SysHelpCatelogForm cate, String thisFdId, String parentDir) {
        String parentIndex = parentIndexMap.get(parentDir);
        // A parent with no stored prefix, including the NULL root key, starts from an empty
        // string.
        if (StringUtils.isBlank(parentIndex)) {
            parentIndex = "";
            parentIndexMap.put(parentDir, parentIndex);
        }

        // Counts the children already numbered under this parent. The current entry's position is
        // that count plus one.
        Integer parentNum = parentNumMap.get(parentDir);
        if (parentNum == null) {
            parentNum = 1;
        } else {
            parentNum = parentNum + 1;
        }
        // For example, take roots A and B followed by C, a child of A. A gets 1 and stores the
        // prefix 1., B gets 2, and C reads the prefix 1. with a count of 1, so it is numbered 1.1
        // and stores 1.1. as the prefix for its own children.
        String thisIndex = parentIndex + parentNum;
        parentIndexMap.put(thisFdId, thisIndex + ".");
        parentNumMap.put(parentDir, parentNum);
        cate.setFdCateIndex(thisIndex);
    }

    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        HQLHelper.by(request).buildHQLInfo(hqlInfo, SysHelpMain.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        CriteriaValue cv = new CriteriaValue(request);
        String fdModuleName = cv.poll("fdModulePath");
        if (StringUtil.isNotNull(fdModuleName)) {
            // The 1=1 seed is added only when a module path filter is present, unlike the config
            // action, which always adds it.
            if (StringUtil.isNull(hqlInfo.getWhereBlock())) {
                hqlInfo.setWhereBlock(" 1=1 ");
            }
            String whereBlock = hqlInfo.getWhereBlock() + " and fdModulePath = :fdModulePath ";
            hqlInfo.setParameter("fdModulePath", fdModuleName);
            hqlInfo.setWhereBlock(whereBlock);
        }
    }

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {
        SysHelpMainForm sysHelpMainForm = (SysHelpMainForm) super.createNewForm(mapping, form, request, response);
        // The service applies its default settings to the form through initFormSetting before the
        // superclass-built form is returned.
        getServiceImp(request).initFormSetting((IExtendForm) form, new RequestContext(request));
        return sysHelpMainForm;
    }
}
