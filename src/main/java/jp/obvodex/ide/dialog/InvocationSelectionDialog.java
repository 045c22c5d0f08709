/*
 * Dialog for choosing one public method of a type, filtered by whether a property, method or
 * static method is wanted. The methods are shown flat and sorted, each labelled by its name and
 * parameter types. For a property an indexer field is added, and its text is kept on OK to be
 * turned into an index or key expression.
 */
package jp.obvodex.ide.dialog;

import java.util.regex.Pattern;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.util.TypeUtil;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Lists the public methods of a type that fit the invocation type; the result is the chosen
 * IMethod. A property also takes an optional indexer.
 */
public class InvocationSelectionDialog extends ElementTreeSelectionDialog {

	public enum InvocationType {
		Property, Method, StaticMethod
	}

	private static final int CHAR_WIDTH = 40;
	private static final int CHAR_HEIGHT = 18;
	private static final String TITLE = "メソッドの選択";
	private static final String MESSAGE = "メソッドを選択してください。";
	private static final String INDEXER_LABEL = "インデクサ";

	/**
	 * Only digits count as an index; anything else becomes a key.
	 */
	private static Pattern digitPattern = Pattern.compile("[0-9]+");

	private InvocationType invocationType;
	private Text indexerText;
	private String indexer;

	/**
	 * With no type name the list stays empty until setInput is called.
	 */
	public InvocationSelectionDialog(Shell parent, InvocationType invocationType, String typeName) {
		// The flat content provider expects the input to be an array, here the IMethod array from
		// findMethods.
		super(parent, new LabelProvider(), new SimpleSelectionDialog.TreeContentProvider());
		this.invocationType = invocationType;
		// Width and height are in characters, not pixels.
		setSize(CHAR_WIDTH, CHAR_HEIGHT);
		setTitle(TITLE);
		setMessage(MESSAGE);
		setAllowMultiple(false);
		// Sorts by label text, so methods appear by name and then parameter list.
		setComparator(new ViewerComparator());
		if (typeName != null) {
			setInput(findMethods(invocationType, typeName));
		}
	}

	/**
	 * Any type other than Property or Method falls through to the static method search.
	 */
	protected static IMethod[] findMethods(InvocationType invocationType, String typeName) {
		if (invocationType == InvocationType.Property) {
			return TypeUtil.findProperties(typeName);
		} else if (invocationType == InvocationType.Method) {
			return TypeUtil.findMethods(typeName);
		}
		return TypeUtil.findStaticMethods(typeName);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The indexer field exists only for properties; for the other types indexerText and
		// indexer stay null.
		if (invocationType == InvocationType.Property) {
			new Label(composite, SWT.NONE).setText(INDEXER_LABEL);
			indexerText = new Text(composite, SWT.BORDER);
			indexerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return composite;
	}

	@Override
	protected void okPressed() {
		if (indexerText != null) {
			// The text is copied before super.okPressed() closes the dialog and disposes the
			// widget.
			indexer = indexerText.getText();
		}
		super.okPressed();
	}

	/**
	 * "0" gives "[0]", "key" gives "(key)", and an empty or absent indexer gives null.
	 */
	public String getIndexerExpression() {
		if (indexer == null || indexer.length() == 0) {
			return null;
		}
		// Example: "12" becomes "[12]", while "-1" and "a1" do not match and become "(-1)" and
		// "(a1)".
		if (digitPattern.matcher(indexer).matches()) {
			return "[" + indexer + "]";
		}
		return "(" + indexer + ")";
	}

	/**
	 * A method is shown by its name and parameter types, e.g. "greet(String, int)".
	 */
	private static class LabelProvider extends org.eclipse.jface.viewers.LabelProvider {

		@Override
		public Image getImage(Object element) {
			return Resources.getImage(Resources.ICON_INVOCATION);
		}

		@Override
		public String getText(Object element) {
			IMethod method = (IMethod) element;
			StringBuilder sb = new StringBuilder(method.getElementName()).append("(");
			String[] parameterTypes = method.getParameterTypes();
			for (int i = 0; i < parameterTypes.length; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				// Turns a JDT type signature into readable form, e.g. "QString;" into "String" and
				// "I" into "int".
				sb.append(Signature.toString(parameterTypes[i]));
			}
			return sb.append(")").toString();
		}
	}
}
