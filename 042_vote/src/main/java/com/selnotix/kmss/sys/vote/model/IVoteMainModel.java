package com.selnotix.kmss.sys.vote.model;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * A document that votes can be started from: its subject, the vote category, the voters and
 * the readers of the vote.
 */
public interface IVoteMainModel extends IBaseModel {

	public String getDocSubject();

	public String getFdVoteCategoryId();

	public List<SysOrgElement> getFdVoters();

	public List<SysOrgElement> getfdViewer();
}
