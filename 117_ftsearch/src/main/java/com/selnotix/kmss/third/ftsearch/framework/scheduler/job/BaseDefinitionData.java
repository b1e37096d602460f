package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

import java.util.Properties;

/**
 * 基础属性值类
 * 一般都在Properties中存储
 * 
 */
public class BaseDefinitionData {

    /** 属性集 */
	public Properties p;

}
