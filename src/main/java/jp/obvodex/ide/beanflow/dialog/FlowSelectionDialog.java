/*
 * Offers the flow names found by FlowNameManager as a flat, single-level list in a tree selection
 * dialog, with an optional name preselected. The content provider runs a new search every time the
 * viewer asks for its top-level elements, and it ignores the placeholder input it is given. The
 * label provider shows each element's toString with the same member icon for every row.
 */
package jp.obvodex.ide.beanflow.dialog;

import java.util.List;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.util.FlowNameManager;
import jp.obvodex.ide.util.ErrorHandler;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class FlowSelectionDialog extends ElementTreeSelectionDialog {

	/**
	 * setSize measures width and height in characters, not pixels.
	 */
	private static final int CHAR_WIDTH = 30;
	private static final int CHAR_HEIGHT = 18;
	private static final String TITLE = "フローの選択";
	private static final String MESSAGE = "フローを選択してください。";

	public FlowSelectionDialog(Shell parent, String selectedFlowName) {
		super(parent, new LabelProvider(), new TreeContentProvider());
		this.setSize(CHAR_WIDTH, CHAR_HEIGHT);
		this.setTitle(TITLE);
		this.setMessage(MESSAGE);

		// A placeholder input that getElements ignores; it lets the viewer ask for elements.
		this.setInput(new Object());
		if (selectedFlowName != null) {
			// Applies only if the name appears among the elements the search returns.
			this.setInitialSelection(selectedFlowName);
		}
	}

	private static class LabelProvider extends org.eclipse.jface.viewers.LabelProvider {

		@Override
		public Image getImage(Object element) {
			return Resources.getImage(Resources.ICON_MEMBER);
		}

		@Override
		public String getText(Object element) {
			return element.toString();
		}
	}
	private static class TreeContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			List<String> flowNameList = null;
			try {
				// The search runs again on every call, so a reopened dialog shows current names.
				flowNameList = new FlowNameManager().search();
			} catch (CoreException e) {
				ErrorHandler.handle(WorkbenchUtil.getShell(), e);
			}

			// When the search fails, the error is shown and the array is empty.
			return flowNameList != null? flowNameList.toArray(new String[flowNameList.size()]): new String[0];
		}

		@Override
		public Object getParent(Object element) {
			// Flow names form a flat list, so no element has a parent or children.
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return null;
		}
	}
}
