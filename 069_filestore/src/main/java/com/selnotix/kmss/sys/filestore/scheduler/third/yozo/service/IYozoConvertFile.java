package com.selnotix.kmss.sys.filestore.scheduler.third.yozo.service;

public interface IYozoConvertFile {

}
