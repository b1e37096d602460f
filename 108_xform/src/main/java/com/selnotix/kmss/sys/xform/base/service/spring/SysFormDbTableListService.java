/*
 * Lists database tables from JDBC metadata as three-element string rows, putting the TABLE_NAME
 * value in all three slots. It supplies no result set of its own, so used directly it returns an
 * empty list. Subclasses provide the lookup by overriding getTableResultSet. getResultList is
 * final, so its null guard holds for every subclass.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

/**
 * 获取数据库表列表 的Service
 *
 */
public class SysFormDbTableListService
		extends
			SysFormDbTableBaseService<String[]>
		implements
			IXMLDataBean {

	@Override
	protected ResultSet getTableResultSet(RequestContext requestInfo,
			DatabaseMetaData dmd) throws Exception {
		// No lookup happens here. getResultList below turns this null into an empty list.
		return null;
	}

	@Override
	protected String[] getValue(ResultSet rs) throws Exception {
		// The id, name and label slots all carry the same table name, because a metadata row has
		// nothing else to show.
		String[] nodeAtt = new String[3];
		String table = rs.getString("TABLE_NAME");
		nodeAtt[0] = table;
		nodeAtt[1] = table;
		nodeAtt[2] = table;
		return nodeAtt;
	}

	@Override
	protected final List<String[]> getResultList(ResultSet rs)
			throws Exception {
		// A null result set, for example from getTableResultSet above, short-circuits to an
		// immutable empty list instead of reaching the parent's iteration.
		if (rs == null) {
			return Collections.emptyList();
		} else {
			return super.getResultList(rs);
		}
	}

}
