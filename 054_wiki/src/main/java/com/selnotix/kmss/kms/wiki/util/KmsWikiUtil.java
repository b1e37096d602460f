/*
 * Static helpers over wiki entries and their versions, which share one fdFirstId. The version
 * whose own fdId equals fdFirstId is treated as the first. The helpers query by fdFirstId to list
 * version ids, all versions, and their authors. isLock and isPerfecting read the lock record
 * stored for an entry's subject and treat it as active for 60 minutes. The main service is looked
 * up from Spring on first use and kept in a static field.
 */
package com.selnotix.kmss.kms.wiki.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.wiki.model.KmsWikiLock;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Query;

public class KmsWikiUtil {
	private static IKmsWikiMainService kmsWikiMainService = null;

	/**
	 * Looks the service up lazily, so it is fetched only when first needed and reused on later
	 * calls.
	 */
	private static IKmsWikiMainService getKmsWikiMainService() {
		if (kmsWikiMainService == null) {
			kmsWikiMainService = (IKmsWikiMainService) SpringBeanUtil
					.getBean("kmsWikiMainService");
		}
		return kmsWikiMainService;
	}

	/**
	 * Joins the ids of all versions sharing the entry's fdFirstId with commas, e.g. versions a and
	 * b give "a,b". With no versions it returns "".
	 */
	public static String getIdsByCurVersion(KmsWikiMain curMain)
			throws Exception {
		String ids = "";
		List list = getIdListByCurVersion(curMain.getFdFirstId());
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String fdId = list.get(i).toString();
				if (i == 0) {
					ids = fdId;
				} else {
					ids = StringUtil.linkString(ids, ",", fdId);
				}
			}
			return ids;
		}
		return ids;
	}

	/**
	 * Turns the comma list into a quoted list: "a,b" first becomes "a','b" and is then wrapped
	 * with a single quote on each side. An empty result is returned unchanged.
	 */
	public static String getIdsSqlByCurVersion(KmsWikiMain curMain)
			throws Exception {
		String ids = getIdsByCurVersion(curMain);
		if (StringUtil.isNotNull(ids)) {
			ids = ids.replace(",", "','");
			ids = StringUtil.linkString("'", ids, "'");
		}
		return ids;
	}

	/**
	 * Runs HQL directly on the service's Hibernate session, and distinct removes duplicate ids.
	 */
	public static List getIdListByCurVersion(String fdFirstId) throws Exception {
		StringBuilder hql = new StringBuilder(
				"select distinct kmsWikiMain.fdId from KmsWikiMain kmsWikiMain where kmsWikiMain.fdFirstId = :fdFirstId");
		Query queryParent = getKmsWikiMainService().getBaseDao()
				.getHibernateSession().createQuery(hql.toString());
		queryParent.setParameter("fdFirstId", fdFirstId);
		List list = queryParent.list();
		return list;
	}

	public static List getAllVersionByFirstId(String fdFirstId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsWikiMain.fdFirstId = :fdFirstId");
		hqlInfo.setParameter("fdFirstId", fdFirstId);
		return getKmsWikiMainService().findList(hqlInfo);
	}

	/**
	 * Takes the document author for the first version and the creator for later versions. Each
	 * person is added once, checked with List.contains, in query order.
	 */
	public static List getAuthorListByFirstId(String fdFirstId) throws Exception {
		List allVersion = getAllVersionByFirstId(fdFirstId);
		List authorList = new ArrayList();
		if (allVersion.size() > 0) {
			for (int i = 0; i < allVersion.size(); i++) {
				KmsWikiMain kmsWikiMain = (KmsWikiMain) allVersion.get(i);
				SysOrgPerson per = null;
				if (kmsWikiMain.getFdId().equals(fdFirstId)) {
					if (kmsWikiMain.getDocAuthor() != null) {
						per = (SysOrgPerson) (kmsWikiMain.getDocAuthor());
					}
				} else {
					per = kmsWikiMain.getDocCreator(); // 维基词条更新后版本取编者与首个版本取编者逻辑不同
				}

				if (per != null && !authorList.contains(per)) {
					authorList.add(per);
				}
			}
			return authorList;
		}
		return authorList;

	}

	/**
	 * Uses the same selection as getAuthorListByFirstId but builds a semicolon-joined id string.
	 * An id is added only when indexOf finds no occurrence of it in the string built so far. Later
	 * versions must have a non-null creator here.
	 */
	public static String getAuthorIdsByFirstId(String fdFirstId)
			throws Exception {
		List allVersion = getAllVersionByFirstId(fdFirstId);
		String authorIds = "";
		if (allVersion.size() > 0) {
			for (int i = 0; i < allVersion.size(); i++) {
				KmsWikiMain kmsWikiMain = (KmsWikiMain) allVersion.get(i);
				String authorId = "";
				if (kmsWikiMain.getFdId().equals(fdFirstId)) {
					if (kmsWikiMain.getDocAuthor() != null) {
						authorId = kmsWikiMain.getDocAuthor().getFdId();
					}
				} else {
					authorId = kmsWikiMain.getDocCreator().getFdId(); // 维基词条更新后版本取编者与首个版本取编者逻辑不同
				}

				if (StringUtil.isNotNull(authorId)
						&& authorIds.indexOf(authorId) == -1) {
					authorIds = StringUtil.linkString(authorIds, ";", authorId);
				}
			}
			return authorIds;
		}
		return authorIds;

	}

	/**
	 * Checks only the first lock row with the same subject. Minutes are truncated by integer
	 * division, so a lock set 60 min 59 s ago gives lag 60 and still counts, while at 61 min it
	 * lapses. The entry counts as locked only for a user other than the lock's own user.
	 */
	public static Boolean isLock(KmsWikiMain curVersion) throws Exception {
		String docSubject = curVersion.getDocSubject();
		boolean flag = false;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsWikiLock.docSubject = :docSubject");
		hqlInfo.setParameter("docSubject", docSubject);
		List<KmsWikiLock> kmsWikiLockList = ((IBaseService) SpringBeanUtil
				.getBean("kmsWikiLockService")).findList(hqlInfo);

		if (kmsWikiLockList.size() > 0
				&& kmsWikiLockList.get(0).getFdLockTime() != null) {
			Date recordTime = kmsWikiLockList.get(0).getFdLockTime();
			Date currentTime = new Date();
			long lag = currentTime.getTime() - recordTime.getTime();
			lag = lag / 60 / 1000; // 转换为分钟
			if (lag <= 60) {
				if (!kmsWikiLockList.get(0).getFdUserId().equals(UserUtil.getUser().getFdId())) {
					flag = true; // lag <= 60
				}
			}
		}
		return flag;
	}

	/**
	 * Applies the same 60-minute test as isLock but ignores who holds the lock, so it also returns
	 * true for the lock's own user.
	 */
	public static Boolean isPerfecting(KmsWikiMain curVersion)
			throws Exception {
		String docSubject = curVersion.getDocSubject();
		boolean flag = false;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsWikiLock.docSubject = :docSubject");
		hqlInfo.setParameter("docSubject", docSubject);
		List<KmsWikiLock> kmsWikiLockList = ((IBaseService) SpringBeanUtil
				.getBean("kmsWikiLockService")).findList(hqlInfo);

		if (kmsWikiLockList.size() > 0
				&& kmsWikiLockList.get(0).getFdLockTime() != null) {
			Date recordTime = kmsWikiLockList.get(0).getFdLockTime();
			Date currentTime = new Date();
			long lag = currentTime.getTime() - recordTime.getTime();
			lag = lag / 60 / 1000; // 转换为分钟
			if (lag <= 60) {

				flag = true; // lag <= 60
			}
		}
		return flag;
	}

	/**
	 * Builds a context-relative docThumb URL from the entry id alone, e.g. id "abc" ends the URL
	 * with "&fdId=abc".
	 */
	public static String getImgUrl(KmsWikiMain kmKnow, HttpServletRequest request)
			throws Exception {
		StringBuilder docThumbUrl = new StringBuilder(
				"/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=docThumb&modelName=com.selnotix.kmss.kms.wiki.model.KmsWikiMain&fdId=");
		docThumbUrl.append(kmKnow.getFdId());
		return docThumbUrl.toString();
	}
}
