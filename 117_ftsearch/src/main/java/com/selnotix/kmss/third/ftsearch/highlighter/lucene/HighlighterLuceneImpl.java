/*
 * Produces a highlighted excerpt of text for a query string. The supplied analyzer splits the
 * query into terms, which become an any-term Lucene query, and Lucene's highlighter wraps matching
 * terms in <font>...</font>. Each pass scores only the first maxCharsToAnalyze characters of the
 * text it is given. When that finds no marked fragment and the text is longer than 1000
 * characters, the text is searched again from each later 1000-character offset until a fragment
 * with the tag appears.
 */
package com.selnotix.kmss.third.ftsearch.highlighter.lucene;

import com.selnotix.kmss.third.ftsearch.highlighter.Highlighter;
import com.selnotix.kmss.third.ftsearch.mapping.AnalyzerUtils;

import java.io.StringReader;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.SimpleSpanFragmenter;
import org.apache.lucene.util.Version;

public class HighlighterLuceneImpl implements Highlighter {
	
	/**
	 * Caps how many characters Lucene scores per pass and sets the fragment size; the stride
	 * between later windows stays fixed at 1000 whatever this is set to.
	 */
	private int maxCharsToAnalyze = 1000;
	
	@Override
	public String highlight(Analyzer analyzer, String text, String qs) throws Exception{
		String[] qss = AnalyzerUtils.dissect(analyzer, "field", qs);	
		Query query = qsToQuery(qss);

		QueryScorer scorer = new QueryScorer(query, "field");
		SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<font>", "</font>");
		Fragmenter fragmenter = new SimpleSpanFragmenter(scorer, maxCharsToAnalyze);
		org.apache.lucene.search.highlight.Highlighter highlighter = new org.apache.lucene.search.highlight.Highlighter(
				formatter, scorer);
		highlighter.setTextFragmenter(fragmenter);
		//控制lucene最多分析的字符数;
		highlighter.setMaxDocCharsToAnalyze(maxCharsToAnalyze);
		//单个字符或含通配符*的查询, 改用StandardAnalyzer分词
		if(qs.length() == 1 
				|| (qs.indexOf("*")!=-1 && qs.length()==3)){
		    // Only the text tokenizing changes analyzer here, for a query such as "x" or "a*b";
		    // the query terms were already split with the caller's analyzer above.
		    analyzer = new StandardAnalyzer(Version.LUCENE_29);
		}
		TokenStream tokenStream = analyzer.tokenStream("field", new StringReader(text));
		//lucene默认会选择analyze(maxDocCharsToAnalyze)范围内的第一段文本片段.
		String highlightStr = highlighter.getBestFragment(tokenStream, text);
		//若分词后没找到第一段, 则进行匹配
		if(!this.verify(highlightStr) && text.length()>1000){
			boolean flag = true;
			int i=1;
			String result = "";
			// Each pass analyzes text.substring(i*1000). For a length of 2500 it tries offsets
			// 1000 and 2000, then stops at i=3. It returns "" when no pass finds a tag.
			while(flag){
				if(text.length() < i*1000){
					flag = false;
					break;
				}
				tokenStream = analyzer.tokenStream("field", new StringReader(text.substring(i * 1000)));
				String highLightStr = highlighter.getBestFragment(tokenStream, text.substring(i*1000));
				if(this.verify(highLightStr)){
					flag = false;
					result = highLightStr;
				}
				i++;
			}
			return result;
		}
		// Text of 1000 characters or fewer returns the first result as it is, even when that
		// result holds no match.
		return highlightStr; 
	}
	
	/**
	 * 验证高亮字符片段的合法性. 此处是验证高亮显示字符片段是否有<font>标签
	 * @param highLighterStr
	 * @return
	 */
	private boolean verify(String highLighterStr){
		// A fragment counts only if it is non-blank and contains the formatter's <font opening
		// tag.
		if(StringUtils.isBlank(highLighterStr)){
			return false;
		}
		if(highLighterStr.contains("<font")){
			return true;
		}
		return false;
	}

    protected Query qsToQuery(String[] qss) 
    {
        // Every term becomes an optional clause on "field", so a fragment scores on any single
        // term; an empty array gives a query with no clauses.
        BooleanQuery query = new BooleanQuery();
        // 用BooleanClause把多个查询词拼装起来
        for (String qs : qss) 
        {
            TermQuery tq = new TermQuery(new Term("field", qs));
            query.add(tq, BooleanClause.Occur.SHOULD); 
        }
        return query;
    }

	public int getMaxCharsToAnalyze() {
		return maxCharsToAnalyze;
	}

	public void setMaxCharsToAnalyze(int maxCharsToAnalyze) {
		this.maxCharsToAnalyze = maxCharsToAnalyze;
	}
}
