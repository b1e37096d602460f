package com.selnotix.kmss.component.dbop.ds;

/**
 * DataSet操作调用
 * 
 * <p>主要用在DSTemplate的操作封装中</p>
 * 
 */
public interface IDsAction {

    /**
     * 封装好的操作方法
     * 
     * @param ds
     * @return
     */
    Object doAction(DataSet ds) throws Exception;
}
