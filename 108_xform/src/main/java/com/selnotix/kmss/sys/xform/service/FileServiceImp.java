/*
 * Passes each write or overWrite call to a list of FileService beans in list order, so one call on
 * a template produces every generated file type. An exception from one service stops the services
 * after it.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

public class FileServiceImp implements FileService {

	private List<FileService> fileServiceBeans;

	public void setFileServiceBeans(List<FileService> fileServiceBeans) {
		this.fileServiceBeans = fileServiceBeans;
	}

	public void write(AbstractFormTemplate template) throws Exception {
		initServiceList();
		for (FileService fileService : fileServiceBeans) {
			fileService.write(template);
		}
	}

	public void overWrite(AbstractFormTemplate template) throws Exception {
		initServiceList();
		for (FileService fileService : fileServiceBeans) {
			fileService.overWrite(template);
		}
	}

	private void initServiceList() {
		// A null or empty list is filled lazily from the Spring FileService beans on first use.
		if (fileServiceBeans == null || fileServiceBeans.isEmpty()) {
			fileServiceBeans = SpringBeanUtil.getBeansForType(FileService.class, "fileService");
		}
	}

}
