package com.selnotix.kmss.sys.filestore.scheduler.third.suwell;

public class Suwell {

}
