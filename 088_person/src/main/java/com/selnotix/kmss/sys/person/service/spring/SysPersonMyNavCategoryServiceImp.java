/*
 * Serves the current user's navigation categories merged with the system categories pushed to
 * them, using LinksCategoryPushStrategy. fetchPersonAllNav writes the merge back by deleting and
 * adding categories. findPersonAllNav only reads, and merges against an empty personal list when
 * the "nav" merged flag says so. The link lookups find a personal link by id, by system link id or
 * by URL. They fall back to the system link when the personal one has no address.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.model.SysPersonMyNavCategory;
import com.selnotix.kmss.sys.person.model.SysPersonMyNavLink;
import com.selnotix.kmss.sys.person.model.SysPersonSysNavCategory;
import com.selnotix.kmss.sys.person.model.SysPersonSysNavLink;
import com.selnotix.kmss.sys.person.service.ISysPersonMyNavCategoryService;
import com.selnotix.kmss.sys.person.service.ISysPersonSysNavCategoryService;
import com.selnotix.kmss.sys.person.service.util.LinksCategoryPushStrategy;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class SysPersonMyNavCategoryServiceImp extends MergedFlagService
		implements ISysPersonMyNavCategoryService {

	private ISysPersonSysNavCategoryService sysNavCategoryService;

	public void setSysNavCategoryService(
			ISysPersonSysNavCategoryService sysNavCategoryService) {
		this.sysNavCategoryService = sysNavCategoryService;
	}

	@Override
	public List<SysPersonMyNavCategory> fetchPersonAllNav() throws Exception {
		List<SysPersonSysNavCategory> sysNavs = sysNavCategoryService
				.findPersonPushedNavs();
		HQLInfo info = new HQLInfo();
		info.setWhereBlock("docCreator.fdId = :user");
		info.setParameter("user", UserUtil.getUser().getFdId());
		info.setOrderBy("fdOrder");
		List<SysPersonMyNavCategory> allMyNavs = findList(info);

		return mergeAndUpdateNavCategory(
				sysNavs, allMyNavs);
	}

	private LinksCategoryPushStrategy.MergeAndUpdateCategoryResult<SysPersonMyNavCategory> getMergeResult(
			List<SysPersonSysNavCategory> sysNavs,
			List<SysPersonMyNavCategory> allMyNavs) {
		LinksCategoryPushStrategy<SysPersonMyNavCategory, SysPersonSysNavCategory> strategy = new LinksCategoryPushStrategy<SysPersonMyNavCategory, SysPersonSysNavCategory>(
				allMyNavs, sysNavs, SysPersonMyNavCategory.class);
		return strategy.mergeCategories().getResult();
	}

	private List<SysPersonMyNavCategory> mergeAndUpdateNavCategory(
			List<SysPersonSysNavCategory> sysNavs,
			List<SysPersonMyNavCategory> allMyNavs) throws Exception {
		// The personal list first goes through checkListFlag from MergedFlagService, so the merge
		// sees that list and not the raw query result.
		allMyNavs = checkListFlag(allMyNavs);

		LinksCategoryPushStrategy.MergeAndUpdateCategoryResult<SysPersonMyNavCategory> result = getMergeResult(
				sysNavs, allMyNavs);
		// Deletions run before additions, and the merged list is returned without reloading from
		// the database.
		for (SysPersonMyNavCategory myNav : result.deleteResult)
			getBaseDao().delete(myNav);
		for (SysPersonMyNavCategory myNav : result.addResult)
			getBaseDao().add(myNav);
		return result.mergedResult;
	}

	@Override
	public List<SysPersonMyNavCategory> findPersonAllNav() throws Exception {
		List<SysPersonSysNavCategory> sysNavs = sysNavCategoryService
				.findPersonPushedNavs();
		HQLInfo info = new HQLInfo();
		info.setWhereBlock("docCreator.fdId = :user");
		info.setParameter("user", UserUtil.getUser().getFdId());
		info.setOrderBy("fdOrder");
		List<SysPersonMyNavCategory> allMyNavs = findList(info);

		// When isViewFlag returns true for the list size and the "nav" key, the personal
		// categories are ignored, so the result comes only from the pushed system categories.
		// isViewFlag may save a new flag as it runs.
		if (sysPersonMyMergedFlagService.isViewFlag(allMyNavs.size(),
				getMergedFlag())) {
			allMyNavs = new ArrayList<SysPersonMyNavCategory>();
		}
		LinksCategoryPushStrategy.MergeAndUpdateCategoryResult<SysPersonMyNavCategory> result = getMergeResult(
				sysNavs, allMyNavs);
		// Nothing is persisted here. Only the strategy's in-effect result is returned.
		return result.getInEffectResult();
	}

	@Override
	public SysPersonMyNavLink findPersonNavLink(String id) throws Exception {
		SysPersonMyNavLink link = (SysPersonMyNavLink) getBaseDao()
				.findByPrimaryKey(id, SysPersonMyNavLink.class, true);
		// 个人链接不存在或无地址时，回退到系统链接
		if (link == null || StringUtil.isNull(link.getFdUrl())) {
			SysPersonSysNavLink sLink = (SysPersonSysNavLink) getBaseDao()
					.findByPrimaryKey(id, SysPersonSysNavLink.class, true);
			if (sLink == null) {
				return null;
			}
			link = new SysPersonMyNavLink();
			link.setFdId(sLink.getFdId());
			link.setFdName(sLink.getFdName());
			link.setFdIcon(sLink.getFdIcon());
			link.setFdImg(sLink.getFdImg());
			link.setFdTarget(sLink.getFdTarget());
			link.setFdUrl(sLink.getFdUrl());
			link.setFdSysLink(sLink.getFdSysLink());
		}
		return link;
	}

	@Override
	public SysPersonMyNavLink findPersonNavLinkByUrl(LinkInfo info)
			throws Exception {
		SysPersonMyNavLink link = null;
		// The system link id is tried first and the URL second. Both queries are limited to links
		// in categories created by the current user.
		link = getMyNavLinkByLinkId(info.getId(), info.getServer());
		if (link != null)
			return link;
		link = getMyNavLinkByUrl(info.getUrl());
		if (link != null)
			return link;
		return null;
	}

	private SysPersonMyNavLink getMyNavLinkByLinkId(String linkid, String server)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(
				"com.selnotix.kmss.sys.person.model.SysPersonMyNavLink");
		hqlInfo.setWhereBlock(
				"sysPersonMyNavLink.fdSysLink = :linkid and sysPersonMyNavLink.fdCategory.docCreator.fdId = :user");
		if (server != null) {
			hqlInfo.setParameter("linkid", server + "://" + linkid);
		} else {
			hqlInfo.setParameter("linkid", linkid);
		}
		hqlInfo.setParameter("user", UserUtil.getUser().getFdId());
		Object obj = getBaseDao().findFirstOne(hqlInfo);
		if (obj != null) {
			return (SysPersonMyNavLink) obj;
		}
		return null;
	}

	private SysPersonMyNavLink getMyNavLinkByUrl(String url) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(
				"com.selnotix.kmss.sys.person.model.SysPersonMyNavLink");
		hqlInfo.setWhereBlock(
				"sysPersonMyNavLink.fdUrl = :url and sysPersonMyNavLink.fdCategory.docCreator.fdId = :user");
		hqlInfo.setParameter("url", url);
		hqlInfo.setParameter("user", UserUtil.getUser().getFdId());
		Object obj = getBaseDao().findFirstOne(hqlInfo);
		if (obj != null) {
			return (SysPersonMyNavLink) obj;
		}
		return null;
	}

	@Override
	protected String getMergedFlag() {
		return "nav";
	}

}
