/*
 * Wraps each DTO found under the beans key of the argument map into an IndexResBean, keeping the
 * list order.
 */
package com.selnotix.kmss.third.ftsearch.resource.support;

import com.selnotix.kmss.third.ftsearch.bean.IndexResBean;
import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;
import com.selnotix.kmss.third.ftsearch.resource.IndexRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeanIndexRes extends IndexRes {
	public static final String ParamKeyName = "beans";

	@Override
	public List<IndexResBean> load(Map<String, Object> args) {
		// The value under beans must be a list of AbstractDTO. A missing key makes the loop throw
		// a NullPointerException, and an empty list yields an empty result.
		Object obj = args.get(ParamKeyName);
		List<AbstractDTO> beans =(List<AbstractDTO>) obj;
		List<IndexResBean> rbs = new ArrayList<IndexResBean>();
		for(AbstractDTO dto:beans){
			IndexResBean rb = new IndexResBean(dto);
			rbs.add(rb);
		}
		return rbs;
	}

}
