/*
 * Declares one void operation that records a key, a result total, a word list and a correction
 * flag.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import java.util.List;

public interface ISysFtsearchCollectSearchLogService {
	public void collectSearchLog(String key, int total, List<String> words, boolean isCorrect)
			throws Exception;
}
