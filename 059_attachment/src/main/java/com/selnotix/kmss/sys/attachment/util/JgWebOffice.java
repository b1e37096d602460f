package com.selnotix.kmss.sys.attachment.util;

import DBstep.iMsgServer2000;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.attachment.jg.ISysAttachmentJGAddtionFunction;
import com.selnotix.kmss.sys.attachment.jg.ISysAttachmentJGFunction;
import com.selnotix.kmss.sys.attachment.jg.JGFilePathUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertClient;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.model.SysFileViewerParam;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertClientService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.sys.filestore.util.SysFileStoreUtil;
import com.selnotix.kmss.sys.log.util.ua.UserAgent;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no instance fields, only static constants and a logger, so execute and addition behave the
 * same on any instance.
 */
public class JgWebOffice {
	private static final Logger logger = LoggerFactory
			.getLogger(JgWebOffice.class);

	/**
	 * Values compared with sys.att.jg.plugintype; isJGMULEnabled, for example, tests the result of
	 * getJGBigVersion against the "2015" value.
	 */
	public static final String JG_OCX_BIG_VERSION_2003 = "2003";
	public static final String JG_OCX_BIG_VERSION_2009 = "2009";
	public static final String JG_OCX_BIG_VERSION_2015 = "2015";
	public static final String JG_OCX_BIG_VERSION_ZZKK = "zzkk";
	/**
	 * Candidate values for sys.att.pdf.plugintype; getPDFBigVersion returns the first one when
	 * that key is empty.
	 */
	public static final String PDF_OCX_BIG_VERSION = "iWebPDF";
	public static final String PDF_OCX_BIG_VERSION_2018 = "iWebPDF2018";

	// 2009旧版文档
	public static final String JG_OCX_DOWNLOAD_URL = "/sys/attachment/plusin/iWebOffice2009.cab";// 金格控件(2009版本)
	/**
	 * getJGVersion reaches this field when its key is empty or "ocx", since the built name is then
	 * JG_OCX_VERSION. It is also the fallback for any key whose field does not exist.
	 */
	public static final String JG_OCX_VERSION = "10,8,5,5";// 金格控件(2009版本)

	// 插件
	public static final String JG_MUL_DOWNLOAD_URL = "/sys/attachment/plusin/iWebPlugin.zip";// 金格插件
	/**
	 * getJGVersion("mul") reaches this field by its built name JG_MUL_VERSION when
	 * sys.att.jg.mulversion is empty.
	 */
	public static final String JG_MUL_VERSION = "www.vendor.example";

	// PDF
	public static final String JG_PDF_DOWNLOAD_URL = "/sys/attachment/plusin/iWebPDF.cab";
	/**
	 * Reached through getJGVersion("pdf"), because "pdf" upper-cased builds the field name
	 * JG_PDF_VERSION.
	 */
	public static final String JG_PDF_VERSION = "8,2,0,1003";

	// PDF印章
	public static final String JG_SIGNATUREHTML_DOWNLOAD_URL = "/sys/attachment/plusin/iSignatureHTML.cab";
	/**
	 * Reached through getJGVersion("signaturehtml") and, for the URL above,
	 * getJGDownLoadUrl("signaturehtml"), since the upper-cased key rebuilds these exact field
	 * names.
	 */
	public static final String JG_SIGNATUREHTML_VERSION = "8,2,2,56";
	// PDF阅读类型
	private static final String PDF_TYPE = "pdf";
	// OFD阅读类型
	private static final String OFD_TYPE = "ofd";

	/**
	 * Returns true in every case without reading any configuration.
	 */
	public static boolean isJGEnabled() {
		return true;
	}

