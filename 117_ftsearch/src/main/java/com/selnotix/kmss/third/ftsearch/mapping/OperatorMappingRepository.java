/*
 * Picks the operator mapping for an operation by asking each mapping, in list order, whether it
 * supports the operation. The first match wins, so a narrower mapping has to come before a broader
 * one that would also accept the operation.
 */
package com.selnotix.kmss.third.ftsearch.mapping;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.exp.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * The operator mappings in their configured order; the first that supports an operation maps it.
 */
public class OperatorMappingRepository {

	private List<OperatorMapping> mappings = new ArrayList<OperatorMapping>();

	public OperatorMapping getOperatorMapping(Operation op) {
		for (OperatorMapping mapping : mappings) {
			if (mapping.support(op)) {
				return mapping;
			}
		}
		// Reached when no mapping matched: an unchecked exception whose message names the
		// operator.
		throw new OneSearchRTException("没有找到运算符的映射：" + op.getOperator());
	}

	public List<OperatorMapping> getMappings() {
		return mappings;
	}

	public void setMappings(List<OperatorMapping> mappings) {
		this.mappings = mappings;
	}
}
