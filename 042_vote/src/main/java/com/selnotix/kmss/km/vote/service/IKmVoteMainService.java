package com.selnotix.kmss.km.vote.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 功能说明：发起投票service接口
 */
public interface IKmVoteMainService extends IBaseService {
	/**
	 * 批量删除点赞和评语
	 * 
	 * @param ids
	 *            KmVoteComment ids
	 * @throws Exception
	 */
	public void deleteCommentAll(String[] ids) throws Exception;

	/**
	 * 单个评语删除点赞
	 * 
	 * @param id
	 *            KmVoteComment id
	 * @throws Exception
	 */
	public void deleteComment(String id) throws Exception;

	/**
	 * 判断当前用户是否为授权投票人，且已经投过票
	 * 
	 * @return
	 * @throws Exception
	 */
	public Boolean checkHasVoted(KmVoteMain kmVoteForm) throws Exception;

	/**
	 * 判断当前用户是否为非授权投票人，但是可以查看投票
	 * 
	 * @return
	 * @throws Exception
	 */
	public Boolean checkIsNotAuthVoteButCanView(KmVoteMain kmVoteForm)
			throws Exception;

	/**
	 * 更新投票状态
	 * 
	 * @param fdId
	 *            当前投票的Id
	 * @param itemIds
	 *            选中的投票选项id
	 * @param requestInfo
	 *            请求上下文
	 * @throws Exception
	 */
	public void updateVote(String fdId, String[] itemIds,
			RequestContext requestInfo) throws Exception;

	/**
	 * 更新投票状态
	 * 
	 * @param voteIds
	 *            投票的ID数组
	 * @throws Exception
	 */
	public void updateVote(String[] voteIds) throws Exception;

	/**
	 * 更新单个投票状态
	 * 
	 * @param fdId
	 *            当前投票的ID
	 * @throws Exception
	 */
	public void updateVote(String fdId) throws Exception;

	/**
	 * 删除投票结束待办
	 * 
	 * @param kmVoteForm
	 * @throws Exception
	 */
	public void deleteVoteStatusEndTodo(KmVoteMain kmVoteForm)
			throws Exception;

	/**
	 * 得到最新的投票
	 * 
	 * @param userId
	 *            用户Id
	 * @return 最新投票列表List
	 * @throws Exception
	 */
	public List getLatestVote(String userId) throws Exception;

	/**
	 * 得到未投票、可期权的投票个数
	 * 
	 * @param userId
	 *            用户Id
	 * @return 得到个数
	 * @throws Exception
	 */
	public Long getVotingCount(String userId) throws Exception;

	/**
	 * 修改投票状态
	 */
	void updateVoteToDo() throws Exception;
	/**
	 * 设置投票时是否显示当前登录者
	 * @param request
	 * @throws Exception
	 */
	public void setVotingTip(HttpServletRequest request) throws Exception;
	
	/**
	 * Takes the vote object rather than an id and returns a list of strings for it; callers must
	 * handle Exception.
	 */
	public List<String> getKmVoteRecord(KmVoteMain kmVoteForm) throws Exception;
	
	/**
	 * 更新未投票人的待办状态
	 * @param kmVoteForm 投票
	 * @param status 时间，1：快超时时间，2：待办已经超时
	 * @param notVoter 未投票人
	 * @throws Exception
	 */
	public void updateVoterSendTodo(KmVoteMain kmVoteForm, int status, List<SysOrgElement> notVoter) throws Exception;
}
