/*
 * Base for index resources: each subclass turns an argument map into a list of IndexResBean
 * results through load.
 */
package com.selnotix.kmss.third.ftsearch.resource;

import com.selnotix.kmss.third.ftsearch.bean.IndexResBean;
import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

import java.util.List;
import java.util.Map;

public abstract class IndexRes extends AbstractDTO {

	/**
	 * 根据参数获取结果集
	 * 
	 * @param args
	 * @return
	 */
	public abstract List<IndexResBean> load(Map<String, Object> args);
}
