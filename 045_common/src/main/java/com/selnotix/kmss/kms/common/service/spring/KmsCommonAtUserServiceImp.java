/*
 * Handles @mentions in comment text. The same pattern finds "@name" tokens of 1 to 20 word
 * characters or CJK characters. getUserIds turns the names into org-element ids. filterAtArea
 * rewrites each token into a profile link, or back to plain text when no element has that name.
 * addAtRecord writes one mention row per user id with JDBC on the Hibernate session's connection.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.service.IKmsCommonAtUserService;
import com.selnotix.kmss.sys.hibernate.spi.ConnectionWrapper;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.UserUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @指定人员
 */
public class KmsCommonAtUserServiceImp extends BaseServiceImp implements
		IKmsCommonAtUserService {
	private ISysOrgElementService sysOrgElementService;
	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	@Override
	public List<String> getUserIds(String commentContent,
			RequestContext requestContext) throws Exception {
		List<String> ids = new ArrayList<String>();

		// Names are taken without the "@", and the set removes repeats. One name can still return
		// several ids when several org elements share it.
		Pattern pat = Pattern
				.compile("@[\\u4e00-\\u9fa5a-zA-Z0-9_-]{1,20}");
		Matcher mat = pat.matcher(commentContent);
		Set<String> userSet = new  HashSet<String>();
		int n = 0;
		while (mat.find()) {
			String atUser = mat.group(0);
			userSet.add(atUser.substring(1));
		}
		if(userSet.size()>0){
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock(" sysOrgElement.fdId ");
			hqlInfo.setWhereBlock(" sysOrgElement.fdName in(:name) ");
			hqlInfo.setParameter("name", userSet);
			List<String> idNameList = sysOrgElementService
					.findList(hqlInfo);
			for(int i=0;i<idNameList.size();i++){
				String userId = idNameList.get(i);
				ids.add(userId);
			}
			return ids;
		}
		return ids;
	}
	@Override
	public String filterAtArea(String commentContent,
			RequestContext requestContext) throws Exception {
		Pattern pat = Pattern
				.compile("@[\\u4e00-\\u9fa5a-zA-Z0-9_-]{1,20}");
		Matcher mat = pat.matcher(commentContent);
		Set<String> userSet = new  HashSet<String>();
		int n = 0;
		// The matcher keeps scanning the original text while commentContent grows. Each earlier
		// wrap adds "{$" and "$}", which is 4 characters, so offsets shift by 4*n. Example: in "@a
		// @b", the second match starts at 3, and after one wrap it sits at 3+4=7.
		while (mat.find()) {
			String atUser = mat.group(0);
			userSet.add(atUser.substring(1));
			// 标记查询到的字符串位置
			int strStart = mat.start(0);
			int strEnd = mat.end(0);
			int plusIndex = 4 * n;
			String beginStr = commentContent.substring(0, strStart + plusIndex);
			String endStr = commentContent.substring(strEnd + plusIndex);
			commentContent = beginStr + "{$" + atUser+"$}" +  endStr;
			n++;
		}
		// Each token is first marked as {$@name$}. Names that have an org element become links to
		// the person zone, keyed by that element's id.
		if(userSet.size()>0){
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock(" sysOrgElement.fdId,sysOrgElement.fdName ");
			hqlInfo.setWhereBlock(" sysOrgElement.fdName in(:name) ");
			hqlInfo.setParameter("name", userSet);
			List<String[]> idNameList = sysOrgElementService
					.findList(hqlInfo);
			Set<String> resultUser= new HashSet<String>();
			for(int i=0;i<idNameList.size();i++){
				Object[] idAndName = idNameList.get(i);
				String userId = idAndName[0].toString();
				String userName= idAndName[1].toString();
				resultUser.add(userName);
                String replaceStr = "<a class=\'com_author\' target=\'_blank\'"
                        +" href=\'"+requestContext.getContextPath()
						+"/sys/person/sys_person_zone/"
						+"sysPersonZone.do?method=view&fdId="+userId+"\'>"
						+"@"+userName+"</a>";
				//进行替换
				Pattern userPat = Pattern.compile("\\{\\$\\@"+userName+"\\$\\}");
				Matcher m = userPat.matcher(commentContent);
				commentContent = m.replaceAll(replaceStr);
			}
			// Names with no matching org element lose their markers and go back to plain "@name".
			Set<String> mixedSet = new HashSet<String>();
			mixedSet.addAll(userSet);
			mixedSet.removeAll(resultUser);
			//替换剩下的混合括号
			for(String uName : mixedSet) {
				String repStr = "@"+uName;
				Pattern userPat = Pattern.compile("\\{\\$\\@"+uName+"\\$\\}");
				Matcher match = userPat.matcher(commentContent);
				commentContent = match.replaceAll(repStr);				
			}
			return commentContent;
		}
		return commentContent;
	}
	/**
	 * Every row shares one timestamp. fdModelId goes into fd_message_id, each listed user is the
	 * mentioned user, and the current user is the one who mentioned them. The statement is closed
	 * in finally even when the batch fails.
	 */
	@Override
	public void addAtRecord(List<String> userIdList,String fdModelId,
			RequestContext requestContext) throws Exception {
		StringBuffer sb = new StringBuffer();
		Date date =new Date();
		sb.append("insert into kms_common_at_user(fd_id,doc_create_time,fd_message_id,fd_ated_user_id,fd_at_user_id)");
		sb.append(" values(?,?,?,?,?)");
		PreparedStatement ps = ConnectionWrapper.getInstance().getConnection(
				getBaseDao().getHibernateSession()).prepareStatement(
				sb.toString());
		try {
		for(int j=0;j<userIdList.size();j++){
			ps.setString(1, IDGenerator.generateID());
			ps.setTimestamp(2, new java.sql.Timestamp(date.getTime()));
			ps.setString(3, fdModelId);
			ps.setString(4, userIdList.get(j));
			ps.setString(5, UserUtil.getUser().getFdId());
			ps.addBatch();
		}
		ps.executeBatch();
		} finally {
			ps.close();
		}
	}
	/**
	 * Extracts the ids from raw content and records them, the same as getUserIds followed by
	 * addAtRecord.
	 */
	@Override
	public void addAtRecordByContent(String commentContent, String fdModelId,
			RequestContext requestContext) throws Exception {
		List<String> ids = this.getUserIds(commentContent, requestContext);
		this.addAtRecord(ids, fdModelId, requestContext);
	}	   
}
