/*
 * Persists data source records with native SQL rather than the mapped entity. The password is
 * written from getFdPasswordOri, and the reader links in comp_dbcp_reader are kept in step with
 * the model's authReaders list.
 */
package com.selnotix.kmss.component.dbop.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.component.dbop.dao.ICompDbcpDao;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.List;

public class CompDbcpDaoImp extends BaseDaoImp implements ICompDbcpDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		CompDbcp dbcp = (CompDbcp) modelObj;
		// Positional parameters are bound from index 0 in column order. The record id must already
		// be set on the model, because it is both inserted and returned.
		String sql = "insert into comp_dbcp(fd_id, fd_name, fd_type, fd_driver, fd_url, fd_username, fd_password, fd_description,auth_reader_flag) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?,?)";
		getHibernateSession().createNativeQuery(sql).setString(0, dbcp.getFdId())
				.setString(1, dbcp.getFdName()).setString(2, dbcp.getFdType())
				.setString(3, dbcp.getFdDriver()).setString(4, dbcp.getFdUrl())
				.setString(5, dbcp.getFdUsername()).setString(6, dbcp.getFdPasswordOri())
				.setString(7, dbcp.getFdDescription())
				.setBoolean(8, dbcp.getAuthReaderFlag())
				.executeUpdate();
		
		List<SysOrgElement> authReaders = dbcp.getAuthReaders();
		// One comp_dbcp_reader row is inserted per reader; an empty list inserts none.
		if(!ArrayUtil.isEmpty(authReaders)){
			for(SysOrgElement readers:authReaders){
				sql = "insert into comp_dbcp_reader(fd_doc_id,auth_reader_id) "
						+ "values (?, ?)";
				getHibernateSession().createNativeQuery(sql).setString(0, dbcp.getFdId())
						.setString(1,readers.getFdId()).executeUpdate();
			}
		}
		
		return dbcp.getFdId();
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		CompDbcp dbcp = (CompDbcp) modelObj;
		// The id is bound last, at index 8, to match the where clause that follows the eight set
		// columns.
		String sql = "update comp_dbcp set fd_name=?, fd_type=?, fd_driver=?, fd_url=?, fd_username=?, fd_password=?, fd_description=?, auth_reader_flag=? where fd_id=?";
		getHibernateSession().createNativeQuery(sql).setString(0, dbcp.getFdName()).setString(1, dbcp
				.getFdType()).setString(2, dbcp.getFdDriver()).setString(3, dbcp
				.getFdUrl()).setString(4, dbcp.getFdUsername()).setString(5, dbcp
				.getFdPasswordOri()).setString(6, dbcp.getFdDescription())
				.setBoolean(7, dbcp.getAuthReaderFlag()).setString(8, dbcp
				.getFdId()).executeUpdate();

		// All existing reader links are deleted before the current list is inserted. After an
		// update the table holds exactly the model's readers, and none when the list is empty.
		sql = "delete from comp_dbcp_reader where fd_doc_id=?";
		getHibernateSession().createNativeQuery(sql).setString(0, dbcp.getFdId()).executeUpdate();
		List<SysOrgElement> authReaders = dbcp.getAuthReaders();
		if(!ArrayUtil.isEmpty(authReaders)){
			for(SysOrgElement readers:authReaders){
				sql = "insert into comp_dbcp_reader(fd_doc_id,auth_reader_id) "
						+ "values (?, ?)";
				getHibernateSession().createNativeQuery(sql).setString(0, dbcp.getFdId())
						.setString(1,readers.getFdId()).executeUpdate();
			}
		}
	}

}
