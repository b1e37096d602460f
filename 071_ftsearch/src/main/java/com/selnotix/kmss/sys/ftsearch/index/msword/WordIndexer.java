/*
 * Indexes Word documents by scanning the configured Word fields and giving each field whose getter
 * is content the text that OfficeUtil reads from the indexer's stream.
 */
package com.selnotix.kmss.sys.ftsearch.index.msword;

import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.util.OfficeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 抽取 Word文档内容
 */

public class WordIndexer extends Indexer {

	private static final Log logger = LogFactory.getLog(WordIndexer.class);
	/**
	 * 获取类型
	 */
	@Override
	public int getType() {
		// Type code 1 marks Word indexing.
		return 1;
	}
	/**
	 * 判断是否合法
	 */
	@Override
	public boolean isConfigured() {
		boolean ef = false;
		// 检查有没定文件到索引文件的映射
		if (this.getLksConfig().getMsWordFields() != null) {
			ef = true;
			return true;
		}
		return ef;
	}
	/**
	 * 获取配置
	 */
	@Override
	public Collection getConfigurationFields() {
		return this.getLksConfig().getMsWordFields();
	}
	/**
	 * 获取Word文本内容
	 */
	@Override
	public String getContent() {
		String text = "";
        try {
        	text = OfficeUtil.readOfficeText(getStreamToIndex());
        } catch(Throwable e) {
        	// Any Throwable, including errors, is logged with the link, file name and document
        	// key, and the content then stays empty.
        	String message = new StringBuilder().append("linkUrl:").append(getLinkStr()).append("=====")
				.append("FileName:").append(getFileName()).append("====").append("docKey:").append(getDocKey())
				.toString();
        	logger.error(new StringBuilder().append(message).append("===").append(e.getMessage()).toString(), e);
        }
		return text;
	}
	/**
	 * 创建或装配索引属性
	 */
	@Override
	public Collection getPopulatedLksFields() {
		Collection coll = new ArrayList();
		// The configured field objects are iterated and given values directly, without copies. An
		// LksField whose getter is null or not content is left out, while other entries pass
		// through.
		Iterator it = this.getLksConfig().getMsWordFields().iterator();
		while(it.hasNext()) {
			Object field = it.next();
			if (field instanceof LksField) {
				LksField lf = (LksField) field;
				if(lf.getGet() != null) {
					if (lf.getGet().equalsIgnoreCase("content")) {
						// getContent runs once for each matching field.
						String text = this.getContent();
						lf.setValue(text);
						coll.add(lf);
					}
				}
			} else {
				coll.add(field);
			}
		}
		return coll;
	}
}
