<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE hibernate-mapping PUBLIC "-//Hibernate/Hibernate Mapping DTD 3.0//EN"
	"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd">
<#-- A property template's table (HbmBuilder) as the map entity its dictionary names, one property per column;
	a sub-table's fdParent points at its main table, which holds its rows by the sub-table's name. -->
<hibernate-mapping>
	<class entity-name="${model.fdEntityName}" table="${model.fdTable}">
<#list model.fdColumns as c><#if c.fdIsPk?? && c.fdIsPk>
		<id name="${c.fdName}" column="${c.fdColumn}" type="${c.fdType}" length="${c.fdLength!36}">
			<generator class="assigned" />
		</id>
</#if></#list>
<#list model.fdColumns as c><#if !(c.fdIsPk?? && c.fdIsPk)>
<#if c.fdName == "fdParent" && model.fdParent??>
		<many-to-one name="fdParent" column="${c.fdColumn}" entity-name="${model.fdParent.fdEntityName}" />
<#elseif (c.fdRelation!"") == "manyToOne">
		<many-to-one name="${c.fdName}" column="${c.fdColumn}" class="${c.fdType}" />
<#elseif (c.fdRelation!"") == "manyToMany">
		<bag name="${c.fdName}" table="${c.fdTableName}">
			<key column="${c.fdMainColumn}" />
			<many-to-many class="${c.fdType}" column="${c.fdElementColumn}" />
		</bag>
<#else>
		<property name="${c.fdName}" column="${c.fdColumn}" type="${c.fdType}"<#if (c.fdLength!0) gt 0> length="${c.fdLength}"</#if> />
</#if>
</#if></#list>
<#list model.fdTables as t>
		<bag name="${t.fdName}" inverse="true" cascade="all-delete-orphan">
<#list t.fdColumns as k><#if k.fdName == "fdParent">
			<key column="${k.fdColumn}" />
</#if></#list>
			<one-to-many entity-name="${t.fdEntityName}" />
		</bag>
</#list>
	</class>
</hibernate-mapping>
