/*
 * Base for string-backed table viewers: a subclass shows its input string as rows in a bordered,
 * full-row-selection table and turns edited rows back into a string through getOutput.
 */
package jp.obvodex.ide.widget;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

abstract public class EditableTableViewer extends TableViewer {
	protected String input;

	public EditableTableViewer(Composite parent, String input) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER);

		this.input = input;
	}

	abstract public String getOutput();
}
