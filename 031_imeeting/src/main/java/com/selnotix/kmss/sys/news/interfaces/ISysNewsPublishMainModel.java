package com.selnotix.kmss.sys.news.interfaces;

import com.selnotix.kmss.sys.news.model.SysNewsPublishMain;

/**
 * A document that can be published as news.
 */
public interface ISysNewsPublishMainModel {

	public SysNewsPublishMain getSysNewsPublishMain();

	public void setSysNewsPublishMain(SysNewsPublishMain sysNewsPublishMain);
}
