/*
 * Resolves location strings to IResource objects. Class path and URL locations go through Spring's
 * default resource loader, and plain paths go to an overridable method that reads the class path.
 * Spring resources are wrapped in a small adapter so callers see only IResource.
 */
package com.selnotix.kmss.framework.plugin.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.util.Assert;
import org.springframework.util.ResourceUtils;

/**
 * 默认的资源加载器：classpath: 和 URL 位置照原样读取，不带前缀的路径交给 getResourceByPath（默认按类路径）
 */
public class DefaultResourceLoader implements IResourceLoader {

	private final ResourceLoader loader = new org.springframework.core.io.DefaultResourceLoader();

	@Override
	public IResource getResource(String location) {
		// A null location fails fast with the IllegalArgumentException that Assert.notNull throws.
		Assert.notNull(location, "Location must not be null");
		if (location.startsWith(CLASSPATH_URL_PREFIX) || ResourceUtils.isUrl(location)) {
			return new SpringResource(loader.getResource(location));
		}
		return getResourceByPath(location);
	}

	/**
	 * 不带前缀的路径，默认按类路径读取；Web上下文改为Web目录下的文件
	 */
	protected IResource getResourceByPath(String path) {
		// A plain path such as "a/b.xml" becomes a class path resource here, used as given;
		// subclasses can return another kind of resource.
		return new SpringResource(new ClassPathResource(path));
	}

	/**
	 * Forwards every call unchanged to the wrapped Spring resource.
	 */
	private static class SpringResource implements IResource {

		private final Resource resource;

		SpringResource(Resource resource) {
			this.resource = resource;
		}

		@Override
		public boolean exists() {
			return resource.exists();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return resource.getInputStream();
		}

		@Override
		public URL getURL() throws IOException {
			return resource.getURL();
		}

		@Override
		public String getDescription() {
			return resource.getDescription();
		}

		@Override
		public String toString() {
			return getDescription();
		}
	}

}
