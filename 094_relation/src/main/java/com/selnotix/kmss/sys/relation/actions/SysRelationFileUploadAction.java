/*
 * Handles attachment upload and deletion for relation pages by writing a bare response instead of
 * forwarding to a view. upload looks for an attachment already stored for the form's model id,
 * model name and key, or starts a new one. It fills that record from the uploaded file, saves it
 * through the attachment service, then answers with a script that calls afterUpload on the parent
 * window. delete removes an attachment by id and answers with plain text. Both actions return
 * null, so no page is rendered after this output.
 */
package com.selnotix.kmss.sys.relation.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.ftsearch.index.MimeTypeUtils;
import com.selnotix.kmss.sys.relation.forms.SysRelationFileUploadForm;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;


public class SysRelationFileUploadAction extends BaseAction {
    /**
     * Looked up from Spring on first use by getSysAttMainService and kept for later calls.
     */
    private ISysAttMainCoreInnerService sysAttMainService = null;

    private ISysAttMainCoreInnerService getSysAttMainService() {
        if (sysAttMainService == null)
            sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
                    .getBean("sysAttMainService");
        return sysAttMainService;
    }

    public ActionForward upload(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        PrintWriter out = response.getWriter();
        SysAttMain sysAttMain = null;
        // Result flag sent to the page: "1" on success, changed to "0" in the catch. fdId stays
        // empty unless the save completes.
        String retVal = "1";
        String fdId = "";
        try {
            SysRelationFileUploadForm sysRelationFileUploadForm = (SysRelationFileUploadForm) form;
            sysAttMain = getSysAttMain(
                    sysRelationFileUploadForm.getFdModelId(),
                    sysRelationFileUploadForm.getFdModelName(),
                    sysRelationFileUploadForm.getFdKey());
            // When no stored attachment matches, or the model id is empty, a new record is
            // created. Otherwise the existing one is updated in place.
            if(sysAttMain==null) {
            	sysAttMain = new SysAttMain();
            }
            setSysAttMain(sysAttMain, sysRelationFileUploadForm);
            getSysAttMainService().update(sysAttMain);
            fdId = sysAttMain.getFdId();
        } catch (Exception e) {
            retVal = "0";
            // The finally block still runs after this return, so the page receives
            // afterUpload(0,'').
            return null;
        } finally {
            out.println("<script type=\"text/javascript\">");
            out.println("window.parent.afterUpload(" + retVal + ",'" + fdId
                    + "');");
            out.println("</script>");
            out.flush();
            out.close();
        }
        return null;
    }
    
    public ActionForward delete(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response)
    throws Exception {
    	PrintWriter out = response.getWriter();
    	try {
    		String fdId=request.getParameter("fdId");
    		if(StringUtil.isNull(fdId)){
    			throw new NoRecordException();
    		}
    		getSysAttMainService().delete(fdId);
    		// Writes "1" on success. On any failure, including a missing fdId (which raises
    		// NoRecordException), the exception's string form is written instead.
    		out.print("1");
    	} catch (Exception e) {
    		out.print(e);
    		return null;
    	} finally {
    		out.flush();
    		out.close();
    	}
    	return null;
    }

    private SysAttMain getSysAttMain(String modelId, String modelName,
            String key) throws Exception {
        SysAttMain sysAttMain = null;
        // With no model id there is nothing to match, so upload then always creates a new
        // attachment.
        if (StringUtil.isNull(modelId))
        	return null;
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = "sysAttMain.fdModelId=:modelId ";
        hqlInfo.setParameter("modelId", modelId);
        // Model name and key narrow the query only when they are given. For example, with only
        // modelId and key the clause becomes "sysAttMain.fdModelId=:modelId  and
        // sysAttMain.fdKey=:fdKey".
        if (StringUtil.isNotNull(modelName)) {
            whereBlock += " and sysAttMain.fdModelName=:fdModelName";
            hqlInfo.setParameter("fdModelName", modelName);
        }
        if (StringUtil.isNotNull(key)) {
            whereBlock += " and sysAttMain.fdKey=:fdKey";
            hqlInfo.setParameter("fdKey", key);
        }
        hqlInfo.setWhereBlock(whereBlock);
        List<?> list = getSysAttMainService().findList(hqlInfo);
        // Only the first row of the list is used. It is reloaded by primary key through the
        // service, and that loaded object is what gets updated.
        if (!list.isEmpty()) {
        	SysAttMain att = (SysAttMain) list.get(0);
            sysAttMain = (SysAttMain) getSysAttMainService().findByPrimaryKey(
                    att.getFdId());
        }
        return sysAttMain;
    }

    private void setSysAttMain(SysAttMain sysAttMain,
            SysRelationFileUploadForm sysRelationFileUploadForm)
            throws Exception {
        sysAttMain.setFdModelId(sysRelationFileUploadForm.getFdModelId());
        sysAttMain.setFdModelName(sysRelationFileUploadForm.getFdModelName());
        sysAttMain.setFdKey(sysRelationFileUploadForm.getFdKey());
        String fileName = sysRelationFileUploadForm.getFile().getFileName();
		sysAttMain.setFdFileName(fileName);
        // Every upload through this action is stored as a picture attachment. The content type
        // comes from MimeTypeUtils applied to the file name.
        sysAttMain.setFdAttType(SysAttMain.ATTACHMENT_TYPE_PIC);
        sysAttMain.setFdContentType(MimeTypeUtils.getMimeType(fileName));
        sysAttMain
                .setFdSize((double) sysRelationFileUploadForm.getFile().getFileSize());
        // Keeps the original creation time when an existing attachment is replaced.
        if (sysAttMain.getDocCreateTime() == null)
            sysAttMain.setDocCreateTime(new Date());
        // The file bytes are held in memory and attached to the record as a stream before update
        // is called.
        sysAttMain.setInputStream(new ByteArrayInputStream(
                sysRelationFileUploadForm.getFile().getFileData()));
    }
}
