package com.selnotix.kmss.sys.modeling.base.portlet;

public class ModelingPortletFormatData {
}
