package com.selnotix.kmss.sys.webservice2.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceLog;
import com.sunbor.web.tag.Page;

/**
 * 接口和服务日志Dao设计
 * 
 */
public interface ISysWebserviceLogDao extends IBaseDao {

	/**
	 * 获取服务日志
	 * 
	 * @param fid
	 *            日志ID
	 * @return
	 * @throws Exception
	 */
	public SysWebserviceLog findServiceLog(String fid) throws Exception;

	/**
	 * 获取访问接口的次数
	 * 
	 * @param serviceName
	 *            接口英文名称
	 * @param userName
	 *            用户登录ID
	 * @return
	 * @throws Exception
	 */
	public int countAccessFrequency(String serviceName, String userName)
			throws Exception;

	/**
	 * 获取性能分析
	 * 
	 * @param serviceName
	 *            接口英文名称
	 * @param pageno
	 *            页数
	 * @param rowsize
	 *            每页大小
	 * @return
	 * @throws Exception
	 */
	public Page findTimeoutPage(String serviceName, int pageno, int rowsize)
			throws Exception;

}
