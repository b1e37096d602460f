/*
 * Assigns each importable model class a numeric import order and sorts import contexts by it.
 * Orders come from a fixed static map keyed by class name. Lower values import first and unlisted
 * classes get 0. Entries with equal order are ordered by their fdId string, so ties sort the same
 * way on each run when fdIds are present.
 */
package com.selnotix.kmss.sys.modeling.datainit.util;

import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChartSet;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsTable;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsTemplate;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingRightConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;
import com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 建模数据导入顺序配置
 */
public class ImportOrderUtil {

	private static final Logger logger = LoggerFactory.getLogger(ImportOrderUtil.class);

	/**
	 * Keyed by fully qualified class name. Several classes share a value, for example list views
	 * and collection views both use 4, and such ties fall back to fdId.
	 */
	private static final Map<String, Integer> ORDER_MAP = new HashMap<>();
	
	static {
		
		// 分类
		ORDER_MAP.put(ModelingAppCategory.class.getName(), -8);
		
		// 应用
		ORDER_MAP.put(ModelingApplication.class.getName(), -4);
		
		// 应用版本
		ORDER_MAP.put(ModelingAppVersion.class.getName(), -3);
		
		// 模块
		ORDER_MAP.put(ModelingAppModel.class.getName(), -2);
		
		// 场景行为
		ORDER_MAP.put(SysModelingBehavior.class.getName(), 1);
		
		// 自定义场景
		ORDER_MAP.put(SysModelingScenes.class.getName(), 2);
		
		// 自定义操作
		ORDER_MAP.put(SysModelingOperation.class.getName(), 3);
		
		// 列表视图，集合视图
		ORDER_MAP.put(ModelingAppListview.class.getName(), 4);
		ORDER_MAP.put(ModelingAppCollectionView.class.getName(), 4);
		
		// 视图
		ORDER_MAP.put(ModelingAppView.class.getName(), 5);		
		
		// PC和移动视图设置
		ORDER_MAP.put(ModelingPcAndMobileListView.class.getName(), 6);		
		ORDER_MAP.put(ModelingPcAndMobileView.class.getName(), 6);
		
		// 模型间关系
		ORDER_MAP.put(SysModelingRelation.class.getName(), 7);
		
		// 左侧菜单
		ORDER_MAP.put(ModelingAppNav.class.getName(), 7);
		
		// 资源面板
		ORDER_MAP.put(ModelingResourcePanel.class.getName(), 7);
		
		// 甘特图、日历视图
		ORDER_MAP.put(ModelingGantt.class.getName(), 7);
		ORDER_MAP.put(ModelingCalendar.class.getName(), 7);

		// 自动填充
		ORDER_MAP.put(ModelingAutomaticFill.class.getName(), 8);
		
		// 角色权限
		ORDER_MAP.put(SysModelingAuthRole.class.getName(), 10);
		
		// 阅读权限设置
		ORDER_MAP.put(SysModelingRightConfig.class.getName(), 11);
		
		// 图表
		ORDER_MAP.put(DbEchartsTemplate.class.getName(), 20);
		ORDER_MAP.put(DbEchartsChart.class.getName(), 21);
		ORDER_MAP.put(DbEchartsTable.class.getName(), 22);
		ORDER_MAP.put(DbEchartsChartSet.class.getName(), 23);
		
		// 应用设置
		ORDER_MAP.put(ModelingAppSpace.class.getName(), 24);
		
	}
	
	private static Map<String, Integer> getOrderMap() {
		return ORDER_MAP;
	}
	
	/**
	 * 获取该类型的执行顺序，顺序值小的会先执行，未配置的类型默认为0
	 * 
	 * @param modelClass
	 */
	public static int getOrder(String modelClass) {
		// Example: ModelingApplication gives -4, ModelingAppModel -2, an unlisted class 0 and
		// SysModelingBehavior 1, so an unlisted type imports after models but before scene
		// behaviors.
		if (getOrderMap().containsKey(modelClass)) {
			return getOrderMap().get(modelClass);
		}
		return 0;
	}
	
	/**
	 * 对待导入的数据list进行排序，按照类型order排序，order相同的按照fdId排序
	 * 
	 * @param dataList
	 */
	public static void sortDataList(List<ImportContext> dataList) {
		// An empty list returns at once without sorting.
		if (ArrayUtil.isEmpty(dataList)) {
			return;
		}
		// 对dataList进行排序
		dataList.sort((o1, o2) -> {
			// Compares each context's own order with < and == rather than subtracting, so any int
			// values compare correctly.
			int o1order = o1.getOrder();
			int o2order = o2.getOrder();
			// Example: orders 1 and 3 give -1, while orders 2 and 2 are settled by compareFdId.
			return o1order < o2order ? -1 : o1order == o2order ? compareFdId(o1, o2) : 1;
		});
	}
	
	private static int compareFdId(ImportContext o1, ImportContext o2) {
		// Both sides need fdId. The comparison is lexicographic on strings, so "10" sorts before
		// "9".
		if (o1.getJson().containsKey("fdId") && o2.getJson().containsKey("fdId")) {
			String o1fdId = o1.getJson().getString("fdId");
			String o2fdId = o2.getJson().getString("fdId");
			return o1fdId.compareTo(o2fdId);
		}
		// 缺少fdId时视为相等
		if (logger.isWarnEnabled()) {
			logger.warn("数据错误，没有fdId：\n" + o1.getJson() + "\n" + o2.getJson());
		}
		// Returning 0 treats the pair as equal, so a stable sort leaves them in their input order.
		return 0;
	}

}
