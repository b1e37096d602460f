/*
 * Works out print template edition numbers, which are stored as decimal strings, and copies bean
 * properties between a template and its history record. getLastHistory picks the record with the
 * highest edition, and newEdition gives the next number after a given record. copyToHistory and
 * copyToTemplate move data in either direction.
 */
package com.selnotix.kmss.sys.print.util;

import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 打印模板版本号处理
 */
public class SysPrintEditionUtil {

	private static final Logger logger = LoggerFactory.getLogger(SysPrintEditionUtil.class);

	/**
	 * 计算出最新的版本号
	 * 
	 * @param history
	 *            当前历史版本
	 * @return
	 */
	public static String newEdition(SysPrintTemplateHistory history) {
		// A null history or a blank edition gives "1", and "3" gives "4"; a non-numeric edition
		// throws NumberFormatException.
		int edition = 0;
		if (history != null && StringUtil.isNotNull(history.getFdTemplateEdition())) {
			edition = Integer.parseInt(history.getFdTemplateEdition());
		}
		edition++;
		if (logger.isDebugEnabled()) {
			logger.debug(">>>>新计算历史版本号: " + edition);
		}
		return String.valueOf(edition);
	}

	/**
	 * 获取最近的一版记录
	 * 
	 * @param histries
	 * @return
	 */
	public static SysPrintTemplateHistory getLastHistory(List histries) {
		if (ArrayUtil.isEmpty(histries)) {
			return null;
		}

		// When the first record has no edition, it is given the list size (3 records give "3") and
		// returned without scanning the others.
		SysPrintTemplateHistory rtn = (SysPrintTemplateHistory) histries.get(0);
		String edition = rtn.getFdTemplateEdition();
		if (edition == null) {
			rtn.setFdTemplateEdition(histries.size() + "");
			return rtn;
		}
		int v = Integer.parseInt(edition);

		int l = histries.size();
		for (int i = 1; i < l; i++) {
			SysPrintTemplateHistory histroy = (SysPrintTemplateHistory) histries.get(i);
			String edition2 = histroy.getFdTemplateEdition();
			// Later records without an edition count as 0, and only a strictly greater edition
			// replaces the current pick, so ties keep the earlier record.
			if (edition2 == null) {
				edition2 = "0";
			}
			int v2 = Integer.parseInt(edition2);
			if (v2 > v) {
				v = v2;
				rtn = histroy;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("找到记录数：'" + histries.size() + "'");
			logger.debug("找到最新历史记录 >>>> 版本为: '" + rtn.getFdTemplateEdition() + "'");
		}
		return rtn;
	}

	/**
	 * 模板数据copy到历史，保留历史的主键
	 * 
	 * @param template
	 * @param history
	 */
	public static void copyToHistory(SysPrintTemplate template, SysPrintTemplateHistory history) {
		try {
			// copyProperties overwrites history from template, fdId included, so the history's own
			// id is saved here and restored afterwards.
			String fdId = history.getFdId();
			BeanUtils.copyProperties(history, template);
			history.setFdId(fdId);
			if (logger.isDebugEnabled()) {
				logger.debug("拷贝前ID >>>> " + fdId);
				logger.debug("拷贝后ID >>>> " + history.getFdId());
			}

		} catch (IllegalAccessException e) {
			throw new RuntimeException("打印模板拷贝数据失败", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("打印模板拷贝数据失败", e);
		}
	}

	/**
	 * 历史数据copy到模板
	 * 
	 * @param template
	 * @param history
	 */
	public static void copyToTemplate(SysPrintTemplate template, SysPrintTemplateHistory history) {
		try {
			// Unlike copyToHistory, nothing is saved and restored here, so every property the two
			// beans share is overwritten from the history.
			BeanUtils.copyProperties(template, history);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("打印历史模板拷贝数据失败", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("打印历史模板拷贝数据失败", e);
		}
	}

}
