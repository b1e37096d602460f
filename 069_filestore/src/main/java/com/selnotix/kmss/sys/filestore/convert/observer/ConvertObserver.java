package com.selnotix.kmss.sys.filestore.convert.observer;

public class ConvertObserver {

}
