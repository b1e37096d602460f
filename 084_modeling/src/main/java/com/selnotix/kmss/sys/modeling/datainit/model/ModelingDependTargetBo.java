package com.selnotix.kmss.sys.modeling.datainit.model;

public class ModelingDependTargetBo {
}
