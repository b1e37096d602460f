/*
 * Walks a Word document's body and gathers its bookmark starts into a map keyed by name. The
 * constructor starts the walk on the top-level body elements. collect reads paragraphs directly
 * and recurses into every cell of every table, so bookmarks in nested tables are found too.
 * getBookmarkList returns a live view of the map's values, in the order the names were first met.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

/**
 * The bookmarks of a Word document (body paragraphs and table cells, in document order; the
 * hidden "_GoBack" bookmark left by Word is skipped).
 */
public class BookMarks {

	private final Map<String, BookMark> bookmarks = new LinkedHashMap<String, BookMark>();

	public BookMarks(XWPFDocument document) {
		collect(document.getBodyElements());
	}

	private void collect(List<IBodyElement> elements) {
		// Elements that are neither paragraphs nor tables are passed over, so any bookmarks inside
		// them are not collected.
		for (IBodyElement element : elements) {
			if (element instanceof XWPFParagraph) {
				for (CTBookmark bookmark : ((XWPFParagraph) element).getCTP().getBookmarkStartList()) {
					if (!"_GoBack".equals(bookmark.getName())) {
						// A name met again replaces the stored bookmark but keeps the first
						// position in the LinkedHashMap, so duplicates yield one entry holding the
						// last one found.
						bookmarks.put(bookmark.getName(), new BookMark(bookmark));
					}
				}
			} else if (element instanceof XWPFTable) {
				for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
					for (XWPFTableCell cell : row.getTableCells()) {
						collect(cell.getBodyElements());
					}
				}
			}
		}
	}

	public Collection<BookMark> getBookmarkList() {
		return bookmarks.values();
	}
}
