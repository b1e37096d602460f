/*
 * Stores synonym groups, each kept as one semicolon-separated fdSynonymSet string, and expands a
 * search word into the members of its groups. Before add and update save a group,
 * deleteRelatedSynonymRecord turns the submitted CRLF-separated list into semicolon form and
 * deletes every other stored group that shares any of its words. findSynonyms looks a word up with
 * the same LIKE patterns, and makeResults broadcasts a segmentation message to the cluster.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchSynonym;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchSynonymService;
import com.sunbor.web.tag.Page;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
*分词同义词服务实现类
*/
@SuppressWarnings("unchecked")
public class SysFtsearchSynonymServiceImp extends BaseServiceImp
		implements ISysFtsearchSynonymService {
	//分词同义词结果
	private IMessageReceiver sysFtsearchSynonymMakeResults;
	//分词同义词
	private ISysFtsearchSynonymService sysFtsearchSynonymService;

	public IMessageReceiver getSysFtsearchSynonymMakeResults() {
		return sysFtsearchSynonymMakeResults;
	}

	public void setSysFtsearchSynonymMakeResults(
			IMessageReceiver sysFtsearchSynonymMakeResults) {
		this.sysFtsearchSynonymMakeResults = sysFtsearchSynonymMakeResults;
	}

	/**
     * 向集群内所有节点发送分词消息
     */
	@Override
	public void makeResults() throws Exception {
		IMessage message = new SysFtsearchParticipleMessage();
		MessageCenter.getInstance().sendToAll(message);
	}

	public ISysFtsearchSynonymService getSysFtsearchSynonymService() {
		return sysFtsearchSynonymService;
	}

	public void setSysFtsearchSynonymService(
			ISysFtsearchSynonymService sysFtsearchSynonymService) {
		this.sysFtsearchSynonymService = sysFtsearchSynonymService;
	}

	/**
     * 获取同义词文档数量（固定返回0）
     *
     * @throws Exception
     */
	@Override
	public int getTotalRow(String maxOldId) throws Exception {
		return 0;
	}

	/**
     * 保存同义词
     *
     * @param form    页面表单值封装
     * @param requestContext    上下文参数
     * @throws Exception
     */
	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		SysFtsearchSynonym sysFtsearchSynonym = (SysFtsearchSynonym) convertFormToModel(
				form, null, requestContext);
		// Overlapping groups are deleted before the new group is inserted, and the model's
		// fdSynonymSet is rewritten in place, so the normalised text is what gets saved.
		deleteRelatedSynonymRecord(sysFtsearchSynonym);

		return add(sysFtsearchSynonym);
	}

	/**
     * 更新同义词
     *
     * @param form    页面表单值封装
     * @param requestContext    上下文参数
     * @throws Exception
     */
	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		SysFtsearchSynonym sysFtsearchSynonym = (SysFtsearchSynonym) convertFormToModel(
				form, null, requestContext);
		// On update the record's own id is excluded from the search, so only other groups are
		// deleted.
		deleteRelatedSynonymRecord(sysFtsearchSynonym);
		update(sysFtsearchSynonym);
	}
	/**
	 * 处理关联同义词
	 * @throws Exception
	 */
	public void deleteRelatedSynonymRecord(SysFtsearchSynonym sysFtsearchSynonym) throws Exception{

		String fdSynonymSet = sysFtsearchSynonym.getFdSynonymSet().trim();

		// Entries are separated by CRLF; surrounding spaces and blank entries are dropped in the
		// loop.
		String[] synonymArray = fdSynonymSet.split("\r\n");

		String synonyms = "";

		// A set, so a group matched by several words is deleted only once.
		Set<String> ids=new HashSet<String>();

		for (String synonym:synonymArray)
		{
			synonym=synonym.trim();
			if (synonym.equals(""))
				continue;

			HQLInfo hqlInfo = new HQLInfo();
			//同义词出现在目标名称里，或为其本身
			hqlInfo.setWhereBlock("((fdSynonymSet like :synonym1) or (fdSynonymSet like :synonym2) or (fdSynonymSet like :synonym3) or (fdSynonymSet = :synonym4)) and (fd_id <> :fd_id)");
			hqlInfo.setParameter("synonym1", synonym + ";%");
			hqlInfo.setParameter("synonym2", "%;" + synonym + ";%");
			hqlInfo.setParameter("synonym3", "%;" + synonym);
			hqlInfo.setParameter("synonym4", synonym);
            hqlInfo.setParameter("fd_id", sysFtsearchSynonym.getFdId());
			Page page = findPage(hqlInfo);

			if(page.getList().size()>0){
				List<SysFtsearchSynonym> synonymList = page.getList();
				for (int j=0; j<synonymList.size(); j++)
	            {

					SysFtsearchSynonym temp_sysFtsearchSynonym = synonymList.get(j);
					ids.add(temp_sysFtsearchSynonym.getFdId());
	            }
			}

			// For input "car\r\n auto \r\n\r\nvan" this builds "car;auto;van;", and the trailing
			// semicolon is removed after the loop.
			synonyms=synonyms+synonym+";";
		}

		// When every line is blank, the form value is left as it was and nothing is deleted.
		if (synonyms.equals(""))
			return;

		synonyms=synonyms.substring(0,synonyms.length()-1);

		sysFtsearchSynonym.setFdSynonymSet(synonyms);

		if(ids.size() >0){
			delete(ids.toArray(new String[ids.size()]));
		}
	}

	/**
     * 处理查询同义词
     *
     * @throws Exception
     */
	@Override
	public String findSynonyms(String synonym) throws Exception {
		String retval = "";
		// Null or empty input returns an empty string rather than the word itself.
		if (synonym == null || synonym.equals("")) {
			return retval;
		}

		HQLInfo hqlInfo = new HQLInfo();
		// There is no equality case here, so a group holding only the word itself is not found,
		// and the word comes back unchanged.
		hqlInfo.setWhereBlock("(fdSynonymSet like :synonym1) or (fdSynonymSet like :synonym2) or (fdSynonymSet like :synonym3)");
		hqlInfo.setParameter("synonym1", synonym + ";%");
		hqlInfo.setParameter("synonym2", "%;" + synonym + ";%");
		hqlInfo.setParameter("synonym3", "%;" + synonym);
		Page page = findPage(hqlInfo);

		if (page.getList().size() > 0) {
			List<SysFtsearchSynonym> synonymList = page.getList();
			for (int i = 0; i < synonymList.size(); i++) {

				SysFtsearchSynonym temp_sysFtsearchSynonym = synonymList.get(i);
				// Each matching group adds its words joined by spaces; for "auto", the groups
				// "car;auto" and "auto;van" give "car auto auto van", and the final substring
				// drops the last space.
				String symString = temp_sysFtsearchSynonym.getFdSynonymSet()
						.replaceAll(";", " ");
				retval += symString;
				retval += " ";
			}
			retval = retval.substring(0, retval.length() - 1);
			return retval;
		}else{
			// With no match the original word is returned, so a lookup for a non-empty word never
			// comes back empty.
			return synonym;
		}
	}
}
