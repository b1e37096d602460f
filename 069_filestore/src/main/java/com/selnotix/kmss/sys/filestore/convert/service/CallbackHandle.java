package com.selnotix.kmss.sys.filestore.convert.service;

public interface CallbackHandle {

}
