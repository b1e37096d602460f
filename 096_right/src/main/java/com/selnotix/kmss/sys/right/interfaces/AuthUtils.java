/*
 * Checks whether a record has at least one entry in one of its authorization list properties,
 * without loading that list into memory. Each public has* method passes one property-name constant
 * to hasItem. hasItem looks up that list property's table and column in the data dictionary entry
 * for the model class. It then gets the model's service bean from Spring and runs a one-row
 * existence query on the JDBC connection of that service's Hibernate session. Any failure on this
 * path is logged as a warning and rethrown to the caller.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.jdbc.ReturningWork;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public final class AuthUtils {
	private final static Logger logger = LoggerFactory.getLogger(AuthUtils.class);
	
	/**
	 * These are the property names that hasItem looks up in a model's dictionary property map, so
	 * a model class must declare each property it is queried for. An undeclared property leaves
	 * the lookup null, and the resulting exception is logged and rethrown.
	 */
	public static final String FIELD_READERS = "authReaders";
	public static final String FIELD_EDITORS = "authEditors";

	public static final String FIELD_OTHER_READERS = "authOtherReaders";
	public static final String FIELD_OTHER_EDITORS = "authOtherEditors";

	public static final String FIELD_ALL_READERS = "authAllReaders";
	public static final String FIELD_ALL_EDITORS = "authAllEditors";

	
	public static final String FIELD_TMP_READERS = "authTmpReaders";
	public static final String FIELD_TMP_EDITORS = "authTmpEditors";

	// 可打印修改的附件
	public static final String FIELD_ATT_COPYS = "authAttCopys";
	// 可下载附件
	public static final String FIELD_ATT_DOWNLOADS = "authAttDownloads";
	// 可打印附件
	public static final String FIELD_ATT_PRINTS = "authAttPrints";
	
	// 可打印修改的临时附件
	public static final String FIELD_TMP_ATT_COPYS = "authTmpAttCopys";
	// 可下载的临时附件
	public static final String FIELD_TMP_ATT_DOWNLOADS = "authTmpAttDownloads";
	// 可打印的临时附件
	public static final String FIELD_TMP_ATT_PRINTS = "authTmpAttPrints";
	
	/**
	 * 指定fdId的文档条目是否存在可阅读者数据，仅查询数据库，不会查询出所有的可阅读者。
	 */
	public static boolean hasAuthReaders(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_READERS,fdId, modelClassName);
	}

	public static boolean hasAuthEditors(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_EDITORS, fdId, modelClassName);
	}
	
	public static boolean hasAuthAllReaders(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_ALL_READERS, fdId, modelClassName);
	}
	public static boolean hasAuthAllEditors(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_ALL_EDITORS, fdId, modelClassName);
	}
	
	public static boolean hasAuthOtherEditors(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_OTHER_EDITORS, fdId, modelClassName);
	}
	
	public static boolean hasAuthOtherReaders(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_OTHER_READERS, fdId, modelClassName);
	}

	public static boolean hasAuthTmpReaders(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_TMP_READERS, fdId, modelClassName);
	}
	public static boolean hasAuthTmpEditors(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_TMP_EDITORS, fdId, modelClassName);
	}
	
	public static boolean hasAuthAttCopys(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_ATT_COPYS, fdId, modelClassName);
	}
	
	public static boolean hasAuthAttDownloads(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_ATT_DOWNLOADS, fdId, modelClassName);
	}
	
	public static boolean hasAuthAttPrints(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_ATT_PRINTS, fdId, modelClassName);
	}
	
	public static boolean hasAuthTmpAttCopys(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_TMP_ATT_COPYS, fdId, modelClassName);
	}
	
	public static boolean hasAuthTmpAttDownloads(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_TMP_ATT_DOWNLOADS, fdId, modelClassName);
	}
	
	public static boolean hasAuthTmpAttPrints(final String fdId, String modelClassName) throws Exception {
		return hasItem(FIELD_TMP_ATT_PRINTS, fdId, modelClassName);
	}
	
	// 以下是公共SQL封装
    private static boolean hasItem(String fieldName, final String fdId, String modelClassName) throws Exception {
    	IBaseService baseService = null;
    	try {
	    	// The cast expects a list property. An unknown model or property ends in a
	    	// NullPointerException or ClassCastException, which the catch below logs and rethrows.
	    	SysDictModel dictModel = SysDataDict.getInstance().getModel(modelClassName);
	    	SysDictListProperty property = (SysDictListProperty) dictModel.getPropertyMap().get(fieldName);
			final String table = property.getTable();
			final String column = property.getColumn();
			final String serviceBean = dictModel.getServiceBean();
			
			// The service bean is used only to reach its DAO's Hibernate session, so the query
			// runs on that session's connection.
			baseService = (IBaseService) SpringBeanUtil.getBean(serviceBean);
			Boolean dbHas = baseService.getBaseDao().getSession().doReturningWork(new ReturningWork<Boolean>() {
	
				@Override
				public Boolean execute(Connection connection) throws SQLException {
					PreparedStatement ps = null;
					ResultSet rs = null;
					try {
						// Only fdId is a bind parameter; the table and column names are spliced in
						// from the dictionary. For table T and column C the text is "select 1 from
						// T where C = ?".
						String sqlTmpl = new StringBuilder().append("select 1 from ").append(table).append(" where ")
								.append(column).append(" = ?").toString();
						if (logger.isDebugEnabled()) {
							logger.debug("hasItem(fieldName = " + fieldName + ", fdId = " + fdId + ", modelClassName = "
									+ modelClassName + ") 对应的sql " + sqlTmpl);
						}
						ps = connection.prepareStatement(sqlTmpl);
						ps.setString(1, fdId);
						// Only existence matters, so at most one row is fetched, and any matching
						// row gives TRUE.
						ps.setMaxRows(1);
						rs = ps.executeQuery();

						if (rs.next()) {
							return Boolean.TRUE;
						} else {
							return Boolean.FALSE;
						}
					} finally {
						// The result set and statement are closed here, but the connection belongs
						// to the session and is left open.
						JdbcUtils.closeResultSet(rs);
						JdbcUtils.closeStatement(ps);
					}
				}
			});
			return dbHas;
    	} catch (Exception e) {
    		// The original exception is rethrown after logging, so callers such as
    		// BaseAuthModel.hasAuthReaders can catch it and fall back to reading the list.
    		if (logger.isWarnEnabled()) {
    			logger.warn(new StringBuilder()
                        .append("查询 ")
    					.append(fieldName)
    					.append(" 存在问题时异常，请确认 ")
    					.append(modelClassName)
    					.append(" 的字典信息是否匹配：")
                        .append(e.getMessage())
                        .toString());
            }
    		throw e;
		}
	}
}
