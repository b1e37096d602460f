package com.selnotix.kmss.sys.filestore.scheduler.third.foxit.dto;

public class FoxitObserverParameter {

}
