<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE hibernate-mapping PUBLIC "-//Hibernate/Hibernate Mapping DTD 3.0//EN"
	"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd">
<#-- One month's log table (KmsLogTableBuilder: tableName is kms_log_app_mon_<yearMonth>), the columns of kms_log_app; explicit, so queries of KmsLogApp itself read kms_log_app alone. -->
<hibernate-mapping package="com.selnotix.kmss.kms.log.model">
	<class name="KmsLogAppMonth" entity-name="${tableName}" table="${tableName}" lazy="false" polymorphism="explicit">
		<id name="fdId" column="fd_id" length="36">
			<generator class="assigned" />
		</id>
		<property name="fdSubject" column="fd_subject" length="500" />
		<property name="fdOprateMethod" column="fd_oprate_method" length="200" />
		<property name="fdCreateTime" column="fd_create_time" type="timestamp" />
		<property name="fdLastUpdateDate" column="fd_last_update_date" type="timestamp" />
		<property name="fdTargetId" column="fd_target_id" length="36" />
		<property name="modelName" column="model_name" length="200" />
		<property name="moduleKey" column="module_key" length="200" />
		<property name="fdIp" column="fd_ip" length="100" />
		<property name="isMobileAgent" column="is_mobile_agent" />
		<property name="fdParam" column="fd_param" length="2000" />
		<property name="fdOperator" column="fd_operator" length="36" />
		<property name="fdOperatorName" column="fd_operator_name" length="200" />
		<property name="fdOperatorDepartId" column="fd_operator_depart_id" length="36" />
		<property name="fdDataSource" column="fd_data_source" length="10" />
		<property name="fdExtendCreator" column="fd_extend_creator" length="200" />
	</class>
</hibernate-mapping>
