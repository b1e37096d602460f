package com.selnotix.kmss.sys.webservice2.thread;

public class SysWebserviceLogThreadLocal {

}
