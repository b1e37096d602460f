/*
 * Turns an expression tree into a single ExpItem by recursion. Each node whose string form is an
 * operator token becomes an Operation whose params are its mapped children, in child order. The
 * repository then picks an OperatorMapping for that Operation, and the mapping produces the
 * result. Any other node becomes a leaf item holding its string form. The repository must be
 * injected through setRepos before mapTo is called.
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
import java.util.List;
import java.util.Stack;

public class FilterMapperESImpl implements Mapper {

	/**
	 * Source of operator mappings; set through setRepos and read on every operator node.
	 */
	private OperatorMappingRepository repos;

	@Override
	public ExpItem mapTo(Node node, IndexSchema sch) {
		// Each call starts with a fresh, empty ancestor stack, so nothing carries over between
		// calls.
		return doMap(node, new Stack(), sch);
	}

	private ExpItem doMap(Node node, Stack<Node> predecessors, IndexSchema sch) {

		// A node counts as an operator only by its toString text, not by its node class.
		if (Operator.isOperatorToken(node.toString())) {

			Operation o = new Operation();
			o.setOperator(Operator.getOperator(node.toString()));

			List<ExpItem> params = new ArrayList<ExpItem>();

			// Pushing before the children and popping after means the stack holds exactly the
			// operator ancestors of whichever child is being mapped.
			predecessors.push(node);

			for (int i = 0; i < node.getCardinality(); i++) {
				// Every child result is added as returned, null included, unlike the query mapper,
				// which drops nulls.
				ExpItem item = doMap(node.getChild(i), predecessors, sch);

				params.add(item);
			}

			predecessors.pop();

			o.setParams(params);

			// The lookup happens only after params are set, because it receives the complete
			// Operation.
			OperatorMapping om = repos.getOperatorMapping(o);

			return om.mapTo(o, sch);

		} else {
			// 全部作为字段。或者值
			return new ExpItem(node.toString(), (short) 1);
		}
	}

	public OperatorMappingRepository getRepos() {
		return repos;
	}

	public void setRepos(OperatorMappingRepository repos) {
		this.repos = repos;
	}

}
