/*
 * Request kind codes for document exchange, held as interface fields and so implicitly public.
 * ImissiveConstants reuses each request kind as a REQ_TYPE_* constant.
 */
package com.selnotix.kmss.km.imissive.util;

public interface ImissiveType {

	/**
	 * Module key. Unlike the request kinds below, ImissiveConstants does not copy it.
	 */
	static final String KM_IMISSIVE = "km-imissive";

	/**
	 * 分发主办单位
	 */
	static final String DISTRIBUTE = "Distribute";
	/**
	 * 分发收发报送单位
	 */
	static final String REPORT = "Report";
	/**
	 * 会签
	 */
	static final String COUNTERSIGN = "CounterSign";
	/**
	 * 会签意见
	 */
	static final String COUNTERSIGNOPINION = "CounterSignOpinion";
	/**
	 * 催办签收
	 */
	static final String URGESIGN = "UrgeSign";
	/**
	 * 撤回作废
	 */
	static final String CANCEL = "Cancel";
	/**
	 * 审批-签收-有操作
	 */
	static final String SIGN = "Sign";
	/**
	 * 其他节点，暂不实现操作，仅用于签收
	 */
	static final String SIGNONLY = "SignOnly";

	/**
	 * 退签流程回退至拟稿
	 */
	static final String RETURN = "Return";
	/**
	 * 退签文件回退至收文分发
	 */
	static final String RETURNDOC = "ReturnDoc";
}
