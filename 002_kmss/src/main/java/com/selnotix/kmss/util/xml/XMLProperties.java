package com.selnotix.kmss.util.xml;

import java.util.Map;

/**
 * Read and write access to properties kept in an XML file. Names address nodes, and setFilename
 * chooses the file that values are stored in and read from.
 */
public interface XMLProperties {

	/**
	 * Returns the value of a node with the specified name.
	 * 
	 * @param name
	 *            the name of the property to get.
	 * @return The value of the property.
	 */
	public String getProperty(String name);

	/**
	 * Returns a Map of all the properties with a given parent name.
	 * 
	 * @param parent
	 *            the property parent.
	 * @return a Map of all child properties.
	 */
	public Map getChildrenProperties(String parent);

	/**
	 * Returns an array of child values.
	 * 
	 * @param parent
	 *            the name of the parent property.
	 * @return array of values for child properties of <tt>parent</tt>.
	 */
	public String[] getChildrenPropertiesValue(String parent);

	/**
	 * Sets the value of a property.
	 * 
	 * @param name
	 *            the name of the property being set.
	 * @param value
	 *            the value of the property being set.
	 */
	public void setProperty(String name, String value);

	/**
	 * Deletes a property.
	 * 
	 * @param name
	 *            the name of the property to delete.
	 */
	public void deleteProperty(String name);

	/**
	 * Sets the filename for this property map.
	 * 
	 * @param filename
	 *            the name of the XML file to use for storing and reading the
	 *            properties.
	 */
	public void setFilename(String filename);

	/**
	 * No contract is declared here. Implementations decide how values are read again from the file
	 * named by setFilename.
	 */
	public void reload();
}
