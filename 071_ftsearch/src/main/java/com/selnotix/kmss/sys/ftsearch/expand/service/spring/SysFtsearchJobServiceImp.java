/*
 * Job service whose only operation inserts an empty participle record through the injected
 * participle service.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchParticiple;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchJobService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchParticipleService;

public class SysFtsearchJobServiceImp extends BaseServiceImp implements ISysFtsearchJobService {
	/**
	 * Injected through its setter. add dereferences it without a check, so it must be set before
	 * add is called.
	 */
	private ISysFtsearchParticipleService sysFtsearchParticipleService;

	public ISysFtsearchParticipleService getSysFtsearchParticipleService() {
		return sysFtsearchParticipleService;
	}

	public void setSysFtsearchParticipleService(ISysFtsearchParticipleService sysFtsearchParticipleService) {
		this.sysFtsearchParticipleService = sysFtsearchParticipleService;
	}

	@Override
	public void add() throws Exception {
		// 给分词表添加一个空对象
		SysFtsearchParticiple sysFtsearchParticiple = new SysFtsearchParticiple();
		sysFtsearchParticipleService.add(sysFtsearchParticiple);
	}

}
