/*
 * Lets the user pick an entry from a selection tree and append a suffix to it, with three radio
 * buttons choosing how the suffix is wrapped. The radio listeners record the choice in
 * extensionType, and a listener on the tree clears the suffix text whenever the picked entry
 * changes. computeResult reads the tree selection, the choice and the text, then joins them into a
 * one-element result. computeResult needs createDialogArea to have run first, because only that
 * method creates the text field it reads.
 */
package jp.obvodex.ide.beanflow.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obvodex.ide.dialog.SimpleSelectionDialog;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * メソッドの戻値や、プロパティ値を拡張するためのダイアログです。
 *
 */
public class ExtendedSelectionDialog extends SimpleSelectionDialog {

	/**
	 * The suffix kind; None appends the typed text unchanged.
	 */
	private enum ExtensionType {
		None, Indexer, Property
	}

	/**
	 * Starts as None to match the radio button that is selected by default; only the radio
	 * listeners change it.
	 */
	private ExtensionType extensionType = ExtensionType.None;
	private Text extensionText;
	/**
	 * Used with matches(), so the whole text must be ASCII digits: "12" counts as an index, "a1"
	 * does not.
	 */
	private static Pattern digitPattern = Pattern.compile("[0-9]+");

	public ExtendedSelectionDialog(Shell parent, String title, String description,
			String[] collection, String selection) {
		super(parent, title, description, collection, selection);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// ツリー構造の生成
		Composite composite = (Composite) super.createDialogArea(parent);

		// Placed below the tree area returned by the superclass, with the radio row above the text
		// field.
		Composite extensionPanel = new Composite(composite, SWT.NONE);
		extensionPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		extensionPanel.setLayout(new GridLayout(1, false));

		Composite optionsPanel = new Composite(extensionPanel, SWT.NONE);
		optionsPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// With two columns, the three radio buttons wrap onto two rows.
		optionsPanel.setLayout(new GridLayout(2, false));

		Button button1 = new Button(optionsPanel, SWT.RADIO);
		button1.setText("なし");
		button1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				extensionType = ExtensionType.None;
			}
		});
		// Must agree with the initial extensionType, because a programmatic setSelection does not
		// fire the listener.
		button1.setSelection(true);
		Button button2 = new Button(optionsPanel, SWT.RADIO);
		button2.setText("インデクサ");
		button2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				extensionType = ExtensionType.Indexer;
			}
		});
		Button button3 = new Button(optionsPanel, SWT.RADIO);
		button3.setText("プロパティ");
		button3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				extensionType = ExtensionType.Property;
			}
		});

		extensionText = new Text(extensionPanel, SWT.BORDER);
		extensionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Clear the extension text whenever the tree selection changes.
		getTreeViewer()
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// Keeps a suffix typed for one entry from being appended to the next entry
						// picked.
						extensionText.setText("");
					}
				});

		return composite;
	}

	@Override
	protected void computeResult() {
		IStructuredSelection selection = (IStructuredSelection) getTreeViewer()
				.getSelection();
		// Assumes the tree holds strings; with nothing selected this is null, and the result is a
		// list holding null.
		String selectionString = (String) selection.getFirstElement();
		String extensionString = extensionText.getText();
		// The suffix is added only when an entry is selected and the text is non-empty; otherwise
		// the selected string is returned unchanged.
		if ((selectionString != null)
				&& (extensionString != null)
				&& (extensionString.length() > 0)) {
			if (extensionType == ExtensionType.Indexer) {
				Matcher matcher = digitPattern.matcher(extensionString);
				// All digits become an index, e.g. "list" with "3" gives "list[3]"; anything else
				// is wrapped in parentheses, e.g. "map" with "key" gives "map(key)".
				if (matcher.matches())
					extensionString = "[" + extensionString + "]";
				else
					extensionString = "(" + extensionString + ")";
			} else if (extensionType == ExtensionType.Property) {
				// For example, "bean" with "name" gives "bean.name"; with None the text is
				// appended exactly as typed.
				extensionString = "." + extensionString;
			}
			selectionString = selectionString + extensionString;
		}

		List<String> result = new ArrayList<String>();
		result.add(selectionString);
		setResult(result);
	}
}
