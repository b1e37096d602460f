package com.selnotix.kmss.sys.attachment.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.attachment.model.SysAttBase;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.filestore.api.io.AbstractInputStream;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.model.SysFileViewerParam;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.sys.filestore.service.ISysFileViewerParamService;
import com.selnotix.kmss.sys.filestore.util.SysFileStoreUtil;
import com.selnotix.kmss.sys.filestore.util.SysFileStoreUtil.FileConverter;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Online reading of attachments: the conversion tasks of an attachment's file, and its
 * converted files, which lie in the folder "&lt;stored file&gt;_convert" under the converter's
 * full key (e.g. "toPDF-Aspose_pdf") or a thumbnail's name.
 */
public class SysAttViewerUtil {

	private static final List<String> PIC_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");

	private static ISysAttUploadService getUploadService() {
		return (ISysAttUploadService) SpringBeanUtil.getBean("sysAttUploadService");
	}

	/** Extension of the file name, lower case and without the dot; "" when there is none. */
	public static String getExtName(String fileName) {
		if (fileName == null || fileName.lastIndexOf('.') < 0) {
			return "";
		}
		return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
	}

	public static boolean isPicAtt(SysAttMain sysAttMain) {
		return SysAttBase.ATTACHMENT_TYPE_PIC.equals(sysAttMain.getFdAttType())
				|| PIC_EXT.contains(getExtName(sysAttMain.getFdFileName()));
	}

	/**
	 * Queues the attachment's file for each converter of its extension, when conversion is
	 * enabled. A file already queued for a converter is not queued twice.
	 */
	public static void addQueue(SysAttMain sysAttMain) throws Exception {
		if (!SysFileStoreUtil.isAttConvertEnable() || StringUtil.isNull(sysAttMain.getFdFileId())) {
			return;
		}
		ISysFileConvertQueueService queueService = (ISysFileConvertQueueService) SpringBeanUtil
				.getBean("sysFileConvertQueueService");
		for (FileConverter converter : SysFileStoreUtil.getFileConverters(getExtName(sysAttMain.getFdFileName()),
				sysAttMain.getFdModelName(), SysFileStoreUtil.isOldConvertSuccessUseHTML())) {
			if ("none".equals(converter.getConverterType())) {
				continue;
			}
			queueService.addQueue(sysAttMain.getFdFileId(), sysAttMain.getFdFileName(), sysAttMain.getFdModelName(),
					sysAttMain.getFdModelId(), null, sysAttMain.getFdId(), converter.getConverterKey(),
					converter.getConverterType(), "local", null, false);
		}
	}

	/** Viewer parameters that converters left for the attachment's file. */
	public static List<SysFileViewerParam> getConvertedParams(SysAttMain sysAttMain) throws Exception {
		if (StringUtil.isNull(sysAttMain.getFdFileId())) {
			return new ArrayList<SysFileViewerParam>();
		}
		ISysFileViewerParamService service = (ISysFileViewerParamService) SpringBeanUtil
				.getBean("sysFileViewerParamService");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysFileViewerParam.fdFileId = :fdFileId");
		hqlInfo.setParameter("fdFileId", sysAttMain.getFdFileId());
		return service.findList(hqlInfo);
	}

	/** Viewer of the attachment's first conversion, or null when it has none. */
	public static String getFileViewerKey(SysAttMain sysAttMain) throws Exception {
		List<SysFileViewerParam> params = getConvertedParams(sysAttMain);
		return params.isEmpty() ? null : params.get(0).getFdViewerKey();
	}

	/**
	 * Page that shows the attachment: the viewer of its first conversion, else (for a picture or
	 * a PDF) the viewer of its first converter; null while no viewer can show it.
	 */
	public static String getViewerPath(SysAttMain sysAttMain, List<SysFileViewerParam> convertedParams,
			List<FileConverter> converters, HttpServletRequest request) throws Exception {
		String viewerKey = null;
		if (convertedParams != null && !convertedParams.isEmpty()) {
			viewerKey = convertedParams.get(0).getFdViewerKey();
		} else if (converters != null && !converters.isEmpty()
				&& ("none".equals(converters.get(0).getConverterType()) || isPicAtt(sysAttMain))) {
			viewerKey = converters.get(0).getViewerKey();
		}
		if (StringUtil.isNull(viewerKey)) {
			return null;
		}
		request.setAttribute("viewerKey", viewerKey);
		return "/sys/attachment/viewer/" + viewerKey + ".jsp";
	}

