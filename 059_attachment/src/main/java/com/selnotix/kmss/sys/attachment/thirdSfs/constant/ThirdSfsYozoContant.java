package com.selnotix.kmss.sys.attachment.thirdSfs.constant;

public class ThirdSfsYozoContant {

}
