/*
 * Tree selection dialog that shows a string array as a flat list with the member icon and allows a
 * single choice. Its content provider is shared with the method selection dialog, which also
 * passes in an array.
 */
package jp.obvodex.ide.dialog;

import jp.obvodex.ide.Resources;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Lists the given strings flat in a tree dialog, the given one preselected; the result is the
 * chosen string.
 */
public class SimpleSelectionDialog extends ElementTreeSelectionDialog {

	/**
	 * Width and height are in characters, not pixels.
	 */
	private static final int CHAR_WIDTH = 30;
	private static final int CHAR_HEIGHT = 18;

	public SimpleSelectionDialog(Shell parent, String title, String message, String[] items, String selection) {
		super(parent, new LabelProvider(), new TreeContentProvider());
		setSize(CHAR_WIDTH, CHAR_HEIGHT);
		setTitle(title);
		setMessage(message);
		setAllowMultiple(false);
		// The array itself is the input; getElements returns it as the top-level items.
		setInput(items);
		if (selection != null) {
			// Preselects the matching entry; with null nothing is preselected.
			setInitialSelection(selection);
		}
	}

	private static class LabelProvider extends org.eclipse.jface.viewers.LabelProvider {

		@Override
		public Image getImage(Object element) {
			// Every item gets the member icon; the text comes from the inherited LabelProvider,
			// which uses toString().
			return Resources.getImage(Resources.ICON_MEMBER);
		}
	}

	static class TreeContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be an object array; String[] and IMethod[] both qualify.
			return (Object[]) inputElement;
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// No element has children, so the tree stays one flat level.
			return false;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return null;
		}
	}
}
