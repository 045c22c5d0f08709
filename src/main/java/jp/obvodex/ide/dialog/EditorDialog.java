/*
 * Dialog that edits one string as plain text or in the list, map or record-set-schema table. Radio
 * buttons pick the form, and a stack layout shows the text box or the one table viewer that exists
 * at a time. Each switch reads the value from the form on show and builds the next form from it.
 * OK returns the value of the form shown.
 */
package jp.obvodex.ide.dialog;

import java.util.Collections;

import jp.obvodex.ide.widget.EditableTableViewer;
import jp.obvodex.ide.widget.ListViewer;
import jp.obvodex.ide.widget.MapViewer;
import jp.obvodex.ide.widget.RecordSetSchemaViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Edits a value as plain text or in one of the table forms; the one result is the edited value.
 * Switching form carries the current value over.
 */
public class EditorDialog extends SelectionDialog {

	private static final String TITLE = "編集";
	/**
	 * The array index is the form number passed to showForm, so the order here must match the
	 * branches there.
	 */
	private static final String[] FORMS = { "テキスト", "リスト", "マップ", "レコードセットスキーマ" };

	private String value;
	private Composite editorPanel;
	private StackLayout editorLayout;
	private Text text;
	private EditableTableViewer tableViewer;

	public EditorDialog(Shell parentShell, String input) {
		super(parentShell);
		setTitle(TITLE);
		value = input;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite formPanel = new Composite(composite, SWT.NONE);
		// One grid column per form puts all radio buttons in one row.
		formPanel.setLayout(new GridLayout(FORMS.length, false));
		for (int i = 0; i < FORMS.length; i++) {
			final int form = i;
			Button button = new Button(formPanel, SWT.RADIO);
			button.setText(FORMS[i]);
			// The text form (index 0) starts selected, matching the text box shown first.
			button.setSelection(i == 0);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT fires a selection event on the button losing selection too; only the
					// newly selected one switches form.
					if (((Button) e.getSource()).getSelection()) {
						showForm(form);
					}
				}
			});
		}

		editorPanel = new Composite(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Size hints in pixels for the editor area, which grows with the dialog.
		gridData.widthHint = 420;
		gridData.heightHint = 240;
		editorPanel.setLayoutData(gridData);
		editorLayout = new StackLayout();
		editorPanel.setLayout(editorLayout);

		text = new Text(editorPanel, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// A null input leaves the text box empty.
		if (value != null) {
			text.setText(value);
		}
		// The text box is made once and kept; table viewers come and go on top of it.
		editorLayout.topControl = text;
		return composite;
	}

	/**
	 * 0 is the plain text; 1 to 3 are the list, map and record set schema tables.
	 */
	private void showForm(int form) {
		// The current form's value is read before its table is disposed, so the edit is carried to
		// the next form.
		value = getValue();
		if (tableViewer != null) {
			// Only the table is disposed; the text box stays for later switches back to form 0.
			tableViewer.getControl().dispose();
			tableViewer = null;
		}
		if (form == 0) {
			text.setText(value);
			editorLayout.topControl = text;
		} else {
			if (form == 1) {
				tableViewer = new ListViewer(editorPanel, value);
			} else if (form == 2) {
				tableViewer = new MapViewer(editorPanel, value);
			} else {
				tableViewer = new RecordSetSchemaViewer(editorPanel, value);
			}
			editorLayout.topControl = tableViewer.getControl();
		}
		// A stack layout shows its new top control only after layout() runs.
		editorPanel.layout();
	}

	private String getValue() {
		// Whichever form is on show holds the value: the table when one exists, else the text box.
		return tableViewer != null ? tableViewer.getOutput() : text.getText();
	}

	@Override
	protected void okPressed() {
		// The result is a one-element list of the shown form's value, read before
		// super.okPressed() closes the dialog.
		setResult(Collections.singletonList(getValue()));
		super.okPressed();
	}
}
