/*
 * String constants for the category module: two conversion result messages and the fully qualified
 * class names of five model types.
 */
package com.selnotix.kmss.kms.category.constant;

/**
 * 系统设置-门户-栏目管理,类常量
 * 
 */
public class KmsCategoryConstant {

	/**
	 * The failure message below states that documents in the discarded status cannot be marked as
	 * handled.
	 */
	public static final String MESGSUCCESS = "转换成功";

	/**
	 * 状态值为废弃的文档不能标记为已处理
	 */
	public static final String MESGSUCCESSNOT = "转换不成功，状态为废弃的文档不能标记为已处理";
	
	public static final String KMSMULTIDOCKNOWLEDGE = "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge";
	
	public static final String KMSWIKIMAIN = "com.selnotix.kmss.kms.wiki.model.KmsWikiMain";
	
	public static final String KMSKEMMAIN = "com.selnotix.kmss.kms.kem.model.KmsKemMain";
	
	public static final String KMSCATEGORYMAIN = "com.selnotix.kmss.kms.category.model.KmsCategoryMain";
	
	public static final String KMSKNOWLEDGEBASEDOC = "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc";
}
