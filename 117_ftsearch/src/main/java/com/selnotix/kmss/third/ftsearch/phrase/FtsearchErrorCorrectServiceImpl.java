/*
 * Suggests corrected spellings for a search phrase that finds no documents, using a "phrase" index
 * of known phrases and their spell strings. errorCorrect first runs a text search over the
 * configured content, attachment and title fields and stops if anything is found. Otherwise it
 * queries the phrase index by sub-term overlap on both text and spell, and aligns each candidate's
 * spell tokens with the input's using getSubIndex and getGapSubIndex. It then patches the input
 * tokens, widens the patch with canReplace and fillLeftRight, and keeps only results that
 * isCorrect accepts. The index and analyzer calls go through the REST client or the transport
 * client, as OnesearchConfigUtil.isNewVersion selects.
 */
package com.selnotix.kmss.third.ftsearch.phrase;

import com.selnotix.elasticsearch.rest.analysis.AnalyzeRequest;
import com.selnotix.elasticsearch.rest.analysis.AnalyzeToken;
import com.selnotix.elasticsearch.rest.query.BoolQuery;
import com.selnotix.elasticsearch.rest.query.SubTermsQuery;
import com.selnotix.elasticsearch.rest.query.TermQuery;
import com.selnotix.elasticsearch.rest.search.SearchHit;
import com.selnotix.elasticsearch.rest.search.SearchRequest;
import com.selnotix.elasticsearch.rest.search.SearchResponse;
import com.selnotix.elasticsearch.rest.search.sort.SortOrder;
import com.selnotix.elasticsearch.rest.source.FetchSource;
import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksConfigBuilder;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.expand.service.IFtsearchErrorCorrectService;
import com.selnotix.kmss.third.ftsearch.engine._IndexService;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESRestClientFactry;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.dao.IndexSchemaDao;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.action.admin.indices.analyze.AnalyzeRequestBuilder;
import org.elasticsearch.action.admin.indices.analyze.AnalyzeResponse;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.index.query.term.SubTermsQueryBuilder;
import org.elasticsearch.search.SearchHitField;

/**
 * The schema field is loaded on first use, and both collaborators must be injected through their
 * setters before errorCorrect is called.
 */
public class FtsearchErrorCorrectServiceImpl implements IFtsearchErrorCorrectService {

	/**
	 * Cached result of indexSchemaDao.getIndexSchema2("ekp", "doc"); it is filled on the first
	 * call and then reused for every later call.
	 */
	private IndexSchema inSche = null;


	private IndexSchemaDao indexSchemaDao;

	public IndexSchemaDao getIndexSchemaDao() {
		return indexSchemaDao;
	}

	public void setIndexSchemaDao(IndexSchemaDao indexSchemaDao) {
		this.indexSchemaDao = indexSchemaDao;
	}

	private _IndexService _indexService;

	public _IndexService get_indexService() {
		return _indexService;
	}

	public void set_indexService(_IndexService _indexService) {
		this._indexService = _indexService;
	}

