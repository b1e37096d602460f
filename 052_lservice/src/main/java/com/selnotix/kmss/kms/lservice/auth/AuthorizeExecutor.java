/*
 * Writes producer reader rows directly over JDBC for one Readers layer. The reader table comes
 * from the producer model's fdProducerReaders property. The producer's existing rows for the layer
 * are deleted, or in removal mode the rows for every hierarchy containing the root customer id.
 * Outside removal mode, fresh rows are batched from every enabled IAuthorizeReaders bean, plus the
 * customer's own producer readers when the customer is itself a producer. Delete and insert share
 * one commit on the passed connection.
 */
package com.selnotix.kmss.kms.lservice.auth;

import com.selnotix.kmss.constant.BaseTreeConstant;
import com.selnotix.kmss.kms.lservice.auth.interfaces.IAuthorizeReaders;
import com.selnotix.kmss.kms.lservice.model.ICustomerMain;
import com.selnotix.kmss.kms.lservice.model.IProducerMain;
import com.selnotix.kmss.kms.lservice.model.ProducerReader;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class AuthorizeExecutor implements BaseTreeConstant{
	
	private static final Logger logger = LoggerFactory.getLogger(AuthorizeExecutor.class);
	
	
	/**
	 * Looked up once in the static initializer and reused by every call.
	 */
	private static List<IAuthorizeReaders> authorizeReaders;

	static {
		authorizeReaders = SpringBeanUtil.getBeansForType(IAuthorizeReaders.class);
	}
       	
	/**
	 * 利用jdbc直接在数据库保存该层的授权信息
	 * @param readers
	 * @param conn
	 * @throws Exception 
	 */
	public static void resetAuthExecute(Readers readers,Connection conn) throws Exception{
		IProducerMain producer = (IProducerMain)readers.getMain();
		ICustomerMain customer = readers.getRoot();
		String mainName = ModelUtil.getModelClassName(producer);
		SysDictModel mainModel = SysDataDict.getInstance().getModel(mainName);
		SysDictListProperty prop = (SysDictListProperty)mainModel.getPropertyMap().get("fdProducerReaders");
		// Models with no fdProducerReaders dictionary property are left untouched.
		if(prop==null){ return; }
		String tableName = prop.getTable();
		PreparedStatement deletePs = null ;
		PreparedStatement readerPs = null ;
		try{
			// With auto-commit off, the delete and the inserts commit or roll back together.
			conn.setAutoCommit(false);
			//先删除相关的
			String deleteSql = "delete from "+tableName+" where fd_main_id =? and fd_hierarchy_id ";
			String hierarchyParam;
			if(readers.getIsRemove()){
				//说明是该层及下层所有的都是被删除
				deleteSql +="like ?";
				// Example: root id "abc" gives "%abc%". That matches hierarchy ids such as "xabcx"
				// and "xabcxdefx", so the whole subtree under that customer is cleared for this
				// producer.
				hierarchyParam = "%"+customer.getFdId()+"%";
			}else{
				deleteSql += "=?";
				// Outside removal mode only rows with exactly this layer's hierarchy id are
				// replaced.
				hierarchyParam = readers.getFdHierarchyId();
			}
			deletePs = conn.prepareStatement(deleteSql);
			deletePs.setString(1, producer.getFdId());
			deletePs.setString(2, hierarchyParam);
			deletePs.executeUpdate();
			
			//需要重新设置新的授权
			if(!readers.getIsRemove()){
				String insertSql = "insert into "+tableName+" (fd_id,fd_model_id,fd_model_name,fd_main_id,fd_reader_id,fd_hierarchy_id) "
						+ "values(?,?,?,?,?,?)";
				
				readerPs = conn.prepareStatement(insertSql);
				doReadersBatch(readerPs,customer,producer,readers.getFdHierarchyId());
				readerPs.executeBatch();
			}
			
			conn.commit();
		}catch(Exception e){
			conn.rollback();
			logger.error("重置权限失败：", e);
			throw e;
		}finally{
			JdbcUtils.closeStatement(deletePs);
			JdbcUtils.closeStatement(readerPs);
		}
	}

	/**
	 * Collects reader ids from each provider whose enable accepts the customer. Each collected id
	 * becomes one batched row tagged with the customer, this producer and the layer's hierarchy
	 * id.
	 */
	private static void doReadersBatch(PreparedStatement readerPs,ICustomerMain customer,IProducerMain producer,String fdHierarchyId) throws SQLException {
		String mainId = producer.getFdId();
		List<String> ids = new ArrayList<String>();
		for(IAuthorizeReaders authorizeReader:authorizeReaders){
			if(!authorizeReader.enable(customer)){
				continue;
			}
			List<String> readerIds = authorizeReader.getReaders(customer);
			ArrayUtil.concatTwoList(readerIds, ids);
		}
		String modelName = ModelUtil.getModelClassName(customer);
		String fdId = customer.getFdId();
		for(String id:ids){
			readerPs.setString(1, IDGenerator.generateID());
			readerPs.setString(2, fdId);
			readerPs.setString(3, modelName);
			readerPs.setString(4, mainId);
			readerPs.setString(5, id);
			readerPs.setString(6, fdHierarchyId);
			readerPs.addBatch();
		}
		// A customer that is also a producer has its own reader rows copied, each hierarchy id
		// extended by this producer's id and "x". For example, "xAx" with producer "B" becomes
		// "xAxBx", the same shape Readers builds.
		if(customer instanceof IProducerMain){
			List<ProducerReader> readers = ((IProducerMain)customer).getFdProducerReaders();
			for(ProducerReader reader:readers){
				readerPs.setString(1, IDGenerator.generateID());
				readerPs.setString(2, fdId);
				readerPs.setString(3, modelName);
				readerPs.setString(4, mainId);
				readerPs.setString(5, reader.getFdReaderId());
				//和customer一样，学习服务也拥有层级
				readerPs.setString(6, reader.getFdHierarchyId()+mainId+"x");
				readerPs.addBatch();
			}
		}
	}
	
	

}
