/*
 * Writes, updates and searches system log records in search indexes through the injected DAO, and
 * turns base log models into forms. Writes copy a form into a model and ask the DAO for an index
 * based on that record. Searches first check that the log.elastic.urls setting is present and
 * return an empty page when it is not. convertModel builds a form only when log.openLogService is
 * "true"; otherwise it returns null.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.sys.log.common.model.BaseSystemLog;
import com.selnotix.kmss.sys.log.dao.ISysLogSystemDao;
import com.selnotix.kmss.sys.log.forms.SysLogSystemForm;
import com.selnotix.kmss.sys.log.forms.SysLogSystemQueryForm;
import com.selnotix.kmss.sys.log.model.SysLogSystem;
import com.selnotix.kmss.sys.log.service.ISysLogSystemService;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.elastic.ElasticQueryBuilders;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysLogSystemServiceImp implements ISysLogSystemService {

	private ISysLogSystemDao sysLogSystemDao;

	public void setSysLogSystemDao(ISysLogSystemDao sysLogSystemDao) {
		this.sysLogSystemDao = sysLogSystemDao;
	}

	private Logger logger = LoggerFactory
			.getLogger(SysLogSystemServiceImp.class);

	/**
	 * Keeps an id the caller already set and generates one only when it is blank; the create time
	 * is always reset to now. Returns false for a null form or a failed copy.
	 */
	@Override
	public Boolean add(SysLogSystemForm dto) {
		Boolean result = false;
		if (dto != null) {
			if (StringUtils.isBlank(dto.getFdId())) {
				dto.setFdId(IDGenerator.generateID());
			}
			dto.setFdCreateTime(new Date());
			SysLogSystem sysLogSystem = new SysLogSystem();
			try {
				BeanUtils.copyProperties(sysLogSystem, dto);
				String index = sysLogSystemDao.getIndexByData(sysLogSystem);
				result = sysLogSystemDao.add(index, sysLogSystem);
			} catch (IllegalAccessException | InvocationTargetException e) {
				logger.error("sysLogSystem数据copy 异常", e);
			}
		}
		return result;
	}

	/**
	 * A blank id returns null. Otherwise the index comes from the creation time IDGenerator reads
	 * from the id.
	 */
	@Override
	public SysLogSystem findById(String fdTargetId) {
		if (StringUtils.isNotBlank(fdTargetId)) {
			SearchSourceBuilders searchBuilders = new SearchSourceBuilders();
			searchBuilders.must(
					ElasticQueryBuilders.term("fdTargetIds", fdTargetId));
			Date date = IDGenerator.getIDCreateTime(fdTargetId);
			String index = ElasticUtil.getIndexByRule(LogConstant.LogType.SYSTEM, date);
			return sysLogSystemDao.findById(index, fdTargetId);
		}
		return null;
	}

	/**
	 * The month is shifted up from Calendar's zero-based value, and "*" matches every index under
	 * that year-and-month prefix.
	 */
	@Override
	public String getSearchIndex(Date time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		return ElasticUtil.getIndexPre(LogConstant.LogType.SYSTEM, calendar.get(Calendar.YEAR),
				(calendar.get(Calendar.MONTH) + 1)) + "*";
	}

	/**
	 * Returns null when the form or a time bound is missing, and an empty page when no address is
	 * configured. Client IP and subject are phrase matches added as must clauses. Service bean,
	 * success and type are exact terms added as filters.
	 */
	@Override
	public Page search(SysLogSystemQueryForm sysLogSystemQueryForm) {
		if (sysLogSystemQueryForm != null
				&& sysLogSystemQueryForm.getCreateTimeBegin() != null
				&& sysLogSystemQueryForm.getCreateTimeEnd() != null) {
			if (StringUtil.isNull(
					ResourceUtil.getKmssConfigString("log.elastic.urls"))) {
				return new Page();
			}

			String index = getSearchIndex(sysLogSystemQueryForm.getCreateTimeBegin(),
					sysLogSystemQueryForm.getCreateTimeEnd());
			SearchSourceBuilders searchSourceBuilders = new SearchSourceBuilders();
			if (StringUtils.isNotBlank(sysLogSystemQueryForm.getFdClientIp())) {
				searchSourceBuilders
						.must(ElasticQueryBuilders.matchPhrase("fdClientIp",
								sysLogSystemQueryForm.getFdClientIp()));
			}
			if (StringUtils.isNotBlank(sysLogSystemQueryForm.getFdSubject())) {
				searchSourceBuilders
						.must(ElasticQueryBuilders.matchPhrase("fdSubject",
								sysLogSystemQueryForm.getFdSubject()));
			}
			if (sysLogSystemQueryForm.getFdServiceBean() != null) {
				searchSourceBuilders.filter(ElasticQueryBuilders.term("fdServiceBean",
						sysLogSystemQueryForm.getFdServiceBean()));
				
			}
			if (sysLogSystemQueryForm.getFdSuccess() != null) {
				searchSourceBuilders.filter(ElasticQueryBuilders.term("fdSuccess",
								sysLogSystemQueryForm.getFdSuccess()));
			}
			if (sysLogSystemQueryForm.getFdType() != null) {
				searchSourceBuilders.filter(ElasticQueryBuilders.term("fdType",
						sysLogSystemQueryForm.getFdType()));
			}
			// the asked times bound the start time, as a system record keeps no create time
			searchSourceBuilders.filter(ElasticQueryBuilders.range("fdStartTime",
					DateUtil.convertDateToString(sysLogSystemQueryForm.getCreateTimeBegin(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.convertDateToString(sysLogSystemQueryForm.getCreateTimeEnd(), "yyyy-MM-dd HH:mm:ss")));
			// Newest start time first; from and size receive the page number and page size as
			// given.
			searchSourceBuilders.sort("fdStartTime",
					SearchSourceBuilders.SortOrder.DESC);
			searchSourceBuilders.from(sysLogSystemQueryForm.getPageNo());
			searchSourceBuilders.size(sysLogSystemQueryForm.getPageSize());
			return sysLogSystemDao.search(index, searchSourceBuilders);
		}
		return null;
	}

	/**
	 * Uses the index carried by the prebuilt builder, with the same empty page when no address is
	 * configured.
	 */
	@Override
	public Page search(SearchSourceBuilders searchSourceBuilders) {
		if (StringUtil.isNull(
				ResourceUtil.getKmssConfigString("log.elastic.urls"))) {
			return new Page();
		}
		return sysLogSystemDao.search(searchSourceBuilders.getIndex(), searchSourceBuilders);
	}

	/**
	 * Returns false for a null form or one without an id. The index is derived from the copied
	 * record the same way add derives it.
	 */
	@Override
	public Boolean update(SysLogSystemForm dto) {
		Boolean result = false;
		if (dto != null && StringUtils.isNotBlank(dto.getFdId())) {
			SysLogSystem sysLogSystem = new SysLogSystem();
			try {
				BeanUtils.copyProperties(sysLogSystem, dto);
				String index = sysLogSystemDao.getIndexByData(sysLogSystem);
				result = sysLogSystemDao.update(index, sysLogSystem);
			} catch (IllegalAccessException | InvocationTargetException e) {
				logger.error("sysLogSystem数据copy 异常", e);
			}
		}
		return result;
	}

	/**
	 * PropertyUtils copies same-named properties without type conversion, unlike the BeanUtils
	 * copy used for writes. On a copy error, the error is logged and the partly filled form is
	 * still returned.
	 */
	@Override
	public SysLogSystemForm convertModel(BaseSystemLog log) {
		SysLogSystemForm dto = null;
		if ("true".equals(ResourceUtil.getKmssConfigString("log.openLogService"))) {
			dto = new SysLogSystemForm();
			try {
				PropertyUtils.copyProperties(dto, log);
			} catch (IllegalAccessException e) {
				logger.error(null, e);
			} catch (InvocationTargetException e) {
				logger.error(null, e);
			} catch (NoSuchMethodException e) {
			}
		}
		return dto;
	}

}