	// 纠错
	@Override
	public List<String> errorCorrect(String src, String outKeyword)
			throws Exception {
		// A null or blank input returns null rather than an empty list.
		if (src == null || src.trim().length() == 0) {
			return null;
		}

		// Only display fields typed content, attachment or title that have a non-blank name are
		// searched; their trimmed names are collected here.
		List<String> textFields = new ArrayList<String>();
		LksConfig lksConfig = LksConfigBuilder.getSingletonInstance()
				.getLksConfig(LksConfigBuilder.getLksConfigPath());
		List<LksField> lksFieldList = lksConfig.getDisplayFields();
		for (LksField lksField : lksFieldList) {
			if (("content".equals(lksField.getFieldType())
					|| "attachment".equals(lksField.getFieldType())
							|| "title".equals(lksField.getFieldType()))
					&& lksField.getName() != null
					&& lksField.getName().trim().length() > 0) {

				textFields.add(lksField.getName().trim());

			}
		}

		if (inSche == null) {
			inSche = indexSchemaDao.getIndexSchema2("ekp", "doc");

		}

		// If the raw input already matches any document, no correction is offered.
		List<String> textResp = FtsearchPhraseUtils.searchText(inSche,
				textFields, src);
		if (textResp != null && textResp.size() > 0) {
			return null;
		}

		// Without a "phrase" index there are no candidates to correct from.
		boolean indexExist = _indexService
				.indexExists("phrase");

		if (!indexExist) {
			return null;
		}

		src = FtsearchPhraseUtils.cleanPhrase(src, "");
		src = src.trim();

		// spells is a space-separated token string; reqSpells positions are later used to index
		// the split tokens of src, so the two splits must line up one to one.
		String spells = FtsearchPhraseUtils.cn2Spell(src);
		if (spells == null || spells.trim().length() == 0) {
			return null;
		}

		String reqSpells[] = spells.trim().split(" ");
		// About half the spell tokens, rounded up: 4 tokens give round(2.5) = 3, 3 give round(2.0)
		// = 2, and 1 gives 1.
		int minSubSize = (int) Math.round((reqSpells.length / 2.0) + 0.5);
		if (minSubSize < 1) {
			minSubSize = 1;
		}
		// The same gap limit is used in the engine query, in the alignment and in canReplace.
		int maxGap = 2;

		List<String[]> phraseList = getSubTermsPhrase(src, minSubSize, maxGap,
				spells);

		if (phraseList.size() > 0) {
			List<String> rightList = new ArrayList<String>();
			List<String> lowRightList = new ArrayList<String>();
			int subSize = 0;

			for (String phrase[] : phraseList) {
				String phraseText = phrase[0];
				String spell = phrase[1];

				// 由于已经通过spell匹配，找模糊词的位置
				Integer subIndex[][] = getSubIndex(reqSpells,
						spell.trim().split(" "), maxGap);

				// A null result means the candidate shares no spell token with the input.
				if (subIndex == null) {
					continue;
				}

				// Candidates arrive in score order, so once a correction has been kept, the first
				// candidate that aligns fewer tokens than the one before it ends the scan.
				if (rightList.size() > 0 && subIndex[0].length < subSize) {
					break;
				}
				subSize = subIndex[0].length;

				// subIndex[0] holds input token positions and subIndex[1] the matching phrase
				// token positions, both ascending and of equal length.
				int endIndex = subIndex[0].length - 1;

				String srcArray[] = FtsearchPhraseUtils.splitPhrase(src)
						.split(" ");
				String phraseArray[] = FtsearchPhraseUtils
						.splitPhrase(phraseText).split(" ");

				// Maps the character offset of each replaced token in the rebuilt string to its
				// phrase token index; isCorrect uses it to find which analyzed tokens were
				// touched.
				Map<Integer, Integer> replaceMap = new HashMap<Integer, Integer>();

				// 需要连续
				if (subIndex[0][endIndex] - subIndex[0][0] == subIndex[1][endIndex]
						- subIndex[1][0]) {
					// When both matched spans have the same width, the whole span is copied,
					// including unmatched tokens between matches. In the main example, input
					// positions 1..3 take phrase tokens 1..3.
					for (int i = subIndex[0][0], j = subIndex[1][0]; i <= subIndex[0][endIndex]; i++, j++) {
						srcArray[i] = phraseArray[j];
						replaceMap.put(getIndex(srcArray, i), j);
					}
				} else {
					// The spans differ in width, so only the matched positions themselves are
					// overwritten.
					for (int i = 0; i < subIndex[0].length; i++) {
						srcArray[subIndex[0][i]] = phraseArray[subIndex[1][i]];
						replaceMap.put(getIndex(srcArray, subIndex[0][i]),
								subIndex[1][i]);
					}
				}

				StringBuilder correctSb = new StringBuilder();
				for (int i = 0; i < srcArray.length; i++) {
					correctSb.append(srcArray[i]);
				}
				// Tokens are joined without separators, so the offsets from getIndex are direct
				// character offsets; turning commas into spaces keeps the length.
				String correct = correctSb.toString().replaceAll(",", " ");

				// Character bounds of the matched region in the corrected text and in the phrase,
				// which the left and right fill below may move outward.
				int correctMinIndex = getIndex(srcArray, subIndex[0][0]);
				int correctMaxIndex = getIndex(srcArray,
						subIndex[0][subIndex[0].length - 1]);

				int phraseMinIndex = getIndex(phraseArray, subIndex[1][0]);
				int phraseMaxIndex = getIndex(phraseArray,
						subIndex[1][subIndex[1].length - 1]);

				// 从左向右，从右向左对比
				int fillLength = 0;
				// A copy, so the plain span result correct keeps its own map as a fallback if the
				// filled version is rejected.
				Map<Integer, Integer> replaceMap2 = new HashMap<Integer, Integer>(
						replaceMap);
				// Walks leftward in step through both arrays until either runs out or a special
				// character is reached in the phrase. Pairs that canReplace rejects are skipped,
				// but the walk goes on.
				if (subIndex[0][0] > 0 && subIndex[1][0] > 0) {
					for (int i = subIndex[0][0] - 1, j = subIndex[1][0] - 1; i >= 0
							&& j >= 0
							&& !FtsearchPhraseUtils.isSpecialChar(phraseArray[j]); i--, j--) {
						if (!canReplace(srcArray[i], phraseArray[j], maxGap)) {
							continue;
						}

						srcArray[i] = phraseArray[j];
						int correctIndex = getIndex(srcArray, i);
						replaceMap2.put(correctIndex, j);

						correctMinIndex = correctIndex;
						phraseMinIndex = getIndex(phraseArray, j);

						fillLength += srcArray[i].length();
					}
				}

				// 向右补全
				if (subIndex[0][endIndex] < srcArray.length - 1
						&& subIndex[1][endIndex] < phraseArray.length - 1) {
					// The same walk to the right of the last matched position, pushing the upper
					// bounds outward.
					for (int i = subIndex[0][endIndex] + 1, j = subIndex[1][endIndex] + 1; i < srcArray.length
							&& j < phraseArray.length
							&& !FtsearchPhraseUtils.isSpecialChar(phraseArray[j]); i++, j++) {

						if (!canReplace(srcArray[i], phraseArray[j], maxGap)) {
							continue;
						}

						srcArray[i] = phraseArray[j];
						int correctIndex = getIndex(srcArray, i);
						replaceMap2.put(correctIndex, j);
						correctMaxIndex = correctIndex;
						phraseMaxIndex = getIndex(phraseArray, j);

						fillLength += srcArray[i].length();
					}
				}

				StringBuilder correctSb1 = new StringBuilder();
				for (int i = 0; i < srcArray.length; i++) {
					correctSb1.append(srcArray[i]);
				}
				String correct1 = correctSb1.toString().replaceAll(",", " ");
				String src2 = src.replaceAll(",", " ");

				// A one-element array used as an out parameter, so fillLeftRight can report the
				// covered length.
				int errorCorrectLength[] = new int[1];
				correct1 = fillLeftRight(correct1, phraseText, srcArray,
						subIndex, fillLength, correctMinIndex, correctMaxIndex,
						phraseMinIndex, phraseMaxIndex, errorCorrectLength);

				// 忽略大小写后一致，且纠错长度覆盖整个输入时，不处理
				if (correct1.equalsIgnoreCase(src2)
						&& errorCorrectLength[0] >= src2.length()) {
					// A candidate that reproduces the whole input, ignoring case, means the input
					// is treated as already correct, and the whole method gives up.
					return null;
				}

				// Duplicates are compared in lowercase. The filled text is tried first, and the
				// unfilled span result only if isCorrect rejects the filled one.
				if (!correct1.equalsIgnoreCase(src2)
						&& !lowRightList.contains(correct1.toLowerCase())) {
					if (isCorrect(replaceMap2, correct1, phraseText)) {
						rightList.add(correct1);
						lowRightList.add(correct1.toLowerCase());
					} else if (!correct.equalsIgnoreCase(correct1)
							&& !correct.equalsIgnoreCase(src2)
							&& !lowRightList.contains(correct.toLowerCase())) {
						if (isCorrect(replaceMap, correct, phraseText)) {
							rightList.add(correct);
							lowRightList.add(correct.toLowerCase());
						}
					}
				}

			}
			// 排除包含outKeyword的纠错词
			if (outKeyword != null && outKeyword.trim().length() > 0) {
				// The loops iterate a copy so entries can be removed from rightList while
				// iterating.
				List<String> nRightList = new ArrayList<String>(rightList);
				List<AnalyzeResponse.AnalyzeToken> anaList = analyze("default", outKeyword);
				for (AnalyzeResponse.AnalyzeToken token : anaList) {
					for (String right : nRightList) {
						// Any correction that contains, in lowercase, a term of the analyzed
						// outKeyword is dropped.
						if (right.toLowerCase().indexOf(token.getTerm()) > -1) {
							rightList.remove(right);
						}
					}
				}
				return rightList;
			}
			return rightList;
		} else {
			// Null when the index returned no candidates; an empty list is possible when
			// candidates existed but none survived.
			return null;
		}
	}

