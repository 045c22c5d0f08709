/*
 * Places a cell editor's text control at a fixed rectangle given when the locator is made.
 */
package jp.obvodex.ide.editpart;

import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Text;

/**
 * Locator for text editor
 * 
 */
public class TextCellEditorLocator implements CellEditorLocator {

	private Rectangle bounds;

	public TextCellEditorLocator(Rectangle bounds) {
		this.bounds = bounds;
	}

	public void relocate(CellEditor cellEditor) {
		// The cast expects the cell editor's control to be an SWT Text.
		Text text = (Text) cellEditor.getControl();
		text.setBounds(bounds);
	}

}
