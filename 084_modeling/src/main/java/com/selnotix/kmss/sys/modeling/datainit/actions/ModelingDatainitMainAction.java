/*
 * Web actions that move modeling applications and single forms in and out of the system as files.
 * A whole-application import is started through the app datainit service, which keeps a
 * ProcessRuntime. Later calls read that runtime to choose between the upload, strategy and status
 * pages, to resume with chosen strategies, to stop, or to download the error log. Form imports go
 * through the form datainit service after a model-count check. Exports from either service are
 * streamed back by one shared download helper, and caught errors are collected in KmssMessages and
 * shown on the failure page.
 */
package com.selnotix.kmss.sys.modeling.datainit.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingModelCountCheckUtil;
import com.selnotix.kmss.sys.modeling.datainit.forms.UploadInitForm;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDatainitExportBO;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitService;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingFormDatainitService;
import com.selnotix.kmss.sys.modeling.datainit.service.spring.ModelingDatainitHelper;
import com.selnotix.kmss.sys.modeling.datainit.util.UserAgentUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.version.Description;
import com.selnotix.kmss.util.version.VersionXMLUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingDatainitMainAction extends BaseAction {
    /**
     * Each service is looked up from the bean container on first use and cached in its field;
     * every handler goes through the getters, never the fields directly.
     */
    private IModelingAppDatainitService modelingAppDatainitService = null;

    public IModelingAppDatainitService getModelingAppDatainitService() {
        if (modelingAppDatainitService == null) {
            modelingAppDatainitService = (IModelingAppDatainitService) getBean("modelingAppDatainitService");
        }
        return modelingAppDatainitService;
    }

    private IModelingFormDatainitService modelingFormDatainitService = null;

    public IModelingFormDatainitService getModelingFormDatainitService() {
        if (modelingFormDatainitService == null) {
            modelingFormDatainitService = (IModelingFormDatainitService) getBean("modelingFormDatainitService");
        }
        return modelingFormDatainitService;
    }

    private IModelingApplicationService modelingApplicationService = null;

    public IModelingApplicationService getModelingApplicationService() {
        if (modelingApplicationService == null) {
            modelingApplicationService = (IModelingApplicationService) getBean("modelingApplicationService");
        }
        return modelingApplicationService;
    }

    public ActionForward importPage(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response) {
        // Sends the user to the upload page when there is no runtime or its status is 0, and to
        // the status page for any other status; a service exception lands on the failure page with
        // the error saved.
        KmssMessages messages = new KmssMessages();
        try {
            ProcessRuntime processRuntime = getModelingAppDatainitService()
                    .getProcessRuntime();
            if (processRuntime == null
                    || processRuntime
                    .getStatus() == 0) {
                return mapping.findForward("upload");
            }
            return mapping.findForward("status");
        } catch (Exception e) {
            messages.addError(e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(1).save(request);
        return mapping.findForward("failure");
    }

    /**
     * 获取导入文件的版本信息
     */
    public ActionForward getImportAppVersionInfo(ActionMapping mapping, ActionForm form,
                                                 HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        try {
            response.setContentType("text/html;charset=UTF-8");
            UploadInitForm upInitForm = (UploadInitForm) form;
            FormFile formFile = upInitForm.getInitfile();
            if (formFile != null) {
                // The service reads the uploaded file and its JSON answer is written straight into
                // the response; with no file nothing is written, but the writer is still flushed
                // and closed.
                JSONObject jsonObject = getModelingAppDatainitService().getImportAppVersionInfo(formFile);
                response.getWriter().write(jsonObject.toString());
            }
        } catch (Exception e) {
            messages.addError(e);
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(1).save(request);
            return mapping.findForward("failure");
        } finally {
            // The finally block also runs on the failure path, so the writer is flushed and closed
            // only when no error was recorded, leaving the response open for the failure forward.
            try {
                if (!messages.hasError()) {
                    response.getWriter().flush();
                    response.getWriter().close();
                }
            } catch (IOException e) {
                logger.error("getImportAppVersionInfo IO error", e);
            }
        }
        // Returning null means no forward; the JSON written above is the whole reply.
        return null;
    }

    public ActionForward startImport(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request, HttpServletResponse response) {
        String type = request.getParameter("type");
        // type=form hands the whole request to importForm, so the model-count check and the
        // single-form import apply instead of the application import.
        if ("form".equals(type)) {
            return importForm(mapping, form, request, response);
        }
        KmssMessages messages = new KmssMessages();
        try {
            UploadInitForm upInitForm = (UploadInitForm) form;
            FormFile formFile = upInitForm.getInitfile();
            // Without an uploaded file nothing is started, but the runtime is still read below to
            // pick the page.
            if (formFile != null) {
                getModelingAppDatainitService()
                        .startImport(formFile);
            }
        } catch (Exception e) {
            messages.addError(e);
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }

        // The runtime is read after startImport because its status and strategy config decide the
        // next page.
        ProcessRuntime processRuntime = getModelingAppDatainitService()
                .getProcessRuntime();
        // 状态为 0 并且有策略配置时，才进入策略页面
        if (processRuntime == null
                || processRuntime.getStatus() != 0
                || processRuntime.getCheckStrategy().isEmpty()) {
            return mapping.findForward("status");
        }

        // The strategy config is JSON with optional sameVersion and diffVersion arrays whose items
        // carry an fdId; each id gets a GET permission check against the application edit URL.
        JSONObject json = JSONObject
                .fromObject(processRuntime.getCheckStrategy());
        Map<String, Boolean> appAuthMap = new HashMap<>();
        // 按应用编辑地址校验当前用户是否有权限
        if (json.containsKey("sameVersion")) {
            JSONArray samejson = json.getJSONArray("sameVersion");
            for (int i = 0; i < samejson.size(); i++) {
                StringBuffer sb = new StringBuffer();
                String appId = ((JSONObject) samejson.get(i)).getString("fdId");
                sb.append("/sys/modeling/base/modelingApplication.do?method=edit");
                sb.append("&fdId="+appId);
                // For example, fdId abc is checked against
                // /sys/modeling/base/modelingApplication.do?method=edit&fdId=abc; an id found in
                // both arrays is checked twice against the same URL and keeps a single map entry.
                boolean auth = UserUtil.checkAuthentication(sb.toString(), "GET");
                appAuthMap.put(appId, auth);
            }
        }
        if (json.containsKey("diffVersion")) {
            JSONArray diffjson = json.getJSONArray("diffVersion");
            for (int i = 0; i < diffjson.size(); i++) {
                StringBuffer sb = new StringBuffer();
                String appId = ((JSONObject) diffjson.get(i)).getString("fdId");
                sb.append("/sys/modeling/base/modelingApplication.do?method=edit");
                sb.append("&fdId="+appId);
                boolean auth = UserUtil.checkAuthentication(sb.toString(), "GET");
                appAuthMap.put(appId, auth);
            }
        }
        // Every double quote is escaped with a backslash, so {"abc":true} is stored as
        // {\"abc\":true}; the attribute name checkSrategy is what the strategy page receives.
        request.setAttribute("appAuthMap", JSONObject.fromObject(appAuthMap).toString().replace("\"","\\\""));
        request.setAttribute("checkSrategy", json.toString().replace("\"","\\\""));
        return mapping.findForward("strategy");
    }

    public ActionForward startImportWithStrategy(ActionMapping mapping, ActionForm form,
                                                 HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        try {
            String[] strategys = request.getParameterValues("strategys");
            // A missing parameter is turned into an exception, so it takes the same failure path
            // as service errors.
            if (strategys == null) {
                throw new KmssException(new KmssMessage(""));
            }
            Map<String,Integer> strategyMap = new HashMap<>();
            for (String s : strategys) {
                // Each value has the form appId_number: "abc_2" maps abc to 2, a value without an
                // underscore is skipped, and a non-numeric second part throws and ends on the
                // failure page.
                String[] app = s.split("_");
                if(app.length>1){
                    strategyMap.put(app[0], Integer.parseInt(app[1]));
                }
            }
            getModelingAppDatainitService().startImportWithStrategy(strategyMap, null);
        } catch (Exception e) {
            messages.addError(e);
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }
        // The status page follows only when the service call returns without an exception.
        return mapping.findForward("status");
    }

    /**
     * 获取应用依赖情况
     */
    public ActionForward checkRelated(ActionMapping mapping, ActionForm form,
                                      HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Always answers with JSON: status 00 with the service's dependency data plus the baseline
        // version, or status 01 with errmsg built from a fixed prefix and the exception message; a
        // missing fdAppId also takes the 01 path.
        String fdAppId = request.getParameter("fdAppId");
        JSONObject json = new JSONObject();
        try {
            if (StringUtil.isNull(fdAppId)) {
                throw new IllegalArgumentException("fdAppId is null");
            }
            json = getModelingAppDatainitService().checkRelated(fdAppId);
            // The baseline is added after the service result, so a failure in reading it also
            // yields status 01.
            json.put("baselineVersion",getBaselineVersion());
            json.put("status", "00");
        } catch (Exception e) {
            json.put("status", "01");
            json.put("errmsg", "导出失败 " + e.getMessage());
            logger.error(e.getMessage(), e);
        }
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        OutputStream os = new BufferedOutputStream(response.getOutputStream());
        // The body is encoded as UTF-8 bytes to match the declared character encoding.
        os.write(json.toString().getBytes(StandardCharsets.UTF_8));
        os.flush();
        os.close();
        return null;
    }

    private String getBaselineVersion() {
        // Reads the baseline from the modeling module's description.xml and, when that value is
        // null or empty, from the core description.xml under the same config root.
        String descriptionXml = ConfigLocationsUtil.getKmssConfigPath() + "/sys/modeling/version/description.xml";
        VersionXMLUtil descriptionXMLUtil = VersionXMLUtil.getInstance(descriptionXml);
        Description description = descriptionXMLUtil.getDescriprion();
        String moduleVersion = description.getModule().getBaseline();
        if(StringUtil.isNull(moduleVersion)){
            String coreDescriptionXml = ConfigLocationsUtil.getKmssConfigPath() + "/version/description.xml";
            descriptionXMLUtil = VersionXMLUtil.getInstance(coreDescriptionXml);
            description = descriptionXMLUtil.getDescriprion();
            moduleVersion = description.getModule().getBaseline();
        }
        return moduleVersion;
    }
    /**
     * 导出
     */
    public ActionForward export(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        // Several fdAppId values may be sent; the whole array goes to the service, which returns
        // one export result.
        String[] fdAppId = request.getParameterValues("fdAppId");
        try {
            if (fdAppId == null) {
                throw new IllegalArgumentException("fdAppId is null");
            }

            ModelingDatainitExportBO bo = getModelingAppDatainitService().startExport(fdAppId, request);
            // On success the helper writes the file and returns null; a failed export returns the
            // dialog forward, not the failure page, which is used only for exceptions.
            return exportDownload(mapping, request, response, bo);
        } catch (Exception e) {
            messages.addError(e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
                .save(request);
        return mapping.findForward("failure");
    }


    /**
     * 导出表单
     */
    public ActionForward exportForm(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        String fdModelId = request.getParameter("fdModelId");
        try {
            // Only an absent parameter is rejected here; an empty fdModelId is passed on to the
            // service.
            if (fdModelId == null) {
                throw new IllegalArgumentException("fdModelId is null");
            }

            ModelingDatainitExportBO bo = getModelingFormDatainitService().startExport(fdModelId, request);
            return exportDownload(mapping, request, response, bo);
        } catch (Exception e) {
            messages.addError(e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
                .save(request);
        return mapping.findForward("failure");
    }

    private ActionForward exportDownload(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
                                         ModelingDatainitExportBO bo) throws IOException {
        // A successful result is streamed as an attachment, with the file name encoded by
        // UserAgentUtil for the client.
        if (bo.isSuccess()) {
            // 导出成功，下载
            response.setHeader("Content-disposition", "attachment;"
                    + UserAgentUtil.encodeFileName(request, bo.getFileName()));
            // Content-Length is set from the byte count before anything is written.
            response.setContentLength(bo.getFileBytes().length);
            response.setContentType("application/octet-stream; charset=utf-8");
            response.setCharacterEncoding("UTF-8");
            OutputStream os = new BufferedOutputStream(response.getOutputStream());
            os.write(bo.getFileBytes());
            os.flush();
            os.close();
            return null;
        } else {
            // A failed export is shown in a dialog whose JSON carries status false and the
            // service's error text as its title.
            JSONObject json = new JSONObject();
            json.put("status", false);
            json.put("title", bo.getErrMsg());
            request.setAttribute("data", json);
            return mapping.findForward("dialogResult");
        }
    }

    public ActionForward importForm(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        try {
            // The limit check uses the fdAppId request parameter, while the import below uses the
            // fdAppId held on the upload form.
            String fdAppId = request.getParameter("fdAppId");
            // 校验应用下已关联的模型个数，已达上限则直接返回失败页
            if (ModelingModelCountCheckUtil.checkMoreThanMaxCount(fdAppId)){
                // A blocked application goes to the failure page with no messages saved.
                return mapping.findForward("failure");
            }

            UploadInitForm upInitForm = (UploadInitForm) form;
            // The import runs only with both an uploaded file and a non-empty fdAppId; otherwise
            // the form status page is shown without status attributes.
            if (upInitForm.getInitfile() != null
                    && StringUtil.isNotNull(upInitForm.getFdAppId())) {

                // The operation log is tagged with the app model class and the import method
                // before the import starts.
                OperLogUtil.setModule(ModelingAppModel.class);
                OperLogUtil.setMethod("import");

                ProcessRuntime processRuntime = getModelingFormDatainitService().startImport(upInitForm);
                // 导入后重新初始化
                ModelingDatainitHelper.init();
                // The form status page reads the runtime's status, its full error text and its app
                // map, the last one as JSON.
                request.setAttribute("status", processRuntime.getStatus());
                request.setAttribute("errorFileFull",
                        processRuntime.getErrorFileFull());
                request.setAttribute("formMap",
                        JSONObject.fromObject(processRuntime.getAppMap()));
            }
        } catch (Exception e) {
            messages.addError(e);
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(1).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("statusForm");
    }

    public ActionForward stopAppImport(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        try {
            // A stop failure is caught and turned into a failure-page message.
            getModelingAppDatainitService()
                    .stopImport();
        } catch (Exception e) {
            messages.addError(e);
        }

        // The return page is saved on both outcomes; only a recorded error changes the forward.
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);
        if (messages.hasError()) {
            return mapping.findForward("failure");
        }
        return mapping.findForward("status");
    }

    // 下载导入详细错误信息
    public ActionForward downloadErrorFile(ActionMapping mapping, ActionForm form,
                                           HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        try {
            ProcessRuntime processRuntime = getModelingAppDatainitService()
                    .getProcessRuntime();
            // With no runtime there is no error text to send, so this throws and the failure page
            // is shown.
            if (processRuntime == null) {
                throw new Exception("未找到当前用户的导入进度");
            }
            // The error text is sent as UTF-8 bytes in a download named after the imported file's
            // name plus a fixed log suffix.
            String error = new String(processRuntime.getErrorFileFull());
            String fileName = processRuntime.getFileName()+"_导入详细错误信息.log";
            response.setHeader("Content-disposition", "attachment;"
                    + UserAgentUtil.encodeFileName(request, fileName));
            response.setContentType("application/octet-stream; charset=utf-8");
            response.setCharacterEncoding("UTF-8");
            OutputStream os = new BufferedOutputStream(response.getOutputStream());
            os.write(error.getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();
            return null;
        } catch (Exception e) {
            messages.addError(e);
        }
        // Reached only after an exception, because the success path has already returned null.
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);
        if (messages.hasError()) {
            return mapping.findForward("failure");
        }
        return mapping.findForward("status");
    }

    public ActionForward test(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        JSONObject res = new JSONObject();
        // Asks the install-log data bean for records with operateType installed and writes the
        // whole list as a JSON array straight into the response, with no forward.
        IXMLDataBean installLogDataBean = (IXMLDataBean)SpringBeanUtil.getBean("modelingApplicationInstallLogService");
        RequestContext requestContext = new RequestContext(request);
        requestContext.setParameter("operateType", "installed");
        List rtnData = installLogDataBean.getDataList(requestContext);
        if(!ArrayUtil.isEmpty(rtnData)){
            res = (JSONObject) rtnData.get(0);
        }
        JSONArray array = JSONArray.fromObject(rtnData);
        response.setCharacterEncoding("utf-8");
        response.getWriter().write(array.toString());
        return null;
    }

}
