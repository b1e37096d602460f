package com.selnotix.kmss.fssc.cashier.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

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
}
