package com.selnotix.kmss.sys.modeling.base.service.bean;

public class ModelingValidatorElement {
}
