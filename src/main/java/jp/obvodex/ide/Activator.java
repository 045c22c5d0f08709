package jp.obvodex.ide;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class that the host starts. It owns the image registry and the XPath that the models
 * compile their expressions with.
 */
public class Activator extends AbstractUIPlugin {

	public static XPath xPath = XPathFactory.newInstance().newXPath();

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		Resources.initializeImageRegistry(registry);
	}

}
