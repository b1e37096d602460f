package com.selnotix.kmss.sys.modeling.webservice;

public class ModelingAppModelParameterAddForm {
}
