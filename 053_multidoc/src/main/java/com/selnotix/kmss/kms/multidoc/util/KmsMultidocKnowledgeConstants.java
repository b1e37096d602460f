package com.selnotix.kmss.kms.multidoc.util;

/**
 * 文档生命周期常量类
 *
 */
public class KmsMultidocKnowledgeConstants {

	/** 是否需要显示知识生命周期状态标记 */
	public static final String SHOW_LIFE_CYCLE_FLAG = "showMultidocLifeCycleFlag";
	
}
