package com.selnotix.kmss.sys.modeling.base.util.jmodel.basic;

public class TextValue {
}
