package com.selnotix.kmss.sys.filestore.util;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of file conversion: whether attachments are converted for online reading
 * (sys.att.convert.enabled), and which converters apply to a file extension.
 */
public class SysFileStoreUtil {

	/** A converter that applies to a file: converter key and type, and the viewer of its output. */
	public static class FileConverter {

		private final String converterKey;

		private final String converterType;

		private final String viewerKey;

		public FileConverter(String converterKey, String converterType, String viewerKey) {
			this.converterKey = converterKey;
			this.converterType = converterType;
			this.viewerKey = viewerKey;
		}

		public String getConverterKey() {
			return converterKey;
		}

		public String getConverterType() {
			return converterType;
		}

		public String getViewerKey() {
			return viewerKey;
		}

		/** Name of the converted file: converter key and type, e.g. "toPDF-Aspose". */
		public String getConverterFullKey() {
			return converterKey + "-" + converterType;
		}
	}

	private static final List<String> OFFICE_EXT = Arrays.asList("doc", "docx", "wps", "rtf", "xls", "xlsx",
			"et", "ppt", "pptx", "dps", "txt");

	private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");

	public static boolean isAttConvertEnable() {
		return "true".equals(ResourceUtil.getKmssConfigString("sys.att.convert.enabled"));
	}

	/** Whether files converted to HTML by an earlier converter are still shown as HTML. */
	public static boolean isOldConvertSuccessUseHTML() {
		return "true".equals(ResourceUtil.getKmssConfigString("sys.att.convert.oldHtmlView"));
	}

	/** Converter type used for conversions to PDF (sys.att.convert.pdf.type, "Aspose" by default). */
	public static String getPdfConverterType() {
		String type = ResourceUtil.getKmssConfigString("sys.att.convert.pdf.type");
		return StringUtil.isNull(type) ? "Aspose" : type;
	}

	/**
	 * Converters for files of the extension: office documents go to PDF (or HTML while old HTML
	 * conversions are kept), PDFs are read as they are, pictures get thumbnails.
	 */
	public static List<FileConverter> getFileConverters(String extName, String modelName,
			boolean oldConvertSuccessUseHTML) {
		List<FileConverter> converters = new ArrayList<FileConverter>();
		String ext = extName == null ? "" : extName.toLowerCase();
		if (OFFICE_EXT.contains(ext)) {
			if (oldConvertSuccessUseHTML) {
				converters.add(new FileConverter("toHTML", getPdfConverterType(), "htmlviewer"));
			}
			converters.add(new FileConverter("toPDF", getPdfConverterType(), "pdfviewer"));
		} else if ("pdf".equals(ext)) {
			converters.add(new FileConverter("toPDF", "none", "pdfviewer"));
		} else if (IMAGE_EXT.contains(ext)) {
			converters.add(new FileConverter("toThumb", "image", "picviewer"));
		}
		return converters;
	}
}
