/*
 * Loads every valid modeling application paired with its mobile record from the database and
 * registers each one as a mobile portal and as an application home page. init wraps the factory
 * data source in a JdbcTemplate, getApp turns the query rows into id/name maps, and handle
 * registers them in list order.
 */
package com.selnotix.kmss.sys.modeling.base.loader;

import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.sys.modeling.base.mobile.util.ModelingMportalUtil;
import com.selnotix.kmss.sys.modeling.base.util.HomePageUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class LoaderHandler {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    public void init() {
        DataSource ds = KmssDataSourceFactory.createDataSource();
        JdbcTemplate jt = new JdbcTemplate();
        jt.setDataSource(ds);

        List<Map<String, String>> apps = getApp(jt);
        handle(apps);
    }

    /**
     * For each entry the mobile portal is registered before the home page; the mobileId kept in
     * each map is not read here.
     */
    private void handle(List<Map<String, String>> apps) {
        for (int i = 0; i < apps.size(); i++) {
            Map<String, String> app = apps.get(i);
            ModelingMportalUtil.registerMportal(app.get("id"),
                    app.get("name"));
            // 注册应用首页
            HomePageUtil.registerHomePage(app.get("id"), app.get("name"), null);
        }
    }

    /**
     * Returns one map per joined row, so an application with two mobile records yields two maps
     * with the same id. On any query failure the exception is swallowed and the empty list created
     * first is returned, so nothing gets registered.
     */
    private List<Map<String, String>> getApp(JdbcTemplate jt) {
        List<Map<String, String>> mportals = new ArrayList<>();
        String sql = "select mobile.fd_id as mobileId,app.fd_app_name as appName,app.fd_id as appId from modeling_application app,modeling_app_mobile mobile where mobile.fd_application_id=app.fd_id and app.fd_valid=?";
        // Binds the fd_valid placeholder to true, so only applications flagged valid are loaded.
        Object[] args = { true };
        try {
            mportals = jt.query(sql, args, new RowMapper() {
                @Override
                public Object mapRow(ResultSet rs, int row)
                        throws SQLException {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", rs.getString("appId"));
                    map.put("name", rs.getString("appName"));
                    map.put("mobileId", rs.getString("mobileId"));
                    return map;
                }

            });

            // The logged figure counts joined rows, not distinct applications.
            if (log.isInfoEnabled()) {
                log.info(
                        new StringBuilder().append("业务建模的应用共 ( ")
                                .append(mportals.size()).append(" ) 条")
                                .toString());
            }
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("初始化业务建模的应用失败！");
                log.error(ex.getMessage(), ex);
            }

        }
        return mportals;
    }
}
