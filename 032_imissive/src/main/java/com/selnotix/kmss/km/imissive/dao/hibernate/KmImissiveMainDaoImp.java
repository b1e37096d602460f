/*
 * Saves KmImissiveMain records through ExtendDataDaoImp. On both add and update, when fdYearNo is
 * set, it derives fdNoCreateTime by taking the creation date, or the current time if there is
 * none, and replacing its year. add also stamps the current user and time as creator and creation
 * time, but only after fdNoCreateTime is computed, so the number date follows a caller-supplied
 * creation date. updateAttsKey is a separate bulk HQL update on SysAttMain rows.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveMainDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.hibernate.HibernateException;
import org.hibernate.query.Query;

public class KmImissiveMainDaoImp extends ExtendDataDaoImp implements
		IKmImissiveMainDao {
	@Override
    public String add(IBaseModel modelObj) throws Exception {
		KmImissiveMain kmImissiveMain = (KmImissiveMain) modelObj;
		if (StringUtil.isNotNull(kmImissiveMain.getFdYearNo())) {
			// 年度
			Date fdNoCreateTime = kmImissiveMain.getDocCreateTime();
			// With no creation date yet, the current moment supplies the month, day and time that
			// the year is grafted onto.
			if (kmImissiveMain.getDocCreateTime() == null) {
				fdNoCreateTime = new Date();
			}
			// Keeps the month, day and time of the chosen creation date and replaces only the year; a non-numeric
			// fdYearNo makes parseInt throw NumberFormatException.
			Calendar cal = Calendar.getInstance();
			cal.setTime(fdNoCreateTime);
			// The Calendar is lenient by default, so a creation date of February 29 moved to a
			// non-leap year rolls over to March 1.
			cal.set(Calendar.YEAR, Integer.parseInt(kmImissiveMain.getFdYearNo()));
			fdNoCreateTime = cal.getTime();
			kmImissiveMain.setFdNoCreateTime(fdNoCreateTime);
		}
		kmImissiveMain.setDocCreator(UserUtil.getUser());
		// The creation time is overwritten only after it has been read above; swapping this block
		// above the year logic would base fdNoCreateTime on the stamp instead.
		kmImissiveMain.setDocCreateTime(new Date());
		
		return super.add(kmImissiveMain);
	}

	@Override
    public void update(IBaseModel modelObj) throws Exception {
		KmImissiveMain kmImissiveMain = (KmImissiveMain) modelObj;
		if (StringUtil.isNotNull(kmImissiveMain.getFdYearNo())) {
			// Same derivation as add. update sets no creator or time, so the record's existing
			// docCreateTime supplies month, day and time, and a non-numeric fdYearNo throws
			// NumberFormatException.
			Date fdNoCreateTime = kmImissiveMain.getDocCreateTime();
			if (kmImissiveMain.getDocCreateTime() == null) {
				fdNoCreateTime = new Date();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(fdNoCreateTime);
			cal.set(Calendar.YEAR,Integer.parseInt(kmImissiveMain.getFdYearNo()));
			fdNoCreateTime = cal.getTime();
			kmImissiveMain.setFdNoCreateTime(fdNoCreateTime);
		}
		// The original object is passed on; the cast was needed only to read and set the number
		// date.
		super.update(modelObj);
	}
	
	/**
	 * 按ID批量更新附件的fdKey
	 */
	@Override
	public void updateAttsKey(ArrayList<String> fdIds) throws HibernateException, Exception{
		// Every SysAttMain row whose fdId is in fdIds gets fdKey 'historySignVersion'; the IN
		// clause is built by HQLUtil.buildLogicIN.
		String hql = "update SysAttMain set fdKey='historySignVersion' where "
				+HQLUtil.buildLogicIN("fdId", fdIds);
		Query countQuery = getHibernateSession().createQuery(hql);
		// An HQL bulk update runs in the database directly, so SysAttMain objects already loaded
		// in the session keep their old fdKey; the row count is discarded.
		countQuery.executeUpdate();
	}
	
	
	

}
