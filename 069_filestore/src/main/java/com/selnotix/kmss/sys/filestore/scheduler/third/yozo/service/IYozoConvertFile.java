package com.selnotix.kmss.sys.filestore.scheduler.third.yozo.service;

/**
 * File conversion on the Yozo server (bean "yozoConvertFile"), supplied with that integration.
 */
public interface IYozoConvertFile {
}
