/*
 * Handles success callbacks from the asynchronous file conversion queue for imissive attachments.
 * A callback is acted on only when its converterFullKey is "toPDF-Aspose". The queue entry leads
 * to its source attachment, and the attachment's model name must contain "km.imissive". For a
 * source whose key contains "_html", the converted PDF is read from the viewer's conversion
 * storage. It is then stored under the key with that suffix removed, updating the first existing
 * attachment there or adding a new one. The call chain is setSuccessCallback,
 * findSysAttByReceiveInfos, saveOrUpdatePdfFile, saveOrUpdateAtt, then getPDFByte.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.util.SysAttViewerUtil;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertCallbackService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.sys.filestore.service.spring.SysFileConvertCallbackServiceImp;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.hibernate.ObjectNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步转换结果回调
 */

public class KmImissiveFileConvertCallbackServiceImp extends BaseServiceImp implements ISysFileConvertCallbackService {

	private static final Logger logger = LoggerFactory.getLogger(SysFileConvertCallbackServiceImp.class);

	/**
	 * Resolves the queueId from a callback to its queue entry and source attachment id.
	 */
	private ISysFileConvertQueueService sysFileConvertQueueService;

	public void setSysFileConvertQueueService(ISysFileConvertQueueService sysFileConvertQueueService) {
		this.sysFileConvertQueueService = sysFileConvertQueueService;
	}

	/**
	 * Reads the source attachment, then updates or adds the PDF attachment.
	 */
	private ISysAttMainCoreInnerService sysAttMainService;

	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	@Override
	public void setSuccessCallback(Map<String, String> receiveInfos) throws Exception {
		SysAttMain sysAttMain = findSysAttByReceiveInfos(receiveInfos);
		// A null result means the key did not match or the attachment no longer exists, and the
		// callback is ignored.
		if (sysAttMain == null) {
			return;
		}
		String fdModelName = sysAttMain.getFdModelName();
		// A plain substring test, so any model name containing "km.imissive" qualifies.
		if(fdModelName.contains("km.imissive")) {
			saveOrUpdatePdfFile(receiveInfos);
		}
	}
	/**
	 * Returns null on a key mismatch and throws IllegalArgumentException for an unknown queueId.
	 * When the attachment lookup throws ObjectNotFoundException, it deletes the orphaned queue
	 * entry and returns null.
	 */
	private SysAttMain findSysAttByReceiveInfos(Map<String, String> receiveInfos) throws Exception{
		String converterType = "Aspose";
		String converterKey = "toPDF";
		// converterKey和type一起，必须等于convertFullKey，否则跳过后续的操作
		String converterFullKey = receiveInfos.get("converterFullKey");
		// The expected key is built as converterKey-converterType, that is "toPDF-Aspose".
		if (converterFullKey == null ||
				!(converterKey + "-" + converterType).equals(converterFullKey)) {
			if (logger.isDebugEnabled()) {
				logger.debug("converterFullKey：" + converterFullKey + " 跳过后续逻辑");
			}
			return null;
		}
		String queueId = receiveInfos.get("queueId");
		SysAttMain sysAttMain = null;
		if (sysFileConvertQueueService.isExist(queueId)) {
			SysFileConvertQueue queue = (SysFileConvertQueue) sysFileConvertQueueService
					.findByPrimaryKey(queueId);
			try {
				sysAttMain = (SysAttMain) sysAttMainService.findByPrimaryKey(
						queue.getFdAttMainId());
			} catch (ObjectNotFoundException e) {
				// A failed delete is logged only; the method still returns null.
				try {
					sysFileConvertQueueService.delete(queueId);
				} catch (Exception ex) {
					logger.info("移除队列出错", ex);
				}
			}
		} else {
			throw new IllegalArgumentException("未找到队列：" + queueId + " 跳过后续逻辑");
		}
		return sysAttMain;
	}
	
