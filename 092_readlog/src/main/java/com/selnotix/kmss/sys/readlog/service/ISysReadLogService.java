package com.selnotix.kmss.sys.readlog.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * 阅读日志接口
 */
public interface ISysReadLogService extends IBaseCoreInnerService {

	// 根据阅读实体信息读取阅读者列表
	public List getReaderList(String fdModelName, String fdModelId)
			throws Exception;

	// 根据阅读实体信息分页读取阅读者
	public Page getReaderLogPage(String fdModelName, String fdModelId,
			int pageNo, int pageSize, String... fdOrders) throws Exception;

	// 根据阅读实体信息读取阅读次数
	public int getReadLogCount(String fdModelName, String fdModelId)
			throws Exception;

	// 增加一条阅读记录
	public String add(IBaseModel entity, IBaseModel mainModel) throws Exception;

	// 更新阅读统计总数
	public void updateMainModelReadCount() throws Exception;

	// 更新阅读统计总数(多线程)
	public void updateMainModelReadCountByThread()
			throws Exception;

}
