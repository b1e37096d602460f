/*
 * Stores cache-database table configurations and finds them by table name or by relation id and
 * key. Each finder returns the first row found, or null. checkUnique reports a table name that
 * another record already uses. update saves the model through the base service first. It then
 * builds a DbTable from the configured columns and hands it, with the data source bean named
 * druidDataSource, to DbGenerator.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.ICheckUniqueBean;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheDbColumn;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheDbTable;
import com.selnotix.kmss.tic.core.cacheindb.config.service.ITicCacheDbTableService;
import com.selnotix.kmss.tic.core.cacheindb.config.template.ColumnAttribute;
import com.selnotix.kmss.tic.core.cacheindb.config.template.DbGenerator;
import com.selnotix.kmss.tic.core.cacheindb.config.template.DbTable;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * TIC CORE 缓存库表配置 Service实现
 */
public class TicCacheDbTableServiceImp extends BaseServiceImp implements ITicCacheDbTableService, ICheckUniqueBean {

    /**
     * Matches on fdTable and returns the first row of the result list, or null when none match.
     */
    @Override
    public TicCacheDbTable findByTableName(String fdTableName) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        String hql = " ticCacheDbTable.fdTable=:fdTableName";
        hqlInfo.setWhereBlock(hql);
        hqlInfo.setParameter("fdTableName", fdTableName);
        List<TicCacheDbTable> lists = this.findList(hqlInfo);
        if (lists != null && !lists.isEmpty()) {
            return lists.get(0);
        }
        return null;
    }

    /**
     * With a blank fdKey only the relation id is filtered; for example, ("f1", null) matches a
     * table with any key.
     */
    @Override
    public TicCacheDbTable findByFuncId(String fdFuncId, String fdKey)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        String hql = " ticCacheDbTable.fdRelationId=:fdFuncId";
        hqlInfo.setParameter("fdFuncId", fdFuncId);
        if (StringUtil.isNotNull(fdKey)) {
            hql += " and ticCacheDbTable.fdKey=:fdKey";
            hqlInfo.setParameter("fdKey", fdKey);
        }
        // The where block is set after the optional clause, so it includes the key condition when
        // one was added.
        hqlInfo.setWhereBlock(hql);
        List<TicCacheDbTable> lists = this.findList(hqlInfo);
        if (lists != null && !lists.isEmpty()) {
            return lists.get(0);
        }
        return null;
    }

    /**
     * True exactly when findByTableName returns a row.
     */
    @Override
    public boolean isExistTableName(String fdTableName) throws Exception {
        if (findByTableName(fdTableName) != null) {
            return true;
        }
        return false;
    }

    /**
     * Looks for another record with the requested fdTable, excluding the record's own fdId so that
     * editing a table does not clash with itself. Returns the clashing table name, or an empty
     * string when the name is free.
     */
    public String checkUnique(RequestContext requestInfo) throws Exception {
        String fdId = requestInfo.getParameter("fdId");
        String fdTable = requestInfo.getParameter("fdTable");
        HQLInfo hqlInfo=new HQLInfo();
        String result="";
        String hql = " ticCacheDbTable.fdTable=:fdTable and ticCacheDbTable.fdId!=:fdId ";
        hqlInfo.setWhereBlock(hql);
        hqlInfo.setParameter("fdTable", fdTable);
        hqlInfo.setParameter("fdId",fdId);
        List<TicCacheDbTable> lists = this.findList(hqlInfo);
        if (lists != null && !lists.isEmpty() && lists.size()>0) {
            result+=lists.get(0).getFdTable();
        }
        return result;
    }

    /**
     * Saves through the base service before generating, so generation reads the values just
     * updated.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        super.update(modelObj);
        TicCacheDbTable ticCacheDbTable=(TicCacheDbTable)modelObj;
        // The generated table's name and table name both come from fdTable.
        DbTable dbtable = new DbTable();
        String name = ticCacheDbTable.getFdTable();
        dbtable.setName(name);
        dbtable.setTableName(ticCacheDbTable.getFdTable());

        List<ColumnAttribute> columnAttributeList = new ArrayList<>();
        // Each column is copied with fdColumn as both its names, plus fdType and fdLength. Scale,
        // data type, fdName, order and the enable flag are not passed on.
        for (TicCacheDbColumn c : ticCacheDbTable.getFdColumns()) {
            ColumnAttribute column = new ColumnAttribute();
            column.setColumnName(c.getFdColumn());
            column.setName(c.getFdColumn());
            column.setType(c.getFdType());
            column.setLength(c.getFdLength());
            columnAttributeList.add(column);
        }
        dbtable.setColumnAttributeList(columnAttributeList);
        // The data source is fetched by bean name on every update.
        DataSource ds = (DataSource) SpringBeanUtil.getBean("druidDataSource");
        new DbGenerator(dbtable,ds).generator();
    }
}
