/*
 * Moves attachments between web service forms and a document's stored attachments. The service
 * beans are fetched from Spring into static fields once, when the class loads, and every instance
 * shares them. checkAttachmentType and checkAttachmentSize turn bad input into ValidationException
 * codes 400 and 300. saveAttachments stores forms and, if that fails, deletes the main model
 * before rethrowing. getRelateAttachments goes the other way, rebuilding forms whose DataHandlers
 * read files under the configured resource path.
 */
package com.selnotix.kmss.kms.common.webservice.processor.attachment;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.kms.common.filestore.FileStoreUtil;
import com.selnotix.kmss.kms.common.filestore.constant.KmssMessageKeyConstant;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsAttService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

public class AttachmentProcessor {

    private static ISysAttMainCoreInnerService sysAttMainService;

    /**
     * This field's initializer runs before the static block below, because static initializers
     * execute in source order.
     */
    private static ISysWsAttService sysWsAttService = (ISysWsAttService) SpringBeanUtil
            .getBean("sysWsAttService");

    private static ICoreOuterService sysAttachmentCoreService;

    private static ISysAttUploadService sysAttUploadService;

    static {
        sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
                .getBean("sysAttMainService");
        sysAttachmentCoreService = (ICoreOuterService) SpringBeanUtil
                .getBean("sysAttachmentService");
        sysAttUploadService = (ISysAttUploadService) SpringBeanUtil.getBean("sysAttUploadService");
    }

    public void delAttachmentsForUpdate(IBaseModel model) throws Exception {

        sysAttachmentCoreService.delete(model);
    }

    public void saveAttachments(List<AttachmentForm> attForms, String modelId,
            String modelName, IBaseService docMianService) throws Exception {

        // A null or empty list does nothing, so the main model is only deleted when an actual save
        // attempt fails.
        if (attForms != null && !attForms.isEmpty()) {

            try {
                sysWsAttService.save(attForms, modelId, modelName);
            } catch (Exception e) {

                // 如果附件保存失败，则删除主模型
                try {
                    IBaseModel model = docMianService
                            .findByPrimaryKey(modelId);
                    docMianService.delete(model);
                } catch (Exception e2) {
                }

                // Cleanup failures are swallowed above, so the caller always receives the original
                // save exception.
                throw e;
            }
        }
    }

    public void checkAttachmentSize(List<AttachmentForm> attForms) {
        if (attForms != null && !attForms.isEmpty()) {
            try {
                // Any failure from validateAttSize becomes a code 300 ValidationException with
                // this fixed message, and the original exception is not attached.
                sysWsAttService.validateAttSize(attForms);
            } catch (Exception e) {
                throw new ValidationException(
                        "Attachment value input invalid or size of more than the maximal value",
                        300);
            }
        }
    }

    public void checkAttachmentType(List<AttachmentForm> attForms) {
        if (attForms != null && !attForms.isEmpty()) {
            String attError = ResourceUtil
                    .getString(KmssMessageKeyConstant.FTP_ERROR_SECURITY_FILE_TYPE);
            // The {0} placeholder in the localized message is filled with this fixed extension
            // list. The list serves only as message text, and the actual test is
            // FileStoreUtil.containNotSupportType.
            attError = attError.replace("{0}", ".js;.bat;.exe;.sh;.cmd;.jsp;.jspx");
            for (AttachmentForm att : attForms) {
                // The first rejected name ends the loop with code 400, so later forms go unchecked
                // and the message names only that file.
                if (FileStoreUtil.containNotSupportType(att.getFdFileName())) {
                    throw new ValidationException(attError + ": " + att.getFdFileName(),
                            400);
                }
            }
        }
    }

    public List<AttachmentForm> getRelateAttachments(String modelId,
            String modelName, String key) throws Exception {

        // Each stored attachment for the model and key becomes one form, and an empty lookup
        // yields an empty list.
        List<SysAttMain> sysAttMains = sysAttMainService.findByModelKey(
                modelName, modelId, key);

        List<AttachmentForm> attachMentFormList = new ArrayList<AttachmentForm>(
                sysAttMains.size());

        for (SysAttMain attMain : sysAttMains) {
            AttachmentForm form = new AttachmentForm();
            form.setFdFileName(attMain.getFdFileName());
            form.setFdKey(attMain.getFdKey());
            // The file record, found through fdFileId, supplies the relative storage path, while
            // the content type comes from the attachment record.
            SysAttFile file = sysAttUploadService.getFileById(attMain.getFdFileId());
            form.setFdAttachment(buildDataHandler(file.getFdFilePath(), attMain
                    .getFdContentType()));
            attachMentFormList.add(form);
        }

        return attachMentFormList;
    }

    private DataHandler buildDataHandler(String filePath,
            final String contentType) throws Exception {

        String realPath = getCurrentFileRealPath(filePath);

        // Overriding getContentType makes the handler report the stored content type instead of
        // the one FileDataSource would infer from the file name.
        return new DataHandler(new FileDataSource(realPath) {
            @Override
            public String getContentType() {
                return contentType;
            }
        });
    }

    private String getCurrentFileRealPath(String relativePath) {
        // The real path is the kmss.resource.path setting joined with the stored relative path by
        // StringUtil.linkPathString.
        return StringUtil.linkPathString(new String[] { ResourceUtil
                .getKmssConfigString("kmss.resource.path"), relativePath });
    }

}