	/**
	 * Only the transport path uses minSubSize; the REST path uses a fixed 0.6 sub-ratio instead.
	 */
	private List<String[]> getSubTermsPhrase(String src, int minSubSize,
			int maxGap, String spells) throws Exception {
		if (OnesearchConfigUtil.isNewVersion()) {
			return getRestSubTermsPhrase(src, minSubSize, maxGap, spells);
		} else {
			return getOldSubTermsPhrase(src, minSubSize, maxGap, spells);
		}
	}

	private List<String[]> getRestSubTermsPhrase(String src, int minSubSize,
			int maxGap, String spells) throws Exception {
		// Input tokens and spell tokens are matched as whitespace terms, and a hit on either is
		// enough (should).
		SubTermsQuery textQuery = new SubTermsQuery("phraseText",
				FtsearchPhraseUtils.splitPhrase(src));
		textQuery.analyzer("whitespace");
		textQuery.minSubRatio(0.6f);
		textQuery.maxGap(maxGap);

		SubTermsQuery spellQuery = new SubTermsQuery("spell", spells);
		spellQuery.analyzer("whitespace");
		spellQuery.minSubRatio(0.6f);
		spellQuery.maxGap(maxGap);

		BoolQuery reqQuery = new BoolQuery();
		reqQuery.should(textQuery);
		reqQuery.should(spellQuery);

		// Phrases flagged shield = 1 are excluded.
		TermQuery shieldBuilder = new TermQuery("shield", "1");

		BoolQuery builder = new BoolQuery();
		builder.must(reqQuery);
		builder.mustNot(shieldBuilder);

		SearchRequest searchRequest = new SearchRequest();
		searchRequest.setQuery(builder);
		// Ties on relevance are broken by searchCount and then count, both descending. Only the
		// top 10 hits, with just phraseText and spell, are fetched.
		searchRequest.addSort("_score", SortOrder.DESC);
		searchRequest.addSort("searchCount", SortOrder.DESC).addSort("count",
				SortOrder.DESC);
		FetchSource fetchSource = new FetchSource();
		fetchSource.setIncludes(Arrays.asList("phraseText", "spell"));
		searchRequest.setFetchSource(fetchSource);
		searchRequest.setFrom(0);
		searchRequest.setSize(10);
		searchRequest.setTrackScores(true);
		SearchResponse response = ESRestClientFactry.getClient()
				.search("phrase", searchRequest);
		List<String[]> phraseList = new ArrayList<String[]>();
		// Hits missing either source field are skipped, so the list can be shorter than the hit
		// count.
		if (response.getHits() == null || response.getHits().getHits() == null) {
			return phraseList;
		}
		for (SearchHit hit : response.getHits().getHits()) {
			Map<String, Object> source = hit.getSource();
			if (source != null) {
				Object phraseText = source.get("phraseText");
				Object spell = source.get("spell");
				if (phraseText != null && spell != null) {
					phraseList.add(new String[] { phraseText.toString(),
							spell.toString() });
				}
			}
		}
		return phraseList;
	}

