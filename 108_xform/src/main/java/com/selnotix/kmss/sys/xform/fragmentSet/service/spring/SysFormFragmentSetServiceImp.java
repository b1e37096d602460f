/*
 * On add and update, calculate stamps audit fields and, for a set flagged as changed, generates
 * its page, steps its edition and rewrites its file, all before the base save. The latest
 * edition's scopes are stored after the save. updateSynchronous first asks the merge service for
 * clashes. It then merges each clash-free target template edition and moves that edition's link
 * from the old fragment-set edition to the source one.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.spring.SysFormGenerateService;
import com.selnotix.kmss.sys.xform.fragmentSet.exception.FragmentSetRefException;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetScopeService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.meger.ISysFormFragmentSetMergeService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.meger.MegerContext;
import com.selnotix.kmss.sys.xform.fragmentSet.service.meger.SynchronousContext;
import com.selnotix.kmss.sys.xform.service.FileService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fragment sets (parts of a form that templates take in) kept with their editions, as the common
 * templates are: a changed set gets its page generated and its edition written; a set whose latest
 * edition is used by a template is not deleted; synchronising merges an edition into the chosen
 * template editions that have no clashing controls.
 */
public class SysFormFragmentSetServiceImp extends BaseServiceImp implements ISysFormFragmentSetService {

	private SysFormGenerateService sysFormGenerateService;

	private FileService fileService;

	private ISysFormFragmentSetMergeService sysFormFragmentSetMergeService;

	public void setSysFormGenerateService(SysFormGenerateService sysFormGenerateService) {
		this.sysFormGenerateService = sysFormGenerateService;
	}

	public void setFileService(FileService fileService) {
		this.fileService = fileService;
	}

	private ISysFormFragmentSetScopeService sysFragmentSetScopeService;

	public void setSysFragmentSetScopeService(ISysFormFragmentSetScopeService sysFragmentSetScopeService) {
		this.sysFragmentSetScopeService = sysFragmentSetScopeService;
	}

	public void setSysFormFragmentSetMergeService(ISysFormFragmentSetMergeService sysFormFragmentSetMergeService) {
		this.sysFormFragmentSetMergeService = sysFormFragmentSetMergeService;
	}

	/**
	 * Alteror and alter time are stamped on every save, creator and create time only the first
	 * time. The create time reuses the alter time, so on a new set both are equal.
	 */
	private void calculate(SysFormFragmentSet fragmentSet) throws Exception {
		fragmentSet.setFdAlterTime(new Date());
		fragmentSet.setFdAlteror(UserUtil.getUser());
		if (fragmentSet.getFdCreateTime() == null) {
			fragmentSet.setFdCreateTime(fragmentSet.getFdAlterTime());
			fragmentSet.setFdCreator(UserUtil.getUser());
		}
		// Boolean.TRUE.equals treats a null flag as unchanged. The page is generated first, then
		// the edition is calculated, and the file is written last.
		if (Boolean.TRUE.equals(fragmentSet.getFdIsChanged())) {
			sysFormGenerateService.execGenerate(fragmentSet);
			fragmentSet.calculateEdition();
			fileService.overWrite(fragmentSet);
		}
	}

	/** The scopes (models that may take the set) chosen on the form belong to its latest edition. */
	private void saveScope(SysFormFragmentSet fragmentSet) throws Exception {
		// Nothing is stored while the set has no edition yet.
		if (EditionManager.getLastHistory(fragmentSet.getHbmHistries()) != null) {
			sysFragmentSetScopeService.addOrUpdateByFragmentSetHistory(fragmentSet);
		}
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		calculate((SysFormFragmentSet) modelObj);
		// Scopes are saved only after super.add has returned the new id.
		String id = super.add(modelObj);
		saveScope((SysFormFragmentSet) modelObj);
		return id;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Unlike add, which casts at once, update passes other model types straight to the base
		// update.
		if (modelObj instanceof SysFormFragmentSet) {
			calculate((SysFormFragmentSet) modelObj);
		}
		super.update(modelObj);
		if (modelObj instanceof SysFormFragmentSet) {
			saveScope((SysFormFragmentSet) modelObj);
		}
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// Only the latest edition is checked, so template editions linked to older editions do not
		// block deletion.
		SysFormFragmentSetHistory last = (SysFormFragmentSetHistory) EditionManager
				.getLastHistory(((SysFormFragmentSet) modelObj).getHbmHistries());
		if (last != null && !last.getSysFormTemplateHistorys().isEmpty()) {
			throw new FragmentSetRefException();
		}
		super.delete(modelObj);
	}

	@Override
	public boolean isLatestSysFormTemplateHistoryVersion(SysFormTemplateHistory template) {
		// Reference comparison: true only when this exact object is the template's last history,
		// so an equal but separately loaded copy counts as not latest.
		return template.getFdTemplate() != null
				&& EditionManager.getLastHistory(template.getFdTemplate().getHbmHistries()) == template;
	}

	@Override
	public void updateSynchronous(SynchronousContext synchronousContext) throws Exception {
		SysFormFragmentSetHistory src = (SysFormFragmentSetHistory) synchronousContext.getSrc();
		Map<String, List<Map<String, String>>> conflicts = sysFormFragmentSetMergeService
				.getConfilctControls(synchronousContext);
		// The clashes are computed once and stored on the context; any target whose id is a key of
		// this map is skipped entirely.
		synchronousContext.setConflictMap(conflicts);
		// The earlier fragment-set edition, whose links are moved to src below; it is looked up
		// only when the context names an id.
		SysFormFragmentSetHistory old = StringUtil.isNull(synchronousContext.getFdRefId()) ? null
				: (SysFormFragmentSetHistory) findByPrimaryKey(synchronousContext.getFdRefId(),
						SysFormFragmentSetHistory.class, true);
		for (IBaseModel target : synchronousContext.getTargets()) {
			if (conflicts.containsKey(target.getFdId())) {
				continue;
			}
			SysFormTemplateHistory templateHistory = (SysFormTemplateHistory) target;
			MegerContext megerContext = new MegerContext();
			megerContext.setTemplate(templateHistory);
			megerContext.setFragmentSet(src);
			// The HTML, metadata XML and multi-language content are merged in that order from the
			// same context.
			templateHistory.setFdDesignerHtml(sysFormFragmentSetMergeService.execMegerHtml(megerContext));
			templateHistory.setFdMetadataXml(sysFormFragmentSetMergeService.execMegerXml(megerContext));
			templateHistory.setFdMultiLangContent(sysFormFragmentSetMergeService.execMegerMultiLang(megerContext));
			// Compared with the string "true", so only that exact value regenerates the JSP and
			// rewrites the template edition's file.
			if ("true".equals(synchronousContext.isSynchronousNewVersion())) {
				sysFormFragmentSetMergeService.execMegerJsp(megerContext);
				fileService.overWrite(templateHistory);
			}
			// Moves the link: the template edition leaves old's list unless old and src are the
			// same object, and joins src's list only if absent, so repeated syncs add no
			// duplicates.
			if (old != null && old != src) {
				old.getSysFormTemplateHistorys().remove(templateHistory);
			}
			if (!src.getSysFormTemplateHistorys().contains(templateHistory)) {
				src.getSysFormTemplateHistorys().add(templateHistory);
			}
		}
	}
}
