package com.selnotix.kmss.sys.ftsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchChineseLegend;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchWord;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Full-text search's settings as the administrator: participle categories, snapshots, the index state and the suggestions. */
public class SysFtsearchJobsTest {

	static final String E = "/sys/ftsearch/expand/", OK = "操作成功";

	@Test
	public void keepsParticipleCategories() throws Exception {
		String C = E + "sys_ftsearch_participle_category/sysFtsearchParticipleCategory.do";
		String run = "p" + System.nanoTime(), top = IDGenerator.generateID(), sub = IDGenerator.generateID();
		assertTrue(go(C, "method", "add").contains("<span id=\"docCreatorName\">"));
		assertTrue(go(C, "method", "save", "fdId", top, "fdName", run).contains(OK));
		assertTrue(go(C, "method", "add", "parentId", top).contains("<span id=\"fdParentName\">" + run + "</span>"));
		assertTrue(go(C, "method", "save", "fdId", sub, "fdName", run + "b", "fdParentId", top).contains(OK));
		String list = go(C, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "</a>") && list.contains(">" + run + "b</a></td>\n\t\t\t<td>" + run + "</td>"));
		assertTrue(go(C, "method", "view", "fdId", sub).contains("<span id=\"fdParentName\">" + run + "</span>"));
		assertTrue(go(C, "method", "edit", "fdId", sub).contains("value=\"" + run + "b\""));
		assertTrue(go(C, "method", "view", "fdId", "unknown" + run).contains("记录不存在或已被删除"));
	}

	@Test
	public void keepsSnapshotAndSearchModeSettingsAndShowsTheIndexState() throws Exception {
		String S = E + "sys_ftsearch_snapshot_config/sysFtsearchSnapshotConfig.do";
		assertTrue(go(S, "method", "save", "SnapshotMaxLength", "1234").contains(OK));
		assertTrue(go(S, "method", "getSnapshotConfig").contains("value=\"1234\""));
		assertTrue(go(S, "method", "save", "SnapshotMaxLength", "x").contains(OK));
		assertTrue(go(S, "method", "getSnapshotConfig").contains("value=\"3500\""));
		assertTrue(go(S, "method", "saveSearchModeconfig", "defaultFtSearchModeConfigVal", "and").contains(OK));
		assertTrue(go(S, "method", "getDefaultFtSearchModeConfig").contains("<option value=\"and\" selected>"));
		assertTrue(go(S, "method", "getAjaxDefaultFtSearchModeConfig").contains("and"));
		assertTrue(go(S, "method", "saveSearchModeconfig", "defaultFtSearchModeConfigVal", "or").contains(OK));
		assertEquals("{\"result\":[]}", go(E + "sys_ftsearch_index_state/sysFtsearchIndexState.do", "method", "findCurrentIndexRecord"));
		assertTrue(go("/sys/ftsearch/searchSimDoc.do", "method", "getSimDoc").contains("<ul id=\"simDoc\">\n\t\t\n\t</ul>"));
	}

	@Test
	public void makesSuggestionsOfTheWordsSearched() throws Exception {
		KmssServer.start();
		String run = "w" + System.nanoTime(), quartz = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		IBaseService base = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		for (String word : new String[] { run + "a", run + "a", run + "b", run + "c" }) {
			SysFtsearchWord searched = new SysFtsearchWord();
			searched.setFdSearchWord(word);
			searched.setFdSearchTime(new Date());
			searched.setFdSearchByButton(!word.endsWith("c"));
			base.add(searched);
		}
		go(quartz, "method", "systemInit");
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(go(quartz, "method", "run", "fdJobService", "sysFtsearchChineseLegendService", "fdJobMethod",
				"saveAssociateWord").contains("已安排运行当前定时任务"));
		IBaseService legends = (IBaseService) SpringBeanUtil.getBean("sysFtsearchChineseLegendService");
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("fdSearchWord like :run");
		hql.setParameter("run", run + "%");
		hql.setOrderBy("fdSearchWord");
		List<?> found = legends.findList(hql);
		for (int i = 0; i < 100 && found.size() < 2; i++) {
			Thread.sleep(100);
			found = legends.findList(hql);
		}
		assertEquals(2, found.size());
		assertEquals(Long.valueOf(2), ((SysFtsearchChineseLegend) found.get(0)).getFdSearchFrequency());
		assertEquals(run + "b", ((SysFtsearchChineseLegend) found.get(1)).getFdSearchWord());
		assertEquals(Long.valueOf(1), ((SysFtsearchChineseLegend) found.get(1)).getFdSearchFrequency());
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
