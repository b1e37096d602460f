/*
 * Fills and reads database cache tables whose rows are keyed by a conditions UUID in the
 * fd_parent_id column, and tracks each UUID's refresh status in a main-table record. addInDbTable
 * sets that status to "01", deletes the old rows for the UUID, batch-inserts the new JSON rows,
 * then sets it to "02", or to "00" on failure. execute finds the status record and table config
 * for a template's conditions UUID, reads the cached rows back and replaces the template's out
 * fields with per-row copies. doTaskUpdate saves a cache parameter and registers a scheduled job
 * record naming the ticCacheJobService bean and its doCacheData method, keyed by the UUID. The
 * collaborating services must be injected through the setters before any of these run.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheDbColumn;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheDbTable;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheSyncJob;
import com.selnotix.kmss.tic.core.cacheindb.config.service.ITicCacheDbTableService;
import com.selnotix.kmss.tic.core.cacheindb.config.service.ITicCacheSyncJobService;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheMainTable;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheParameter;
import com.selnotix.kmss.tic.core.cacheindb.spi.service.ITicCacheInDbService;
import com.selnotix.kmss.tic.core.cacheindb.spi.service.ITicCacheMainTableService;
import com.selnotix.kmss.tic.core.cacheindb.spi.service.ITicCacheParameterService;
import com.selnotix.kmss.tic.core.cacheindb.util.ToolUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class TicCacheInDbServiceImp implements ITicCacheInDbService {
    
    private static final Logger logger = LoggerFactory.getLogger(TicCacheInDbServiceImp.class);
    
    /**
     * Loads and saves the per-UUID status record; set through the setter below.
     */
    private ITicCacheMainTableService ticCacheMainTableService=null;
    public void setTicCacheMainTableService(ITicCacheMainTableService ticCacheMainTableService) {
        this.ticCacheMainTableService = ticCacheMainTableService;
    }

    /**
     * Resolves a logical table name to its cache table config, whose physical table name and
     * column list build every SQL statement in this class.
     */
    private ITicCacheDbTableService ticCacheDbTableService=null;

    private ISysQuartzJobService sysQuartzJobService;

    private ITicCacheSyncJobService ticCacheSyncJobService;

    private ITicCacheParameterService ticCacheParameterService;
    
    public void setTicCacheDbTableService(ITicCacheDbTableService ticCacheDbTableService) {
        this.ticCacheDbTableService = ticCacheDbTableService;
    }
    
    @Override
    public String getJsonDataStr(String transCode, String str) throws Exception {
        Object obj=ToolUtil.transDataByImpl(transCode,str);
        if(obj!=null) {
            return obj.toString();
        }
        return null;
    }
    
    /**
     * Deletes every cached row whose fd_parent_id equals fdParentId in one committed transaction;
     * the physical table name comes from config and is concatenated, only the parent id is bound.
     * Throws IllegalArgumentException before opening a connection when no config exists for
     * fdTableName.
     */
    private void clearCacheData(String fdTableName,String fdParentId) throws Exception {
        logger.debug("清除缓存数据");
        System.out.println("清除缓存数据");
        TicCacheDbTable ticCacheDbTable=ticCacheDbTableService.findByTableName(fdTableName);
        if(ticCacheDbTable==null) {
            throw new IllegalArgumentException("未找到缓存表配置");
        }
        DataSource dataSource=(DataSource)SpringBeanUtil.getBean("dataSource");
        Connection conn=null;
        PreparedStatement ps=null;
        try {
            conn=dataSource.getConnection();
            conn.setAutoCommit(false);
            ps=conn.prepareStatement(new StringBuilder("delete from ").append(ticCacheDbTable.getFdTable()).append(" where fd_parent_id=?").toString());
            ps.setString(1, fdParentId);
            ps.executeUpdate();
            conn.commit();
        }
        catch(Exception ex) {
            logger.error("清除缓存数据",ex);
            ex.printStackTrace();
            // The delete is rolled back and the exception rethrown, so addInDbTable's catch sees
            // it; the finally block closes statement and connection on both paths.
            if(conn!=null) {
                conn.rollback();
            }
            throw ex;
        }
        finally {
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeConnection(conn);
        } 
    }

    /**
     * Inserts one status record on its own connection and commit; fdCreateTime must be non-null
     * because its getTime() feeds the timestamp parameter.
     */
    private void addCacheMainTable(TicCacheMainTable mt) throws Exception {
        DataSource dataSource=(DataSource)SpringBeanUtil.getBean("dataSource");
        Connection conn=null;
        PreparedStatement ps=null;
        try {
            conn=dataSource.getConnection();
            conn.setAutoCommit(false);
            ps=conn.prepareStatement(
                    new StringBuilder("insert tic_core_cache_main_table(fd_id,fd_conditions_uuid,fd_table_name,fd_create_time,fd_clear_flag)values(?,?,?,?,?)").toString());
            ps.setString(1, mt.getFdId());
            ps.setString(2, mt.getFdConditionsUuid());
            ps.setString(3, mt.getFdTableName());
            ps.setTimestamp(4, new Timestamp(mt.getFdCreateTime().getTime()));
            ps.setString(5, mt.getFdClearFlag());
            ps.executeUpdate();
            conn.commit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            conn.rollback();
            throw ex;
        }
        finally {
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeConnection(conn);
        }
    }
    
    /**
     * Rewrites only the clear flag and create time of the record matched by fd_id; conditions UUID
     * and table name keep their stored values.
     */
    private void updateCacheMainTable(TicCacheMainTable mt) throws Exception {
        DataSource dataSource=(DataSource)SpringBeanUtil.getBean("dataSource");
        Connection conn=null;
        PreparedStatement ps=null;
        try {
            conn=dataSource.getConnection();
            conn.setAutoCommit(false);
            ps=conn.prepareStatement(
                    new StringBuilder("update tic_core_cache_main_table set fd_clear_flag=?,fd_create_time=? where fd_id=?").toString());
            ps.setString(1, mt.getFdClearFlag());
            ps.setTimestamp(2, new Timestamp(mt.getFdCreateTime().getTime()));
            ps.setString(3, mt.getFdId());
            ps.executeUpdate();
            conn.commit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            conn.rollback();
            throw ex;
        }
        finally {
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeConnection(conn);
        }
    }
    
    /**
     * Upserts the status record for fdConditionsUuid through the main-table service: a new record
     * gets UUID, table name, current time and flag and is added, an existing one only gets a fresh
     * time and the flag and is updated. Returns mt.getFdId() after the save; exceptions are
     * printed and rethrown.
     */
    private String setCacheUpdateFlag(String fdConditionsUuid,String fdTableName,String flag) throws Exception {
        TicCacheMainTable mt=ticCacheMainTableService.findByUuId(fdConditionsUuid);
        boolean existed=false;
        if(mt==null) {
            mt=new TicCacheMainTable();
            mt.setFdConditionsUuid(fdConditionsUuid);
            mt.setFdTableName(fdTableName);
            mt.setFdCreateTime(new Date());
            mt.setFdClearFlag(flag);
        }
        else {
            existed=true;
            mt.setFdCreateTime(new Date());
            mt.setFdClearFlag(flag);
        }
        try {
            if(!existed) {
                ticCacheMainTableService.add(mt);
            }
            else {
                ticCacheMainTableService.update(mt);
            }
            return mt.getFdId();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns the column's value as a string, or an empty string when the key is absent, so a
     * missing JSON field is still written as a value and keeps the parameter positions aligned.
     */
    private String getString(JSONObject data,String column) {
        if(data.containsKey(column)) {
            return data.getString(column);
        }
        return "";
    }
    
    /**
     * Inserts each JSON object of datas as one row: a freshly generated fd_id, one value per
     * configured column in config order, then fdParentId. Expects a table config to exist for
     * fdTableName.
     */
    private void addCacheData(String fdTableName,JSONArray datas,String fdParentId) throws Exception {
        logger.debug("开始INSERT缓存数据");
        System.out.println("开始INSERT缓存数据");
        logger.debug(new StringBuilder("datas::").append(datas).toString());
        TicCacheDbTable ticCacheDbTable=ticCacheDbTableService.findByTableName(fdTableName);
        // insf collects the column list and inss the matching placeholders; e.g. columns a and b
        // give "(fd_id,a,b,fd_parent_id) values(?,?,?,?)".
        StringBuffer insert=new StringBuffer(),insf=new StringBuffer(),inss=new StringBuffer();
        insf.append("fd_id");
        inss.append("?");
        for(TicCacheDbColumn column:ticCacheDbTable.getFdColumns()) {
            insf.append(",").append(column.getFdColumn());
            inss.append(",?");
        }
        insf.append(",fd_parent_id");
        inss.append(",?");
        insert.append("insert into ").append(ticCacheDbTable.getFdTable()).append("(").
        append(insf.toString()).append(") values(").append(inss.toString()).append(")");
        logger.debug(new StringBuilder("INSERT SQL::").append(insert.toString()).toString());
        
        
        logger.debug(new StringBuilder("INSERT SQL::").append(insert.toString()).toString());
        DataSource dataSource=(DataSource)SpringBeanUtil.getBean("dataSource");
        Connection conn=null;
        PreparedStatement psins=null;
        try {
            conn=dataSource.getConnection();
            conn.setAutoCommit(false);
            
            psins=conn.prepareStatement(insert.toString());
            for(int i=0;i<datas.size();i++) {
                // Before row i is added, every 2000 rows the pending batch is sent and committed;
                // e.g. 4500 rows commit rows 0-1999 and 2000-3999 here and the last 500 after the
                // loop. A later failure therefore rolls back only the uncommitted part.
                if(i>0&&i%2000==0) {
                    psins.executeBatch();
                    conn.commit();
                }
                JSONObject data=datas.getJSONObject(i);
                // n is the 1-based parameter index, advanced in the same order the column list was
                // built so each value lands in its column.
                int n=0;
                
                n++;
                psins.setString(n, IDGenerator.generateID());
                for(TicCacheDbColumn column:ticCacheDbTable.getFdColumns()) {
                    String value=getString(data,column.getFdColumn());
                    n++;
                    psins.setString(n, value);
                }
                n++;
                psins.setString(n,fdParentId);
                psins.addBatch();
                
            }
            psins.executeBatch();
            conn.commit();
        }
        catch(Exception ex) {
            logger.error("开始INSERT缓存数据",ex);
            ex.printStackTrace();
            if(conn!=null) {
                conn.rollback();
            }
            throw ex;
        }
        finally {
            JdbcUtils.closeStatement(psins);
            JdbcUtils.closeConnection(conn);
        }
    }
    
    /**
     * Refreshes the cache for one conditions UUID from the json fields fdConditionsUuid,
     * fdTableName and datas. If delete or insert throws, status becomes "00" and false is returned
     * instead of the exception; a failure in the first flag update is not caught and propagates.
     */
    @Override
    public boolean addInDbTable(JSONObject json) throws Exception {
        String fdConditionsUuid=json.getString("fdConditionsUuid");
        String fdTableName=json.getString("fdTableName");
        this.setCacheUpdateFlag(fdConditionsUuid, fdTableName, "01");
        try {
            // Old rows are deleted first so repeated refreshes do not accumulate rows for the same
            // UUID; delete and insert commit in separate transactions.
            this.clearCacheData(fdTableName, fdConditionsUuid);
            addCacheData(fdTableName,json.getJSONArray("datas"),fdConditionsUuid);
            this.setCacheUpdateFlag(fdConditionsUuid, fdTableName, "02");
            return true;
        }
        catch(Exception ex) {
            ex.printStackTrace();
            this.setCacheUpdateFlag(fdConditionsUuid, fdTableName, "00");
            return false;
        }
    }

    /**
     * Reads cached rows for params' conditions UUID and rewrites params.getOuts() in place, so the
     * result travels through params; returns null when it completes.
     */
    @Override
    public String execute(RelationParamsTemplate params) throws Exception {
        TicCacheMainTable mt=ticCacheMainTableService.findByUuId(params.getConditionsUUID());
        //获取缓存表的字段信息
        TicCacheDbTable ticCacheDbTable=ticCacheDbTableService.findByTableName(mt.getFdTableName());
        // Describes the cache table as an ordered JSON object (table name plus each column's name,
        // title and type) and hands it to params converted to a net.sf.json object.
        JSONObject table=new JSONObject(true);
        table.put("tableName", ticCacheDbTable.getFdTable());
        JSONArray columns=new JSONArray();
        // fns holds the configured column names, used below to keep only out fields that a cache
        // column can supply.
        List<String> fns=new ArrayList<String>();
        for(TicCacheDbColumn column:ticCacheDbTable.getFdColumns()) {
            fns.add(column.getFdColumn());
            JSONObject col=new JSONObject(true);
            col.put("name", column.getFdColumn());
            col.put("title", column.getFdName());
            col.put("type", column.getFdType());
            columns.add(col);
        }
        table.put("columns", columns);
        params.setCacheTable(net.sf.json.JSONObject.fromObject(table.toString()));
        List<RelationParamsField> newFieldList=new ArrayList<RelationParamsField>();
        List<RelationParamsField> outFieldList=params.getOuts();
        
        for(RelationParamsField field:outFieldList) {
        }
                    
        DataSource dataSource=(DataSource)SpringBeanUtil.getBean("dataSource");
        Connection conn=null;
        PreparedStatement pss=null;
        ResultSet rs=null;
        try {
            conn=dataSource.getConnection();
            // Rows are selected by fd_parent_id, the same key addCacheData writes, with no ORDER
            // BY.
            pss=conn.prepareStatement(new StringBuilder("select * from ").append(ticCacheDbTable.getFdTable()).append(" where fd_parent_id=?").toString());
            pss.setString(1, params.getConditionsUUID());
            rs=pss.executeQuery();
            int i=1;
            // Without paging every row is read; with paging only the first row is read.
            if(!this.isPage(params)) {
                while(rs.next()) {
                    for(RelationParamsField outField:outFieldList) {
                        // Each out field whose id is a cache column is cloned with this row's
                        // value and a 1-based row index; e.g. two rows and out fields a and x,
                        // where only a is a column, yield a at rows 1 and 2 while x is dropped.
                        if(fns.contains(outField.getFieldId())) {
                            RelationParamsField newField=(RelationParamsField)outField.clone();
                            //读取缓存表数据
                            newField.setFieldValue(rs.getString(outField.getFieldId()));
                            newField.setRowIndex(i);
                            newFieldList.add(newField);
                        }
                    }
                    i++;
                }
            }
            else {
                if(rs.next()) {
                    for(RelationParamsField outField:outFieldList) {
                        if(fns.contains(outField.getFieldId())) {
                            RelationParamsField newField=(RelationParamsField)outField.clone();
                            //读取缓存表数据
                            newField.setFieldValue(rs.getString(outField.getFieldId()));
                            newField.setRowIndex(i);
                            newFieldList.add(newField);
                        }
                    }
                    i++;
                }
            }
            // The original out fields are replaced by the new list; when no row or no matching
            // column exists, the list is left empty.
            outFieldList.clear();
            if(newFieldList.size()>0) {
                outFieldList.addAll(newFieldList);
            }
        }
        catch(Exception ex) {
            logger.error("开始INSERT缓存数据",ex);
            ex.printStackTrace();
            // Rollback is attempted only when the connection is not auto-committing; this method
            // never turns auto-commit off.
            if(conn!=null&&!conn.getAutoCommit()) {
                conn.rollback();
            }
            throw ex;
        }
        finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(pss);
            JdbcUtils.closeConnection(conn);
        }
        return null;
    }
    
    /**
     * Paging counts as on only when both page size and page number are positive; e.g. size 10 with
     * page 0 gives false.
     */
    private boolean isPage(RelationParamsTemplate params) {
        int currentPageNum=params.getPageSize();
        int pageNum=params.getPageNum();
        if(currentPageNum>0&&pageNum>0) {
            return true;
        }
        return false;
    }

    @Override
    public void doTaskUpdate(TicCacheParameter ticCacheParameter) {
        try {
            TicCacheSyncJob ticCacheSyncJob = ticCacheSyncJobService
                    .findByFuncId(ticCacheParameter.getFdFuncId(),null);
            if (ticCacheSyncJob.getFdUseCache()) {
                List list = sysQuartzJobService.getCoreModels(ticCacheParameter,
                        new StringBuilder("tic_cache_#").append(ticCacheParameter.getFdConditionsUuid()).toString());
                if (list.isEmpty()) {
                    this.ticCacheParameterService.add(ticCacheParameter);
                    this.handleTask(ticCacheParameter,
                            ticCacheSyncJob.getFdCronExpression());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The job key repeats the one doTaskUpdate checks, and the JSON parameter carries fdQuartzId,
     * fdFuncId and fdConditionUuid, the keys doCacheData in the job service reads back.
     */
    private void handleTask(TicCacheParameter ticCacheParameter, String expr) {
        SysQuartzJob job = new SysQuartzJob();
        job.setFdCronExpression(expr);
        job.setFdEnabled(true);
        job.setFdJobMethod("doCacheData");
        job.setFdJobService("ticCacheJobService");
        job.setFdKey(new StringBuilder("tic_cache_#").append(ticCacheParameter.getFdConditionsUuid()).toString());
        job.setFdModelId(ticCacheParameter.getFdId());
        job.setFdModelName(ModelUtil.getModelClassName(ticCacheParameter));
        JSONObject json = new JSONObject(true);
        json.put("fdQuartzId", job.getFdId());
        json.put("fdFuncId", ticCacheParameter.getFdFuncId());
        json.put("fdConditionUuid", ticCacheParameter.getFdConditionsUuid());
        job.setFdParameter(json.toString());
        job.setFdRequired(true);
        job.setFdSubject(ticCacheParameter.getFdName());
        try {
            // A failed add is printed and swallowed, so the parameter saved in doTaskUpdate
            // remains without a job.
            sysQuartzJobService.add(job);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setSysQuartzJobService(ISysQuartzJobService sysQuartzJobService) {
        this.sysQuartzJobService = sysQuartzJobService;
    }

    public void setTicCacheSyncJobService(
            ITicCacheSyncJobService ticCacheSyncJobService) {
        this.ticCacheSyncJobService = ticCacheSyncJobService;
    }

    public void setTicCacheParameterService(
            ITicCacheParameterService ticCacheParameterService) {
        this.ticCacheParameterService = ticCacheParameterService;
    }
    
    
}
