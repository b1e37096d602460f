/*
 * Web endpoints for external signing records (KmImissiveOutSign) that belong to three kinds of
 * main document: send, receive and sign. Each endpoint reads its ids from request parameters, and
 * most out-sign queries are limited to records whose fdMainId is the given document id and whose
 * creator is the logged-in user. Most endpoints write a short plain-text or JSON answer straight
 * to the response and return null. sign forwards to a URL, and getEqbSignUrl, sendEqb and the
 * error paths return a named forward. Service beans are looked up on first use and cached in
 * fields, so every method reaches them through the getters rather than the raw fields.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.elec.device.client.ElecChannelResponseMessage;
import com.selnotix.kmss.elec.device.client.IElecChannelRequestMessage;
import com.selnotix.kmss.elec.device.service.IElecChannelContractService;
import com.selnotix.kmss.elec.device.vo.IElecChannelUrlVO;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.imissive.forms.KmImissiveOutSignForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveOutSign;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveEqbSignService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOutSignService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action methods share the mapping/form/request/response signature; most of them write the body
 * themselves and then return null instead of a forward.
 */
public class KmImissiveOutSignAction extends ExtendAction {
	private static final Logger logger = LoggerFactory.getLogger(KmImissiveOutSignAction.class);

    /**
     * Cached out-sign service, filled lazily by getServiceImp; callers cast the returned
     * IBaseService back to this interface to reach findList and the signing-specific methods.
     */
    private IKmImissiveOutSignService kmImissiveOutSignService;

    private IKmImissiveSendMainService kmImissiveSendMainService;

    private IKmImissiveReceiveMainService kmImissiveReceiveMainService;

    private IKmImissiveSignMainService kmImissiveSignMainService;