	private List<String[]> getOldSubTermsPhrase(String src, int minSubSize,
			int maxGap, String spells) throws Exception {

		SubTermsQueryBuilder textBuilder = new SubTermsQueryBuilder(
				"phraseText");
		textBuilder.text(FtsearchPhraseUtils.splitPhrase(src));
		// The minimum number of matching sub-terms here comes from errorCorrect's half-rounded-up
		// count.
		textBuilder.minSubSize(minSubSize);
		textBuilder.maxGap(maxGap);

		SubTermsQueryBuilder spellBuilder = new SubTermsQueryBuilder("spell");
		spellBuilder.text(spells);
		spellBuilder.minSubSize(minSubSize);
		spellBuilder.maxGap(maxGap);

		BoolQueryBuilder reqBuilder = QueryBuilders.boolQuery();
		reqBuilder.should(textBuilder);
		reqBuilder.should(spellBuilder);

		TermQueryBuilder shieldBuilder = QueryBuilders.termQuery("shield", "1");

		BoolQueryBuilder boolBuilder = QueryBuilders.boolQuery();
		boolBuilder.must(reqBuilder);
		boolBuilder.mustNot(shieldBuilder);

		Client client = ESClientFactoryBean.getTransportClient();
		SearchRequestBuilder srBuilder = client
				.prepareSearch("phrase").setTypes("doc")
				.setQuery(boolBuilder).setFrom(0).setSize(30);
		srBuilder.addSort("_score", org.elasticsearch.search.sort.SortOrder.DESC)
				.addSort("searchCount",
						org.elasticsearch.search.sort.SortOrder.DESC)
				.addSort("count", org.elasticsearch.search.sort.SortOrder.DESC)
				.addField("phraseText").addField("spell");

		// Uses DFS query-then-fetch scoring and takes up to 30 hits, reading phraseText and spell
		// as stored fields.
		srBuilder.setSearchType(SearchType.DFS_QUERY_THEN_FETCH);
		srBuilder.setTrackScores(true);
		List<String[]> phraseList = new ArrayList<String[]>();
		org.elasticsearch.action.search.SearchResponse response = srBuilder
				.execute().actionGet();
		for (org.elasticsearch.search.SearchHit hit : response.hits().hits()) {

			Map<String, SearchHitField> hitField = hit.getFields();
			SearchHitField phraseField = hitField.get("phraseText");
			// Hits missing either field, or with a blank value, are skipped. phraseText is
			// trimmed, spell is not.
			if (phraseField == null) {
				continue;
			}
			String phraseText = (String) phraseField.getValue();
			if (phraseText == null || phraseText.trim().length() == 0) {
				continue;
			}
			phraseText = phraseText.trim();
			SearchHitField spellField = hitField.get("spell");
			if (spellField == null) {
				continue;
			}
			String spell = (String) spellField.getValue();
			if (spell == null || spell.trim().length() == 0) {
				continue;
			}

			phraseList.add(new String[] { phraseText, spell });
		}
		return phraseList;
	}

