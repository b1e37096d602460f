package com.selnotix.kmss.sys.modeling.base.service.spring;

public class ImportContext {
}