	/**
	 * Runs after findSysAttByReceiveInfos has already filtered on the key, so the mismatch branch
	 * here only logs. It looks up the queue entry and source attachment again before saving.
	 */
	private void saveOrUpdatePdfFile(Map<String, String> receiveInfos) throws Exception {

		String converterType = "Aspose";
		String converterKey = "toPDF";
		String converterFullKey = receiveInfos.get("converterFullKey");
		if (converterFullKey == null ||
				!(converterKey + "-" + converterType).equals(converterFullKey)) {
			if (logger.isDebugEnabled()) {
				logger.debug("converterFullKey：" + converterFullKey + " 跳过后续逻辑");
			}
		}
		String queueId = receiveInfos.get("queueId");
		SysAttMain sysAttMain = null;
		if (sysFileConvertQueueService.isExist(queueId)) {
			SysFileConvertQueue queue = (SysFileConvertQueue) sysFileConvertQueueService
					.findByPrimaryKey(queueId);
			sysAttMain = (SysAttMain) sysAttMainService.findByPrimaryKey(queue.getFdAttMainId());
			saveOrUpdateAtt(converterType, converterKey, sysAttMain);
		} else {
			throw new IllegalArgumentException("未找到队列：" + queueId + " 跳过后续逻辑");
		}
	}

	/**
	 * Acts only on a source whose key contains "_html". The PDF key is the text before the last
	 * "_html", so "content_html" becomes "content".
	 */
	private void saveOrUpdateAtt(String converterType, String converterKey, SysAttMain sysAttMain) throws Exception{
		String fdKey = sysAttMain.getFdKey();
		if(fdKey.contains("_html")){
			String fdModelId = sysAttMain.getFdModelId();
			String fdModelName = sysAttMain.getFdModelName();
			String pdfKey = fdKey.substring(0, fdKey.lastIndexOf("_html"));
			// The PDF bytes are read before any attachment is touched, so a missing converted file
			// throws without changing anything.
			byte[] byteArray = getPDFByte(converterType, converterKey, sysAttMain);
			List attList = sysAttMainService.findByModelKey(fdModelName, fdModelId, pdfKey);
			// When attachments already exist under the PDF key, only the first is overwritten with
			// the new bytes and size.
			if(!attList.isEmpty() && attList.size()>0){ //已有PDF附件，则update一下
				SysAttMain pdfAtt = (SysAttMain)attList.get(0);
				pdfAtt.setInputStream(new ByteArrayInputStream(byteArray));
				pdfAtt.setFdSize((double)byteArray.length);
				sysAttMainService.update(pdfAtt);
			}else{ //没有则add进去
				// "doc.html" becomes "doc.pdf", "doc.docx" becomes "doc_docx.pdf", and a name
				// without a dot is kept as it is.
				String fileName = sysAttMain.getFdFileName();
				if(fileName.contains(".")){
					String extName = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
					if("html".equals(extName)){
						fileName = fileName.substring(0,fileName.lastIndexOf("."))+".pdf";
					}else{
						fileName = fileName.substring(0,fileName.lastIndexOf("."))+"_"+extName+".pdf";
					}
				}
				// The error is logged and rethrown so the callback caller sees the failure.
				try {
					sysAttMainService.addAttachment(fdModelId, fdModelName, pdfKey, byteArray, fileName,"byte");
				} catch (Exception e) {
					logger.error("添加PDF附件出错", e);
					throw e;
				}
			}
		}
	}
	
	private byte[] getPDFByte(String converterType, String converterKey, SysAttMain sysAttMain) throws Exception {
		// The converted file's name is "toPDF-Aspose_pdf" with the arguments passed here.
		String pdfFileName = converterKey + "-" + converterType + "_" + "pdf";
		String pdfFilePath = SysAttViewerUtil.getConvertFilePath(sysAttMain,
				pdfFileName);
		String filePath = SysAttViewerUtil.getAttFilePath(sysAttMain);

		// A null path, or one equal to the source file's own path, is treated as "no converted
		// PDF" and throws FileNotFoundException.
		if ((pdfFilePath != null) && !pdfFilePath.equals(filePath)) {
			InputStream inputStream = SysAttViewerUtil.getConvertFileInputStream(sysAttMain,
					pdfFileName);
			try {
				return IOUtils.toByteArray(inputStream);
			} finally {
				// Closes the stream quietly even if reading it fails.
				IOUtils.closeQuietly(inputStream);
			}
		} else {
			logger.error(filePath + "转换后的PDF文件[" + pdfFileName + "]未找到");
			throw new FileNotFoundException(filePath + "转换后的PDF文件[" + pdfFileName + "]未找到");
		}
	}

	public void saveMultidocFile(Map<String, String> receiveInfos) throws Exception {

	}
}