	/**
	 * Only the exact text "true", after trimming, turns this on. "TRUE", "yes" or a missing key
	 * (null) all give false.
	 */
	public static boolean isJGPDFEnabled() {
		String isJGPDFEnabled = ResourceUtil
				.getKmssConfigString("sys.att.isJGPDFEnabled");
		if (isJGPDFEnabled != null && "true".equals(isJGPDFEnabled.trim())) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same exact-"true" rule as isJGPDFEnabled, but reads its own key.
	 */
	public static boolean isJGPDF2018Enabled() {
		String isJGPDFEnabled = ResourceUtil
				.getKmssConfigString("sys.att.isJGPDF2018Enabled");
		if (isJGPDFEnabled != null && "true".equals(isJGPDFEnabled.trim())) {
			return true;
		}
		return false;
	}

	/**
	 * Both flags must be "true". The signature key is not read at all when the 2018 PDF flag is
	 * off.
	 */
	public static boolean isJGPDF2018SignatureEnabled() {
		if (isJGPDF2018Enabled()) {
			String isJGPDFSignatureEnabled = ResourceUtil
					.getKmssConfigString("sys.att.isJGSignaturePDFEnabled");
			if (isJGPDFSignatureEnabled != null
					&& "true".equals(isJGPDFSignatureEnabled.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A non-empty config value wins. Otherwise the public static field JG_PDF_DOWNLOAD_URL_2018 is
	 * read by reflection, and if that lookup throws, the constant is used directly, so both
	 * fallback paths give the same value.
	 */
	public static String getJGPdf2018URL() {
		String jgOcxUrl = ResourceUtil.getKmssConfigString("sys.att.jg.pdfurl2018");
		if (StringUtil.isNull(jgOcxUrl)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxUrl = (String) tmpClass.getField("JG_PDF_DOWNLOAD_URL_2018").get(
						tmpClass);
			} catch (Exception e) {
				jgOcxUrl = JG_PDF_DOWNLOAD_URL_2018;
			}
		}

		return jgOcxUrl;
	}

	/**
	 * Follows the same order as getJGPdf2018URL: config key sys.att.jg.pdfversion2018 first, then
	 * the JG_PDF_VERSION_2018 constant.
	 */
	public static String getJGPdf2018Version() {
		String jgOcxVersion = ResourceUtil
				.getKmssConfigString("sys.att.jg.pdfversion2018");
		if (StringUtil.isNull(jgOcxVersion)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxVersion = (String) tmpClass.getField(
						"JG_PDF_VERSION_2018").get(tmpClass);
			} catch (Exception e) {
				jgOcxVersion = JG_PDF_VERSION_2018;
			}
		}
		return jgOcxVersion;
	}

	/**
	 * 获取金格控件大版本号 2003/2009
	 * 
	 * @return
	 */
	public static String getJGBigVersion() {
		// Any non-empty configured value is returned exactly as written, so "2015" or "zzkk" pass
		// through unchanged. Only an empty value becomes "2009".
		String bigVersion = ResourceUtil.getKmssConfigString("sys.att.jg.plugintype");
		if(StringUtil.isNull(bigVersion)){
			bigVersion = "2009";
		}else if(JG_OCX_BIG_VERSION_2003.equals(bigVersion)){
			bigVersion = JG_OCX_BIG_VERSION_2003;
		}
		return bigVersion;
	}
	
	/**
	 * 获取金格控件大版本号 iWebPDF/iWebPDF2018
	 * 
	 * @return
	 */
	public static String getPDFBigVersion() {
		// An empty value falls back to the text that equals PDF_OCX_BIG_VERSION; any other value,
		// such as the 2018 name, is returned unchanged.
		String bigVersion = ResourceUtil.getKmssConfigString("sys.att.pdf.plugintype");
		if(StringUtil.isNull(bigVersion)){
			bigVersion = "iWebPDF";
		}
		return bigVersion;
	}
	
	/**
	 * Returns the string "true" or "false", not a boolean. This value is not trimmed, so " true"
	 * with a space gives "false".
	 */
	public static String getIsJGHandZzkkEnabled() {
		String isJGHandZzkkEnabled = "false";
		String isJGHandZzkkFlag = ResourceUtil
				.getKmssConfigString("sys.att.isJGHandZzkkEnabled");
		if (StringUtil.isNotNull(isJGHandZzkkFlag) && "true".equals(isJGHandZzkkFlag)) {
			isJGHandZzkkEnabled = isJGHandZzkkFlag;
		}
		return isJGHandZzkkEnabled;
	}
	
	/**
	 * Names the client OS from the User-Agent header. Any OS name containing "windows", in any
	 * case, becomes the single token "windows"; other names are returned as the parser gives them.
	 */
	public static String getOSType(HttpServletRequest request) {
		UserAgent userAgent = UserAgent.parseUserAgentString(request
				.getHeader("User-Agent"));
		String OSType = userAgent.getOperatingSystem().getName();
		if (OSType.toLowerCase().contains("windows")) {
			OSType = "windows";
		}
		return OSType;
	}

	/**
	 * 使用多个金格插件进行处理
	 * 
	 * @return
	 */
	public static boolean isJGMULEnabled() {
		// True when the multi-plugin flag is exactly "true" after trimming, or, with no flag, when
		// the configured big version is "2015".
		String JGMULEnabled = ResourceUtil
				.getKmssConfigString("sys.att.isJGMULEnabled");
		if (JGMULEnabled != null && "true".equals(JGMULEnabled.trim())) {
			return true;
		}
		if (JG_OCX_BIG_VERSION_2015.equals(getJGBigVersion())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The key is lower-cased to build the config key "sys.att.jg.<key>url", then upper-cased to
	 * build the field name "JG_<KEY>_DOWNLOAD_URL". Example: "PDF" reads sys.att.jg.pdfurl and
	 * then JG_PDF_DOWNLOAD_URL. A null or empty key means "ocx". A key with no matching public
	 * field, such as "foo", makes getField throw, and JG_OCX_DOWNLOAD_URL is used instead.
	 */
	public static String getJGDownLoadUrl(String key) {
		key = StringUtil.isNull(key) ? "ocx" : key.toLowerCase();
		String jgOcxUrl = ResourceUtil.getKmssConfigString("sys.att.jg."
				+ key + "url");
		if (StringUtil.isNull(jgOcxUrl)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxUrl = (String) tmpClass.getField(
						"JG_" + key.toUpperCase() + "_DOWNLOAD_URL").get(
						tmpClass);
			} catch (Exception e) {
				jgOcxUrl = JG_OCX_DOWNLOAD_URL;
			}
		}

		return jgOcxUrl;
	}

	// 2015
	public static final String JG_OCX_DOWNLOAD_URL_2015 = "/sys/attachment/plusin/iWebOffice2015.cab";
	// 2015版
	public static final String JG_OCX_VERSION_2015 = "12,4,0,500";
	public static final String JG_OCX_COPYRIGHT_2015 = "示例软件[内部开发];COPYRIGHT_KEY_PLACEHOLDER";;
	// 自主可控版
	public static final String JG_OCX_DOWNLOAD_URL_ZZKK = "/sys/attachment/plusin/iWebOffice2015.cab";
	/**
	 * getJGOcxVersionZZKK returns this constant without reading any configuration.
	 */
	public static final String JG_OCX_VERSION_ZZKK = "12,5,0,652";
	public static final String JG_OCX_COPYRIGHT_ZZKK = "金格科技自主可控测试[专用];COPYRIGHT_KEY_PLACEHOLDER";;
	// PDFOcx 2018版
	public static final String JG_PDF_DOWNLOAD_URL_2018 = "/sys/attachment/plusin/iWebPDF2018.cab";
	/**
	 * Default for getJGPdf2018Version when sys.att.jg.pdfversion2018 is empty.
	 */
	public static final String JG_PDF_VERSION_2018 = "3,1,6,2254";

	// 2003旧版文档
	public static final String JG_OCX_DOWNLOAD_URL_2003 = "/sys/attachment/plusin/iWebOffice2003.ocx";
	// 2003版
	public static final String JG_OCX_VERSION_2003 = "8,8,8,72";

	// 2003版 office/wps
	public static final String JG_OCX_OFFICE_TYPE_2003 = "office";

	// 获取2015版本URL
	public static String getJGOcxURL2015() {
		// Reads the dotted key "sys.att.jg.ocxurl.2015", not the "<key>url" form used by
		// getJGDownLoadUrl, so setting sys.att.jg.ocxurl does not change this value.
		String jgOcxUrl = ResourceUtil.getKmssConfigString("sys.att.jg.ocxurl.2015");
		if (StringUtil.isNull(jgOcxUrl)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxUrl = (String) tmpClass.getField(
						"JG_OCX_DOWNLOAD_URL_2015").get(tmpClass);
			} catch (Exception e) {
				jgOcxUrl = JG_OCX_DOWNLOAD_URL_2015;
			}
		}
		return jgOcxUrl;
	}

	// 获取2015版本OcxVersion
	public static String getJGOcxVersion2015() {
		// Reads the config key sys.att.jg.ocxversion.2015 first and falls back to
		// JG_OCX_VERSION_2015 only when that key is empty.
		String jgOcxVersion = ResourceUtil
				.getKmssConfigString("sys.att.jg.ocxversion.2015");
		if (StringUtil.isNull(jgOcxVersion)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxVersion = (String) tmpClass.getField(
						"JG_OCX_VERSION_2015").get(tmpClass);
			} catch (Exception e) {
				jgOcxVersion = JG_OCX_VERSION_2015;
			}
		}
		return jgOcxVersion;
	}

	public static String getJGOcxCopyRight2015() {
		String jgOcxCopyright = ResourceUtil
				.getKmssConfigString("sys.att.jg.copyright.2015");
		if (StringUtil.isNull(jgOcxCopyright)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxCopyright = (String) tmpClass.getField(
						"JG_OCX_COPYRIGHT_2015").get(tmpClass);
			} catch (Exception e) {
				jgOcxCopyright = JG_OCX_COPYRIGHT_2015;
			}
		}
		return jgOcxCopyright;
	}
	
	/**
	 * Reads no configuration and always returns JG_OCX_DOWNLOAD_URL_ZZKK. By the shown constants,
	 * that is the same path as the 2015 download URL.
	 */
	public static String getJGOcxURLZZKK() {
		String jgOcxUrl = "";
		if (StringUtil.isNull(jgOcxUrl)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxUrl = (String) tmpClass.getField(
						"JG_OCX_DOWNLOAD_URL_ZZKK").get(tmpClass);
			} catch (Exception e) {
				jgOcxUrl = JG_OCX_DOWNLOAD_URL_ZZKK;
			}
		}
		return jgOcxUrl;
	}
	
