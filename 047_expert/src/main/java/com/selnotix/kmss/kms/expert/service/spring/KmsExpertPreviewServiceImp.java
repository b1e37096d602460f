/*
 * Renders the expert category tree into cached preview content with FreeMarker and stores one
 * preview record per category id. getMainContent loads the children of a category, or the
 * top-level categories when the id is empty, ordered by fdOrder. For each of these it also loads
 * their direct children, and every node carries an expert count from getAmount. updateBuildTmp
 * renders expertPre.ftl from that two-level list and writes the output into the category's preview
 * record. updatePre returns stored content and builds it only when none exists, while
 * updateExpertPre rebuilds every stored preview. Both injected services must be set before any of
 * these run.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.expert.model.KmsExpertPreview;
import com.selnotix.kmss.kms.expert.model.KmsExpertType;
import com.selnotix.kmss.kms.expert.model.KmsExpertTypePreview;
import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertPreviewService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KmsExpertPreviewServiceImp extends BaseServiceImp implements
		IKmsExpertPreviewService
{
	/**
	 * Category service that getMainContent queries for child categories; it is injected through
	 * its setter.
	 */
	private IKmsExpertTypeService kmsExpertTypeService;

	/**
	 * Returns the freshly rendered content and also persists it, so both updatePre and
	 * updateExpertPre can use it. A null or empty category id builds the root preview.
	 */
	public String updateBuildTmp(String fdCategoryId) throws Exception
	{
		//获得模版的内容对像的集合对像
		List<KmsExpertTypePreview> templatePreTopList = null;
		// 模版内容
		StringBuffer fdPreContent = null;

		// 获得一个对像，用以封装文档分类的信息
		templatePreTopList = getMainContent(fdCategoryId);

		StringWriter out = null;
		try
		{
			// A new Configuration is built on each call, and templates load from the classpath
			// relative to this class's package, so expertPre.ftl has to sit beside this class.
			Configuration cfg = new Configuration();
			cfg.setClassForTemplateLoading(this.getClass(), "");
			Template tmpl = cfg.getTemplate("expertPre.ftl");
			// 增加模版里面的变量名字
			Map root = new HashMap();
			// The template reads the category list under the name topPrevList.
			root.put("topPrevList", templatePreTopList);
			out = new StringWriter();
			tmpl.process(root, out);
			out.flush();
		} catch (IOException e)
		{
			// Only IOException is caught here; a TemplateException thrown by process still
			// propagates to the caller.
			e.printStackTrace();
		} finally
		{
			try
			{
				if (out != null)
				{
					// Closing a StringWriter keeps its buffer, so getBuffer below still returns
					// the rendered text.
					out.close();
				}
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		// 取得生成的模版内容
		fdPreContent = out.getBuffer();
		// 按分类查询已有的预览记录
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "";
		if (StringUtil.isNotNull(fdCategoryId))
		{
			whereBlock = "kmsExpertPreview.fdCategoryId=:fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		} else
		{
			// With no category id, the lookup matches records whose category id is null or the
			// empty string, which is where the root preview is stored.
			whereBlock = "kmsExpertPreview.fdCategoryId is null or kmsExpertPreview.fdCategoryId = ''";
		}
		hqlInfo.setWhereBlock(whereBlock);
		List expertPreList = findList(hqlInfo);
		KmsExpertPreview preview = null;
		// Only the first matching record is rewritten; when none matches, a new record is built,
		// and either one is passed to update.
		if (expertPreList.size() > 0)
		{
			preview = (KmsExpertPreview) expertPreList.get(0);
		} else
		{
			preview = new KmsExpertPreview();
		}
		preview.setFdPreContent(fdPreContent.toString());
		preview.setDocAlterTime(new java.util.Date());
		// The record is stamped with the same id used for the lookup, so the next lookup for this
		// category finds it.
		preview.setFdCategoryId(fdCategoryId);
		update(preview);
		return fdPreContent.toString();
	}
	
	
	/**
	 * Only two levels are built. For a category A with children B and C, the list holds B and C,
	 * and each carries its own direct children in tempList; grandchildren of B are not included.
	 * Second-level order is whatever getkmsExpertTypechildren returns.
	 */
	public List<KmsExpertTypePreview> getMainContent(String fdCategoryId) throws Exception
	{
		// 数据的ＩＤ
		String fdId = "";
		// 数据的名字
		String fdName = "";
		// 查询条件
		String sql = "";
		// 数据库查寻对像
		HQLInfo hqlInfo = new HQLInfo();
		// 如果父分类id不为空，就去获得它的下一层目录
		if (StringUtil.isNotNull(fdCategoryId))
		{
			sql = "kmsExpertType.hbmParent.fdId = :fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		} else
		{
			// An empty id selects the categories that have no parent.
			sql = "kmsExpertType.hbmParent.fdId is null";
		}
		// 下一层目录
		hqlInfo.setWhereBlock(sql);
		hqlInfo.setOrderBy("kmsExpertType.fdOrder asc");
		List<KmsExpertType> firstCategoryList = kmsExpertTypeService.findList(hqlInfo);
		List<KmsExpertTypePreview> kmsExpertTypePreviewList = new ArrayList<KmsExpertTypePreview>();
		if (firstCategoryList.size() > 0)
		{
			for (int i = 0; i < firstCategoryList.size(); i++)
			{
				KmsExpertTypePreview kmsfirstExpertTypePreview = new KmsExpertTypePreview();
				KmsExpertType kmsExpertType = firstCategoryList.get(i);
				fdId = kmsExpertType.getFdId();
				fdName = kmsExpertType.getFdName();
				kmsfirstExpertTypePreview.setTempName(fdName);
				kmsfirstExpertTypePreview.setCategoryId(fdId);
				// One count query runs for every first- and second-level node.
				kmsfirstExpertTypePreview.setDocAmount(this.getAmount(fdId));
				List<KmsExpertType> secondCategoryList = kmsExpertType.getkmsExpertTypechildren();     //通过上级目录的内容，获得此目录的子目录内容

				//如果有下一层目录就把下次目录加到
				List<KmsExpertTypePreview> tempList = new ArrayList<KmsExpertTypePreview>();
				for (int j = 0; j < secondCategoryList.size(); j++)
				{
					KmsExpertTypePreview kmsSecExpertTypePreview = new KmsExpertTypePreview();
					fdId = secondCategoryList.get(j).getFdId();
					fdName = secondCategoryList.get(j).getFdName();
					kmsSecExpertTypePreview.setTempName(fdName);			//把子目录的名称加入到link中
					kmsSecExpertTypePreview.setCategoryId(fdId);			//把当前目录的子目录id加入到link中
					kmsSecExpertTypePreview.setDocAmount(this.getAmount(fdId)); //把数量加到子目录中
					tempList.add(kmsSecExpertTypePreview);
				}
				kmsfirstExpertTypePreview.setTempList(tempList);
				kmsExpertTypePreviewList.add(kmsfirstExpertTypePreview);
			}
			return (kmsExpertTypePreviewList);
		} else
		{//如果没有下一层目录直接返回
			return kmsExpertTypePreviewList;
		}
	}

	/*
	 * 统计目录下的专家数量
	 */
	public Integer getAmount(String categoryId) throws Exception
	{
		String whereBlock = "";
		HQLInfo hqlInfo = new HQLInfo();
		//判断目录categoryId是否为空
		if (StringUtil.isNotNull(categoryId))
		{
			// A substring match on the hierarchy id counts experts whose type's hierarchy id
			// contains this category id anywhere, so experts in descendant categories are
			// included.
			whereBlock = "kmsExpertInfo.kmsExpertType.fdHierarchyId like :fdHierarchyId";
			hqlInfo.setParameter("fdHierarchyId", "%" + categoryId + "%");
		}
		hqlInfo.setWhereBlock(whereBlock);
		// Only the page's total row count is used as the result.
		Page page = kmsExpertInfoService.findPage(hqlInfo);
		return page.getTotalrows();
	}

	//专家信息服务
	private IKmsExpertInfoService kmsExpertInfoService;

	public void setKmsExpertTypeService(IKmsExpertTypeService kmsExpertTypeService)
	{
		this.kmsExpertTypeService = kmsExpertTypeService;
	}

	public void setKmsExpertInfoService(IKmsExpertInfoService kmsExpertInfoService)
	{
		this.kmsExpertInfoService = kmsExpertInfoService;
	}	
	
	/**
	 * Returns stored content when a preview record for the category exists, even if the categories
	 * changed after it was built. Otherwise it builds and saves the content through
	 * updateBuildTmp.
	 */
	@Override
	public String updatePre(String fdCategoryId) throws Exception
	{
		String content = "";
		String whereBlock = "";
		HQLInfo hqlInfo = new HQLInfo();
		//按分类取得已生成的预览内容
		if (StringUtil.isNotNull(fdCategoryId))
		{
			whereBlock = "kmsExpertPreview.fdCategoryId=:fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		}else{
			whereBlock = "kmsExpertPreview.fdCategoryId is null or kmsExpertPreview.fdCategoryId = ''";
		}
		hqlInfo.setWhereBlock(whereBlock);
		List docExpertPreList = this.findList(hqlInfo);		
		if (docExpertPreList.size() > 0)
		{ //当前目录的模版已经生成，直接取得内容
			content = ((KmsExpertPreview)docExpertPreList.get(0)).getFdPreContent();
		} else
		{ //当前目录的模版没有生成，重新生成
			content = this.updateBuildTmp(fdCategoryId);
		}
		return content
		;
	}
	
	@Override
	public void updateExpertPre() throws Exception {
		// Loads preview records with empty where and order blocks.
		List docExpertPreList = this.findList("", "");		
		if (docExpertPreList.size() > 0) {
			KmsExpertPreview preview;
			for (Iterator iterKnowledge = docExpertPreList.iterator(); iterKnowledge
					.hasNext();) {
				preview = (KmsExpertPreview)iterKnowledge
						.next();
				// Each stored record is rebuilt under its own category id. Several records that
				// share one id cause repeated rebuilds, and each rebuild rewrites only the first
				// of them.
				this.updateBuildTmp(preview.getFdCategoryId());
			}
		} else { //当前目录的模版没有生成，重新生成
			// With no records at all, only the root preview gets built.
			this.updateBuildTmp(null);
		}
	}
	
}
