package com.selnotix.kmss.sys.attachment.restservice.foxit.controller.dao;

public class CommonCallbackParam {

}
