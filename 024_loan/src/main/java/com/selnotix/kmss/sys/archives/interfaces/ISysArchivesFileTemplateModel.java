/*
 * Gives a template model read and write access to its SysArchivesFileTemplate, the archive
 * settings attached to it.
 */
package com.selnotix.kmss.sys.archives.interfaces;

import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;

/**
 * 带归档设置的模板
 */
public interface ISysArchivesFileTemplateModel {

	SysArchivesFileTemplate getSysArchivesFileTemplate();

	void setSysArchivesFileTemplate(SysArchivesFileTemplate sysArchivesFileTemplate);
}
