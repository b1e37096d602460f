/*
 * Loads a page of vote records and attaches to each record the comment it refers to.
 * findRecordDetailPage runs the paged query. getResultsDetailList then fetches all comments of the
 * given vote once and matches them to the records by comment id in memory.
 */
package com.selnotix.kmss.km.vote.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.vote.model.KmVoteComment;
import com.selnotix.kmss.km.vote.model.KmVoteRecord;
import com.selnotix.kmss.km.vote.service.IKmVoteCommentService;
import com.selnotix.kmss.km.vote.service.IKmVoteRecordService;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class KmVoteRecordServiceImp extends BaseServiceImp implements
		IKmVoteRecordService {
	
	private IKmVoteCommentService kmVoteCommentService;
	
	public IKmVoteCommentService getKmVoteCommentService() {
		return kmVoteCommentService;
	}
	
	public void setKmVoteCommentService(
			IKmVoteCommentService kmVoteCommentService) {
		this.kmVoteCommentService = kmVoteCommentService;
	}
	
	@Override
    public Page findRecordDetailPage(HQLInfo hqlInfo, String fdMainId) throws Exception {
		Page page = findPage(hqlInfo);
		getResultsDetailList(page.getList(),fdMainId);
		return page;
    }
	
	/**
	 * Records with a blank comment id are skipped. For the rest, every comment is scanned, so the
	 * cost grows with records times comments.
	 */
	private void getResultsDetailList(List<KmVoteRecord> recordList,String fdMainId ) throws Exception {
		List list = new ArrayList();
		String whereBlock = " 1=1 ";
		whereBlock = StringUtil.linkString(whereBlock, " and ", " kmVoteComment.fdKmVoteMain.fdId = :fdMainId");
		HQLInfo commentInfo = new HQLInfo();
		commentInfo.setWhereBlock(whereBlock);
		commentInfo.setParameter("fdMainId", fdMainId);
		list = kmVoteCommentService.findList(commentInfo);
		for(KmVoteRecord record : recordList) {
			String commentId = record.getKmVoteCommentId(); //对应评论
			if(StringUtils.isNotBlank(commentId)) {
				for(int i = 0; i< list.size(); i++) {
					KmVoteComment kmVoteComment = (KmVoteComment) list.get(i);
					if(commentId.equals(kmVoteComment.getFdId())) {
						// Blank comment content is replaced with "" on the comment before it is
						// attached to the record.
						String comment = StringUtils.isBlank(kmVoteComment.getDocContent()) ?"":kmVoteComment.getDocContent();
						kmVoteComment.setDocContent(comment);
						record.setKmVoteComment(kmVoteComment);
					}
				}
			}
		}
	}

	

}
