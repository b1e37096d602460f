package com.selnotix.kmss.sys.attachment.thirdSfs.vo;

public class ThirdSfsResponseResult {

}
