<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE hibernate-mapping PUBLIC "-//Hibernate/Hibernate Mapping DTD 3.0//EN"
	"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd">
<#-- A form's table (SysFormDBFreeMarkerHbmBuilder) as a map entity named ekp_model_<table id>, one property per column
	named as the form's field; a detail table's fdParent points at its main table, which holds its rows by that name. -->
<hibernate-mapping>
	<class entity-name="ekp_model_${model.fdId}" table="${model.fdTable}">
<#list model.fdColumns as c><#if c.fdIsPk?? && c.fdIsPk>
		<id name="${c.fdName}" column="${c.fdColumn}" type="${c.fdType}" length="${c.fdLength!36}">
			<generator class="assigned" />
		</id>
</#if></#list>
<#list model.fdColumns as c><#if !(c.fdIsPk?? && c.fdIsPk)>
<#if c.fdName == "fdParent" && model.fdParent??>
		<many-to-one name="fdParent" column="${c.fdColumn}" entity-name="ekp_model_${model.fdParent.fdId}" />
<#elseif (c.fdRelation!"") == "manyToOne">
		<many-to-one name="${c.fdName}" column="${c.fdColumn}" class="${c.fdType}" />
<#elseif (c.fdRelation!"") == "manyToMany">
		<bag name="${c.fdName}" table="${c.fdTableName}">
			<key column="${c.fdMainColumn}" />
			<many-to-many class="${c.fdType}" column="${c.fdElementColumn}" />
		</bag>
<#else>
		<property name="${c.fdName}" column="${c.fdColumn}" type="${c.fdType}"<#if (c.fdLength!0) gt 0> length="${c.fdLength}"</#if><#if (c.fdScale!0) gt 0> scale="${c.fdScale}"</#if> />
</#if>
</#if></#list>
<#list model.fdTables as t><#if t.fdIsPublish>
		<bag name="${t.fdName}" inverse="true" cascade="all-delete-orphan">
<#list t.fdColumns as k><#if k.fdName == "fdParent">
			<key column="${k.fdColumn}" />
</#if></#list>
			<one-to-many entity-name="ekp_model_${t.fdId}" />
		</bag>
</#if></#list>
	</class>
</hibernate-mapping>
