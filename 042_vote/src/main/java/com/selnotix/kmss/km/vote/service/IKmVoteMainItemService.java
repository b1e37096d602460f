package com.selnotix.kmss.km.vote.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.vote.forms.KmVoteMainItemForm;
import com.selnotix.kmss.km.vote.model.KmVoteMainItem;

/**
 * 功能说明：投票选项Service接口
 */
public interface IKmVoteMainItemService extends IBaseService {

	/**
	 * 上传投票选项的图片
	 * 
	 * @param voteMainItemForm
	 * @param fileIndex
	 * @param contextPath
	 * @return
	 * @throws Exception
	 */
	public String addUploadOptionImage(KmVoteMainItemForm voteMainItemForm, String fileIndex,
			String contextPath) throws Exception;

	/*
	 * 更新选项时更新关联的图片
	 */
	public void updateOptionImgae(KmVoteMainItem kmVoteMainItem)
			throws Exception;

	/*
	 * 查找投票选项的图片
	 */
	public String findOptionImage(String fdOptionId)
			throws Exception;

	/**
	 * 删除Option图片附件
	 * 
	 * @param fdAttId
	 */
	public void deleteOptionImgae(String fdAttId);

}
