/*
 * Rebuilds each person's integral ranking record. calculate blocks overlapping runs and compares
 * the configured rank update time with the score service's end date. execute then walks every
 * person id, loads or creates that person's total, fills its week, month, year and all-time detail
 * records and saves it. Week figures are summed by type from per-type source tables, while month,
 * year and all-time figures are aggregated from kms_integral_month_report. After all persons, the
 * team ranking is recalculated, and only then does the rank update time move to the end date.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.constant.IntegralTypes;
import com.selnotix.kmss.kms.integral.model.KmsIntegralConfig;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonMonthRDetail;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonRDetail;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotalRDetail;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonWeekRDetail;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonYearRDetail;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonRDetailService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonTotalService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamRankService;
import com.selnotix.kmss.kms.integral.util.KmsIntegralSQLUtil;
import com.selnotix.kmss.kms.integral.util.KmsIntegralUtil;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.SQLQuery;

public class KmsIntegralPersonTotalServiceImp extends BaseServiceImp implements IKmsIntegralPersonTotalService {
	private static Log logger = LogFactory.getLog(KmsIntegralPersonTotalServiceImp.class);

	/**
	 * Checked and set under the instance monitor in calculate, so a second concurrent call returns
	 * at once. It is volatile so that the reset in finally, done outside the lock, is seen by
	 * other threads.
	 */
	private volatile boolean locked = false;

	private IKmsIntegralTeamRankService kmsIntegralTeamRankService = null;

	private IKmsIntegralPersonRDetailService kmsIntegralPersonRDetailService = null;

	private KmsIntegralScoreSumService kmsIntegralScoreSumService = null;

	/**
	 * Native SQL that sums one person's rows in kms_integral_month_report. The column order a to
	 * totalRiches is what saveModel reads by index 1 to 8, and callers append extra fd_month
	 * conditions after the trailing where clause.
	 */
	private static final String QUERY_HQL = "select max( s.fd_person) as a,sum(fd_exp_score) as b,sum(fd_exp_riches) as c,sum(fd_doc_score) as d,sum(fd_doc_riches) as e,sum(fd_other_score) as f,sum(fd_other_riches) as g,sum(fd_exp_score+fd_doc_score+fd_other_score) as totalScore,sum(fd_exp_riches+fd_doc_riches+fd_other_riches) as totalRiches from kms_integral_month_report s where s.fd_person=:fdPersonId ";

	public void setKmsIntegralTeamRankService(IKmsIntegralTeamRankService kmsIntegralTeamRankService) {
		this.kmsIntegralTeamRankService = kmsIntegralTeamRankService;
	}

	/** 人员统计明细 **/
	public void setKmsIntegralPersonRDetailService(IKmsIntegralPersonRDetailService kmsIntegralPersonRDetailService) {
		this.kmsIntegralPersonRDetailService = kmsIntegralPersonRDetailService;
	}

	public void setKmsIntegralScoreSumService(KmsIntegralScoreSumService kmsIntegralScoreSumService) {
		this.kmsIntegralScoreSumService = kmsIntegralScoreSumService;
	}

	@Override
	public void calculate() {
		synchronized (this) {
			if (locked) {
				logger.debug("积分排行任务同步已在执行中，本次操作无效");
				return;
			}
			locked = true;
		}
		try {
			KmsIntegralConfig config = new KmsIntegralConfig(false);
			Date startDate = kmsIntegralScoreSumService.getStartDate(config.getIntegralRankUpdateTime());
			Date endDate = kmsIntegralScoreSumService.getEndDate();
			// Nothing is done when start equals end or when either date is null (see equals); the
			// finally block still clears the flag.
			if (equals(startDate, endDate)) {
				return;
			}
			// Order matters: the team ranking runs after every person total is saved, and the
			// update time is stored only after both succeed. Any exception skips that save, so the
			// next run starts again from the old time.
			execute(config.getIntegralFdSpecialIds());
			// 1.处理排行榜
			kmsIntegralTeamRankService.calculate();
			// 2.处理成功后 设置更新时间
			setIntegralRankUpdateTime(config, endDate);
		} catch (Exception e) {
			logger.error("积分排行任务执行异常", e);
			e.printStackTrace();
		} finally {
			locked = false;
		}

	}

	/** 设置执行时间--排行榜 **/
	private void setIntegralRankUpdateTime(KmsIntegralConfig config, Date endDate) throws Exception {
		config.setIntegralRankUpdateTime(endDate);
		config.save();
	}

	/**
	 * Treats a null on either side as equal, so a missing date stops calculate rather than running
	 * it.
	 */
	private boolean equals(Date startDate, Date endDate) {
		if ((startDate != null) && (endDate != null)) {
			if (startDate.getTime() != endDate.getTime()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 按人员统计排行榜
	 */
	public void execute(String fdSpecialIds) throws Exception {
		List<String> orgIds = kmsIntegralScoreSumService.findAllPersonIds();
		for (String orgId : orgIds) {
			// The person's existing total, if any; only the first row is used.
			List detailList = findList("fdPerson='" + orgId + "'", null);
			// 如果是配置的特殊人员，在积分排行榜中删除
			if ((fdSpecialIds != null) && (fdSpecialIds.indexOf(orgId) != -1)) {
				if ((!ArrayUtil.isEmpty(detailList)) && (detailList.size() > 0)) {
					this.delete((KmsIntegralPersonTotal) detailList.get(0));
				}
				continue;
			}
			KmsIntegralPersonTotal personTotal = null;
			if (!ArrayUtil.isEmpty(detailList)) {
				personTotal = (KmsIntegralPersonTotal) detailList.get(0);
			} else {
				personTotal = new KmsIntegralPersonTotal();
			}
			// Each sum step creates its detail record when missing and updates it before the
			// parent total is saved.
			sumWeekScore(orgId, KmsIntegralUtil.getWeekTime(), personTotal);
			sumMonthScore(orgId, personTotal);
			sumYearScore(orgId, personTotal);
			sumTotalScore(orgId, personTotal);
			saveModel(personTotal, orgId);
		}
	}

	/** 统计周积分 **/
	private void sumWeekScore(String fdPersonId, Date docCreateTime, KmsIntegralPersonTotal personTotal)
			throws Exception {
		if (personTotal.getFdWeek() == null) {
			personTotal.setFdWeek(new KmsIntegralPersonWeekRDetail());
		}
		KmsIntegralPersonWeekRDetail fdWeek = personTotal.getFdWeek();
		for (IntegralTypes type : IntegralTypes.values()) {
			StringBuilder hql = new StringBuilder();
			// The select list, table and extra where block come from KmsIntegralSQLUtil, and the
			// block must declare the :fdPersonId parameter set below. Only rows with fd_status 1
			// created on or after the week start are counted.
			hql.append("select ").append(KmsIntegralSQLUtil.getField(type)).append(" from ")
					.append(KmsIntegralSQLUtil.getTableName(type)).append(" where fd_status=1"
							+ " and doc_create_time>=:docCreateTime ").append(KmsIntegralSQLUtil.buildBlock(type));
			SQLQuery query = querySQL(hql.toString());
			query.setTimestamp("docCreateTime", docCreateTime);
			query.setString("fdPersonId", fdPersonId);
			List<Object[]> recordList = query.list();
			fill(recordList, type, personTotal.getFdWeek());
		}
		// Week totals are the sum of the three categories, taken after every type has been filled.
		fdWeek.setFdTotalScore(fdWeek.getFdDocScore() + fdWeek.getFdExpScore() + fdWeek.getFdOtherScore());
		fdWeek.setFdTotalRiches(fdWeek.getFdDocRiches() + fdWeek.getFdExpRiches() + fdWeek.getFdOtherRiches());
		kmsIntegralPersonRDetailService.update(fdWeek);
	}

	/** 统计月积分 **/
	private void sumMonthScore(String fdPersonId, KmsIntegralPersonTotal personTotal) throws Exception {
		if (personTotal.getFdMonth() == null) {
			personTotal.setFdMonth(new KmsIntegralPersonMonthRDetail());
		}
		StringBuilder sql = new StringBuilder();
		sql.append(QUERY_HQL);
		sql.append("  and s.fd_month=:yearAndMonth");
		// Only the current month's report row matches.
		Long yearAndMonth = KmsIntegralUtil.getYearAndMonth(new Date());
		Query query = querySQL(sql.toString()).setString("fdPersonId", fdPersonId);
		query.setLong("yearAndMonth", yearAndMonth);
		saveModel(query.list(), personTotal.getFdMonth());
	}

	/** 统计年积分 **/
	private void sumYearScore(String fdPersonId, KmsIntegralPersonTotal personTotal) throws Exception {
		if (personTotal.getFdYear() == null) {
			personTotal.setFdYear(new KmsIntegralPersonYearRDetail());
		}
		StringBuilder sql = new StringBuilder();
		sql.append(QUERY_HQL);
		sql.append(" and s.fd_month>:yearAndMonth");
		// Example: for 201307, integer division by 100 gives 2013 and appending "00" gives 201300,
		// so fd_month > 201300 picks 201301 through 201307.
		Long yearAndMonth = Long.valueOf(KmsIntegralUtil.getYearAndMonth(new Date()) / 100 + "00"); // 如　2013年为201300
		Query query = querySQL(sql.toString()).setString("fdPersonId", fdPersonId);
		query.setLong("yearAndMonth", yearAndMonth);
		saveModel(query.list(), personTotal.getFdYear());
	}

	/** 统计总积分 **/
	private void sumTotalScore(String fdPersonId, KmsIntegralPersonTotal personTotal) throws Exception {
		if (personTotal.getFdTotal() == null) {
			personTotal.setFdTotal(new KmsIntegralPersonTotalRDetail());
		}
		// No month filter, so the sums cover every month report row for the person.
		Query query = querySQL(QUERY_HQL);
		query.setString("fdPersonId", fdPersonId);
		saveModel(query.list(), personTotal.getFdTotal());
	}

	/**
	 * Copies the first row's score (column 0) and riches (column 1) into the fields for the type:
	 * exp goes to Exp, knowledge to Doc, any other type to Other. An empty result leaves the
	 * fields as they were.
	 */
	private void fill(List<Object[]> recordList, IntegralTypes type, KmsIntegralPersonRDetail personRDetail) {
		if (recordList.isEmpty()) {
			return;
		}
		Object[] obj = recordList.get(0);
		Long score = convertToLong(obj[0]);
		Long riches = convertToLong(obj[1]);
		switch (type) {
		case exp:
			personRDetail.setFdExpScore(score);
			personRDetail.setFdExpRiches(riches);
			break;
		case knowledge:
			personRDetail.setFdDocScore(score);
			personRDetail.setFdDocRiches(riches);
			break;
		default:
			personRDetail.setFdOtherScore(score);
			personRDetail.setFdOtherRiches(riches);
		}
	}

	/**
	 * Index 0 is the max(fd_person) column and is skipped. The query aggregates without grouping,
	 * so a person with no month rows still yields one row of nulls, which convertToLong turns into
	 * zeros.
	 */
	private void saveModel(List<Object[]> scoreList, KmsIntegralPersonRDetail detail) throws Exception {
		if ((scoreList.isEmpty()) || (scoreList.size() == 0)) {
			return;
		}
		Object[] obj = scoreList.get(0);
		detail.setFdExpScore(convertToLong(obj[1]));
		detail.setFdExpRiches(convertToLong(obj[2]));
		detail.setFdDocScore(convertToLong(obj[3]));
		detail.setFdDocRiches(convertToLong(obj[4]));
		detail.setFdOtherScore(convertToLong(obj[5]));
		detail.setFdOtherRiches(convertToLong(obj[6]));
		detail.setFdTotalScore(convertToLong(obj[7]));
		detail.setFdTotalRiches(convertToLong(obj[8]));
		kmsIntegralPersonRDetailService.update(detail);
	}

	/**
	 * Links the total to the person found for the id, stamps the update time and saves it through
	 * the base service.
	 */
	private void saveModel(KmsIntegralPersonTotal personTotal, String orgId) throws Exception {
		personTotal.setFdPerson(kmsIntegralScoreSumService.findPerson(orgId));
		personTotal.setFdUpdateTime(new Date());
		this.update(personTotal);
	}

	private Long convertToLong(Object obj) {
		// Null becomes 0; other values are parsed from their string form, so a numeric aggregate
		// such as 42 becomes 42L.
		return Long.valueOf(String.valueOf(obj == null ? Integer.valueOf(0) : obj));
	}

	private SQLQuery querySQL(String sql) throws Exception {
		// Native SQL on the current Hibernate session of the base DAO.
		return getBaseDao().getHibernateSession().createSQLQuery(sql);
	}

	@Override
	public List findRankByPerson(List fdPersons) throws Exception {
		HQLInfo hql = new HQLInfo();
		// Returns every stored total whose person id is in the given list.
		hql.setWhereBlock("fdPerson.fdId in (:idList)");
		hql.setParameter("idList", fdPersons);
		return this.findList(hql);
	}

	@Override
	public KmsIntegralPersonTotal findRankByPerson(String fdPersonId) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("fdPerson.fdId =:fdPersonId");
		hql.setParameter("fdPersonId", fdPersonId);
		List list = this.findList(hql);
		// First matching total, or null when the person has none.
		if (!list.isEmpty()) {
			return (KmsIntegralPersonTotal) list.get(0);
		}
		return null;
	}

}
