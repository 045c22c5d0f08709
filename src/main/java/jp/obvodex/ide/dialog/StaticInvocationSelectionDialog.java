package jp.obvodex.ide.dialog;

import jp.obvodex.ide.util.DialogUtil;

import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a class first and then lists its static methods; the result is the chosen IMethod.
 */
public class StaticInvocationSelectionDialog extends InvocationSelectionDialog {

	public StaticInvocationSelectionDialog(Shell parent) {
		super(parent, InvocationType.StaticMethod, null);
	}

	@Override
	public int open() {
		String typeName = DialogUtil.openTypeSelectionDialog(getParentShell());
		if (typeName == null) {
			return CANCEL;
		}
		setInput(findMethods(InvocationType.StaticMethod, typeName));
		return super.open();
	}
}
