package com.selnotix.kmss.sys.help.util;

import com.selnotix.kmss.sys.attachment.model.SysAttBase;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps help text (catalog content, the published HTML) as UTF-8 attachments and reads it back.
 */
public class SysHelpConvertUtil {

	private static final Logger logger = LoggerFactory.getLogger(SysHelpConvertUtil.class);

	/** attachment key of the stored help text */
	public static final String CONTENT_KEY = "sysHelpContent";

	private ISysAttMainCoreInnerService getSysAttMainService() {
		return (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
	}

	/**
	 * Stores the text as an attachment of the document (fdModelId, fdModelName) and returns the
	 * attachment id.
	 */
	public String stringToAtt(String fdModelId, String fdModelName, String content,
			String fileName) throws Exception {
		byte[] data = (content == null ? "" : content).getBytes(StandardCharsets.UTF_8);
		return getSysAttMainService().addAttachment(fdModelId, fdModelName, CONTENT_KEY, data,
				fileName, SysAttBase.ATTACHMENT_TYPE_BYTE).getFdId();
	}

	/**
	 * The text of the attachment, or "" when it has no content or cannot be read.
	 */
	public String attToString(String attId) {
		try (InputStream in = getSysAttMainService().getInputStream(attId)) {
			return in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error("读取在线帮助附件内容出错，附件ID：" + attId, e);
			return "";
		}
	}
}
