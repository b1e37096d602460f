package com.selnotix.kmss.sys.modeling.base.formlog.util;

public class ModifiedTranslate {
}
