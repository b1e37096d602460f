/*
 * JAXB-bound root of the isolation element. The modules list is read from a modules wrapper of
 * model elements and the scenes list from a scenes wrapper of scene elements, through the getter
 * and setter pairs. Both lists start empty, so a getter returns a list even if nothing was ever
 * set.
 */
package com.selnotix.kmss.sys.authorization.model.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of area-isolation.xml: the isolation type per model class and per scene key.
 */
@XmlRootElement(name = "isolation")
public class IsolationConfig {

	private List<Model> modules = new ArrayList<Model>();

	private List<Scene> scenes = new ArrayList<Scene>();

	/**
	 * The wrapper and element names sit on the getter, so JAXB binds the property through this
	 * getter and setter pair.
	 */
	@XmlElementWrapper(name = "modules")
	@XmlElement(name = "model")
	public List<Model> getModules() {
		return modules;
	}

	public void setModules(List<Model> modules) {
		this.modules = modules;
	}

	@XmlElementWrapper(name = "scenes")
	@XmlElement(name = "scene")
	public List<Scene> getScenes() {
		return scenes;
	}

	public void setScenes(List<Scene> scenes) {
		this.scenes = scenes;
	}
}
