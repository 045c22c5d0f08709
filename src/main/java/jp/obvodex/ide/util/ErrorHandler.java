/*
 * Shows an exception's message in a modal error dialog titled with DIALOG_TITLE, parented by a
 * given shell or by the shell of a workbench part's site.
 */
package jp.obvodex.ide.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.WorkbenchPart;

public class ErrorHandler {
	private static final String DIALOG_TITLE = "ERROR";

	public static void handle(Shell shell, Exception e) {
		MessageDialog.openError(shell, DIALOG_TITLE, e.getMessage());
	}

	public static void handle(WorkbenchPart workbenchPart, Exception e) {
		MessageDialog.openError(workbenchPart.getSite().getShell(), DIALOG_TITLE, e.getMessage());
	}
}
