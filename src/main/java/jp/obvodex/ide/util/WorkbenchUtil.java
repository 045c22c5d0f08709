/*
 * Returns the shell of the workbench's active window, for parenting dialogs.
 */
package jp.obvodex.ide.util;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WorkbenchUtil {
	public static Shell getShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}
}
