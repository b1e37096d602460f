/*
 * Decides from a parameter map whether content is shown and answers with a boxed Boolean.
 */
package com.selnotix.kmss.web.taglib.xform;

import java.util.Map;

/**
 * 根据参数判断是否显示内容
 */
public interface IShowContent {
	
	public Boolean show(Map<String, Object> params);
}
