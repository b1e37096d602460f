/*
 * Static helpers for form template versioning: one shared ModuleFileNameBuilder, next-edition
 * numbering, locating the latest history record, and copying a template into a history record
 * while keeping the record's id. BaseFormTemplate.calculateEdition combines them when computing
 * editions.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EditionManager {
	private static final Log logger = LogFactory.getLog(EditionManager.class);
	private static final IFileNameBuilder fileBuilder = new ModuleFileNameBuilder();

	public static IFileNameBuilder getFileNameBuilder() {
		return EditionManager.fileBuilder;
	}

	public static String newEdition(BaseFormTemplateHistory history) {
		// A null history or an empty edition gives 1, and edition 3 gives 4; a non-numeric edition
		// makes Integer.parseInt throw.
		int edition = 0;
		if (history != null) {
			if (StringUtil.isNotNull(history.getFdTemplateEdition())) {
				edition = Integer.parseInt(history.getFdTemplateEdition());
			}
		}
		edition++;
		if (logger.isDebugEnabled()) {
			logger.debug(">>>>新计算历史版本号: " + edition);
		}
		return String.valueOf(edition);
	}

	public static BaseFormTemplateHistory getLastHistory(List<? extends BaseFormTemplateHistory> histries) {
        if (ArrayUtil.isEmpty(histries)) {
			return null;
		}
		BaseFormTemplateHistory rtn = histries.get(0);
		String edition = rtn.getFdTemplateEdition();
		// When the first record has no edition, it is assigned the list size and returned at once
		// without scanning the others, so three records give that first one edition 3; the record
		// itself is changed.
		if (edition == null) {
			rtn.setFdTemplateEdition(new StringBuilder().append(histries.size())
					.toString());
			return rtn;
		}

		// 以最大的版本号作为最新的历史记录
		int v = Integer.parseInt(edition), l = histries.size();
		for (int i = 1; i < l; i++) {
			BaseFormTemplateHistory histroy = histries.get(i);
			edition = histroy.getFdTemplateEdition();
			if (edition == null) {
				edition = "0";
			}
			int v2 = Integer.parseInt(edition);
			// The comparison is strictly greater, so on equal editions the earlier record wins,
			// and records with a null edition count as 0; editions 2, 5, 5 return the record at
			// index 1.
			if (v2 > v) {
				v = v2;
				rtn = histroy;
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("找到记录数：'")
					.append(histries.size()).append("'").toString());
			logger.debug(new StringBuilder("找到最新历史记录 >>>> 版本为: '")
					.append(rtn.getFdTemplateEdition()).append("'").toString());
		}
		return rtn;
	}

	/**
	 * 将当前表单模版数据复制到历史记录中，保留历史记录原有ID
	 */
	public static void copyToHistory(BaseFormTemplate<?> template,
			BaseFormTemplateHistory history) {
		try {
			// BeanUtils.copyProperties copies every matching property including fdId, so the id is
			// saved first and restored afterwards, keeping the history a separate record.
			String fdId = history.getFdId();
			BeanUtils.copyProperties(history, template);
			history.setFdId(fdId);
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("拷贝前ID >>>> ").append(fdId)
						.toString());
				logger.debug(new StringBuilder("拷贝后ID >>>> ").append(
						history.getFdId()).toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException("表单拷贝数据失败", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("表单拷贝数据失败", e);
		}
	}

}
