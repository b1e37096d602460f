/*
 * Passes BRACKET and EXP operations through unchanged, because their first operand already holds
 * the mapped query.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl.exp;

import com.selnotix.kmss.third.ftsearch.exp.Operation;
import com.selnotix.kmss.third.ftsearch.exp.Operator;
import com.selnotix.kmss.third.ftsearch.mapping.ExpItem;
import com.selnotix.kmss.third.ftsearch.mapping.OperatorMapping;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

public class NopMappingESImpl extends OperatorMapping {

	@Override
	public boolean support(Operation op) {
		// 处理括号和EXP运算符的映射
		if (op.getOperator() == Operator.BRACKET || op.getOperator() == Operator.EXP) {
			return true;
		}
		return false;
	}

	@Override
	public ExpItem mapTo(Operation op, IndexSchema sch) {
		// Any further operands are ignored.
		return op.getParams().get(0);
	}
}
