/*
 * Smoke tests of the plug-in: its editor is offered for .xml files, its bundle is active, and each
 * public field of Resources names an image that exists in the bundle.
 */
package jp.obvodex.ide.test;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.editor.BeanFlowEditor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class PluginTest {

	@Test
	public void pluginIsActiveAndOffersItsEditorForXmlFiles() {
		boolean offered = false;
		for (IEditorDescriptor descriptor : PlatformUI.getWorkbench().getEditorRegistry().getEditors("a.xml")) {
			// Any descriptor with the editor's id is enough; the loop does not stop early.
			offered |= descriptor.getId().equals(BeanFlowEditor.EDITOR_ID);
		}
		assertTrue(offered);
		assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
	}

	@Test
	public void everyImageKeyHasAnImageInTheBundle() throws Exception {
		// Each public field is read statically as a String key. A missing image yields null or the
		// missing-image descriptor, and either fails with the field's name.
		for (Field field : Resources.class.getFields()) {
			ImageDescriptor descriptor = Resources.getImageDescriptor((String) field.get(null));
			assertNotNull(field.getName(), descriptor);
			assertNotSame(field.getName(), ImageDescriptor.getMissingImageDescriptor(), descriptor);
		}
	}
}
