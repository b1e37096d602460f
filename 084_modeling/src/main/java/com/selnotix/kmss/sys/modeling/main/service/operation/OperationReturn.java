package com.selnotix.kmss.sys.modeling.main.service.operation;

public class OperationReturn {
}
