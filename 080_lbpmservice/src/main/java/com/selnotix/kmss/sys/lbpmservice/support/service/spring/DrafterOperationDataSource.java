/*
 * Operation data source whose handler type is the string "drafter".
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

/**
 * 发起人类操作数据源
 */
public class DrafterOperationDataSource extends OperationDataSource {

    @Override
    public String getHandlerType() {return "drafter";}
}
