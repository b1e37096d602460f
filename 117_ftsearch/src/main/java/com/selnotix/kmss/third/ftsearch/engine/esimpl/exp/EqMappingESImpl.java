/*
 * Maps an EQ operation on a schema field to an Elasticsearch query string. The field must exist
 * and be indexed. Keyword fields (indexed value 2) become prefix, wildcard or term queries. Other
 * indexed fields are run through the Spring "analyzer" bean and turned into one or two
 * query_string clauses according to the field's mapping strategy. The right operand's text is
 * overwritten while the query is built.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl.exp;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ExpBuilderUtils;
import com.selnotix.kmss.third.ftsearch.exp.Operation;
import com.selnotix.kmss.third.ftsearch.exp.Operator;
import com.selnotix.kmss.third.ftsearch.mapping.AnalyzerUtils;
import com.selnotix.kmss.third.ftsearch.mapping.ExpItem;
import com.selnotix.kmss.third.ftsearch.mapping.OperatorMapping;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.utils.StringUtils;

import org.apache.lucene.analysis.Analyzer;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class EqMappingESImpl extends OperatorMapping implements ApplicationContextAware {
	
	/**
	 * Query analyzer used when the field does not name its own.
	 */
	private String analyzerName = "whitespace";
	/**
	 * Loaded lazily from appCtx by getAnalyzer, so setApplicationContext must run before the first
	 * non-keyword mapping.
	 */
	private Analyzer analyzer;
	private ApplicationContext appCtx;

	@Override
	public boolean support(Operation op) {
		if (op.getOperator() == Operator.EQ) {
			return true;
		}
		return false;
	}

	@Override
	public ExpItem mapTo(Operation op, IndexSchema sch) {
		ExpItem left = op.getParams().get(0);
		ExpItem right = op.getParams().get(1);

		IndexField field = sch.getIndexFieldByName(left.getElem());
		if (field == null) {
			throw new OneSearchRTException("没有找到字段[" + left.getElem()
					+ "]的索引模式.");
		}
		// Indexed 0 means the field cannot be searched, so the call fails; 2 takes the keyword
		// branch below; any other value takes the analyzed path.
		if (field.getIndexed() == 0) {
			throw new OneSearchRTException("字段[" + left.getElem()
					+ "]不是索引字段，不能参与搜索.");
		}
		String queryAnalizer = analyzerName;
		if (field.getQueryAnalyzer() != null) {
			queryAnalizer = field.getQueryAnalyzer();
		}

		/**
		 * 如果索引字段为KEYWORD类型，则要特别处理
		 */
		if (field.getIndexed() == 2) {
			String rv = right.getElem();
			
			// The prefix test comes first, so a value that passes both isPrefix and isWildCard
			// becomes a prefix query.
			if (ExpBuilderUtils.isPrefix(rv)) {
				String s = ExpBuilderUtils.buildPrefixQueryContent(op.getOperator(), left, right).toString();
				return new ExpItem(s, (short) 9);
			} else if (ExpBuilderUtils.isWildCard(rv)) {
				String s = ExpBuilderUtils.buildWildCardQueryContent(
						op.getOperator(), left, right, field.getBoost())
						.toString();
				return new ExpItem(s, (short) 10);
			} else {
				String s = ExpBuilderUtils.buildTermOrTermsQueryContent(op.getOperator(), left, right).toString();
				return new ExpItem(s, (short) 3);
			}
		} else {
			String exp = "";
			
			/**
			 * 如果检索值被双引号或单引号括起来，则去掉引号
			 */
			String qw = right.getElem();
			// E.g. 'foo bar' becomes foo bar; a value quoted at only one end keeps its quote.
			if ((qw.startsWith("\"") && qw.endsWith("\""))
					||
					(qw.startsWith("'") && qw.endsWith("'"))) {
				qw = qw.substring(1,qw.length()-1);
			}
			
			/**
			 * 首先通过Analyzer将检索值分析
			 */
			String[] qs = AnalyzerUtils.dissect2(this.getAnalyzer(), qw);

			/**
			 * 可能映射的策略开关
			 */
			String ms = field.getMappingStrategy();
			// Null or unknown strategies fall back to "general".
			if (ms == null || (!ms.equals("general") && !ms.equals("both") && !ms.equals("strictly"))) {
				ms = "general";
			}
			/**
			 * 最普通的策略，将检索值映射到ES的QUERYSTRING字符串
			 */
			if (ms.equals("general") || ms.equals("both")) {
				String s1 = StringUtils.array2Str(qs,"", " ");
				
				/**
				 * 对于Creator字段的一种特殊处理
				 */
				if (left.getElem().equalsIgnoreCase("creator")) {
					// creator is searched with the analyzed terms joined by array2Str, every other
					// field with the unquoted raw value.
					right.setElem(s1);
				} else {
					right.setElem(qw);
				}
				exp = ExpBuilderUtils.buildQuery_StringQueryContent(op.getOperator(),queryAnalizer,left,right,field.getBoost()).toString();
			}

			/**
			 * 严格策略：检索值中被Analyzer分析成多个词的项，各词之间视为AND的关系，映射到ES的查询
			 */
			if (ms.equals("strictly") || ms.equals("both")) { 
				String s2 = "";
				// Only analyzed entries that still contain spaces are used, with their words
				// joined by AND; e.g. entries "a b" and "c" give "a AND b ", and the single-word
				// "c" is dropped.
				for(String sx:qs) {
					String[] ss = sx.split(" ");
					if (ss.length != 1) {
						s2 += StringUtils.array2Str(ss,"", " AND ") + " ";
					}
				}
				
				// Under "strictly" with no multi-word entries, the raw value is used so that a
				// clause is still produced; under "both" the general clause already exists, so
				// nothing is added.
				if (s2.trim().equals("") && exp.equals("")) {
					s2 = qw;
				}
				
				/**
				 * 如果s2不为空则说明上面结果不为空，那么相应的做拼接操作
				 */
				if (!s2.trim().equals("")) {
					right.setElem(s2);
					String exp2 = ExpBuilderUtils.buildQuery_StringQueryContent(op.getOperator(),queryAnalizer,left,right,field.getBoost()).toString();
					if (exp.equals("")) {
						exp = exp2;
					} else {
						// With "both", the two clauses are joined by a comma, so the item holds
						// two JSON clauses in one string.
						exp = exp + "," + exp2;
					}
				}
			}
			
			return new ExpItem(exp,(short) 108);
		}
	}

	public Analyzer getAnalyzer() {
		if (analyzer == null) {
			// The bean is looked up once and reused; analyzerName plays no part here.
			analyzer = (Analyzer)appCtx.getBean("analyzer");
		}
		return analyzer;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.appCtx = applicationContext;
	}

	public String getAnalyzerName() {
		return analyzerName;
	}

	public void setAnalyzerName(String analyzerName) {
		this.analyzerName = analyzerName;
	}
}