	/**
	 * Character offset of token i in the unseparated join of the array: for ["ab","c","de"] and i
	 * = 2 it returns 3.
	 */
	private int getIndex(String srcArray[], int i) {

		int index = 0;
		for (int j = 0; j < i; j++) {
			index += srcArray[j].length();
		}
		return index;
	}

	/**
	 * Decides by per-character alignment whether a token may be swapped during the left and right
	 * fill. A non-alphanumeric source may always be replaced; an alphanumeric source may never
	 * take a non-alphanumeric one.
	 */
	private boolean canReplace(String src, String dest, int maxGap) {

		src = src.toLowerCase();
		dest = dest.toLowerCase();

		if (!FtsearchPhraseUtils.isAlphaNumStr(src)) {
			return true;
		}

		if (!FtsearchPhraseUtils.isAlphaNumStr(dest)) {
			return false;
		}

		String srcArray[] = new String[src.length()];

		for (int i = 0; i < src.length(); i++) {
			srcArray[i] = new String(new char[] { src.charAt(i) });
		}

		String destArray[] = new String[dest.length()];

		for (int i = 0; i < dest.length(); i++) {
			destArray[i] = new String(new char[] { dest.charAt(i) });
		}

		int maxLength = Math.max(src.length(), dest.length());
		// At least about half the longer length must align: "abcd" vs "abce" needs round(2.5) = 3,
		// and a, b, c align, so it returns true.
		int length = (int) Math.round(maxLength / 2.0 + 0.5);

		Integer[][] sub = getSubIndex(srcArray, destArray, maxGap);
		if (sub == null || sub[0] == null || sub[0].length < length) {
			return false;
		}

		return true;

	}

