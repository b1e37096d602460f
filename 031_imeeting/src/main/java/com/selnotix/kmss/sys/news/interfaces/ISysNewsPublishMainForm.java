package com.selnotix.kmss.sys.news.interfaces;

import com.selnotix.kmss.sys.news.forms.SysNewsPublishMainForm;

/**
 * Form of a document that can be published as news.
 */
public interface ISysNewsPublishMainForm {

	public SysNewsPublishMainForm getSysNewsPublishMainForm();
}