    /**
     * On the first call the out-sign service bean is resolved through the inherited getBean, and
     * later calls reuse it; every query on KmImissiveOutSign in this class goes through here.
     */
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (kmImissiveOutSignService == null) {
            kmImissiveOutSignService = (IKmImissiveOutSignService) getBean("kmImissiveOutSignService");
        }
        return kmImissiveOutSignService;
    }

    /**
     * Same lazy pattern as getServiceImp, used for send documents; the receive and sign getters
     * below differ only in bean name and type.
     */
    public IKmImissiveSendMainService getKmImissiveSendMainService() {
        if (kmImissiveSendMainService == null) {
            kmImissiveSendMainService = (IKmImissiveSendMainService) getBean("kmImissiveSendMainService");
        }
        return kmImissiveSendMainService;
    }

    public IKmImissiveReceiveMainService getKmImissiveReceiveMainService() {
        if (kmImissiveReceiveMainService == null) {
            kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) getBean("kmImissiveReceiveMainService");
        }
        return kmImissiveReceiveMainService;
    }

    public IKmImissiveSignMainService getKmImissiveSignMainService() {
        if (kmImissiveSignMainService == null) {
            kmImissiveSignMainService = (IKmImissiveSignMainService) getBean("kmImissiveSignMainService");
        }
        return kmImissiveSignMainService;
    }

    /**
     * These three services are resolved through SpringBeanUtil on first use instead of the
     * inherited getBean, and are reached only through their getters.
     */
    private ISysAttMainCoreInnerService sysAttMainService = null;
    private IKmImissiveEqbSignService kmImissiveEqbSignService;
    private ProcessExecuteService processExecuteService;

    public ISysAttMainCoreInnerService getSysAttMainService() {
        if (sysAttMainService == null) {
            sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
        }
        return sysAttMainService;
    }

    public IKmImissiveEqbSignService getKmImissiveEqbSignService() {
		// Assigns and returns in one expression: a null field is filled from the container and the
		// new value returned, otherwise the cached one.
		return kmImissiveEqbSignService ==null? kmImissiveEqbSignService = (IKmImissiveEqbSignService) SpringBeanUtil.getBean("kmImissiveEqbSignService"):kmImissiveEqbSignService;
    }

    public ProcessExecuteService getProcessExecuteService() {
		// Resolves the process execution service under the bean name
		// lbpmProcessExecuteServiceTarget; getEqbSignUrl uses it to load the process instance.
		return processExecuteService==null? processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteServiceTarget"):processExecuteService;
    }

    /**
     * Case-insensitive exact match of suffix against the semicolon-separated list. Example: list
     * ".pdf;.docx;" with suffix ".DOCX" gives ["pdf"-entry, ".docx"], and the second matches, so
     * true. The trailing ";" adds no empty entry because String.split drops trailing empty
     * strings, so an empty suffix never matches.
     */
    private static boolean isAllowedFileType(String fileType, String suffix) {
        for (String type : fileType.split(";")) {
            if (type.equalsIgnoreCase(suffix)) {
                return true;
            }
        }
        return false;
    }

    public ActionForward queryStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // 查询签章的状态
        // 存在签署中或已签署的记录时返回签署链接，否则返回false。
        String signId = request.getParameter("signId");
        // Only the first matching record is read, so the answer carries one URL even if the user
        // has several matching records.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.fdStatus in (:fdStatusList) and kmImissiveOutSign.docCreator.fdId = :docCreatorId");
        hqlInfo.setParameter("fdMainId", signId);
        hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
        // IN-list for status "01" and "02"; getSignList below filters on "00" and "01", so the two
        // endpoints can disagree for the same record.
        List<String> fdStatusList = new ArrayList<String>();
        fdStatusList.add("01");
        fdStatusList.add("02");
        hqlInfo.setParameter("fdStatusList", fdStatusList);
        KmImissiveOutSign kmImissiveOutSign = (KmImissiveOutSign) getServiceImp(request).findFirstOne(hqlInfo);
        // The encoding is set before getWriter is called, since the servlet API ignores it once
        // the writer exists.
        response.setCharacterEncoding("utf-8");
        if (kmImissiveOutSign != null) {
            response.getWriter().write(kmImissiveOutSign.getFdUrl());
        } else {
            response.getWriter().write("false");
        }
        return null;
    }

    /**
     * Checks the content attachment of a send document. fdNeedContent "0" selects key mainonline
     * and any other value, null included, selects editonline. The first attachment's extension
     * (dot included) is checked against the list: "true" is written if allowed, otherwise the bare
     * suffix. Example: "a.b.PNG" gives ".PNG", which matches ".png", so "true" is written;
     * "notes.txt" writes ".txt". A missing document or no attachment leaves the body empty.
     */
    public ActionForward validateFileType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String signId = request.getParameter("signId");
        KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) getKmImissiveSendMainService().findByPrimaryKey(signId);
        if (kmImissiveSendMain != null) {
            // Each entry carries its leading dot because the suffix below is cut from
            // lastIndexOf("."), which keeps the dot.
            String fileType = ".pdf;.doc;.xls;.ppt;.docx;.xlsx;.pptx;.jpg;.jpeg;.png;.wps;";
            String needContent = kmImissiveSendMain.getFdNeedContent();
            if ("0".equals(needContent)) {
                List<SysAttMain> attList = getSysAttMainService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                        kmImissiveSendMain.getFdId(), "mainonline");
                if (attList != null && attList.size() > 0) {
                    SysAttMain sysAttMain = attList.get(0);
                    String fileName = sysAttMain.getFdFileName();
                    // A name with no dot gives an empty suffix, which is never allowed, so the
                    // body written is the empty string, the same as when no attachment exists.
                    String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                    if (isAllowedFileType(fileType, suffix)) {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write("true");
                    } else {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write(suffix);
                    }
                }
            } else {
                List<SysAttMain> attList = getSysAttMainService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                        kmImissiveSendMain.getFdId(), "editonline");
                if (attList != null && attList.size() > 0) {
                    SysAttMain sysAttMain = attList.get(0);
                    String fileName = sysAttMain.getFdFileName();
                    String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                    if (isAllowedFileType(fileType, suffix)) {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write("true");
                    } else {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write(suffix);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same check as validateFileType but for receive documents; the model class name passed to
     * findByModelKey must equal the one the attachments were stored under, or the list comes back
     * empty and nothing is written.
     */
    public ActionForward validateReceiveFileType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String signId = request.getParameter("signId");
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService().findByPrimaryKey(signId);
        if (kmImissiveReceiveMain != null) {
            String fileType = ".pdf;.doc;.xls;.ppt;.docx;.xlsx;.pptx;.jpg;.jpeg;.png;.wps;";
            String needContent = kmImissiveReceiveMain.getFdNeedContent();
            if ("0".equals(needContent)) {
                List<SysAttMain> attList = getSysAttMainService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",
                        kmImissiveReceiveMain.getFdId(), "mainonline");
                if (attList != null && attList.size() > 0) {
                    SysAttMain sysAttMain = attList.get(0);
                    String fileName = sysAttMain.getFdFileName();
                    String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                    if (isAllowedFileType(fileType, suffix)) {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write("true");
                    } else {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write(suffix);
                    }
                }
            } else {
                List<SysAttMain> attList = getSysAttMainService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",
                        kmImissiveReceiveMain.getFdId(), "editonline");
                if (attList != null && attList.size() > 0) {
                    SysAttMain sysAttMain = attList.get(0);
                    String fileName = sysAttMain.getFdFileName();
                    String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                    if (isAllowedFileType(fileType, suffix)) {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write("true");
                    } else {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write(suffix);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same check again for sign documents, with the sign-main service and model class name.
     */
    public ActionForward validateSignFileType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String signId = request.getParameter("signId");
        KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) getKmImissiveSignMainService().findByPrimaryKey(signId);
        if (kmImissiveSignMain != null) {
            String fileType = ".pdf;.doc;.xls;.ppt;.docx;.xlsx;.pptx;.jpg;.jpeg;.png;.wps;";
            String needContent = kmImissiveSignMain.getFdNeedContent();
            if ("0".equals(needContent)) {
                List<SysAttMain> attList = getSysAttMainService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain",
                        kmImissiveSignMain.getFdId(), "mainonline");
                if (attList != null && attList.size() > 0) {
                    SysAttMain sysAttMain = attList.get(0);
                    String fileName = sysAttMain.getFdFileName();
                    String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                    if (isAllowedFileType(fileType, suffix)) {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write("true");
                    } else {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write(suffix);
                    }
                }
            } else {
                List<SysAttMain> attList = getSysAttMainService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain",
                        kmImissiveSignMain.getFdId(), "editonline");
                if (attList != null && attList.size() > 0) {
                    SysAttMain sysAttMain = attList.get(0);
                    String fileName = sysAttMain.getFdFileName();
                    String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                    if (isAllowedFileType(fileType, suffix)) {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write("true");
                    } else {
                        response.setCharacterEncoding("utf-8");
                        response.getWriter().write(suffix);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes "true" when the user has at least one record with status "00" or "01" for signId;
     * otherwise nothing is written and the body stays empty.
     */
    public ActionForward validateOnce(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        List<KmImissiveOutSign> signList = getSignList(request);
        if (!signList.isEmpty()) {
            response.setCharacterEncoding("utf-8");
            response.getWriter().write("true");
        }
        return null;
    }

    /**
     * Answers in JSON with isSign as the string "true" or "false", or "saas". Example: with one
     * matching record and getSignUrl=true the body is {"isSign":"true","signUrl":"<url>"}.
     */
    public ActionForward validateSignOnce(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject res = new JSONObject();
        List<KmImissiveOutSign> signList = getSignList(request);
        if (!signList.isEmpty()) {
            res.put("isSign", Boolean.TRUE.toString());
            // new Boolean(String) is true only for "true" in any case, so a missing parameter
            // means the URL is not requested and addLogAndGetSignUrl is not called.
            boolean getSignUrl = new Boolean(request.getParameter("getSignUrl")).booleanValue();
            if (getSignUrl) {
                String signUrl = ((IKmImissiveOutSignService) getServiceImp(request)).addLogAndGetSignUrl(new RequestContext(request));
                // The service returns the markers SaasTrue or SaasFalse instead of a URL in some
                // cases; then isSign becomes "saas", and signUrl still carries the marker for the
                // client to read.
                if ("SaasTrue".equals(signUrl) || "SaasFalse".equals(signUrl)) {
                    res.put("isSign", "saas");
                }
                res.put("signUrl", signUrl);
            }
        } else {
            res.put("isSign", Boolean.FALSE.toString());
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(res.toJSONString());
        // The writer is flushed and closed here, so nothing more can be added to the body after
        // this point.
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }

    /**
     * Lists the current user's records for the signId parameter with status "00" or "01".
     */
    private List<KmImissiveOutSign> getSignList(HttpServletRequest request) throws Exception {
        String signId = request.getParameter("signId");

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId = :userId and kmImissiveOutSign.fdStatus in (:fdStatusList)");
        hqlInfo.setParameter("fdMainId", signId);
        hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
        List<String> fdStatusList = new ArrayList<String>();
        fdStatusList.add("00");
        fdStatusList.add("01");
        hqlInfo.setParameter("fdStatusList", fdStatusList);
        List<KmImissiveOutSign> signList = ((IKmImissiveOutSignService) getServiceImp(request)).findList(hqlInfo);
        // A null result is turned into an empty list so callers can call isEmpty without a null
        // check.
        if (signList != null) {
            return signList;
        }
        return new ArrayList<>();
    }

    /**
     * Starts from true and turns false when any record of type yqq, eqb or SsSign has a status
     * other than "02"; records of other types are ignored. Example: [(eqb,"02"), (jgPdf,"01")]
     * gives true, [(yqq,"01")] gives false, and no records at all give false.
     */
    public ActionForward queryFinish(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // 查询签章的状态
        // 返回true表示已完成签章，false表示未完成签章。
        Boolean result = Boolean.TRUE;

        String signId = request.getParameter("signId");
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId = :docCreatorId");
        hqlInfo.setParameter("fdMainId", signId);
        hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
        List<KmImissiveOutSign> signList = ((IKmImissiveOutSignService) getServiceImp(request)).findList(hqlInfo);
        response.setCharacterEncoding("utf-8");
        if (signList != null && signList.size() > 0) {
            for (KmImissiveOutSign kmImissiveOutSign : signList) {
                // The loop does not stop at the first failing record, but the result can only move
                // from true to false, so the answer is the same.
                if (("yqq".equals(kmImissiveOutSign.getFdType()) || "eqb".equals(kmImissiveOutSign.getFdType()) || "SsSign".equals(kmImissiveOutSign.getFdType())) && !"02".equals(kmImissiveOutSign.getFdStatus())) {
                    result = Boolean.FALSE;
                }
            }
        } else {
            result = Boolean.FALSE;
        }
        response.getWriter().write(result.toString());
        return null;
    }
    
    /**
     * Unlike queryFinish, neither status nor type is checked: any record of the current user for
     * signId yields "true", and no record yields "false". A jgPdf record written by jgPdfSaveSign
     * is enough.
     */
    public ActionForward queryCfcaFinish(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // 查询cfca签章的状态
        // 返回true表示已完成签章，false表示未完成签章。
        Boolean result = Boolean.TRUE;
        
        String signId = request.getParameter("signId");
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId = :docCreatorId");
        hqlInfo.setParameter("fdMainId", signId);
        hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
        KmImissiveOutSign kmImissiveOutSign = (KmImissiveOutSign) getServiceImp(request).findFirstOne(hqlInfo);
        response.setCharacterEncoding("utf-8");
        if (kmImissiveOutSign != null) {
            result = Boolean.TRUE;
        } else {
            result = Boolean.FALSE;
        }
        response.getWriter().write(result.toString());
        return null;
    }

    public ActionForward sign(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-sign", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // signKey is read here but not used in the rest of this method.
            String signKey = request.getParameter("signKey");
            KmImissiveOutSignForm imissForm = (KmImissiveOutSignForm) form;
            ((IKmImissiveOutSignService) getServiceImp(request)).fillData(request, imissForm.getFdMainId(),
                    imissForm.getFdSignatureId());
            // The forward target is taken from the request attribute signUrl after fillData has
            // run with the form's main id and signature id. Any exception, including one from the
            // forward, is collected into messages and leads to the failure page.
            request.getRequestDispatcher((String) request.getAttribute("signUrl"))
                    .forward(request, response);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-sign", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }

        return null;
    }

    /**
     * Passes the raw request body, read as UTF-8, to the signing service's send.
     * try-with-resources closes the input stream.
     */
    public ActionForward sendEqb(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ElecChannelResponseMessage<?> resp = null;
        try (InputStream inputStream = request.getInputStream()) {
            String reqBody = IOUtils.toString(inputStream, "UTF-8");
            resp = getKmImissiveEqbSignService().send(reqBody);
        } catch (Exception ex) {
            logger.error("发送e签宝签署出错:", ex);
            // On any failure the error is logged and a failure message with code "0001" and the
            // exception text is returned, so the client always gets a response object.
            resp = ElecChannelResponseMessage.fail("0001", ex.getMessage());
        }
        // fastjson turns the response bean into a JSONObject that the lui-source forward renders
        // from the request attribute of the same name.
        JSONObject res = (JSONObject) JSONObject.toJSON(resp);
        request.setAttribute("lui-source", res);
        return mapping.findForward("lui-source");
    }

    //查询签章文档是否签署完
    public ActionForward queryCfcaStatusPdf(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Reports whether the signed PDF of a document is complete. fdName picks the main service:
        // send, receive or sign. signFalg "eqb" routes to checkPdf and every other value, null
        // included, to addCheckPdf. Example: fdName "receive" with no signFalg loads the receive
        // document and calls addCheckPdf.
        TimeCounter.logCurrentTime("queryCfcaStatusPdf", true, getClass());
        response.setCharacterEncoding("utf-8");
        Boolean result = Boolean.FALSE;
        String id = request.getParameter("fdId");
        String fdName = request.getParameter("fdName");
        String signFalg = request.getParameter("signFalg");
        // An empty id, or an fdName that matches none of the three values, leaves model null, and
        // "false" is written.
        if (!StringUtil.isNull(id)) {
            //查询签章主表
            IBaseModel model = null;
            if ("send".equals(fdName)) {
                model = getKmImissiveSendMainService().findByPrimaryKey(id, null, true);
            }

            if ("receive".equals(fdName)) {
                model = getKmImissiveReceiveMainService().findByPrimaryKey(id, null, true);
            }
            if ("sign".equals(fdName)) {
                model = getKmImissiveSignMainService().findByPrimaryKey(id, null, true);
            }

            if (model != null) {
                if ("eqb".equals(signFalg)) {
                    result = ((IKmImissiveOutSignService) getServiceImp(request)).checkPdf(model, fdName);
                } else {
                    //查询cfca签章pdf文档是否签署完
                    result = ((IKmImissiveOutSignService) getServiceImp(request)).addCheckPdf(model, fdName);
                }
            }
        }
        response.getWriter().write(result.toString());
        return null;
    }

    /**
     * Streams the PDF to show for a document, chosen in three steps per document type. First, the
     * last attachment under contentKey + "_pdf". Failing that, if fdIsChangePdf is "1", the first
     * under contentKey + "_pdfCh". Otherwise, the last attachment under contentKey itself.
     * Example: fdNeedContent "1" with no editonline_pdf and the flag set looks up
     * editonline_pdfCh.
     */
    public ActionForward pdfFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-pdfFile", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String signKey = request.getParameter("signKey");//接收区分标识符
            String taskId = request.getParameter("taskId");//接收数据id
            String attId = null;
            ISysAttMainCoreInnerService attService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
            if ("send".equals(signKey)) {
                KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) getKmImissiveSendMainService().findByPrimaryKey(taskId);
                String contentKey = "";
                // Here "1" selects editonline and any other value, null included, selects
                // mainonline; the validate methods test for "0", so for a null value the two pick
                // different keys.
                if ("1".equals(kmImissiveSendMain.getFdNeedContent())) {
                    contentKey = "editonline";
                } else {
                    contentKey = "mainonline";
                }

                List<SysAttMain> sginPdf = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                        kmImissiveSendMain.getFdId(), contentKey + "_pdf");
                // The last element is taken for _pdf and for the plain key, but the first for
                // _pdfCh.
                if (sginPdf.size() > 0) {
                    attId = sginPdf.get(sginPdf.size() - 1).getFdId();
                } else {
                    if ("1".equals(kmImissiveSendMain.getFdIsChangePdf())) {
                        List<SysAttMain> sginPdfCh = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                                kmImissiveSendMain.getFdId(), contentKey + "_pdfCh");
                        if (sginPdfCh.size() > 0) {
                            attId = sginPdfCh.get(0).getFdId();
                        }
                        // The flag is cleared and saved even when no _pdfCh attachment was found,
                        // so the next call for this document uses the plain content attachment
                        // instead.
                        kmImissiveSendMain.setFdIsChangePdf("");
                        getKmImissiveSendMainService().update(kmImissiveSendMain);
                    } else {
                        List<SysAttMain> signedNewest = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                                kmImissiveSendMain.getFdId(), contentKey);//最后一次上传的正文附件
                        if (signedNewest.size() > 0) {
                            attId = signedNewest.get(signedNewest.size() - 1).getFdId();
                        }
                    }
                }
            }

            // Same three-step choice for receive documents, with the receive service and model
            // class name.
            if ("receive".equals(signKey)) {
                KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService().findByPrimaryKey(taskId);
                String contentKey = "";
                if ("1".equals(kmImissiveReceiveMain.getFdNeedContent())) {
                    contentKey = "editonline";
                } else {
                    contentKey = "mainonline";
                }
                List<SysAttMain> sginPdf = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",
                        kmImissiveReceiveMain.getFdId(), contentKey + "_pdf");
                if (sginPdf.size() > 0) {
                    attId = sginPdf.get(sginPdf.size() - 1).getFdId();
                } else {
                    if ("1".equals(kmImissiveReceiveMain.getFdIsChangePdf())) {
                        List<SysAttMain> sginPdfCh = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",
                                kmImissiveReceiveMain.getFdId(), contentKey + "_pdfCh");
                        if (sginPdfCh.size() > 0) {
                            attId = sginPdfCh.get(0).getFdId();
                        }
                        kmImissiveReceiveMain.setFdIsChangePdf("");
                        getKmImissiveReceiveMainService().update(kmImissiveReceiveMain);
                    } else {
                        List<SysAttMain> signedNewest = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",
                                kmImissiveReceiveMain.getFdId(), contentKey);//最后一次上传的正文附件
                        if (signedNewest.size() > 0) {
                            attId = signedNewest.get(signedNewest.size() - 1).getFdId();
                        }
                    }
                }
            }

            // Same three-step choice for sign documents.
            if ("sign".equals(signKey)) {
                KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) getKmImissiveSignMainService().findByPrimaryKey(taskId);
                String contentKey = "";
                if ("1".equals(kmImissiveSignMain.getFdNeedContent())) {
                    contentKey = "editonline";
                } else {
                    contentKey = "mainonline";
                }
                List<SysAttMain> sginPdf = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain",
                        kmImissiveSignMain.getFdId(), contentKey + "_pdf");
                if (sginPdf.size() > 0) {
                    attId = sginPdf.get(sginPdf.size() - 1).getFdId();
                } else {
                    if ("1".equals(kmImissiveSignMain.getFdIsChangePdf())) {
                        List<SysAttMain> sginPdfCh = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain",
                                kmImissiveSignMain.getFdId(), contentKey + "_pdfCh");
                        if (sginPdfCh.size() > 0) {
                            attId = sginPdfCh.get(0).getFdId();
                        }
                        kmImissiveSignMain.setFdIsChangePdf("");
                        getKmImissiveSignMainService().update(kmImissiveSignMain);
                    } else {
                        List<SysAttMain> signedNewest = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain",
                                kmImissiveSignMain.getFdId(), contentKey);//最后一次上传的正文附件
                        if (signedNewest.size() > 0) {
                            attId = signedNewest.get(signedNewest.size() - 1).getFdId();
                        }
                    }
                }
            }

            // The attachment bytes are written straight to the response output stream; attId stays
            // null when signKey matches none of the three values or no attachment was found.
            attService.findData(attId, response.getOutputStream());//显示签章文档

        } catch (Exception e) {
            // Errors are logged and also collected so that the failure page is shown after the
            // timing log.
            log.error("error",e);
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-pdfFile", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }

        return null;
    }
    
    // CFCA 正文附件是否存在
    public ActionForward queryCfcaNeedContent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Answers whether the content attachment exists for taskName send, receive or sign, using
        // the same "1"→editonline, otherwise mainonline rule as pdfFile. Example: taskName "sign"
        // with no mainonline attachment gives "false". Any other taskName leaves the default and
        // writes "true".
        response.setCharacterEncoding("utf-8");
        Boolean result = Boolean.TRUE;
        String taskName = request.getParameter("taskName");
        String taskId = request.getParameter("taskId");
        ISysAttMainCoreInnerService attService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
        if ("send".equals(taskName)) {
            KmImissiveSendMain signTask = (KmImissiveSendMain) getKmImissiveSendMainService().findByPrimaryKey(taskId);
            String contentKey = "";
            if ("1".equals(signTask.getFdNeedContent())) {
                contentKey = "editonline";
            } else {
                contentKey = "mainonline";
            }
            List<SysAttMain> signList = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                    signTask.getFdId(), contentKey);
            if (signList != null && signList.size() > 0) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }
        }
        if ("receive".equals(taskName)) {
            KmImissiveReceiveMain signTask = (KmImissiveReceiveMain) getKmImissiveReceiveMainService().findByPrimaryKey(taskId);
            String contentKey = "";
            if ("1".equals(signTask.getFdNeedContent())) {
                contentKey = "editonline";
            } else {
                contentKey = "mainonline";
            }
            List<SysAttMain> signList = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",
                    signTask.getFdId(), contentKey);
            if (signList != null && signList.size() > 0) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }
        }
        if ("sign".equals(taskName)) {
            KmImissiveSignMain signTask = (KmImissiveSignMain) getKmImissiveSignMainService().findByPrimaryKey(taskId);
            String contentKey = "";
            if ("1".equals(signTask.getFdNeedContent())) {
                contentKey = "editonline";
            } else {
                contentKey = "mainonline";
            }
            List<SysAttMain> signList = attService.findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain",
                    signTask.getFdId(), contentKey);
            if (signList != null && signList.size() > 0) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }
        }
        response.getWriter().write(result.toString());
        return null;
    }
    
    // 正文是否已转换为OFD
    public ActionForward queryContentAttOfdDone(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        response.setCharacterEncoding("utf-8");
        // Both parameters must be non-empty before checkConvertOfdDone is called; otherwise
        // "false" is written without calling the service.
        Boolean result = Boolean.FALSE;
        String fdModelId = request.getParameter("fdModelId");
        String fdModelName = request.getParameter("fdModelName");
        if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
            result = ((IKmImissiveOutSignService) getServiceImp(request)).checkConvertOfdDone(fdModelId, fdModelName);
        }
        response.getWriter().write(result.toString());
        return null;
    }
    
    /**
     * 获取e签宝签署链接
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getEqbSignUrl(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Puts the current user's signing URL into the request attribute eqbSignUrl and forwards
        // to the eqbSign view. The latest record for signId supplies fdSignatoryId as the business
        // number for querySignUrls. The attribute is set to "" first, so the view sees an empty
        // string whenever no URL is found.
        TimeCounter.logCurrentTime("Action-getEqbSignPage", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String signId = request.getParameter("signId");
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(
                    "kmImissiveOutSign.fdMainId = :fdModelId and kmImissiveOutSign.docCreator.fdId = :userId");
            hqlInfo.setParameter("fdModelId", signId);
            hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
            // Sorting by fdOrder descending makes findFirstOne return the record with the highest
            // order value.
            hqlInfo.setOrderBy("kmImissiveOutSign.fdOrder desc");
            KmImissiveOutSign kmImissiveOutSign = (KmImissiveOutSign) getServiceImp(request).findFirstOne(hqlInfo);
            if (kmImissiveOutSign != null) {
                String bizNo = kmImissiveOutSign.getFdSignatoryId();
                // 不是当前处理人，直接跳过
                request.setAttribute("eqbSignUrl", "");
                ProcessInstanceInfo processInstanceInfo = getProcessExecuteService().load(signId);
                // The process instance is loaded with signId as its id, and the URL lookup runs
                // only when the current user is a handler of that instance.
                if (processInstanceInfo != null && processInstanceInfo.isHandler()) {
                    IElecChannelContractService elecEqbSignatureService = null;
                    // Scans the contract-service extension point for the entry whose channel
                    // parameter is "eqbSign" and takes its bean; the loop stops at the first
                    // match.
                    for (IExtension extension : Plugin.getExtensions(
                            "com.selnotix.kmss.elec.device.contractService", IElecChannelRequestMessage.class.getName(),
                            "convertor")) {
                        String channel = Plugin.getParamValueString(extension, "channel");
                        if ("eqbSign".equals(channel)) {
                            elecEqbSignatureService = (IElecChannelContractService) Plugin.getParamValue(extension,
                                    "bean");
                            break;
                        }
                    }
                    ElecChannelResponseMessage<List<IElecChannelUrlVO>> responseMessage = elecEqbSignatureService
                            .querySignUrls(bizNo, null);
                    List<IElecChannelUrlVO> elecChannelUrlVOs = responseMessage.getData();
                    if (logger.isDebugEnabled()) {
                        logger.debug("Action-getEqbSignPage查询签署链接列表结果:{}", elecChannelUrlVOs);
                    }
                    // An empty or null URL list leaves the attribute as "".
                    if (CollectionUtils.isNotEmpty(elecChannelUrlVOs)) {
                        // Internal users are matched on login name and external users on user id
                        // against signUserKey; the first matching entry's URL wins.
                        if (!UserUtil.getUser().getFdIsExternal()) {
                            for (IElecChannelUrlVO vo : elecChannelUrlVOs) {
                                if (UserUtil.getUser().getFdLoginName().equals(vo.getSignUserKey())) {
                                    request.setAttribute("eqbSignUrl", vo.getSignUrl());
                                    break;
                                }
                            }
                        } else {
                            for (IElecChannelUrlVO vo : elecChannelUrlVOs) {
                                if (UserUtil.getUser().getFdId().equals(vo.getSignUserKey())) {
                                    request.setAttribute("eqbSignUrl", vo.getSignUrl());
                                    break;
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            messages.addError(e);
            log.error("error",e);
        }
        // The end-of-timing label differs from the start label, so the two log lines carry
        // different names.
        TimeCounter.logCurrentTime("Action-importSealInfos", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("eqbSign", mapping, form, request, response);
    }
    
	//金格Pdf控件保存签章
	public ActionForward jgPdfSaveSign(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Records that the current user saved a signature in the PDF control for fdModelId. No
        // body is written and null is returned.
        String fdModelId = request.getParameter("fdModelId");

        String persionId = UserUtil.getUser().getFdId();
        ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock(" sysOrgElement.fdId = :fdId");
        hql.setParameter("fdId", persionId);
        // The org element for the current user is loaded up front but only used as the creator of
        // a new record.
        SysOrgElement sysOrgElement = (SysOrgElement) sysOrgElementService.findFirstOne(hql);
        
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId =:docCreatorId");
        hqlInfo.setParameter("fdMainId", fdModelId);
        hqlInfo.setParameter("docCreatorId", persionId);
        KmImissiveOutSign outsign = (KmImissiveOutSign) getServiceImp(request).findFirstOne(hqlInfo);
        // An existing record keeps its status and type and only gets a new create time. Only the
        // first match is touched when there are several.
        if (outsign != null) {
        	outsign.setDocCreateTime(new Date());
        	getServiceImp(request).update(outsign);
		}else {
			outsign = new KmImissiveOutSign();
			outsign.setFdMainId(fdModelId);
			// A new record starts at status "02" with type "jgPdf". queryFinish ignores this type,
			// and queryCfcaFinish reports true once it exists.
			outsign.setFdStatus("02");
			outsign.setFdType("jgPdf");
			outsign.setDocCreateTime(new Date());
			outsign.setDocCreator(sysOrgElement);
			getServiceImp(request).add(outsign);
			logger.info("新增签署状态完成...");
		}
		return null;
 	}
}
