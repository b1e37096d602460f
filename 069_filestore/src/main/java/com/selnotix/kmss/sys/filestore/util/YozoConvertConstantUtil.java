package com.selnotix.kmss.sys.filestore.util;

/**
 * Conversion types of the Yozo service for online preview.
 */
public class YozoConvertConstantUtil {

	/** Word-like documents to HTML. */
	public static final int WORD_TO_HTML = 0;

	/** Spreadsheets to HTML. */
	public static final int EXCEL_TO_HTML = 1;

	/** Presentations to HTML. */
	public static final int PPT_TO_HTML = 2;

	/** PDF and OFD to HTML. */
	public static final int PDF_TO_HTML = 3;

	/** The preview conversion type for the file extension (with the dot, any case). */
	public static int getPreviewConvertType(String extName) {
		String ext = extName == null ? "" : extName.toLowerCase();
		if (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		switch (ext) {
		case "xls":
		case "xlsx":
		case "et":
		case "csv":
			return EXCEL_TO_HTML;
		case "ppt":
		case "pptx":
		case "dps":
			return PPT_TO_HTML;
		case "pdf":
		case "ofd":
			return PDF_TO_HTML;
		default:
			return WORD_TO_HTML;
		}
	}
}
