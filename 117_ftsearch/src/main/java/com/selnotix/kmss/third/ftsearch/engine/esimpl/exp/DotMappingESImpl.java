/*
 * Maps a DOT operation to a dotted path by joining the text of its two operands, e.g. "ESTASK" and
 * "ESTASK_ID" give "ESTASK.ESTASK_ID", tagged with kind 1; the schema is not consulted.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl.exp;

import com.selnotix.kmss.third.ftsearch.exp.Operation;
import com.selnotix.kmss.third.ftsearch.exp.Operator;
import com.selnotix.kmss.third.ftsearch.mapping.ExpItem;
import com.selnotix.kmss.third.ftsearch.mapping.OperatorMapping;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

public class DotMappingESImpl extends OperatorMapping {

	@Override
	public boolean support(Operation op) {
		if (op.getOperator() == Operator.DOT) {
			return true;
		}
		return false;
	}

	@Override
	public ExpItem mapTo(Operation op, IndexSchema sch) {
		ExpItem left = op.getParams().get(0);
		ExpItem right = op.getParams().get(1);
		
		String s = left.getElem() + "." + right.getElem();
		return new ExpItem(s,(short) 1);
	}

}
