package com.selnotix.kmss.fssc.cashier.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 出纳模块的公共方法
 */
public class FsscCashierUtil {

	private static final AtomicInteger SEQ = new AtomicInteger();

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model, RequestContext requestContext) throws Exception {
		FsscBaseUtil.initModelFromRequest(model, requestContext);
	}

	/**
	 * 银行交易流水号：时间（到毫秒）加4位序号，同一应用内不重复
	 */
	public static String generateSeq() {
		int seq = SEQ.getAndIncrement() % 10000;
		if (seq < 0) {
			seq += 10000;
		}
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%04d", seq);
	}

	/**
	 * The fdId, as text, of the document's category, read through the property the config names.
	 * Null when the config names no category or no property, or that property has no value; the
	 * rule lookup then runs with a null category.
	 */
	public static String getCategoryId(FsscCashierModelConfig config, Object model) throws Exception {
		if (StringUtil.isNull(config.getFdCategoryName()) || StringUtil.isNull(config.getFdCategoryPropertyName())) {
			return null;
		}
		Object category = PropertyUtils.getProperty(model, config.getFdCategoryPropertyName());
		return category == null ? null : PropertyUtils.getProperty(category, "fdId") + "";
	}
}
