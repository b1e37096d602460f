/*
 * Handles two kinds of finished-conversion notice. setSuccessCallback loads the task named by
 * queueId and hands it to every ConvertQueueCallbackExtension bean in turn. An extension that
 * throws is logged and skipped, so the others still run. saveMultidocFile reads the converted PDF
 * of the attachment and adds it to the same document under key "attachment". Both services are
 * looked up from Spring on every call.
 */
package com.selnotix.kmss.sys.filestore.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.util.SysAttViewerUtil;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.queue.service.ConvertQueueCallbackExtension;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertCallbackService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default handler of finished conversions (bean "sysFileConvertCallbackService"): hands the
 * finished task to every ConvertQueueCallbackExtension bean.
 */
public class SysFileConvertCallbackServiceImp extends BaseServiceImp implements ISysFileConvertCallbackService {

	private static final Logger logger = LoggerFactory.getLogger(SysFileConvertCallbackServiceImp.class);

	private ISysFileConvertQueueService getQueueService() {
		return (ISysFileConvertQueueService) SpringBeanUtil.getBean("sysFileConvertQueueService");
	}

	private ISysAttMainCoreInnerService getSysAttMainService() {
		return (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
	}

	@Override
	public void setSuccessCallback(Map<String, String> receiveInfos) throws Exception {
		String queueId = receiveInfos.get("queueId");
		// An empty or unknown queueId is ignored without error, so a notice for a task that no
		// longer exists does nothing.
		if (!getQueueService().isExist(queueId)) {
			return;
		}
		SysFileConvertQueue queue = (SysFileConvertQueue) getQueueService().findByPrimaryKey(queueId);
		for (ConvertQueueCallbackExtension extension : SpringBeanUtil
				.getBeansForType(ConvertQueueCallbackExtension.class)) {
			try {
				extension.handle(queue);
			} catch (Exception e) {
				logger.error("Conversion callback " + extension.getClass().getName() + " failed", e);
			}
		}
	}

	@Override
	public void saveMultidocFile(Map<String, String> receiveInfos) throws Exception {
		SysAttMain att = (SysAttMain) getSysAttMainService().findByPrimaryKey(receiveInfos.get("attMainId"));
		// Example: converterFullKey "toPDF-Aspose" looks up the converted file "toPDF-Aspose_pdf".
		String convertName = receiveInfos.get("converterFullKey") + "_pdf";
		InputStream in = SysAttViewerUtil.getConvertFileInputStream(att, convertName);
		if (in == null) {
			logger.warn("No converted PDF {} of attachment {}", convertName, att.getFdId());
			return;
		}
		try {
			String name = att.getFdFileName();
			int dot = name.lastIndexOf('.');
			// Only the last extension is replaced, so "report.v2.docx" becomes "report.v2.pdf". A
			// name without a dot, or whose only dot is the first character like ".doc", just gets
			// ".pdf" appended.
			String pdfName = (dot > 0 ? name.substring(0, dot) : name) + ".pdf";
			getSysAttMainService().addAttachment(att.getFdModelId(), att.getFdModelName(), "attachment",
					IOUtils.toByteArray(in), pdfName, "byte");
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
}
