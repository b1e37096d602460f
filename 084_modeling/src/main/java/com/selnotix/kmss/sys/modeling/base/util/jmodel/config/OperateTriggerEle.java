package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

public class OperateTriggerEle {
}