	/**
	 * Extends the corrected text so its edges cover whole tokens of the phrase as split by the
	 * "ansj" analyzer. It returns the new text and writes the covered length into
	 * errorCorrectLength[0].
	 */
	private String fillLeftRight(String correct, String phraseText,
			String srcArray[], Integer[][] subIndex, int fillLength,
			int correctMinIndex, int correctMaxIndex, int phraseMinIndex,
			int phraseMaxIndex, int errorCorrectLength[]) throws Exception {
		List<AnalyzeResponse.AnalyzeToken> phraseList = analyze("ansj", phraseText);
		// Starts from the fill length plus the lengths of the first subIndex[0].length tokens of
		// srcArray.
		int correctLength = fillLength;
		for (int i = 0; i < subIndex[0].length; i++) {
			correctLength += srcArray[i].length();
		}

		// Characters from the last matched offset to the end, measured before any change on the
		// left, so the right edge cut stays counted from the end.
		int unEndLength = correct.length() - correctMaxIndex;

		for (AnalyzeResponse.AnalyzeToken token : phraseList) {
			// phraseMinIndex falls strictly inside a token. The part from correctMinIndex onward
			// that stands for the token's tail is replaced by the whole term, adding the token's
			// missing head: for a token starting at 0 with phraseMinIndex 2, two characters are
			// gained.
			if ((phraseMinIndex > token.getStartOffset() && phraseMinIndex <= token
					.getStartOffset() + token.getTerm().length() - 1)) {
				correct = correct.substring(0, correctMinIndex)
						+ token.getTerm()
						+ correct.substring(correctMinIndex
								+ token.getStartOffset()
								+ token.getTerm().length() - phraseMinIndex);
				correctLength += phraseMinIndex - token.getStartOffset();
			}

			// phraseMaxIndex falls inside a token before its last character, so everything from
			// the last matched offset on is cut and the full term is appended.
			if ((phraseMaxIndex >= token.getStartOffset() && phraseMaxIndex < token
					.getStartOffset() + token.getTerm().length() - 1)) {
				correct = correct.substring(0, correct.length() - unEndLength)
						+ token.getTerm();
				correctLength = correctLength - unEndLength
						+ token.getTerm().length();
			}

		}

		errorCorrectLength[0] = correctLength;

		return correct;
	}

	/**
	 * Accepts a correction only if each analyzed token that covers a replaced offset is also a
	 * term of the analyzed phrase. A replaced token that the analyzer splits into terms not found
	 * in the phrase rejects the whole correction.
	 */
	private boolean isCorrect(Map<Integer, Integer> replaceMap, String correct,
			String phraseText) throws Exception {
		List<AnalyzeResponse.AnalyzeToken> phraseList = analyze("default", phraseText);
		Set<String> phraseTerms = new HashSet<String>();

		for (AnalyzeResponse.AnalyzeToken token : phraseList) {
			phraseTerms.add(token.term());
		}

		List<AnalyzeResponse.AnalyzeToken> tokenList = analyze("default", correct);
		boolean isCorrect = true;

		for (AnalyzeResponse.AnalyzeToken token : tokenList) {

			int i;
			// Checks whether any character of this token starts a replaced token; a break leaves i
			// below the end offset.
			for (i = token.getStartOffset(); i < token.getEndOffset(); i++) {
				if (replaceMap.get(i) != null) {
					break;
				}
			}

			if (i < token.getEndOffset()) {
				if (!phraseTerms.contains(token.getTerm())) {
					isCorrect = false;
					break;
				}
			}
		}
		return isCorrect;
	}

	/**
	 * Aligns the two spell arrays in both directions and keeps the longer result, always as [input
	 * positions, phrase positions]; on a tie the first direction wins.
	 */
	private Integer[][] getSubIndex(String reqSpells[], String phraseSpells[],
			int maxGap) {
		Integer[][] right = null;
		Integer[][] left = getGapSubIndex(reqSpells, phraseSpells, maxGap);
		right = getGapSubIndex(phraseSpells, reqSpells, maxGap);

		// The reverse search returns its rows as [phrase, input], so they are swapped back here.
		if (right != null && left != null && right[0].length > left[0].length) {
			left = new Integer[][] { right[1], right[0] };
		}
		return left;
	}

