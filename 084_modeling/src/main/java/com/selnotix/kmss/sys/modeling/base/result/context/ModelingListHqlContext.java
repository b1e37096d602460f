/*
 * Query context for list views. It holds the list-view condition, the entries used as search
 * conditions and the entries used as where filters, and builds its HQL by passing itself to
 * ListviewHQLUtil together with the state inherited from ModelingHqlBaseContext. Both entry lists
 * start empty, and their setters replace them outright.
 */
package com.selnotix.kmss.sys.modeling.base.result.context;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.model.ListviewCondition;
import com.selnotix.kmss.sys.modeling.base.result.util.hql.ListviewHQLUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ModelingListHqlContext extends ModelingHqlBaseContext {


	/**
	 * ListviewHQLUtil sees whatever fields are set when this runs, so the context must be filled
	 * first.
	 */
	@Override
	public HQLInfo buildHql() throws Exception {
		return ListviewHQLUtil.buildHQLInfo(this);
	}

	private ListviewCondition listviewCondition;

	/**
	 * Condition entries and where entries are kept in separate lists.
	 */
	private List<ListviewConditionEntry> conditionEntries = new ArrayList<ListviewConditionEntry>();

	private List<ListviewConditionEntry> whereEntries = new ArrayList<ListviewConditionEntry>();

	public ModelingListHqlContext() {
		super();
	}

	public ModelingListHqlContext(HttpServletRequest request) {
		super(request);
	}

	/**
	 * Needs a model whose dictionary can be resolved, because the parent constructor loads it and
	 * derives the form table name.
	 */
	public ModelingListHqlContext(ModelingAppModel fdModel) {
		super(fdModel);
	}

	public ModelingListHqlContext(HttpServletRequest request,
			ModelingAppModel fdModel) {
		super(request, fdModel);
	}

	public List<ListviewConditionEntry> getConditionEntries() {
		return conditionEntries;
	}

	public void setConditionEntries(
			List<ListviewConditionEntry> conditionEntries) {
		this.conditionEntries = conditionEntries;
	}

	public List<ListviewConditionEntry> getWhereEntries() {
		return whereEntries;
	}

	public void setWhereEntries(List<ListviewConditionEntry> whereEntries) {
		this.whereEntries = whereEntries;
	}

	public ListviewCondition getListviewCondition() {
		return listviewCondition;
	}

	public void setListviewCondition(ListviewCondition listviewCondition) {
		this.listviewCondition = listviewCondition;
	}

}
