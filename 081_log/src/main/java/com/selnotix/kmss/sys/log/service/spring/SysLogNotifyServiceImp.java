/*
 * Stores notification log records in search indexes through the injected DAO and reads them back.
 * A form is copied into a model, and the DAO is asked for an index based on that record. Lookups
 * by id read a creation time out of the id to pick one index. Searches turn the form's filters
 * into a query over the indexes for the asked period. The DAO must be set through its setter
 * before any call.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.sys.log.dao.ISysLogNotifyDao;
import com.selnotix.kmss.sys.log.forms.SysLogNotifyForm;
import com.selnotix.kmss.sys.log.forms.SysLogNotifyQueryForm;
import com.selnotix.kmss.sys.log.model.SysLogNotify;
import com.selnotix.kmss.sys.log.service.ISysLogNotifyService;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.elastic.ElasticQueryBuilders;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.sunbor.web.tag.Page;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysLogNotifyServiceImp implements ISysLogNotifyService {

	private ISysLogNotifyDao sysLogNotifyDao;

	public void setSysLogNotifyDao(ISysLogNotifyDao sysLogNotifyDao) {
		this.sysLogNotifyDao = sysLogNotifyDao;
	}

	private Logger logger = LoggerFactory
			.getLogger(SysLogNotifyServiceImp.class);

	/**
	 * Always assigns a fresh id and the current create time, replacing any id the form carried,
	 * before copying the form into a model. Returns false for a null form or a failed bean copy;
	 * the copy error is only logged.
	 */
	@Override
	public Boolean add(SysLogNotifyForm dto) {
		Boolean result = false;
		if (dto != null) {
			dto.setFdId(IDGenerator.generateID());
			dto.setFdCreateTime(new Date());
			logger.debug(
					new StringBuilder("notify fdId").append(dto.getFdId())
							.toString());
			SysLogNotify sysLogSystem = new SysLogNotify();
			try {
				BeanUtils.copyProperties(sysLogSystem, dto);
				String index = sysLogNotifyDao.getIndexByData(sysLogSystem);
				result = sysLogNotifyDao.addRefresh(index, sysLogSystem);
			} catch (IllegalAccessException | InvocationTargetException e) {
				logger.error("sysLogSystem数据copy 异常", e);
			}
		}
		return result;
	}

	/**
	 * A blank id returns null. Otherwise the index is chosen from the creation time that
	 * IDGenerator reads out of the id itself, so the lookup goes to one dated index rather than a
	 * wildcard.
	 */
	@Override
	public SysLogNotify findById(String fdTargetId) {
		if (StringUtils.isNotBlank(fdTargetId)) {
			SearchSourceBuilders searchBuilders = new SearchSourceBuilders();
			searchBuilders.must(
					ElasticQueryBuilders.term("fdTargetIds", fdTargetId));
			Date date = IDGenerator.getIDCreateTime(fdTargetId);
			String index = ElasticUtil.getIndexByRule(LogConstant.LogType.NOTIFY, date);
			return sysLogNotifyDao.findById(index, fdTargetId);
		}
		return null;
	}

	/**
	 * Calendar.MONTH is zero-based, hence the +1: a time in March gives month 3. The trailing "*"
	 * turns the year-and-month prefix into a pattern matching every index that starts with it.
	 */
	@Override
	public String getSearchIndex(Date time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		return ElasticUtil.getIndexPre(LogConstant.LogType.NOTIFY, calendar.get(Calendar.YEAR),
				(calendar.get(Calendar.MONTH) + 1)) + "*";
	}


	/**
	 * Returns null unless the form and both time bounds are present. Subject and notify type must
	 * match exactly, while targets match as a phrase. Results come newest first by create time.
	 */
	@Override
	public Page search(SysLogNotifyQueryForm sysLogNotifyQueryForm) {
		if (sysLogNotifyQueryForm != null
				&& sysLogNotifyQueryForm.getCreateTimeBegin() != null
				&& sysLogNotifyQueryForm.getCreateTimeEnd() != null) {
			SearchSourceBuilders searchSourceBuilders = new SearchSourceBuilders();
			if (StringUtils.isNotBlank(sysLogNotifyQueryForm.getFdSubject())) {
				searchSourceBuilders.must(ElasticQueryBuilders
						.term("fdSubject", sysLogNotifyQueryForm.getFdSubject()));
			}
			if (sysLogNotifyQueryForm.getFdNotifyType() != null) {
				searchSourceBuilders
						.filter(ElasticQueryBuilders.term("fdNotifyType",
								sysLogNotifyQueryForm.getFdNotifyType()));
			}
			if (sysLogNotifyQueryForm.getFdNotifyTargets() != null) {
				searchSourceBuilders
						.must(ElasticQueryBuilders.matchPhrase("fdNotifyTargets",
								sysLogNotifyQueryForm.getFdNotifyTargets()));
			}
			searchSourceBuilders.filter(ElasticQueryBuilders.range("fdCreateTime",
					DateUtil.convertDateToString(sysLogNotifyQueryForm.getCreateTimeBegin(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.convertDateToString(sysLogNotifyQueryForm.getCreateTimeEnd(), "yyyy-MM-dd HH:mm:ss")));
			searchSourceBuilders.sort("fdCreateTime",
					SearchSourceBuilders.SortOrder.DESC);
			searchSourceBuilders.from(sysLogNotifyQueryForm.getPageNo());
			searchSourceBuilders.size(sysLogNotifyQueryForm.getPageSize());
			String index = getSearchIndex(sysLogNotifyQueryForm.getCreateTimeBegin(),
					sysLogNotifyQueryForm.getCreateTimeEnd());
			return sysLogNotifyDao.search(index, searchSourceBuilders);
		}
		return null;
	}

	/**
	 * Sends a prebuilt query to whatever index the builder itself carries.
	 */
	@Override
	public Page search(SearchSourceBuilders searchSourceBuilders) {
		return sysLogNotifyDao.search(searchSourceBuilders.getIndex(), searchSourceBuilders);
	}
}
