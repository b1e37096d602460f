/*
 * Manages pictures for vote options by running HQL directly on SysAttMain attachment rows through
 * the base DAO's Hibernate session. An upload is stored as an attachment under the key kmVote, and
 * updateOptionImgae can later set its fdModelId to a saved item's id. Allowed extensions are
 * loaded once from the km-vote resource imageExt. An upload's outcome comes back as an inline
 * script calling parent.uploadTip in the enclosing page.
 */
package com.selnotix.kmss.km.vote.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.vote.forms.KmVoteMainItemForm;
import com.selnotix.kmss.km.vote.model.KmVoteMainItem;
import com.selnotix.kmss.km.vote.service.IKmVoteMainItemService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class KmVoteMainItemServiceImp extends BaseServiceImp
		implements
			IKmVoteMainItemService {
	/**
	 * Filled once at class load by splitting on semicolons, e.g. "jpg;png" gives [jpg, png].
	 * Uploads are compared after lowercasing, so only lowercase entries can match.
	 */
	private static final List<String> images = new ArrayList<String>();
	static {
		String[] imageTypes = ResourceUtil.getString("imageExt", "km-vote")
				.split(";");
		for (String imageType : imageTypes) {
			images.add(imageType);
		}
	}
	protected ISysAttMainCoreInnerService sysAttMainService;

	public ISysAttMainCoreInnerService getSysAttMainService() {
		// Falls back to a Spring bean lookup by name when nothing was injected through the setter.
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	@Override
	public String addUploadOptionImage(KmVoteMainItemForm voteMainItemForm, String fileIndex,
			String contextPath) throws Exception {
		// fileIndex must be a decimal index into the form's uploaded files; a non-numeric value
		// throws NumberFormatException.
		FormFile file = (FormFile) voteMainItemForm.getOptionImageFiles().get(
				Integer.parseInt(fileIndex));
		String script = null;
		// FilenameUtils takes the text after the last dot, so "photo.JPG" is checked as "jpg".
		if (images.contains(FilenameUtils.getExtension(file.getFileName())
				.toLowerCase())) {
			// A fresh, unsaved KmVoteMainItem is passed as the owner, so the attachment is not yet
			// tied to a real option. The returned download URL is later prefixed with contextPath.
			String downloadUrl = sysAttMainService.addAttachment(
					new KmVoteMainItem(), "kmVote",
					file.getFileData(),
					file.getFileName(), "pic");
			// fileIndex and the URL go inside single-quoted JavaScript literals, so both pass
			// through escapeScriptString first.
			script = new StringBuilder("<script>parent.uploadTip('success','")
					.append(ResourceUtil.getString("kmVoteMainItem.uploadSuccess",
							"km-vote")).append("','")
					.append(escapeScriptString(fileIndex)).append("','")
					.append(escapeScriptString(contextPath + downloadUrl))
					.append("');</script>").toString();
		} else {
			script = new StringBuilder("<script>parent.uploadTip('warning','")
					.append(ResourceUtil
							.getString("kmVoteMainItem.uploadErrorExt",
									"km-vote"))
					.append("','").append(escapeScriptString(fileIndex))
					.append("','');</script>").toString();
		}
		return script;
	}

	private static String escapeScriptString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void updateOptionImgae(KmVoteMainItem kmVoteMainItem)
			throws Exception {
		// Bulk HQL update that sets the attachment's fdModelId to the item's id, finding the
		// attachment by the item's fdAttId.
		String hql = new StringBuilder(" update ")
				.append(SysAttMain.class.getName())
				.append(" sysAttMain set sysAttMain.fdModelId=:fdModelId where sysAttMain.fdId=:fdId ")
				.toString();
		getBaseDao().getHibernateSession().createQuery(hql)
				.setParameter("fdModelId", kmVoteMainItem.getFdId())
				.setParameter("fdId", kmVoteMainItem.getFdAttId())
				.executeUpdate();
	}

	@Override
	public String findOptionImage(String fdOptionId)
			throws Exception {
		String hql = new StringBuilder(" select sysAttMain.fdId from ")
				.append(SysAttMain.class.getName())
				.append(" sysAttMain where sysAttMain.fdModelId=:fdModelId ")
				.append(" and sysAttMain.fdModelName=:fdModelName and sysAttMain.fdKey=:fdKey ")
				.toString();
		// Matches on model id, the KmVoteMainItem class name and the kmVote key used at upload.
		// With no order by, several matches return whichever id the query lists first; no match
		// returns null.
		List<String> list = getBaseDao().getHibernateSession()
				.createQuery(hql).setParameter("fdModelId", fdOptionId)
				.setParameter("fdModelName", KmVoteMainItem.class.getName())
				.setParameter("fdKey", "kmVote").list();
		if (ArrayUtil.isEmpty(list)) {
			return null;
		} else {
			return list.get(0);
		}
	}

	@Override
	public void deleteOptionImgae(String fdAttId) {
		// Bulk delete of a single attachment row by id; when no row matches, nothing happens and
		// no error is raised.
		getBaseDao().getHibernateSession()
				.createQuery(
						new StringBuilder(" delete from ")
								.append(SysAttMain.class.getName())
								.append(" sysAttMain where sysAttMain.fdId=:fdAttId ")
								.toString())
				.setParameter("fdAttId", fdAttId).executeUpdate();
	}

}
