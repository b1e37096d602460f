/*
 * Looks up the stored WeChat configurations for a given ekp id.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.model.YworkWechatConfig;
import com.selnotix.kmss.third.ywork.service.IYworkWechatConfigService;
import com.selnotix.kmss.util.KmssMessages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class YworkWechatConfigServiceImpl extends BaseServiceImp implements IYworkWechatConfigService{
	
	//【日志】
	private static final Log logger = LogFactory.getLog(
			YworkWechatConfigServiceImpl.class);

	/**
	 * Returns every match, newest fdAlterTime first. A query failure is logged and then raised
	 * again as a KmssRuntimeException that carries the original exception, so the method never
	 * returns a partial list.
	 */
	@Override
	public List<YworkWechatConfig> findYworkWechatConfigCondition(
			String ekpId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fdEkpid=:fdEkpid");
        hqlInfo.setParameter("fdEkpid", ekpId);
        hqlInfo.setOrderBy("fdAlterTime desc");
        List<YworkWechatConfig> result = new ArrayList<YworkWechatConfig>();
		try {
			result = findList(hqlInfo);
		} catch (Exception e) {
			logger.info("YworkWechatConfigServiceImpl.findYworkWechatConfigCondition,异常信息:"+e.getMessage());
	        KmssMessages messages = new KmssMessages();
	        messages.addError(e);
	        throw new KmssRuntimeException(messages);
		}
		return result;
	}

}
