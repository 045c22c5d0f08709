/*
 * Asks only for a suffix and its kind, then returns the formatted suffix on its own, not joined to
 * any selection. The constructor keeps an initial text and a flag. createDialogArea builds a
 * margined panel, the radio buttons that set extensionType, and a text field filled with the
 * initial text. When OK is pressed, buttonPressed formats the text and stores it in result, which
 * getResult returns once the dialog has closed. Unlike the selection dialog, the Property kind
 * adds its dot only when separatedValue is true.
 */
package jp.obvodex.ide.beanflow.dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
 * プロパティ値の指定のための拡張ダイアログです。
 *
 */
public class ExtensionInputDialog extends Dialog {

	private static final String TITLE = "メンバ参照の設定";

	private enum ExtensionType {

		None, Indexer, Property
	}

	/**
	 * Starts as None to match the default radio button. The initial text does not pick a kind, so
	 * an Indexer or Property choice has to be made again each time the dialog opens.
	 */
	private ExtensionType extensionType = ExtensionType.None;
	private Text extensionText;
	private static Pattern digitPattern = Pattern.compile("[0-9]+");
	/**
	 * Null until OK is pressed with non-empty text; Cancel resets it to null, and OK with empty
	 * text leaves it unchanged.
	 */
	private String result;
	/**
	 * When false, the Property choice returns the text without a leading dot.
	 */
	private boolean separatedValue;
	/**
	 * Shown in the text field when the dialog opens; null leaves the field empty.
	 */
	private String initialValue;

	public ExtensionInputDialog(Shell parentShell, String initialValue, boolean separatedValue) {
		super(parentShell);
		this.separatedValue = separatedValue;
		this.initialValue = initialValue;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(TITLE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// ダイアログ領域の生成
		Composite composite = createBasePanel(parent);

		Composite optionsPanel = new Composite(composite, SWT.NONE);
		optionsPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		optionsPanel.setLayout(new GridLayout(2, false));

		Button button1 = new Button(optionsPanel, SWT.RADIO);
		button1.setText("なし");
		button1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				extensionType = ExtensionType.None;
			}
		});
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

		extensionText = new Text(composite, SWT.BORDER);
		extensionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (initialValue != null) {
			extensionText.setText(initialValue);
		}

		return composite;
	}

	private Composite createBasePanel(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		// create a layout with spacing and margins appropriate for the font size.
		GridLayout layout = new GridLayout(1, false);
		// Converted from dialog units, so margins and spacing scale with the dialog font.
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
						| GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		applyDialogFont(composite);

		return composite;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The text is read and formatted before okPressed closes the dialog, because the widget is
		// disposed after closing.
		if (IDialogConstants.OK_ID == buttonId) {
			String extensionString = extensionText.getText();
			if ((extensionString != null) && (extensionString.length() > 0)) {
				if (extensionType == ExtensionType.Indexer) {
					final Matcher matcher = digitPattern.matcher(extensionString);
					// For example "3" gives "[3]" and "key" gives "(key)".
					if (matcher.matches())
						extensionString = "[" + extensionString + "]";
					else
						extensionString = "(" + extensionString + ")";
				} else if (extensionType == ExtensionType.Property && separatedValue) {
					// For example "name" gives ".name"; without separatedValue, "name" is kept as
					// typed.
					extensionString = "." + extensionString;
				}
				result = extensionString;
			}

			okPressed();

		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			// Cleared so that a cancelled dialog never reports an earlier value.
			result = null;
			cancelPressed();
		}
	}

	/**
	 * Meant to be read after open() returns; it is null after Cancel.
	 */
	public String getResult() {
		return result;
	}
}
