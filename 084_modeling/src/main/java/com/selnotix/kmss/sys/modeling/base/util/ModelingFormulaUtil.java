package com.selnotix.kmss.sys.modeling.base.util;

public class ModelingFormulaUtil {
}
