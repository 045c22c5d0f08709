/*
 * Maps string keys to image files inside the plug-in bundle and serves them through the plug-in's
 * shared image registry. initializeImageRegistry must fill that registry before getImage or
 * getImageDescriptor are used. Both lookups go through the registry held by
 * Activator.getDefault(), so a key that was never put yields null. The keys are grouped as diagram
 * shapes, invocation kinds, object members, editing markers, status markers, toolbar commands and
 * two larger images.
 */
package jp.obvodex.ide;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class Resources {

	/**
	 * Each key is only a lookup name. The file it stands for is chosen in initializeImageRegistry
	 * and is not derived from the string.
	 */
	public static final String ICON_NIMBUS            = "_icon_nimbus";

	// process
	public static final String ICON_STEP              = "_icon_step";
	public static final String ICON_RESOURCE          = "_icon_resource";
	public static final String ICON_JUNCTION          = "_icon_junction";
	public static final String ICON_LOOP              = "_icon_loop";

	public static final String ICON_FLOW_INVOCATION   = "_icon_flow_invocation";
	public static final String ICON_STEP_INVOCATION   = "_icon_step_invocation";
	public static final String ICON_SERVICE_INVOCATION= "_icon_service_invocation";
	public static final String ICON_TRANSACTION       = "_icon_transaction";

	public static final String ICON_OBJECT            = "_icon_object";
	public static final String ICON_MEMBER            = "_icon_member";
	public static final String ICON_PROPERTY          = "_icon_property";
	public static final String ICON_INVOCATION        = "_icon_invocation";


	public static final String ICON_EDIT              = "_icon_edit";
	public static final String ICON_INPUT             = "_icon_input";
	public static final String ICON_OUTPUT            = "_icon_output";
	public static final String ICON_CURSOR            = "_icon_cursor";

	public static final String ICON_WARNING           = "_icon_warning";
	public static final String ICON_ERROR             = "_icon_error";

	public static final String ICON_EXIT              = "_icon_exit";
	public static final String ICON_ADD               = "_icon_add";
	public static final String ICON_REMOVE            = "_icon_remove";
	public static final String ICON_INJECTION         = "_icon_injection";
	public static final String ICON_TEXT              = "_icon_text";

	/**
	 * IMAGE_ keys are loaded from the /images folder, while every ICON_ key is loaded from /icons.
	 */
	public static final String IMAGE_LOGO             = "_image_logo";
	public static final String IMAGE_SLASH            = "_image_slash";

	/**
	 * Registers a lazy descriptor for every key declared above. The registry creates each image on
	 * its first get and owns it from then on. A key added to this class without a matching put
	 * here returns null from both lookup methods.
	 */
	public static void initializeImageRegistry(ImageRegistry registry) {
		// Entry paths are relative to the plug-in bundle, so they resolve inside the plug-in
		// itself and not in the user's workspace.
		Bundle bundle = Activator.getDefault().getBundle();

		registry.put(ICON_NIMBUS, ImageDescriptor.createFromURL(bundle.getEntry("/icons/nimbus-icon-64.png")));

		// process
		registry.put(ICON_STEP, ImageDescriptor.createFromURL(bundle.getEntry("/icons/step.png")));
		registry.put(ICON_RESOURCE, ImageDescriptor.createFromURL(bundle.getEntry("/icons/resource.png")));
		registry.put(ICON_JUNCTION, ImageDescriptor.createFromURL(bundle.getEntry("/icons/junction.png")));
		registry.put(ICON_LOOP, ImageDescriptor.createFromURL(bundle.getEntry("/icons/loop.png")));

		registry.put(ICON_FLOW_INVOCATION, ImageDescriptor.createFromURL(bundle.getEntry("/icons/flow-invocation.png")));
		registry.put(ICON_STEP_INVOCATION, ImageDescriptor.createFromURL(bundle.getEntry("/icons/step-invocation.png")));
		registry.put(ICON_SERVICE_INVOCATION, ImageDescriptor.createFromURL(bundle.getEntry("/icons/service-invocation.png")));
		registry.put(ICON_TRANSACTION, ImageDescriptor.createFromURL(bundle.getEntry("/icons/transaction.png")));

		registry.put(ICON_OBJECT, ImageDescriptor.createFromURL(bundle.getEntry("/icons/object.png")));
		registry.put(ICON_MEMBER, ImageDescriptor.createFromURL(bundle.getEntry("/icons/member.png")));
		// The key and the file name differ here: ICON_PROPERTY loads properties.png.
		registry.put(ICON_PROPERTY, ImageDescriptor.createFromURL(bundle.getEntry("/icons/properties.png")));
		registry.put(ICON_INVOCATION, ImageDescriptor.createFromURL(bundle.getEntry("/icons/invocation.png")));

		registry.put(ICON_EDIT, ImageDescriptor.createFromURL(bundle.getEntry("/icons/edit.png")));
		registry.put(ICON_INPUT, ImageDescriptor.createFromURL(bundle.getEntry("/icons/input.png")));
		registry.put(ICON_OUTPUT, ImageDescriptor.createFromURL(bundle.getEntry("/icons/output.png")));
		registry.put(ICON_CURSOR, ImageDescriptor.createFromURL(bundle.getEntry("/icons/cursor.png")));

		registry.put(ICON_WARNING, ImageDescriptor.createFromURL(bundle.getEntry("/icons/warning.png")));
		registry.put(ICON_ERROR, ImageDescriptor.createFromURL(bundle.getEntry("/icons/error.png")));

		registry.put(ICON_EXIT, ImageDescriptor.createFromURL(bundle.getEntry("/icons/exit.png")));
		registry.put(ICON_ADD, ImageDescriptor.createFromURL(bundle.getEntry("/icons/add.png")));
		registry.put(ICON_REMOVE, ImageDescriptor.createFromURL(bundle.getEntry("/icons/remove.png")));
		registry.put(ICON_INJECTION, ImageDescriptor.createFromURL(bundle.getEntry("/icons/injection.png")));
		registry.put(ICON_TEXT, ImageDescriptor.createFromURL(bundle.getEntry("/icons/text.png")));

		registry.put(IMAGE_LOGO, ImageDescriptor.createFromURL(bundle.getEntry("/images/logo.png")));
		registry.put(IMAGE_SLASH, ImageDescriptor.createFromURL(bundle.getEntry("/images/slash.png")));

	}

	/**
	 * Returns the descriptor rather than a created image, for places such as action icons that
	 * take an ImageDescriptor. Returns null for an id that was never registered.
	 */
	public static ImageDescriptor getImageDescriptor(String imageId) {
		return Activator.getDefault().getImageRegistry().getDescriptor(imageId);
	}

	/**
	 * The image belongs to the registry, so callers must not dispose it.
	 */
	public static Image getImage(String imageId) {
		return Activator.getDefault().getImageRegistry().get(imageId);
	}

}
