/*
 * Regenerates Hibernate mapping files from stored rows and makes the session factory load them.
 * `reBuildHbmSession` clears the mapping folder, then writes one `.hbm.xml` per row whose `fdHbm`
 * is set. It then hands the folder to the session factory bean. The folder path from
 * `FileWriterUtil` is shared by the write and load steps.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.sys.property.model.SysPropertyDbTable;
import com.selnotix.kmss.sys.property.service.ISysPropertyDbTableService;
import com.selnotix.kmss.sys.property.util.FileWriterUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义表单持久化表 业务接口实现
 */
public class SysPropertyDbTableServiceImp extends BaseCoreInnerServiceImp
		implements ISysPropertyDbTableService {

	private static final Logger logger = LoggerFactory
			.getLogger(SysPropertyDbTableServiceImp.class);

	/**
	 * The order matters. Clearing first keeps files of tables no longer stored from being loaded.
	 * Loading last means the session factory sees every file just written.
	 */
	@Override
	public void reBuildHbmSession() throws Exception {
		FileWriterUtil.deleteHbmFolder();
		rebuildHbm();
		rebuildSession();
	}

	private void rebuildHbm() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Rows without mapping text are not selected at all.
		hqlInfo.setWhereBlock("sysPropertyDbTable.fdHbm is not null");
		List<?> list = this.findList(hqlInfo);
		if (logger.isInfoEnabled()) {
			logger.info("找到需要生成hibernate配置文件 ( " + list.size() + " ) 条");
		}
		String hbmRoot = FileWriterUtil.getHbmPath();
		for (int i = 0; i < list.size(); i++) {
			SysPropertyDbTable dbTable = (SysPropertyDbTable) list.get(i);
			// A row without an entity name is logged and skipped, so it gets no file.
			if (StringUtil.isNull(dbTable.getFdEntityName())) {
				logger.error("持久化表：" + dbTable.getFdName() + "，实体名不能为空！");
				continue;
			}
			// For example, a root of `/data/hbm` and the entity name `Order` give
			// `/data/hbm/Order.hbm.xml`. Two rows sharing an entity name write the same file, and
			// the later one wins.
			String fileName = hbmRoot + getFileName(dbTable);
			File file = new File(fileName);
			FileWriterUtil.writeHbm(file, dbTable.getFdHbm());
		}
	}

	private void rebuildSession() {
		// In Spring, the `&` prefix returns the factory bean itself rather than the object it
		// produces. That is what exposes `putIntoSessionFactory`.
		KmssHibernateLocalSessionFactoryBean factory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
				.getBean("&sessionFactory");
		// A failed reload is only logged, so `reBuildHbmSession` still completes without an
		// exception.
		try {
			logger.warn("重启Hibernate Seesion中...");
			File file = new File(FileWriterUtil.getHbmPath());
			factory.putIntoSessionFactory(file);
			logger.warn("重启Hibernate Seesion完成！");
		} catch (Exception e) {
			logger.error("重启Hibernate Seesion失败！{}", e);
		}
	}

	private String getFileName(SysPropertyDbTable table) {
		return "/" + table.getFdEntityName() + ".hbm.xml";
	}

}
