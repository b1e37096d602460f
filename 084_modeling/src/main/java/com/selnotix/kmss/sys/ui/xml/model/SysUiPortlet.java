package com.selnotix.kmss.sys.ui.xml.model;

public class SysUiPortlet {
}
