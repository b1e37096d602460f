package com.selnotix.kmss.sys.attachment.restservice.foxit.controller;

public class FoxitWaterInfo {

}
