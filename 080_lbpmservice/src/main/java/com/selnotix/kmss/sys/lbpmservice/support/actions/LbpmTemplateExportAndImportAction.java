/*
 * Exports and imports the process definitions of workflow templates as XML. Before touching a
 * template, each handler checks access by building the template's model URL and passing it to
 * UserUtil.checkAuthentication. Export uses the view URL; import and the import page use the edit
 * URL. Export writes the XML produced by DefinitionExportAndImportBean as a file download, and
 * import reads an uploaded file as UTF-8 and hands it to the same bean. Failures are collected
 * into KmssMessages and shown on the failure page.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.category.model.ISysCategoryBaseModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateModel;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateExportAndImportForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.DefinitionExportAndImportBean;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LbpmTemplateExportAndImportAction extends BaseAction {

    protected DefinitionExportAndImportBean definitionExportAndImportBean;

    /**
     * Resolves the bean on the first call and keeps it in the protected field for later calls;
     * getLbpmTemplateService below follows the same pattern.
     */
    protected DefinitionExportAndImportBean getDefinitionExportAndImportBean() {
        if (definitionExportAndImportBean == null) {
            definitionExportAndImportBean = (DefinitionExportAndImportBean) getBean("definitionExportAndImportBean");
        }
        return definitionExportAndImportBean;
    }

    protected ILbpmTemplateService lbpmTemplateService;

    protected ILbpmTemplateService getLbpmTemplateService() {
        if (lbpmTemplateService == null) {
            lbpmTemplateService = (ILbpmTemplateService) getBean("lbpmTemplateService");
        }
        return lbpmTemplateService;
    }


	/**
	 * Derives the edit URL by swapping "method=view" for "method=edit" in the model's view URL, so
	 * "...?method=view&fdId=1" is checked as "...?method=edit&fdId=1". Throws
	 * IllegalAccessException when the user lacks GET access to that URL.
	 */
	private void checkEdit(String modelId, String modelName) throws Exception {

		IBaseModel mainModel = getLbpmTemplateService().findByPrimaryKey(modelId,
				modelName, true);
		String url = ModelUtil.getModelUrl(mainModel);
		url = StringUtil.replace(url, "method=view", "method=edit");
		if (!UserUtil.checkAuthentication(url, "GET"))
			throw new IllegalAccessException();

	}

	/**
	 * Checks against the view URL itself, so read access is enough for export.
	 */
	private void checkView(String modelId, String modelName) throws Exception {

		IBaseModel mainModel = getLbpmTemplateService().findByPrimaryKey(modelId,
				modelName, true);
		String url = ModelUtil.getModelUrl(mainModel);
		if (!UserUtil.checkAuthentication(url, "GET"))
			throw new IllegalAccessException();

	}


    /**
     * 将选中模板的流程定义导出为XML文件
     */
    public ActionForward exportDefinition(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The true/false calls bracket the handler for timing. The end call runs on both the
        // success and the failure path.
        TimeCounter.logCurrentTime("Action-exportDefinition", true, getClass());
        KmssMessages messages = new KmssMessages();
        StringBuilder xml = new StringBuilder();
        // Stays empty unless exportDefinitions returns names; an empty list makes createFilename
        // fall back to the current date.
        List<String> names = Collections.emptyList();
        try {
            String[] ids = request.getParameterValues("List_Selected");
            String fdModelName = request.getParameter("fdModelName");
            String fdKey = request.getParameter("fdKey");
            UserOperHelper.setModelNameAndModelDesc(fdModelName);
            if (ids == null || ids.length <= 0) {
                throw new IllegalArgumentException("Parameter is illegal");
            }
            // Every selected id must pass checkView before anything is exported, so one unreadable
            // template fails the whole request.
            for (String modelId : ids) {
                checkView(modelId, fdModelName);
            }
            // Appends the XML into the builder and returns template names; only the first name is
            // used, as the file name.
            names = getDefinitionExportAndImportBean().exportDefinitions(xml,
                    ids, fdModelName, fdKey);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-exportDefinition", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
            return mapping.findForward("failure");

        }
        // Clears buffered output and headers so the download holds only the XML. The reset is
        // skipped once the response is committed, because reset then throws IllegalStateException.
        if (!response.isCommitted()) {
            response.reset();
        }
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/xml; charset=UTF-8");
        response.setHeader("Content-Disposition", new StringBuilder(
                "attachment;filename=\"").append(createFilename(names)).append(
                ".xml\"").toString());
        response.getWriter().append(xml);
        return null;
    }

    /**
     * Uses the first template name, or today's date in the server locale's long format when there
     * are no names. The name is then URL-encoded as UTF-8 so non-ASCII names survive the header.
     * URLEncoder turns spaces into '+', so "My Flow" becomes "My+Flow".
     */
    private String createFilename(List<String> names)
            throws UnsupportedEncodingException {
        String filename = null;
        if (names.isEmpty()) {
            filename = DateFormat.getDateInstance(DateFormat.LONG).format(
                    new Date());
        } else {
            filename = names.get(0);
        }
        filename = URLEncoder.encode(filename, "UTF-8");
        return filename;
    }

    /**
     * The uploaded stream is wrapped in a UTF-8 reader that try-with-resources closes on every
     * path. Nothing is imported unless checkEdit passes for the target template given by fdId.
     */
    public ActionForward importDefinition(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-importDefinition", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // The cast relies on the mapping binding this form class; any other form ends in a
            // ClassCastException that is reported as a message.
            LbpmTemplateExportAndImportForm importForm = (LbpmTemplateExportAndImportForm) form;
            try (Reader reader = new InputStreamReader(importForm.getImportFile()
                    .getInputStream(), "utf-8")) {
            String fdId = request.getParameter("fdId");
            String fdModelName = request.getParameter("fdModelName");
            UserOperHelper.setModelNameAndModelDesc(fdModelName);
            checkEdit(fdId, fdModelName);
            getDefinitionExportAndImportBean().importDefintions(
                    fdId, fdModelName, reader);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-importDefinition", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
            return mapping.findForward("failure");

        }
        return mapping.findForward("success");
    }



    /**
     * Prepares the import page for the first selected template only. It checks edit access, loads
     * the template, and exposes its id and name as request attributes for the "view" forward.
     */
    public ActionForward importView(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-importView", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String[] ids = request.getParameterValues("List_Selected");
            String fdModelName = request.getParameter("fdModelName");
            if (ids == null || ids.length <= 0 || fdModelName == null
                    || fdModelName.length() <= 0) {
                throw new IllegalArgumentException("Parameter is illegal");
            }
            String templateId = ids[0];
			checkEdit(templateId, fdModelName);
            ISysLbpmTemplateModel mainModel = (ISysLbpmTemplateModel) getLbpmTemplateService()
                    .findByPrimaryKey(templateId, fdModelName, true);
            if (mainModel == null) {
                throw new IllegalArgumentException("template is not exist");
            }
            String templateName = null;
            // Takes the name from whichever of the two interfaces the model implements. If it
            // implements neither, templateName stays null and the view receives null.
            if (mainModel instanceof IBaseTemplateModel) {
                IBaseTemplateModel baseTemplateModel = (IBaseTemplateModel) mainModel;
                templateName = baseTemplateModel.getFdName();
            } else if (mainModel instanceof ISysCategoryBaseModel) {
                ISysCategoryBaseModel categoryModel = (ISysCategoryBaseModel) mainModel;
                templateName = categoryModel.getFdName();
            }
            request.setAttribute("templateId", templateId);
            request.setAttribute("templateName", templateName);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-importView", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
            return mapping.findForward("failure");

        }
        return mapping.findForward("view");
    }

}
