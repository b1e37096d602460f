package com.selnotix.kmss.sys.modeling.base.model;

public class ModelingPhysicalTable {
}
