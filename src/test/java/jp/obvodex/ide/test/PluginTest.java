package jp.obvodex.ide.test;

import static org.junit.Assert.*;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.beanflow.editor.BeanFlowEditor;

import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class PluginTest {

	@Test
	public void pluginIsActiveAndOffersItsEditorForXmlFiles() {
		boolean offered = false;
		for (IEditorDescriptor descriptor : PlatformUI.getWorkbench().getEditorRegistry().getEditors("a.xml")) {
			offered |= descriptor.getId().equals(BeanFlowEditor.EDITOR_ID);
		}
		assertTrue(offered);
		assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
	}
}
