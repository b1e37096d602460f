/*
 * SqlInterceptor that appends a partition(...) clause after each table of a configured model. Once
 * Spring has set the config resource, afterPropertiesSet loads it into SqlPartitionConfig.
 */
package com.selnotix.kmss.framework.hibernate.extend;

import com.selnotix.kmss.framework.hibernate.SqlInterceptor;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

public class PartitionInterceptor implements SqlInterceptor,InitializingBean {
	
	private Resource config;
	
	
	public Resource getConfig() {
		return config;
	}

	public void setConfig(Resource config) {
		this.config = config;
	}
	
	
	public void afterPropertiesSet() throws Exception {
		SqlPartitionConfig.getInstance().init(getConfig());
	}

	/**
	 * args[0] names the model and args[1] the partition. Fewer than two arguments is an error, and
	 * a missing or disabled model leaves the SQL unchanged.
	 */
	public String execute(String sql, String[] args) throws Exception {
		if(args.length<2){
			throw new Exception("参数错误");
		}
		SqlPartitionConfig.Model model = SqlPartitionConfig.getInstance().getModel(args[0]);
		if(model != null && model.isEnabled()){
			for(int i = 0 ; i < model.getTables().length; i++){
				String tableName = model.getTables()[i];
				// A table name preceded by whitespace, '.' or '|' and followed by whitespace gets
				// the clause appended after the whole match. For example, " km_review_main "
				// becomes " km_review_main partition(p1) ".
				sql = sql.replaceAll("[\\s|\\.]"+tableName+"\\s", "$0partition("+args[1]+") ");
			}
			return sql;
		}else{
			return sql;
		}
	}
	
	
	
	
	/**
	 * Prints the sample query with partition(p_2014) inserted after the schema-qualified
	 * km_review_main_areader reference.
	 */
	public static void main(String[] args){
		String sss = "select * from ekp_1022.km_review_main kmreviewma0_ inner join ekp_1022.km_review_main_areader authallrea1_ on kmreviewma0_.fd_id=authallrea1_.fd_doc_id inner join ekp_1022.sys_org_element sysorgelem2_ on authallrea1_.auth_all_reader_id=sysorgelem2_.fd_id where 1=1 and (sysorgelem2_.fd_id in (? , ? , ? , ? , ?))";
		String tableName = "km_review_main_areader";
		String xxx = "p_2014";
		sss = sss.replaceAll("[\\s|\\.]"+tableName+"\\s", "$0partition("+xxx+") ");
		System.out.println(sss);
		
	}
	
	
	
	

}
