package com.selnotix.kmss.sys.attachment.integrate.wps.util;

public class BookMarks {

}
