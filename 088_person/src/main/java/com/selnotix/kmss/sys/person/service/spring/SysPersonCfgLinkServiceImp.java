/*
 * Keeps the stored personal configuration links in step with a form holding four groups: setting
 * info, settings, home settings and workflow settings. updateAll loads every stored row and
 * matches each submitted entry to a row by id or by link id. It then assigns the group's type and
 * a running order, adds rows that are new, and updates the rest. Rows missing from the submission
 * are deleted when they have no link id, and are disabled with status 0 when they do.
 * getAllLinkForm reads only enabled rows and falls back to registry defaults from LinksHelp when
 * there are none. It sorts each row into the form group matching its type.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.person.forms.SysPersonCfgLinkAllForm;
import com.selnotix.kmss.sys.person.forms.SysPersonCfgLinkForm;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.model.SysPersonCfgLink;
import com.selnotix.kmss.sys.person.model.SysPersonCfgLinkAll;
import com.selnotix.kmss.sys.person.service.ISysPersonCfgLinkService;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysPersonCfgLinkServiceImp extends BaseServiceImp implements
        ISysPersonCfgLinkService {

	@Override
    public void updateAll(SysPersonCfgLinkAllForm allForm) throws Exception {
		RequestContext rqc = new RequestContext();
		List<SysPersonCfgLink> links = new ArrayList<>();
		AllLinks all = new AllLinks(getAll(true));
		UserOperHelper.logUpdate(getModelName());
		// The setting-info group is numbered from 1, while the three later groups restart at 0.
		int order = 1;
		for (Iterator<?> it = allForm.getFdSettingInfos().iterator(); it
				.hasNext();) {
			SysPersonCfgLinkForm form = (SysPersonCfgLinkForm) it.next();
			// findByForm yields the loaded row when one matches, or else a fresh model. The form
			// is converted onto that target, so an existing row is changed in place rather than
			// duplicated.
			SysPersonCfgLink link = (SysPersonCfgLink) convertFormToModel(form,
					all.findByForm(form), rqc);
			link.setFdType(LinkType.SETTING_INFO.getType());
			link.setFdOrder(order++);
			links.add(link);
		}
		order = 0;
		for (Iterator<?> it = allForm.getFdSettings().iterator(); it.hasNext();) {
			SysPersonCfgLinkForm form = (SysPersonCfgLinkForm) it.next();
			SysPersonCfgLink link = (SysPersonCfgLink) convertFormToModel(form,
					all.findByForm(form), rqc);
			link.setFdType(LinkType.SETTING.getType());
			link.setFdOrder(order++);
			links.add(link);
		}
		order = 0;
		for (Iterator<?> it = allForm.getFdSettingHomes().iterator(); it.hasNext();) {
			SysPersonCfgLinkForm form = (SysPersonCfgLinkForm) it.next();
			SysPersonCfgLink link = (SysPersonCfgLink) convertFormToModel(form,
					all.findByForm(form), rqc);
			link.setFdType(LinkType.SETTING_HOME.getType());
			link.setFdOrder(order++);
			links.add(link);
		}
		
		order = 0;
		for (Iterator<?> it = allForm.getFdSettingLbpms().iterator(); it.hasNext();) {
			SysPersonCfgLinkForm form = (SysPersonCfgLinkForm) it.next();
			SysPersonCfgLink link = (SysPersonCfgLink) convertFormToModel(form,
					all.findByForm(form), rqc);
			link.setFdType(LinkType.SETTING_LBPM.getType());
			link.setFdOrder(order++);
			links.add(link);
		}
		// The operation log decision is made once here and reused for the disable and delete
		// entries below.
		Boolean allow = UserOperHelper.allowLogOper("Service_Update",
		        getModelName());
		List<SysPersonCfgLink> allList = all.list();
		// A converted link not contained in the loaded list counts as new and is inserted. Matched
		// rows are saved later by the update loop.
		for (SysPersonCfgLink link : links) {
			if (!allList.contains(link)) {
				getBaseDao().add(link);
			}
		}
		List<SysPersonCfgLink> delList = new ArrayList<>();
		// Reconciles stored rows that the submission no longer contains. Rows without a link id
		// are scheduled for deletion. Rows tied to a registered link are kept but disabled, so
		// their link id stays matchable on a later save.
		for (Iterator<SysPersonCfgLink> it = allList.iterator(); it.hasNext();) {
			SysPersonCfgLink del = it.next();
			if (!links.contains(del)) {
				if (StringUtil.isNull(del.getFdLinkId())) {
					// Removing the row from allList keeps the following update loop from saving a
					// row that is about to be deleted.
					it.remove();
					delList.add(del);
				} else {
					// Only a real change from enabled (1) to disabled is logged. A row that was
					// already 0 is set again without a log entry.
					if (1 == del.getFdStatus().intValue()) {
						if(allow){
							UserOperContentHelper.putUpdate(del)
						    	.putSimple("fdStatus", 1, 0);	
						}						
					}
					del.setFdStatus(Integer.valueOf(0));
				}
			}
		}
		// Saves every remaining loaded row, both the ones edited through the forms and the ones
		// just disabled.
		for(SysPersonCfgLink link:allList){
		    getBaseDao().update(link);
		}
		// Deletion runs last, after all adds and updates, and each deleted row is logged when
		// logging is allowed.
		for (SysPersonCfgLink link : delList) {
			if(allow){
			   UserOperContentHelper.putDelete(link);
			}			
			getBaseDao().delete(link);
		}
	}

	/**
	 * With all set to true every row is returned; with false only rows whose fdStatus is 1. Both
	 * cases are sorted by fdOrder.
	 */
	private List<SysPersonCfgLink> getAll(boolean all) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		if (!all) {
			hqlInfo.setWhereBlock("fdStatus = 1");
		}
		hqlInfo.setOrderBy("fdOrder");
		List<SysPersonCfgLink> links = (List<SysPersonCfgLink>) findList(hqlInfo);
		return links;
	}

	/**
	 * Indexes one loaded list twice: by fdId for every row, and by fdLinkId for rows whose link id
	 * is not null or empty. Later rows with the same key replace earlier ones in either map.
	 */
	private class AllLinks {
		AllLinks(List<SysPersonCfgLink> all) {
			this.all = all;
			init();
		}

		private void init() {
			for (SysPersonCfgLink l : this.all) {
				allMap.put(l.getFdId(), l);
				if (StringUtil.isNotNull(l.getFdLinkId())) {
					regMap.put(l.getFdLinkId(), l);
				}
			}
		}

		/**
		 * Looks up by id first and by link id second. For example, a form with no stored id but
		 * link id "a" returns the row registered under "a". A form matching neither gets a new
		 * unsaved model.
		 */
		SysPersonCfgLink findByForm(SysPersonCfgLinkForm form) {
			SysPersonCfgLink link = allMap.get(form.getFdId());
			if (link == null) {
				if (form.getFdLinkId() != null) {
					link = regMap.get(form.getFdLinkId());
				}
			}
			if (link == null) {
				link = new SysPersonCfgLink();
			}
			return link;
		}

		List<SysPersonCfgLink> list() {
			return all;
		}

		private final List<SysPersonCfgLink> all;
		private final Map<String, SysPersonCfgLink> allMap = new HashMap<>();
		private final Map<String, SysPersonCfgLink> regMap = new HashMap<>();
	}

	@Override
    public SysPersonCfgLinkAllForm getAllLinkForm() throws Exception {
		SysPersonCfgLinkAllForm allForm = new SysPersonCfgLinkAllForm();
        List<SysPersonCfgLink> links = getAll(false);
        // With no enabled rows stored, defaults are built from the LinksHelp registry for the four
        // types. In multi-server mode, only links on the center server group are taken. These
        // defaults are turned into forms here but are not saved.
        if (links == null || links.isEmpty()) {
            for (LinkInfo info : LinksHelp.findByType(LinkType.SETTING)) {
                if (LinkInfo.isMultiServer()
                        && !info.getServer().equals(
                                LinkInfo.getCenterServerGroupKey())) {
                    continue;
                }
                links.add(new SysPersonCfgLink(info));
            }
            for (LinkInfo info : LinksHelp.findByType(LinkType.SETTING_HOME)) {
                if (LinkInfo.isMultiServer()
                        && !info.getServer().equals(
                                LinkInfo.getCenterServerGroupKey())) {
                    continue;
                }
                links.add(new SysPersonCfgLink(info));
            }
            for (LinkInfo info : LinksHelp.findByType(LinkType.SETTING_INFO)) {
                if (LinkInfo.isMultiServer()
                        && !info.getServer().equals(
                                LinkInfo.getCenterServerGroupKey())) {
                    continue;
                }
                links.add(new SysPersonCfgLink(info));
            }
            for (LinkInfo info : LinksHelp.findByType(LinkType.SETTING_LBPM)) {
                if (LinkInfo.isMultiServer()
                        && !info.getServer().equals(
                                LinkInfo.getCenterServerGroupKey())) {
                    continue;
                }
                links.add(new SysPersonCfgLink(info));
            }
        }
        
		RequestContext rqc = new RequestContext();
		Boolean allow = UserOperHelper.allowLogOper("edit",
		        getModelName());
		for (SysPersonCfgLink link : links) {
			IExtendForm form = convertModelToForm(new SysPersonCfgLinkForm(),
					link, rqc);
			SysPersonCfgLinkForm linkForm  = (SysPersonCfgLinkForm)form;
			// A row whose type matches none of the four groups is left out of the form, though it
			// is still recorded in the find log below.
			if (LinkType.SETTING.getType().equals(link.getFdType())) {
				allForm.getFdSettings().add(form);
			} else if (LinkType.SETTING_INFO.getType().equals(link.getFdType())) {
				allForm.getFdSettingInfos().add(form);
			} else if (LinkType.SETTING_HOME.getType().equals(link.getFdType())) {
				allForm.getFdSettingHomes().add(form);
			}else if (LinkType.SETTING_LBPM.getType().equals(link.getFdType())) {
				allForm.getFdSettingLbpms().add(form);
			}
			if(allow){
				// The log entry uses fdName when it is set and otherwise falls back to the form's
				// name.
				UserOperContentHelper.putFind(linkForm.getFdId(),
		        		StringUtil.isNull(linkForm.getFdName()) ? linkForm.getName() : linkForm.getFdName(), SysPersonCfgLink.class.getName());
			}
			
		}
		return allForm;
	}

	@Override
    public void deleteAll() throws Exception {
		// Removes every stored link row in one bulk HQL delete through the Hibernate session,
		// without per-row DAO calls or operation logging.
		getBaseDao()
		        .getHibernateSession()
		        .createQuery(
		                new StringBuilder("delete ").append(
		                        SysPersonCfgLink.class.getName()).append(" ")
		                        .toString()).executeUpdate();
	}

	@Override
    public List<String> findEnableLinkIdByType(String type)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Returns only the link ids of enabled rows of the given type, skipping rows that have no
		// link id.
		hqlInfo.setWhereBlock("fdType = :type and fdStatus = 1 and fdLinkId is not null");
		hqlInfo.setParameter("type", type);
		hqlInfo.setSelectBlock("fdLinkId");
		return findValue(hqlInfo);
	}

	@Override
	public SysPersonCfgLinkAll getAllLinkModel() throws Exception {
		// Built from enabled rows only, in fdOrder order.
		return new SysPersonCfgLinkAll(getAll(false));
	}
}
