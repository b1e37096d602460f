/*
 * Lists modeling applications as pairs of id and display name, where each name ends with a version
 * suffix. It rewrites the caller's HQLInfo to join each application's version record and lets
 * VersionUtil add its version conditions. It then runs the superclass query and formats each
 * returned row.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationDataService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义功能开发的基础表单业务接口实现
 *
 */
public class ModelingApplicationDataServiceImp extends ExtendDataServiceImp
		implements IModelingApplicationDataService {
	private static Logger logger = LoggerFactory.getLogger(ModelingApplicationDataServiceImp.class);

	protected IModelingApplicationService modelingApplicationService;

	public void setModelingApplicationService(IModelingApplicationService modelingApplicationService) {
		this.modelingApplicationService = modelingApplicationService;
	}

	// 查询应用列表，名称后附加版本信息
	@Override
	public List findValue(HQLInfo hqlInfo) throws Exception {
		List<String[]> rtnValue = new ArrayList<String[]>();
		String selectBlock = hqlInfo.getSelectBlock();
		// String.split drops trailing empty strings, so the array is empty only when the select
		// block is made of commas alone; in that case an empty list is returned without any query.
		String[] selectArr = selectBlock.split(",");
		if (selectArr.length < 1) {
			return rtnValue;
		}
		// The two version columns land at row indexes 2 and 3, which the loop reads, so the
		// incoming select block is expected to hold exactly an id and then a name.
		selectBlock = selectBlock
				+ ",fdVersion.fdStatus,fdVersion.fdVersion";
		hqlInfo.setSelectBlock(selectBlock);
		// The caller's HQLInfo is changed in place: the model name and join block are overwritten,
		// so any join it carried is replaced.
		hqlInfo.setModelName(ModelingApplication.class.getName());
		hqlInfo.setJoinBlock(" left join modelingApplication.fdVersion fdVersion ");
		VersionUtil.buildVersionHql(hqlInfo);
		List<Object[]> results = super.findValue(hqlInfo);
		if (results == null || results.size() < 1) {
			return rtnValue;
		}
		for (Object[] result : results) {
			String[] rtn = new String[2];
			rtn[0] = result[0].toString();
			// String.valueOf turns a missing status or version into the text "null" before
			// VersionUtil builds the suffix, whereas the id and name must be non-null because
			// toString is called on them.
			String status = String.valueOf(result[2]);
			String version = String.valueOf(result[3]);
			String versionText = VersionUtil.buildVersionText(status, version);
			rtn[1] = result[1].toString() + versionText;
			rtnValue.add(rtn);
		}
		return rtnValue;
	}

}
