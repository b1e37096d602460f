/*
 * Recomputes each team's ranking figures by loading or creating a rank record with four detail
 * buckets (week, month, year and total), filling them with score and riches sums, deriving
 * per-person averages and saving it all. The week bucket is summed live from each integral type's
 * source table, filtered by creation time and by the person IDs expanded from the team's members.
 * The month, year and total buckets are summed from the team monthly report table. calculate
 * drives the order initModel, calculateScore, countAvg, then save, and every query runs on the
 * DAO's current Hibernate session.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.constant.IntegralTypes;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeam;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRank;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRankDetail;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonRDetailService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamMonthReportService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamRankService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamService;
import com.selnotix.kmss.kms.integral.util.KmsIntegralSQLUtil;
import com.selnotix.kmss.kms.integral.util.KmsIntegralUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;

public class KmsIntegralTeamRankServiceImp extends  BaseServiceImp implements IKmsIntegralTeamRankService {

	private static Log logger = LogFactory.getLog(KmsIntegralTeamRankServiceImp.class); 
	private boolean locked = false;
	//下面的service都是公共类都要用到.
	IKmsIntegralTeamService kmsIntegralTeamService;
	private IKmsIntegralTeamMonthReportService kmsIntegralTeamMonthReportService;
	IKmsIntegralPersonRDetailService kmsIntegralPersonRDetailService;
	private ISysOrgCoreService sysOrgCoreService = null;
	public void setKmsIntegralTeamService(
			IKmsIntegralTeamService kmsIntegralTeamService) {
		this.kmsIntegralTeamService = kmsIntegralTeamService;
	}
	

	public void setKmsIntegralTeamMonthReportService(
			IKmsIntegralTeamMonthReportService kmsIntegralTeamMonthReportService) {
		this.kmsIntegralTeamMonthReportService = kmsIntegralTeamMonthReportService;
	}


	public void setKmsIntegralPersonRDetailService(
			IKmsIntegralPersonRDetailService kmsIntegralPersonRDetailService) {
		this.kmsIntegralPersonRDetailService = kmsIntegralPersonRDetailService;
	}


	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}


	/**
	 * Runs once for each team, and a null or empty team list does nothing. calculateScore must run
	 * before countAvg because it sets the person count that the averages divide by. The session is
	 * flushed after each team so that team's rank and detail writes are sent to the database
	 * before the next team starts.
	 */
	public void calculate() throws Exception {
		List<KmsIntegralTeam>  teamList = this.kmsIntegralTeamService.findList(null, null);
		KmsIntegralTeamRank kmsIntegralTeamRank = null;
		if(teamList!=null && teamList.size()>0 ) {
			for (KmsIntegralTeam kmsIntegralTeam : teamList) {
				kmsIntegralTeamRank = initModel(kmsIntegralTeamRank,kmsIntegralTeam.getFdId());
				calculateScore(kmsIntegralTeam,kmsIntegralTeamRank);
				kmsIntegralTeamRank.setFdLastTime(new Date());
				kmsIntegralTeamRank.setFdTeam(kmsIntegralTeam);
				// Each of the four buckets gets its averages set and is saved through the person
				// detail service before the rank itself is updated.
				this.kmsIntegralPersonRDetailService.update(countAvg(kmsIntegralTeamRank.getFdWeek(),kmsIntegralTeamRank));
				this.kmsIntegralPersonRDetailService.update(countAvg(kmsIntegralTeamRank.getFdMonth(),kmsIntegralTeamRank));
				this.kmsIntegralPersonRDetailService.update(countAvg(kmsIntegralTeamRank.getFdYear(),kmsIntegralTeamRank));
				this.kmsIntegralPersonRDetailService.update(countAvg(kmsIntegralTeamRank.getFdTotal(),kmsIntegralTeamRank));
				this.update(kmsIntegralTeamRank);
				getBaseDao().flushHibernateSession();
			}
		}
	}

	/**
	 * Integer division, so the result is truncated: a total of 25 over 4 persons gives 6. A person
	 * count of zero gives averages of 0.
	 */
	private KmsIntegralTeamRankDetail countAvg(
			KmsIntegralTeamRankDetail k, KmsIntegralTeamRank kmsIntegralTeamRank) {
		if(kmsIntegralTeamRank.getFdPersonCount() == 0) {
			k.setFdAvgScore(0);
			k.setFdAvgRiches(0);
			return k;
		}
		k.setFdAvgScore(Integer.parseInt(k.getFdTotalScore()+"") / kmsIntegralTeamRank.getFdPersonCount());
		k.setFdAvgRiches(Integer.parseInt(k.getFdTotalRiches()+"") / kmsIntegralTeamRank.getFdPersonCount());
		return k;
	}


	/**
	 * The person count is the size of the expanded ID list, so it counts persons after expansion
	 * rather than the raw member entries.
	 */
	private void calculateScore(KmsIntegralTeam kmsIntegralTeam,
			KmsIntegralTeamRank kmsIntegralTeamRank) throws Exception {
		List allPersons = this.sysOrgCoreService.expandToPersonIds(kmsIntegralTeam.getAllPersons());
		kmsIntegralTeamRank.setFdPersonCount(allPersons.size());
		this.kmsIntegralTeamMonthReportService.findList("fdTeam.fdId='" + kmsIntegralTeam.getFdId() +"'", null);
		//本周得分的统计
		sumWeekScore(kmsIntegralTeam, KmsIntegralUtil.getWeekTime(), kmsIntegralTeamRank.getFdWeek(), allPersons);
		// Month, year and total all read the team monthly report table, and they differ only in
		// the fd_month filter appended to getSql.
		sumMonthScore(kmsIntegralTeam,kmsIntegralTeamRank.getFdMonth());
		sumYearScore(kmsIntegralTeam,kmsIntegralTeamRank.getFdYear());
		sumTotalScore(kmsIntegralTeam,kmsIntegralTeamRank.getFdTotal());
	}

	private void sumWeekScore(KmsIntegralTeam kmsIntegralTeam,
			Date docCreateTime, KmsIntegralTeamRankDetail teamRankDetail, List allPersons) throws Exception{
		// With no persons the bucket is zeroed and no query runs, since an empty IN list for
		// :fdPersonId would not form valid SQL.
		if(allPersons.isEmpty()) {
			teamRankDetail.clearScore();
			return;
		}
		SQLQuery query;
		// One query runs per integral type, and fill writes only that type's bucket. An empty
		// result leaves the bucket's previous value in place, which matters when initModel
		// reloaded an existing rank.
		for(IntegralTypes type :IntegralTypes.values()){
			query = querySQL("select "+ KmsIntegralSQLUtil.getField(type) +" from "+KmsIntegralSQLUtil.getTableName(type)
				+ " where fd_status=1 and doc_create_time>=:docCreateTime " +buildBlock(type));
			query.setTimestamp("docCreateTime",  docCreateTime);
			query.setParameterList("fdPersonId", allPersons);
			fill(query.list(), type, teamRankDetail);
		}
		// Unlike the report-based buckets, the week totals are added up here from the three type
		// buckets.
		teamRankDetail.setFdTotalScore(teamRankDetail.getFdDocScore() + teamRankDetail.getFdExpScore() + teamRankDetail.getFdOtherScore());
		teamRankDetail.setFdTotalRiches(teamRankDetail.getFdDocRiches() + teamRankDetail.getFdExpRiches() + teamRankDetail.getFdOtherRiches());
	}
	
	/**
	 * For the knowledge type the person filter is on owner_id, and for every other type it is on
	 * fd_person_id; both bind the same :fdPersonId list.
	 */
	public static String buildBlock(IntegralTypes type){
		if(type == IntegralTypes.knowledge)
			return "and owner_id in(:fdPersonId) ";
		else
			return "and fd_person_id in(:fdPersonId) ";
		
	}

	private void sumMonthScore(KmsIntegralTeam kmsIntegralTeam,
			KmsIntegralTeamRankDetail teamRankDetail) throws Exception{
		String sql = getSql();
		// Keeps only the report row whose fd_month equals the current value returned by
		// getYearAndMonth.
		sql+="  and s.fd_month=:yearAndMonth";
		Long yearAndMonth = KmsIntegralUtil.getYearAndMonth(new Date());
		Query query = querySQL(sql).setString("teamId", kmsIntegralTeam.getFdId());
		query.setLong("yearAndMonth", yearAndMonth);
		saveModel(query.list(),teamRankDetail);
	}

	private void sumYearScore(KmsIntegralTeam kmsIntegralTeam,
			KmsIntegralTeamRankDetail teamRankDetail) throws Exception{
		String sql = getSql();
		Long yearAndMonth = KmsIntegralUtil.getYearAndMonth(new Date());
		// Replaces the last two digits with 00, so a value of 123405 becomes 123400 and the strict
		// > keeps 123401 onward, that is, the months sharing the leading digits.
		yearAndMonth = Long.valueOf(yearAndMonth.longValue()/100 + "00");
		sql+=" and s.fd_month>:yearAndMonth";
		Query query = querySQL(sql).setString("teamId", kmsIntegralTeam.getFdId());
		query.setLong("yearAndMonth", yearAndMonth);
		saveModel(query.list(),teamRankDetail);
	}


	private void sumTotalScore(KmsIntegralTeam kmsIntegralTeam,
			KmsIntegralTeamRankDetail teamRankDetail) throws HibernateException, Exception {
		// There is no month filter here, so this sums all of the team's reports.
		Query query = querySQL(getSql()).setString("teamId", kmsIntegralTeam.getFdId());
		saveModel(query.list(),teamRankDetail);
	}
	
	/**
	 * Column order matters: saveModel reads positions 0 to 7 as exp score, exp riches, doc score,
	 * doc riches, other score, other riches, total score and total riches.
	 */
	private String getSql(){
		return "select sum(fd_exp_score) as b,sum(fd_exp_riches) as c,sum(fd_doc_score) as d,sum(fd_doc_riches) as e,"
				+ "sum(fd_other_score) as f,sum(fd_other_riches) as g,sum(fd_exp_score+fd_doc_score+fd_other_score) as totalScore,"
				+ "sum(fd_exp_riches+fd_doc_riches+fd_other_riches) as totalRiches from kms_integral_team_m_report s where s.fd_Team=:teamId ";
	}


	private void saveModel(List<Object[]> scoreList, KmsIntegralTeamRankDetail detail) throws Exception {
		// An empty list leaves the detail unchanged.
		if(scoreList.isEmpty() || scoreList.size() ==0) return;
		//此sql是一定能返回数据的,哪怕是0,没有数据啊,返回的最后也应该是0.
		Object[] obj = scoreList.get(0);
		detail.setFdExpScore(convertToLong(obj[0]));
		detail.setFdExpRiches(convertToLong(obj[1]));
		detail.setFdDocScore(convertToLong(obj[2]));
		detail.setFdDocRiches(convertToLong(obj[3]));
		detail.setFdOtherScore(convertToLong(obj[4]));
		detail.setFdOtherRiches(convertToLong(obj[5]));
		detail.setFdTotalScore(convertToLong(obj[6]));
		detail.setFdTotalRiches(convertToLong(obj[7]));
	}


	/**
	 * SUM yields null when no rows match, and that null becomes 0. Going through the string form
	 * lets any numeric type the driver returns be parsed, provided it prints as a whole number.
	 */
	private Long convertToLong(Object obj ) {
		return Long.valueOf(String.valueOf( (obj == null) ? 0:obj));
	}

	private SQLQuery querySQL(String sql) throws Exception{ 
		SQLQuery query;
		// Builds native SQL rather than HQL, so the strings use table and column names, not entity
		// properties.
		query = getBaseDao().getHibernateSession().createSQLQuery(sql);
		return query;
	}
	
	/**
	 * 积分的统计是根据积分人进行统计.而此处是要统计总积分和财富,只要把这些都加起来就OK了.
	 * @param recordList
	 * @param type
	 * @param personRDetail
	 */
	private void fill(List<Object[]> recordList, IntegralTypes type,
			KmsIntegralTeamRankDetail personRDetail) {
		if(recordList.isEmpty()) return;
			// Only the first row is read, taking column 0 as score and column 1 as riches, with
			// null becoming 0.
			Object[] obj = recordList.get(0);
			Long score = Long.valueOf(String.valueOf( (obj[0] == null) ? 0:obj[0]));
			Long riches = Long.valueOf(String.valueOf( (obj[1] == null) ? 0:obj[1]));
			// exp and knowledge have their own buckets, and every other type writes the other
			// bucket with a plain set. If several types fall through to that branch, the last one
			// iterated is the value kept.
			switch(type){
			case exp: personRDetail.setFdExpScore(score);personRDetail.setFdExpRiches(riches);break;
			case knowledge : personRDetail.setFdDocScore(score);personRDetail.setFdDocRiches(riches);break;
			default : personRDetail.setFdOtherScore(score);personRDetail.setFdOtherRiches(riches);break;
			};
	}

	/**
	 * The incoming rank argument is overwritten in both branches, so passing the previous team's
	 * rank has no effect. A new rank gets four empty details so the later steps have buckets to
	 * write into.
	 */
	private KmsIntegralTeamRank initModel(
			KmsIntegralTeamRank kmsIntegralTeamRank, String teamId) throws Exception {
		@SuppressWarnings("unchecked")
		List<KmsIntegralTeamRank> detailList = this.findList("fdTeam.fdId='"+teamId+"'", null);
		if(detailList.size()>0) kmsIntegralTeamRank = detailList.get(0);
		else {
			kmsIntegralTeamRank = new KmsIntegralTeamRank();
			kmsIntegralTeamRank.setFdWeek(new KmsIntegralTeamRankDetail());
			kmsIntegralTeamRank.setFdMonth(new KmsIntegralTeamRankDetail());
			kmsIntegralTeamRank.setFdYear(new KmsIntegralTeamRankDetail());
			kmsIntegralTeamRank.setFdTotal(new KmsIntegralTeamRankDetail());
		}
		return kmsIntegralTeamRank;
	}

}