	/**
	 * Finds the longest greedy in-order chain of case-insensitive equal tokens, returning
	 * [reqSpells indices, phraseSpells indices], or null if no pair is equal.
	 */
	private Integer[][] getGapSubIndex(String reqSpells[], String phraseSpells[],
			int maxGap) {

		int match = 0;
		Integer[][] startEndIndex = null;
		// Full-length alignment; reaching it ends the search early.
		int maxMatch = Math.min(reqSpells.length, phraseSpells.length);
		// Rows are phrase tokens and columns are request tokens; 1 marks an equal pair.
		int compareArray[][] = new int[phraseSpells.length][reqSpells.length];

		for (int i = 0; i < phraseSpells.length; i++) {
			for (int j = 0; j < reqSpells.length; j++) {
				if (phraseSpells[i] != null
						&& phraseSpells[i].equalsIgnoreCase(reqSpells[j])) {
					compareArray[i][j] = 1;
				}
			}
		}

		// Each equal pair is tried as a chain start, and later phrase rows are scanned for the
		// next match to the right of the previous column.
		for (int i = 0; i < phraseSpells.length; i++) {
			for (int j = 0; j < reqSpells.length; j++) {
				if (compareArray[i][j] > 0) {
					List<Integer> cIndex = new ArrayList<Integer>();
					cIndex.add(j);
					List<Integer> rIndex = new ArrayList<Integer>();
					rIndex.add(i);

					int tmpMatch = 1;
					int nStart = j + 1;
					int cgap = 0;
					boolean overGap = false;
					int overGapTime = 0;

					for (int m = i + 1; m < phraseSpells.length; m++) {
						cgap = 0;
						overGap = false;
						for (int n = nStart; n < reqSpells.length; n++) {
							if (compareArray[m][n] > 0) {
								tmpMatch += compareArray[m][n];
								nStart = n + 1;
								cgap = 0;
								overGapTime = 0;
								cIndex.add(n);
								rIndex.add(m);
								break;

							} else {
								// More than maxGap columns skipped in one row ends that row's
								// scan. A row that runs out of columns without exceeding the gap
								// is not counted as overflowing.
								cgap++;
								if (cgap > maxGap) {
									overGap = true;
									break;
								}
							}
						}

						// overGapTime is reset by every match, so it counts overflowing rows in a
						// row.
						if (overGap) {
							overGapTime++;
							// 连续间隔溢出次数超过maxGap则不再往后继续比较
							if (overGapTime > maxGap) {
								break;
							}
						}

						if (tmpMatch >= maxMatch) {
							break;
						}
					}

					// Strictly greater, so the earliest chain wins among equal lengths.
					if (tmpMatch > match) {
						match = tmpMatch;
						Integer cArray[] = cIndex.toArray(new Integer[0]);
						Integer rArray[] = rIndex.toArray(new Integer[0]);
						startEndIndex = new Integer[][] { cArray, rArray };

						if (match >= maxMatch) {
							return startEndIndex;
						}
					}

				}
			}
		}

		return startEndIndex;

	}

	/**
	 * Both paths return transport-style tokens: the REST tokens are copied into
	 * AnalyzeResponse.AnalyzeToken so callers handle one type. The transport path analyzes against
	 * the "phrase" index.
	 */
	private List<AnalyzeResponse.AnalyzeToken> analyze(String analyzer, String src) throws Exception {
		if (OnesearchConfigUtil.isNewVersion()) {
			List<AnalyzeResponse.AnalyzeToken> otokens = new ArrayList<AnalyzeResponse.AnalyzeToken>();
			AnalyzeRequest anaRequest = new AnalyzeRequest();
			anaRequest.setAnalyzer(analyzer);
			anaRequest.setText(src);
			List<AnalyzeToken> tokens = ESRestClientFactry.getClient().analyze(anaRequest);
			for (AnalyzeToken token : tokens) {
				AnalyzeResponse.AnalyzeToken otoken = new AnalyzeResponse.AnalyzeToken(token.getTerm(), token.getPosition(), token.getStartOffset(), token.getEndOffset(), token.getType());
				otokens.add(otoken);
			}
			return otokens;
		} else {
			Client client = ESClientFactoryBean.getTransportClient();
			AnalyzeRequestBuilder analyzerBuilder = new AnalyzeRequestBuilder(
					client.admin().indices(), "phrase", src);
			analyzerBuilder.setAnalyzer(analyzer);
			return analyzerBuilder.execute()
					.actionGet().getTokens();
		}
	}

	/**
	 * Prints the aligned positions for a sample pair. Here 识 and 理 match, so both lines read
	 * "1:3:", and the unmatched 管 row in between stays within the gap of 2.
	 */
	public static void main(String args[]) {

		FtsearchErrorCorrectServiceImpl impl = new FtsearchErrorCorrectServiceImpl();

		Integer[][] se = impl.getSubIndex("值 识 关 理".split(" "),
				"知 识 管 理".split(" "), 2);

		if (se != null) {
			for (int s : se[0]) {
				System.out.print(s + ":");
			}

			System.out.println();
			for (int s : se[1]) {
				System.out.print(s + ":");
			}

		} else {
			System.out.println("not match");
		}

	}

}
