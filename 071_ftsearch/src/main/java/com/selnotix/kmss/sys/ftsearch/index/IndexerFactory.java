package com.selnotix.kmss.sys.ftsearch.index;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.index.excel.POIExcelIndexer;
import com.selnotix.kmss.sys.ftsearch.index.msword.WordIndexer;
import com.selnotix.kmss.sys.ftsearch.index.noparse.NoParseIndexer;
import com.selnotix.kmss.sys.ftsearch.index.powerpoint.PPTIndexer;
import com.selnotix.kmss.sys.ftsearch.index.rar.RarIndexer;
import com.selnotix.kmss.sys.ftsearch.index.swf.SWFIndexer;
import com.selnotix.kmss.sys.ftsearch.index.txt.TXTIndexer;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Picks the file indexer for a content type and hands it the stream and the configuration. Types
 * no indexer reads give null, and the caller skips the file.
 */
public class IndexerFactory {

	public static Indexer getIndexer(InputStream in, String mimeType,
			LksConfig lc) throws Exception {
		Indexer indexer = createIndexer(mimeType);
		if (indexer != null) {
			indexer.setStreamToIndex(in);
			indexer.setMimeType(mimeType);
			indexer.setUp(lc);
		}
		return indexer;
	}

	/**
	 * The same for a file on disk; the indexer also keeps the path.
	 */
	public static Indexer getIndexer(String filePath, String mimeType,
			LksConfig lc) throws Exception {
		if (createIndexer(mimeType) == null) {
			return null;
		}
		InputStream in = new FileInputStream(filePath);
		Indexer indexer;
		try {
			indexer = getIndexer(in, mimeType, lc);
		} catch (Exception e) {
			in.close();
			throw e;
		}
		indexer.setDocToIndexPath(filePath);
		return indexer;
	}

	private static Indexer createIndexer(String mimeType) {
		if (mimeType == null) {
			return null;
		}
		String type = mimeType.toLowerCase();
		if (type.startsWith("text/plain") || type.startsWith("text/csv")
				|| type.startsWith("text/xml") || type.startsWith("text/html")
				|| type.startsWith("application/json")) {
			return new TXTIndexer();
		}
		if (type.equals("application/msword")
				|| type.contains("wordprocessingml")) {
			return new WordIndexer();
		}
		if (type.equals("application/vnd.ms-excel")
				|| type.contains("spreadsheetml")) {
			return new POIExcelIndexer();
		}
		if (type.equals("application/vnd.ms-powerpoint")
				|| type.contains("presentationml")) {
			return new PPTIndexer();
		}
		if (type.equals("application/x-shockwave-flash")) {
			return new SWFIndexer();
		}
		if (type.equals("application/rar")
				|| type.equals("application/x-rar-compressed")) {
			return new RarIndexer();
		}
		// drawings have no text to read: only their names and keys are indexed
		if (type.equals("application/acad")) {
			return new NoParseIndexer();
		}
		return null;
	}
}