	/**
	 * Like the URL getter above, it reads no configuration and returns JG_OCX_VERSION_ZZKK.
	 */
	public static String getJGOcxVersionZZKK() {
		String jgOcxVersion = "";
		if (StringUtil.isNull(jgOcxVersion)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxVersion = (String) tmpClass.getField(
						"JG_OCX_VERSION_ZZKK").get(tmpClass);
			} catch (Exception e) {
				jgOcxVersion = JG_OCX_VERSION_ZZKK;
			}
		}
		return jgOcxVersion;
	}
	
	public static String getJGOcxCopyRightZZKK() {
		String jgOcxCopyright = ResourceUtil
				.getKmssConfigString("sys.att.jg.copyright.zzkk");
		if (StringUtil.isNull(jgOcxCopyright)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxCopyright = (String) tmpClass.getField(
						"JG_OCX_COPYRIGHT_ZZKK").get(tmpClass);
			} catch (Exception e) {
				jgOcxCopyright = JG_OCX_COPYRIGHT_ZZKK;
			}
		}
		return jgOcxCopyright;
	}

	/**
	 * Has no constant fallback and returns the raw config value, which may be null or empty.
	 */
	public static String getPDF2018CopyRight() {
		String jgOcxCopyright =  ResourceUtil
				.getKmssConfigString("sys.att.pdf2018.copyright");
		return jgOcxCopyright;
	}
	
	/**
	 * Works like getJGDownLoadUrl, but with "version" in place of "url". Example: "pdf" reads
	 * sys.att.jg.pdfversion, then JG_PDF_VERSION. "mul" reaches JG_MUL_VERSION. An unknown key
	 * falls back to JG_OCX_VERSION.
	 */
	public static String getJGVersion(String key) {
		key = StringUtil.isNull(key) ? "ocx" : key.toLowerCase();
		String jgOcxVersion = ResourceUtil.getKmssConfigString("sys.att.jg."
				+ key + "version");
		if (StringUtil.isNull(jgOcxVersion)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxVersion = (String) tmpClass.getField(
						"JG_" + key.toUpperCase() + "_VERSION").get(tmpClass);
			} catch (Exception e) {
				jgOcxVersion = JG_OCX_VERSION;
			}
		}
		return jgOcxVersion;
	}

	// 2003版 获取URL
	public static String getJGOcxURL2003() {
		// Reads the dotted key sys.att.jg.ocxurl.2003 and falls back to JG_OCX_DOWNLOAD_URL_2003.
		String jgOcxUrl = ResourceUtil.getKmssConfigString("sys.att.jg.ocxurl.2003");
		if (StringUtil.isNull(jgOcxUrl)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxUrl = (String) tmpClass.getField(
						"JG_OCX_DOWNLOAD_URL_2003").get(tmpClass);
			} catch (Exception e) {
				jgOcxUrl = JG_OCX_DOWNLOAD_URL_2003;
			}
		}
		return jgOcxUrl;
	}

	// 2003版 获取OcxVersion
	public static String getJGOcxVersion2003() {
		// Reads sys.att.jg.ocxversion.2003 and falls back to JG_OCX_VERSION_2003.
		String jgOcxVersion = ResourceUtil
				.getKmssConfigString("sys.att.jg.ocxversion.2003");
		if (StringUtil.isNull(jgOcxVersion)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOcxVersion = (String) tmpClass.getField(
						"JG_OCX_VERSION_2003").get(tmpClass);
			} catch (Exception e) {
				jgOcxVersion = JG_OCX_VERSION_2003;
			}
		}
		return jgOcxVersion;
	}

	// 2003版 获取OcxOfficeType
	public static String getJGOfficeType() {
		// Reads sys.att.jg.office.plugintype. When it is empty, the result is the constant
		// "office".
		String jgOfficeType = ResourceUtil
				.getKmssConfigString("sys.att.jg.office.plugintype");
		if (StringUtil.isNull(jgOfficeType)) {
			Class<?> tmpClass = JgWebOffice.class;
			try {
				jgOfficeType = (String) tmpClass.getField(
						"JG_OCX_OFFICE_TYPE_2003").get(tmpClass);
			} catch (Exception e) {
				jgOfficeType = JG_OCX_OFFICE_TYPE_2003;
			}
		}
		return jgOfficeType;
	}

	/**
	 * 获取金格控件大版本号 2003/2009
	 * 
	 * @return
	 */
	public static String getJGPluginType() {
		// Reads the same key as getJGBigVersion and gives the same result: an empty value becomes
		// "2009", and anything else is returned as is.
		String pluginType = ResourceUtil.getKmssConfigString("sys.att.jg.plugintype");
		if (StringUtil.isNull(pluginType)) {
			pluginType = JG_OCX_BIG_VERSION_2009;// 默认是2009版本
		} 
		return pluginType;
	}

	/**
	 * 判断是否为pdf,true为pdf文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static final boolean isPDF(String fileName) {
		// fileName must not be null, or toLowerCase throws. Lower-casing makes "A.PDF" match. Only
		// the text after the last dot counts, so "a.pdf.zip" gives "zip" and returns false.
		fileName = fileName.toLowerCase();
		if (PDF_TYPE.equals(FilenameUtils
				.getExtension(fileName))) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否为ofd,true为ofd文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static final boolean isOFD(String fileName) {
		// Same rule as isPDF, but for the "ofd" extension; for example, "x.OFD" gives true.
		fileName = fileName.toLowerCase();
		if (OFD_TYPE.equals(FilenameUtils
				.getExtension(fileName))) {
			return true;
		}
		return false;
	}

	public static boolean isExistFile(HttpServletRequest request)
			throws Exception {
		// Takes the id from the request parameter fdId, while the other checks use the request
		// attribute fdAttMainId.
		String fdId = request.getParameter("fdId");
		if (StringUtil.isNull(fdId)) {
			return false;
		}
		// Builds the file "<fdId>.htm" through getFile, which passes null as the middle argument
		// to JGFilePathUtil.
		File hpFile = getFile(fdId, fdId + ".htm");
		if (!hpFile.exists()) {
			if (logger.isDebugEnabled()) {
				logger.debug("文件:" + fdId + ".htm可能被删除");
			}
			return false;
		} else {
			return true;
		}
	}

	public static boolean isExistViewPath(HttpServletRequest request)
			throws Exception {
		boolean convertResult = false;

		// When conversion is off and old HTML viewing is off too, this returns false without
		// looking up or queuing anything.
		boolean attConvertEnable = SysFileStoreUtil.isAttConvertEnable();
		boolean oldConvertSuccessUseHTMLView = SysFileStoreUtil
				.isOldConvertSuccessUseHTML();// 旧的转换成功使用html查看
		// 转换未开启且不使用旧的html查看时,直接不走转换流程
		if (!(attConvertEnable || oldConvertSuccessUseHTMLView)) {
			return convertResult;
		}

		// 获取fdAttMainId进行判断是否存在
		String fdAttMainId = (String) request.getAttribute("fdAttMainId");
		// The request attribute fdAttMainId must already be set by the caller. If the lookup finds
		// no attachment, the result stays false.
		ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		SysAttMain sysAttMain = (SysAttMain) sysAttMainCoreInnerService
				.findByPrimaryKey(fdAttMainId);
		if (sysAttMain != null) {
			// addQueue is called on every check, before the converted params are read. The result
			// is true only when at least one converted param comes back.
			SysAttViewerUtil.addQueue(sysAttMain);
			List<SysFileViewerParam> convertedParams = SysAttViewerUtil
					.getConvertedParams(sysAttMain);
			if (convertedParams != null && convertedParams.size() > 0) {
				convertResult = true;
			}
		}
		return convertResult;
	}

	/**
	 * 判断是否启用金格PDF控件
	 * 
	 * @return
	 */
	public static boolean isOfficePDFJudge() {
		// True when either of the two PDF control flags is exactly "true".
		if (isJGPDF2018Enabled() || isJGPDFEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断pdf查看文件是否存在
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static boolean isExistPdfViewPath(HttpServletRequest request)
			throws Exception {
		boolean result = false;
		// Uses the request attribute, not a parameter. A null lookup result is passed on, and
		// checkExistPdfViewPath returns false for it after the config gate.
		String fdAttMainId = (String) request.getAttribute("fdAttMainId");
		ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		SysAttMain sysAttMain = (SysAttMain) sysAttMainCoreInnerService
				.findByPrimaryKey(fdAttMainId);
		result = checkExistPdfViewPath(sysAttMain);
		return result;

	}

	/**
	 * 校验当前文件的OFD转换文件是否已存在
	 * 
	 * @param sysAttMain
	 * @return
	 * @throws Exception
	 */
	public static boolean checkExistOfdViewPath(SysAttMain sysAttMain)
			throws Exception {
		boolean result = false;
		// Fixed name of the converted file, looked for under "<stored path>_convert<separator>".
		String convertFileName = "toOFD-Suwell_ofd";
		ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
				.getBean("sysAttUploadService");// 当前文件信息
		// sysAttMain must not be null, because its file id is read here. When no stored file is
		// found, the result is false.
		SysAttFile sysAsttFile = sysAttUploadService
				.getFileById(sysAttMain.getFdFileId());
		boolean exist = false; // 文件是否存在
		String fdPath;
		String pathPrefix = "";
		if (sysAsttFile != null) {
			ISysFileLocationProxyService sysFileLocationProxyService = SysFileLocationUtil
					.getProxyService(sysAsttFile.getFdAttLocation());
			fdPath = sysAsttFile.getFdFilePath() + "_convert" + File.separator
					+ convertFileName;
			// A file with no catalog passes null as the prefix, not the empty string set above.
			pathPrefix = (sysAsttFile.getFdCata() == null ? null
					: sysAsttFile.getFdCata().getFdPath());
			// The check goes through the proxy for the file's storage location, so it works for
			// whatever store that location names, not just the local disk.
			exist = sysFileLocationProxyService.doesFileExist(fdPath,
					pathPrefix);
		}
		if (exist) {
			result = true;
		}
		return result;
	}

	/**
	 * 校验当前文件的WPS OFD转换文件是否已存在
	 * 
	 * @param sysAttMain
	 * @return
	 * @throws Exception
	 */
	public static boolean checkExistWpsOfdViewPath(SysAttMain sysAttMain)
			throws Exception {
		boolean result = false;
		String convertFileName = "toOFD-WPS_ofd";
		ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
				.getBean("sysAttUploadService");// 当前文件信息
		SysAttFile sysAsttFile = sysAttUploadService
				.getFileById(sysAttMain.getFdFileId());
		boolean exist = false; // 文件是否存在
		String fdPath;
		// Checks the local disk under kmss.resource.path. One trailing "/" is removed, and then
		// the stored path is appended with no separator added; for example, "/data/" becomes
		// "/data" first.
		String basePath = ResourceUtil.getKmssConfigString("kmss.resource.path");
		if(basePath.endsWith("/")) {
			basePath = basePath.substring(0, basePath.lastIndexOf("/"));
		}
		
		// 直接判断附件本地路径下是否存在转换文件
		if (sysAsttFile != null) {
			fdPath = basePath + sysAsttFile.getFdFilePath() + "_convert" + File.separator
					+ convertFileName;
			// Tests the local filesystem directly and ignores the file's storage location, unlike
			// checkExistOfdViewPath.
			if (new File(fdPath).exists()) {
				exist = true;
			}
		}
		if (exist) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 校验当前文件的WPS中台OFD转换文件是否已存在
	 * 
	 * @param sysAttMain
	 * @return
	 * @throws Exception
	 */
	public static boolean checkExistWpsCenterOfdViewPath(SysAttMain sysAttMain)
			throws Exception {
		boolean result = false;
		// Same local-disk check as checkExistWpsOfdViewPath, but it looks for a different fixed
		// converted-file name.
		String convertFileName = "toOFD-WPSCenter_ofd";
		ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
				.getBean("sysAttUploadService");// 当前文件信息
		SysAttFile sysAsttFile = sysAttUploadService
				.getFileById(sysAttMain.getFdFileId());
		boolean exist = false; // 文件是否存在
		String fdPath;
		String basePath = ResourceUtil.getKmssConfigString("kmss.resource.path");
		if(basePath.endsWith("/")) {
			basePath = basePath.substring(0, basePath.lastIndexOf("/"));
		}
		
		// 直接判断附件本地路径下是否存在转换文件
		if (sysAsttFile != null) {
			fdPath = basePath + sysAsttFile.getFdFilePath() + "_convert" + File.separator
					+ convertFileName;
			if (new File(fdPath).exists()) {
				exist = true;
			}
		}
		if (exist) {
			result = true;
		}
		return result;
	}

	/**
	 * 校验当前文件的WPS OFD转换文件是否已存在
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static boolean checkExistWpsOfdViewPath(HttpServletRequest request)
			throws Exception {
		boolean result = false;
		// The request attribute must name an existing attachment, since its file id is read
		// without a null check. After that, the steps match the SysAttMain overload.
		String fdAttMainId = (String) request.getAttribute("fdAttMainId");
		ISysAttMainCoreInnerService cixInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");// 当前文件信息
		SysAttMain sysAttMain = (SysAttMain) cixInnerService
				.findByPrimaryKey(fdAttMainId);
		String convertFileName = "toOFD-WPS_ofd";
		ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
				.getBean("sysAttUploadService");// 当前文件信息
		SysAttFile sysAsttFile = sysAttUploadService
				.getFileById(sysAttMain.getFdFileId());
		boolean exist = false; // 文件是否存在
		String fdPath;
		String basePath = ResourceUtil.getKmssConfigString("kmss.resource.path");
		if(basePath.endsWith("/")) {
			basePath = basePath.substring(0, basePath.lastIndexOf("/"));
		}
		
		// 直接判断附件本地路径下是否存在转换文件
		if (sysAsttFile != null) {
			fdPath = basePath + sysAsttFile.getFdFilePath() + "_convert" + File.separator
					+ convertFileName;
			if (new File(fdPath).exists()) {
				exist = true;
			}
		}
		if (exist) {
			result = true;
		}
		return result;
	}

	/**
	 * 校验当前文件的PDF转换文件是否已存在，未转换成功时加入转换队列
	 * 
	 * @param sysAttMain
	 * @return
	 * @throws Exception
	 */
	public static boolean checkExistPdfViewPath(SysAttMain sysAttMain)
			throws Exception {
		// Uses the same config gate as isExistViewPath. When both switches are off, it returns
		// false and queues nothing.
		boolean result = false;
		boolean attConvertEnable = SysFileStoreUtil.isAttConvertEnable();
		boolean oldConvertSuccessUseHTMLView = SysFileStoreUtil
				.isOldConvertSuccessUseHTML();
		// 转换未开启且不使用旧的html查看时,直接不走转换流程
		if (!(attConvertEnable || oldConvertSuccessUseHTMLView)) {
			return result;
		}
		if (sysAttMain != null) {
			// 检测附件转换队列
			HQLInfo hql = new HQLInfo();
			// Looks for the "toHTML" queue entry by stored file id first. Only when none is found
			// does it try the attachment id. Only the first match is used.
			hql.setWhereBlock("sysFileConvertQueue.fdFileId=:fdFileId and sysFileConvertQueue.fdConverterKey=:fdConverterKey");
			hql.setParameter("fdFileId", sysAttMain.getFdFileId());
			hql.setParameter("fdConverterKey", "toHTML");
			ISysFileConvertQueueService sysFileConvertQueueService = (ISysFileConvertQueueService) SpringBeanUtil
					.getBean("sysFileConvertQueueService");
			Object obj = sysFileConvertQueueService.findFirstOne(hql);
			if (obj == null) {
				HQLInfo hql2 = new HQLInfo();
				hql2.setWhereBlock("sysFileConvertQueue.fdAttMainId=:fdAttMainId and sysFileConvertQueue.fdConverterKey=:fdConverterKey");
				hql2.setParameter("fdAttMainId", sysAttMain.getFdId());
				hql2.setParameter("fdConverterKey", "toHTML");
				ISysFileConvertQueueService sysFileConvertQueueService2 = (ISysFileConvertQueueService) SpringBeanUtil
						.getBean("sysFileConvertQueueService");
				obj = sysFileConvertQueueService2.findFirstOne(hql2);
			}
			// 获取转换状态
			if (obj != null) {
				SysFileConvertQueue sysFileConvertQueue = (SysFileConvertQueue) obj;
				int convertStatus = sysFileConvertQueue.getFdConvertStatus();
				// Status 4 means conversion succeeded, matching the codes listed for
				// getConvertFileStatus.
				if (convertStatus == 4) {
					String convertFileName = "toHTML-Aspose_pdf";
					String viewerKey = SysAttViewerUtil
							.getFileViewerKey(sysAttMain);
					if (StringUtil.isNotNull(viewerKey)) {
						// Example: viewer key "k" gives "k_pdf". A name containing '/', '\\' or
						// ".." is rejected, so the built path cannot leave the file's _convert
						// directory.
						convertFileName = viewerKey + "_" + PDF_TYPE;
						// 避免拼接查看路径后可以下载到服务器上面文件
						if (convertFileName.contains("/")
								|| convertFileName.contains("\\")
								|| convertFileName.contains("..")) {
							return false;
						}
					} else {
						return false;
					}

					ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil
							.getBean("sysAttMainService");// 当前文件信息
					// The file is found through the attachment service by attachment id here, not
					// through the upload service by file id as in the OFD checks.
					SysAttFile sysAsttFile = sysAttMainCoreInnerService
							.getFile(sysAttMain.getFdId());
					boolean exist = false; // 文件是否存在
					String fdPath;
					String pathPrefix = "";
					if (sysAsttFile != null) {
						ISysFileLocationProxyService sysFileLocationProxyService = SysFileLocationUtil
								.getProxyService(sysAsttFile.getFdAttLocation());
						fdPath = sysAsttFile.getFdFilePath() + "_convert"
								+ File.separator + convertFileName;
						pathPrefix = (sysAsttFile.getFdCata() == null ? null
								: sysAsttFile.getFdCata().getFdPath());
						exist = sysFileLocationProxyService.doesFileExist(
								fdPath, pathPrefix);
					}
					if (exist) {
						result = true;
					}
				} else {
					// 未转换成功时添加到队列
					SysAttViewerUtil.addQueue(sysAttMain);
				}
			}
		}
		return result;
	}

	/**
	 * 获取文件的转换状态 0、表示文件未转换 1、文件正在转换 4、文件转换成功 其他状态返回-1，无可用转换器时返回空
	 * 
	 * @param sysAttMain
	 * @return
	 * @throws Exception
	 */
	public static String getConvertFileStatus(SysAttMain sysAttMain)
			throws Exception {
		// Stays "" when no suitable converter is available, when sysAttMain is null, or when no
		// queue entries match.
		String status = "";
		List<SysFileConvertClient> asposeClients = new ArrayList();
		List<SysFileConvertClient> yozoClients = new ArrayList();
		ISysFileConvertClientService sysFileConvertClientService = (ISysFileConvertClientService) SpringBeanUtil
				.getBean("sysFileConvertClientService");
		HQLInfo hqlInfo = new HQLInfo();
		// Keeps only available clients whose full key contains "toHTML". They are split by two
		// substring tests; the first test wins, so a key matching both is counted once, and keys
		// matching neither are dropped.
		hqlInfo.setWhereBlock("avail = :avail and converterFullKey like :converterKey");
		hqlInfo.setParameter("avail", true);
		hqlInfo.setParameter("converterKey", "%toHTML%");
		List<SysFileConvertClient> availClients = sysFileConvertClientService
				.findList(hqlInfo);
		for (SysFileConvertClient item : availClients) {
			if (item.getConverterFullKey().toLowerCase().contains("yozo")) {
				yozoClients.add(item);
				continue;
			}
			if (item.getConverterFullKey().toLowerCase().contains("aspose")) {
				asposeClients.add(item);
			}
		}

		int asposeClientsSize = asposeClients.size();
		int yozoClientsSize = yozoClients.size();
		// Only whether the two lists are empty matters; their contents are not used after this
		// point.
		if (yozoClientsSize == 0 && asposeClientsSize == 0) {
			status = "";
		} else if (sysAttMain != null) {
			HQLInfo hql = new HQLInfo();
			// Both the attachment id and the file id must match. Unlike checkExistPdfViewPath,
			// there is no converter-key filter, so entries for any converter count.
			hql.setWhereBlock("sysFileConvertQueue.fdAttMainId=:fdAttMainId and sysFileConvertQueue.fdFileId=:fdFileId");
			hql.setParameter("fdAttMainId", sysAttMain.getFdId());
			hql.setParameter("fdFileId", sysAttMain.getFdFileId());
			ISysFileConvertQueueService sysFileConvertQueueService = (ISysFileConvertQueueService) SpringBeanUtil
					.getBean("sysFileConvertQueueService");
			List queues = sysFileConvertQueueService.findList(hql);
			if (queues.size() > 0) {
				int convertStatus = 0;
				// With one entry, that entry's status is used. With several, the scan stops at the
				// first 4 and otherwise keeps the last entry's status. Example: [1,4,0] gives 4,
				// and [0,1] gives 1.
				if (queues.size() == 1) {
					SysFileConvertQueue sysFileConvertQueue = (SysFileConvertQueue) queues
							.get(0);
					convertStatus = sysFileConvertQueue.getFdConvertStatus();

				} else {
					for (int i = 0; i < queues.size(); i++) {
						SysFileConvertQueue sysFileConvertQueue = (SysFileConvertQueue) queues
								.get(i);
						convertStatus = sysFileConvertQueue.getFdConvertStatus();
						if (convertStatus == 4) {
							break;
						}
					}
				}
				// Maps the status to text: 0, 1 and 4 keep their numbers, and any other value,
				// such as 2 or 3, becomes "-1".
				if (convertStatus == 0) {
					status = "0";
				} else if (convertStatus == 1) {
					status = "1";
				} else if (convertStatus == 4) {
					status = "4";
				} else {
					status = "-1";
				}
			}
		}
		return status;
	}

	/**
	 * 获取文件的转换状态 0、表示文件未转换 1、文件正在转换 4、文件转换成功 其他状态返回-1，无可用转换器时返回空
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static String getConvertFileStatus(HttpServletRequest request)
			throws Exception {
		// An attachment id that finds nothing gives "", the same answer as having no converter.
		String fdAttMainId = (String) request.getAttribute("fdAttMainId");
		ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		SysAttMain sysAttMain = (SysAttMain) sysAttMainCoreInnerService
				.findByPrimaryKey(fdAttMainId);
		if (sysAttMain != null) {
			return getConvertFileStatus(sysAttMain);
		} else {
			return "";
		}
	}

	/**
	 * Deletes "<id>.htm" and the folder "<id>.files" when they exist. Any exception returns false,
	 * and true is returned even when neither existed.
	 */
	public static boolean deleteFile(String fdId) {
		try {
			File hpHtm = getFile(fdId, fdId + ".htm");
			if (hpHtm.exists()) {
				FileUtil.deleteFile(hpHtm);
			}
			File hpFiles = getFile(fdId, fdId + ".files");
			if (hpFiles.exists()) {
				FileUtil.deleteFile(hpFiles);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Extension point ids: JG_POINT is used by execute and JG_POINT_ADDITION by addition. Among
	 * the constants below, one string serves both as the item name and as the parameter that holds
	 * the function object.
	 */
	private static final String JG_POINT = "com.selnotix.kmss.sys.attachment.jg.function";
	private static final String JG_POINT_ADDITION = "com.selnotix.kmss.sys.attachment.jg.function.addition";
	private static final String JG_FUN_ITEM = "function";
	private static final String JG_FUN_NAME = "function";

	public void addition(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A request that is not POST gets no output, and the response stream is left untouched.
		if ("POST".equalsIgnoreCase(request.getMethod())) {
			// The "method" parameter picks the extension whose "key" parameter equals it. An
			// unknown value only logs a warning before the stream is closed.
			String option = request.getParameter("method");
			IExtension[] extensions = Plugin.getExtensions(JG_POINT_ADDITION,
					"*", JG_FUN_ITEM);
			if (logger.isDebugEnabled()) {
				logger.info("金格附加操作特性名:" + option);
			}
			IExtension extension = Plugin.getExtension(extensions, "key",
					option);
			if (extension != null) {
				ISysAttachmentJGAddtionFunction tmpFun = (ISysAttachmentJGAddtionFunction) Plugin
						.getParamValue(extension, JG_FUN_NAME);
				// The function writes its own reply to the response; this method then flushes and
				// closes the stream.
				tmpFun.execute(new RequestContext(request), response);
			} else
				logger.warn("金格附加操作特性‘" + option + "’不存在");
			response.getOutputStream().flush();
			response.getOutputStream().close();
		}
	}

	public void execute(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// One message object both reads the request body and carries the reply sent at the end.
		iMsgServer2000 MsgObj = new iMsgServer2000();
		if (!"POST".equalsIgnoreCase(request.getMethod())) {
			if (logger.isInfoEnabled()) {
				logger.info("非Post提交表单");
			}
			// A request that is not POST gets an error reply with its text and file parts cleared,
			// and then the method returns.
			MsgObj.MsgError("请使用Post方法");
			MsgObj.MsgTextClear();
			MsgObj.MsgFileClear();
			MsgObj.Send(response);
			response.getOutputStream().flush();
			response.getOutputStream().close();
			return;
		}
		IExtension[] extensions = Plugin.getExtensions(JG_POINT, "*",
				JG_FUN_ITEM);
		// Load must run before any GetMsgByName call, since it fills the fields read below.
		MsgObj.Load(request);
		// OPTION is dispatched only when the DBSTEP field equals "DBSTEP", ignoring case.
		// Otherwise no function runs and the object is sent as loaded.
		if ("DBSTEP".equalsIgnoreCase(MsgObj.GetMsgByName("DBSTEP"))) {
			String option = MsgObj.GetMsgByName("OPTION");
			if (logger.isDebugEnabled()) {
				logger.info("OPTION:" + option + "; RECORDID:"
						+ MsgObj.GetMsgByName("RECORDID") + "; fdModelId:"
						+ MsgObj.GetMsgByName("_fdModelId"));
			}
			IExtension extension = Plugin.getExtension(extensions, "key",
					option);
			if (extension != null) {
				ISysAttachmentJGFunction tmpFun = (ISysAttachmentJGFunction) Plugin
						.getParamValue(extension, JG_FUN_NAME);
				// The function fills MsgObj, and the Send call below writes it to the client.
				tmpFun.execute(new RequestContext(request), MsgObj);
			} else {
				logger.warn("金格特性‘" + option + "’未做支持！");
				// An unsupported option is reported inside the reply, so the client receives the
				// error text.
				MsgObj.MsgError("金格特性‘" + option + "’未做支持！");
			}
		}
		MsgObj.Send(response);
		response.getOutputStream().flush();
		response.getOutputStream().close();
	}

	/**
	 * 获取金格文件
	 * 
	 * @param id
	 * @param fileName
	 * @return
	 */
	public static File getFile(String id, String fileName) {
		// Always passes null as the middle argument, so the path depends only on id and fileName.
		return JGFilePathUtil.getFile(id, null, fileName);
	}

	/**
	 * 批量从旧的目录迁移文件到新目录
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public static void batchUpdateHtmlFile(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Scans only the top level of the home files path and keeps names ending in ".htm", in any
		// case.
		String root = JGFilePathUtil.getHomeFilesPath();
		File dir = new File(root);
		File[] files = dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				if(StringUtil.isNotNull(name) && name.toLowerCase().endsWith(".htm")){
					return true;
				}
				return false;
			}
		});
		// listFiles returns null when the directory is missing or cannot be read; nothing is moved
		// in that case.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String fdId = file.getName();
			// The id is the name up to the first dot: "abc.htm" gives "abc", but "a.b.htm" gives
			// "a", and then "a.files" is looked for.
			fdId = fdId.substring(0, fdId.indexOf("."));
			File htmAtts = new File(root + "/" + fdId + ".files");// 看看Htm是否标记有附件
			File newFileDir = null;
			// The target directory comes from genFilePath with a null middle argument and is
			// created when it is missing.
			newFileDir = new File(JGFilePathUtil.genFilePath(fdId, null));// 获取新的文件路径
			if (!newFileDir.exists()) {
				newFileDir.mkdirs();
			}
			FileUtil.copy(file.getAbsolutePath(), newFileDir.getAbsolutePath()
					+ "/" + file.getName());// 复制到新目录
			// The old file is removed only after the copy returns. If the copy throws, the loop
			// stops and this file stays in place.
			file.delete();// 删除旧文件
			// The matching ".files" folder is copied into the new directory and then deleted from
			// the old root.
			if (htmAtts.exists()) {// 存在附件，移动附件
				FileUtil.copyDir(htmAtts.getAbsolutePath(), newFileDir
						.getAbsolutePath() + "/" + fdId + ".files");// 复制新文件夹的附件
				FileUtil.deleteDir(htmAtts);
			}
		}
	}
}
