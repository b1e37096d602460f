/*
 * Base for data beans that answer requests from JDBC metadata of the connection behind the
 * injected DAO's Hibernate session. getDataList fetches the metadata and asks the subclass for a
 * result set. It turns each row into a value through getValue, skipping nulls, and closes the set.
 * Finally it lets filtData adjust the list using the same metadata; filtData does nothing unless a
 * subclass overrides it.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormDbTableDao;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public abstract class SysFormDbTableBaseService<T> implements IXMLDataBean {

    private ISysFormDbTableDao tableDao;

    public void setTableDao(ISysFormDbTableDao tableDao) {
        this.tableDao = tableDao;
    }

    protected final DatabaseMetaData getDatabaseMetaData() throws Exception {
        // setTableDao must have been called first. The connection is reached by casting the
        // session to SessionImplementor.
        Connection conn = ((org.hibernate.engine.spi.SessionImplementor) tableDao.getHibernateSession()).connection();
        return conn.getMetaData();
    }

    /**
     * A row is dropped when getValue returns null for it, and the set is closed once every row is
     * read.
     */
    protected List<T> getResultList(ResultSet rs) throws Exception {
        ArrayList<T> rtn = new ArrayList<T>();
        while (rs.next()) {
            T value = getValue(rs);
            if (value != null) {
                rtn.add(value);
            }
        }
        rs.close();
        return rtn;
    }

    @Override
    public List<T> getDataList(RequestContext requestInfo) throws Exception {
        DatabaseMetaData dmd = getDatabaseMetaData();
        ResultSet rs = getTableResultSet(requestInfo, dmd);
        List<T> list = getResultList(rs);
        filtData(list, requestInfo, dmd);
        return list;
    }

    protected void filtData(List<T> list, RequestContext requestInfo,
            DatabaseMetaData dmd) throws Exception {

    }

    protected abstract ResultSet getTableResultSet(RequestContext requestInfo,
            DatabaseMetaData dmd) throws Exception;

    protected abstract T getValue(ResultSet rs) throws Exception;
}
