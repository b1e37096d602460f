/*
 * Records a search in the phrase index that the auto-complete service queries. The cleaned search
 * words are hashed with md5 to form the phrase id. If a phrase document with that id exists, its
 * searchCount and shield flag are updated. If not, a new phrase is added only when the search is
 * shielded, or when searching the ekp schema over the given fields finds matching documents.
 * Nothing happens for blank input or when the phrase index does not exist.
 */
package com.selnotix.kmss.third.ftsearch.phrase;

import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchCollectSearchLogService;
import com.selnotix.kmss.third.ftsearch.engine._IndexService;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.dao.IndexSchemaDao;
import com.selnotix.kmss.third.ftsearch.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FtsearchCollectSearchLogImp implements
		ISysFtsearchCollectSearchLogService {

	/**
	 * Schema of the ekp doc type, loaded on first need and then kept for the life of this object.
	 */
	private IndexSchema inSche = null;

	private IndexSchemaDao indexSchemaDao;

	private _IndexService _indexService;

	public IndexSchemaDao getIndexSchemaDao() {
		return indexSchemaDao;
	}

	public void setIndexSchemaDao(IndexSchemaDao indexSchemaDao) {
		this.indexSchemaDao = indexSchemaDao;
	}

	public _IndexService get_indexService() {
		return _indexService;
	}

	public void set_indexService(_IndexService _indexService) {
		this._indexService = _indexService;
	}

	@Override
	public void collectSearchLog(String searchWords, int searchCount,
			List<String> searchFields, boolean fdShieldFlag) throws Exception {

		if (searchWords == null || searchWords.trim().length() == 0) {
			return;
		}
		// 过滤特殊字符
		searchWords = FtsearchPhraseUtils.cleanPhrase(searchWords, " ");
		// 检查短句索引是否存在，这里主要判断索引是否存在
		boolean indexExist = this._indexService.indexExists("phrase");
		if (indexExist) {

			// Hashing the cleaned text maps identical searches to one document id.
			String phraseId = StringUtils.md5(searchWords);

			Map<String, Object> getResponse = this._indexService.getDocument(
					"phrase", "doc", phraseId);

			if (getResponse != null) {

				Map<String, Object> param = new HashMap<String, Object>();
				// searchCount is sent as the caller's value, and shield is sent as "1" or "0" from
				// the flag.
				param.put("searchCount", searchCount);
				if (fdShieldFlag) {
					param.put("shield", "1");
				} else {
					param.put("shield", "0");
				}

				this._indexService.updateDocument("phrase", "doc", phraseId,
						param);
			} else {

				// 垂直门户检索被屏蔽短句
				if (fdShieldFlag) {
					// A new shielded phrase is stored with count 1 and the literal shield in place
					// of document keys, without searching.
					FtsearchPhraseUtils.addPhrase(phraseId, searchWords,
							true, 1, "shield", searchCount);
				} else {
					if (searchFields != null && searchFields.size() > 0) {
						if (this.inSche == null) {
							this.inSche = this.indexSchemaDao
									.getIndexSchema2("ekp", "doc");
						}

						List<String> docKeys = FtsearchPhraseUtils.searchText(
								this.inSche, searchFields, searchWords);

						if (docKeys != null && docKeys.size() > 0) {
							//添加短句索引
							StringBuilder docKeySb = new StringBuilder();
							for (String docKey : docKeys) {
								docKeySb.append(" ").append(docKey);
							}
							FtsearchPhraseUtils.addPhrase(phraseId,
									searchWords, false, docKeys.size(),
									docKeySb.substring(1), searchCount);
						}
					}
				}

			}
		}
		return;
	}

}
