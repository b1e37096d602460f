/*
 * State of a join point: the executions that have arrived, those still expected, the required
 * visit count, and the enclosing scope.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;

import java.util.Collection;

/**
 * 聚合点执行信息
 *
 */
public interface JoinHolder {

    int getEnoughVisitCount();

    Collection<Execution> getArrivedExecutions();

    Collection<Execution> getToArriveExecutions();

    ConcurrentScope getConcurrentScope();
}
