package com.selnotix.kmss.sys.mportal.xml;

public class MportletOperation {
}
