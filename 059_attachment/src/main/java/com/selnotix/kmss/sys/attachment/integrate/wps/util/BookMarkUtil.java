/*
 * Lists the bookmark names in a Word document given as a stream. It handles the binary .doc format
 * through POI HWPF and the .docx format through POI XWPF. getBookMarkList buffers the whole stream
 * into memory and first tries the parser suggested by the extension. If that parser throws, it
 * tries the other one, then drops every name that begins with an underscore.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.util;

import com.selnotix.kmss.util.ArrayUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Bookmark;
import org.apache.poi.hwpf.usermodel.Bookmarks;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 《书签取值工具类>
 * 兼容doc，docx
 */
public class BookMarkUtil {
	private static final Logger logger = LoggerFactory.getLogger(BookMarkUtil.class);
	/**
	 * Returns null for a null stream and otherwise a non-null list. The stream is read to its end
	 * and closed here, so the caller must not reuse it. If both parsers fail, the exception from
	 * the fallback parser propagates to the caller.
	 */
	public static List<String> getBookMarkList(InputStream in, String ext) throws Exception {
		if (in == null) {
			return null;
		}
		byte[] buffer = new byte[1024];
		int len;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((len = in.read(buffer)) > -1) {
			baos.write(buffer, 0, len);
		}
		baos.flush();
		if (in != null) {
			in.close();
		}
		if (baos != null) {
			baos.close();
		}
		byte[] resultBuffer = baos.toByteArray();

		List<String> bookList = new ArrayList<String>();

		// The extension is matched case-sensitively, so "DOC" or null takes the docx-first path.
		// Each attempt gets a fresh ByteArrayInputStream over the same bytes, because each parser
		// method closes the stream it is given.
		if ("doc".equals(ext)) {
			try {
				bookList = getDocBookMark(new ByteArrayInputStream(resultBuffer));
			} catch (Exception e) {
				bookList = getDocxBookMark(new ByteArrayInputStream(resultBuffer));
			}
		} else {
			try {
				bookList = getDocxBookMark(new ByteArrayInputStream(resultBuffer));
			} catch (Exception e) {
				logger.warn("获取docx书签出错", e);
				bookList = getDocBookMark(new ByteArrayInputStream(resultBuffer));
			}
		}
		if (logger.isDebugEnabled()) {
			if (!ArrayUtil.isEmpty(bookList))
			     logger.debug("poi获取书签原结果："+bookList.toString());
			else
			     logger.debug("poi获取书签原结果："+"无");
		}
		List<String> resultList = new ArrayList<String>();
		if (!ArrayUtil.isEmpty(bookList)) {
			for(String book : bookList) {
				// Example: from ["_Toc12", "title"] only "title" is kept.
				if (!book.startsWith("_")) {
					resultList.add(book);
				}
			}
		}
		if (logger.isDebugEnabled()) {
			if (!ArrayUtil.isEmpty(resultList))
			     logger.debug("poi获取书签结果："+resultList.toString());
			else
			     logger.debug("poi获取书签结果："+"无");
		}
		return resultList;
	}

	private static List<String> getDocBookMark(InputStream in) throws Exception {
		try {
			List<String> bookList = new ArrayList<String>();
			HWPFDocument doc = new HWPFDocument(in);
			Bookmarks bookmarks = doc.getBookmarks();
            int j = bookmarks.getBookmarksCount();
            for (int i = 0; i < j; i++) {
        	    Bookmark bookmark = bookmarks.getBookmark(i);
        	    bookList.add(bookmark.getName());
            }
			return bookList;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Collects names through the BookMarks helper built over the parsed XWPF document; the input
	 * stream is closed quietly whether parsing succeeds or fails.
	 */
	private static List<String> getDocxBookMark(InputStream in) throws Exception {
		try {
			List<String> bookList = new ArrayList<String>();
			XWPFDocument document = new XWPFDocument(in);
			BookMarks bookMarks = new BookMarks(document);
			Collection<BookMark> list = bookMarks.getBookmarkList();
			for (BookMark bookMark : list) {
				bookList.add(bookMark.getBookmarkName());
			}
			return bookList;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public static void main(String[] args) throws Exception {
	}
}
