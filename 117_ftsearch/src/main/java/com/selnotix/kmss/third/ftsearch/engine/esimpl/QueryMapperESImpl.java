/*
 * Turns an expression tree into one ExpItem by recursion. Operator nodes become an Operation built
 * from their non-null mapped children, and the repository's OperatorMapping for that Operation
 * produces the result. Any other node becomes a leaf item holding its string form. One queue,
 * created per mapTo call, is passed down to every recursive call. repos2 must be injected before
 * mapping.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.third.ftsearch.exp.Operation;
import com.selnotix.kmss.third.ftsearch.exp.Operator;
import de.odysseus.el.tree.Node;
import com.selnotix.kmss.third.ftsearch.mapping.ExpItem;
import com.selnotix.kmss.third.ftsearch.mapping.Mapper;
import com.selnotix.kmss.third.ftsearch.mapping.OperatorMapping;
import com.selnotix.kmss.third.ftsearch.mapping.OperatorMappingRepository;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryMapperESImpl implements Mapper {

	private static Log log = LogFactory.getLog(QueryMapperESImpl.class);
	/**
	 * Source of operator mappings; set through setRepos2 and read on every operator node.
	 */
	private OperatorMappingRepository repos2;

	@Override
	public ExpItem mapTo(Node node, IndexSchema sch) {
		// A fresh stack and queue are created per call, so no state carries over between queries.
		return doMap(node, new Stack(), new LinkedList(), sch);
	}

	private ExpItem doMap(Node node, Stack<Node> predecessors, Queue<ExpItem> queue, IndexSchema sch) {
		if (Operator.isOperatorToken(node.toString())) {
			Operation o = new Operation();
			o.setOperator(Operator.getOperator(node.toString()));

			List<ExpItem> params = new ArrayList<ExpItem>();

			// Pushing before the children and popping after keeps the stack equal to the operator
			// ancestors of the child being mapped.
			predecessors.push(node);

			for (int i = 0; i < node.getCardinality(); i++) {
				ExpItem item = doMap(node.getChild(i), predecessors, queue, sch);

				// Null results are dropped, so an operator can get fewer params than children: two
				// children with one null result give a single param.
				if (item != null) {
					params.add(item);
				}
			}
			predecessors.pop();

			o.setParams(params);

			// The lookup happens after params are set, because it receives the complete Operation.
			OperatorMapping om = repos2.getOperatorMapping(o);

			return om.mapTo(o, sch);

		} else {
			// 全部作为字段。或者值
			return new ExpItem(node.toString(),
					(short) 1);
		}
	}

	public OperatorMappingRepository getRepos2() {
		return repos2;
	}

	public void setRepos2(OperatorMappingRepository repos2) {
		this.repos2 = repos2;
	}

}
