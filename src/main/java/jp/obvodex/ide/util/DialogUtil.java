/*
 * Lets the user pick one class from the current Java project and returns its fully qualified name.
 * The JDT type dialog is scoped to that project. A failure to build the dialog is shown through
 * ErrorHandler. The result is null when no project is open, building fails or the dialog is not
 * confirmed.
 */
package jp.obvodex.ide.util;

import jp.obvodex.ide.ProjectHandler;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class DialogUtil {
	public static String openTypeSelectionDialog(Shell shell) {
		String result = null;

		IJavaProject javaProject = ProjectHandler.getCurrentProject();
		if (javaProject != null) {
			SelectionDialog dialog = null;
			try {
				// Only classes are offered, and the final false allows a single selection, so
				// results[0] is the one chosen type.
				dialog = JavaUI.createTypeDialog(shell, new ProgressMonitorDialog(shell),
						SearchEngine.createJavaSearchScope(new IJavaProject[]{javaProject}),
						IJavaElementSearchConstants.CONSIDER_CLASSES, false);
			}
			catch (JavaModelException e) {
				ErrorHandler.handle(shell, e);
				return result;
			}

			dialog.setTitle("型の選択");
			if(dialog.open() == Dialog.OK) {
				Object[] results = dialog.getResult();
				result = ((IType)results[0]).getFullyQualifiedName();
			}
		}

		return result;
	}
}