	/** Absolute path of the attachment's stored file, or null when it has none. */
	public static String getAttFilePath(SysAttMain sysAttMain) throws Exception {
		SysAttFile file = getUploadService().getFileById(sysAttMain.getFdFileId());
		return file == null ? null : getUploadService().getAbsouluteFilePath(file, true);
	}

	/**
	 * Absolute path of the converted file; the stored file's own path when that converted file
	 * does not exist (null without a stored file).
	 */
	public static String getConvertFilePath(SysAttMain sysAttMain, String convertFileName) throws Exception {
		String path = getAttFilePath(sysAttMain);
		if (path == null) {
			return null;
		}
		File converted = new File(path + "_convert", convertFileName);
		return converted.isFile() ? converted.getPath() : path;
	}

	/** Plain content of the converted file, or null when it does not exist. */
	public static InputStream getConvertFileInputStream(SysAttMain sysAttMain, String convertFileName)
			throws Exception {
		String path = getAttFilePath(sysAttMain);
		if (path == null || StringUtil.isNull(convertFileName) || convertFileName.contains("..")
				|| convertFileName.contains("/") || convertFileName.contains("\\")) {
			return null;
		}
		File converted = new File(path + "_convert", convertFileName);
		return converted.isFile() ? (InputStream) AbstractInputStream.open(new FileInputStream(converted))[0] : null;
	}

	/** Path (relative to the store) of the picture's thumbnail of that name. */
	public static String getPicThumbPath(SysAttMain sysAttMain, String picThumb) throws Exception {
		SysAttFile file = getUploadService().getFileById(sysAttMain.getFdFileId());
		return file == null ? null : file.getFdFilePath() + "_convert/" + picThumb;
	}

	/** The thumbnail named by the request's "picthumb", else the picture itself. */
	public static InputStream getPicThumbStream(SysAttMain sysAttMain, HttpServletRequest request) throws Exception {
		InputStream in = getConvertFileInputStream(sysAttMain, request.getParameter("picthumb"));
		return in != null ? in : getUploadService().getFileData(sysAttMain.getFdFileId());
	}

	/** Path (relative to the store) of the first page image of the file's conversion, or null. */
	public static String getFileThumbPath(SysAttMain sysAttMain, List<SysFileViewerParam> convertedParams,
			List<FileConverter> converters, HttpServletRequest request) throws Exception {
		String name = getFileThumbName(convertedParams);
		SysAttFile file = getUploadService().getFileById(sysAttMain.getFdFileId());
		return name == null || file == null ? null : file.getFdFilePath() + "_convert/" + name;
	}

	public static InputStream getFileThumbInputStream(SysAttMain sysAttMain, List<SysFileViewerParam> convertedParams,
			List<FileConverter> converters, HttpServletRequest request) throws Exception {
		String name = getFileThumbName(convertedParams);
		return name == null ? null : getConvertFileInputStream(sysAttMain, name);
	}

	private static String getFileThumbName(List<SysFileViewerParam> convertedParams) {
		if (convertedParams == null || convertedParams.isEmpty()) {
			return null;
		}
		return convertedParams.get(0).getFdConverterKey() + "_thumb";
	}

	/** The url as it is when absolute, else prefixed with the request's context path. */
	public static String formatUrl(HttpServletRequest request, String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return request.getContextPath() + (url.startsWith("/") ? url : "/" + url);
	}

	/**
	 * The watermark text with its variables filled in: ${userName}, ${loginName}, ${date} and
	 * ${time} (the current user and moment).
	 */
	public static String getVarMarkWord(String markWordVar, HttpServletRequest request) {
		if (markWordVar == null) {
			return "";
		}
		String text = markWordVar;
		if (UserUtil.getUser() != null) {
			text = text.replace("${userName}", String.valueOf(UserUtil.getUser().getFdName()))
					.replace("${loginName}", String.valueOf(UserUtil.getUser().getFdLoginName()));
		}
		Date now = new Date();
		return text.replace("${date}", DateUtil.convertDateToString(now, "yyyy-MM-dd"))
				.replace("${time}", DateUtil.convertDateToString(now, "yyyy-MM-dd HH:mm"));
	}
}
