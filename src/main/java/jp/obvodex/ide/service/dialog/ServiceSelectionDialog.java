/*
 * Shows a two-level tree, with manager names at the top and their services beneath, and returns
 * the chosen service as manager and service joined by "#". The content provider fills its map by
 * scanning the current project through ServiceUtil each time root elements are requested. The
 * hasChildren and getChildren lookups read that same map, so they depend on getElements having run
 * first. The label provider shows manager strings as they are and leaves by service name, and
 * computeResult builds the joined string from the selected leaf.
 */
package jp.obvodex.ide.service.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.service.util.ServiceUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ServiceSelectionDialog extends ElementTreeSelectionDialog {

	private static final int CHAR_WIDTH = 30;
	private static final int CHAR_HEIGHT = 18;
	private static final String TITLE="サービスの選択";
	private static final String MESSAGE="サービスを選択してください。";

	private static final String SERVICE_NAME_DELIMITER = "#";

	// The input is a plain new Object because getElements ignores its argument and scans the
	// project itself.
	public ServiceSelectionDialog(Shell parent, final String selectedServiceName) {
		super(parent, new ServiceSelectionDialog.LabelProvider(), new TreeContentProvider());
		// ElementTreeSelectionDialog takes this size in character units, here 30 wide by 18 high.
		setSize(CHAR_WIDTH,CHAR_HEIGHT);
		setTitle(TITLE);
		setMessage(MESSAGE);
		setInput(new Object());
	}
	
	@Override
	protected void computeResult() {
		TreeViewer treeViewer = getTreeViewer();
		TreeSelection selection = (TreeSelection) treeViewer.getSelection();
		if (selection != null) {
			// A manager name gives an empty result; only a service under it gives one.
			List<String> result = new ArrayList<String>();
			if (selection.getFirstElement() instanceof TreeElement) {
				TreeElement element = (TreeElement) selection.getFirstElement();
				// For example, manager "Nimbus" and service "Foo" give the single result
				// "Nimbus#Foo".
				result.add(element.managerName + SERVICE_NAME_DELIMITER + element.serviceName);
			}
			setResult(result);
		}
	}

	private static class LabelProvider extends org.eclipse.jface.viewers.LabelProvider {
		
		public Image getImage(Object element) {
			return Resources.getImage(Resources.ICON_MEMBER);
		}

		/**
		 * Root elements are manager-name strings; any other element is cast to a TreeElement leaf.
		 */
		public String getText(Object element) {
			String text = null;
			if(element instanceof String) {
				text = (String)element;
			} else {
				TreeElement treeElement = (TreeElement)element;
				text = treeElement.serviceName;
			}
			return text;
		}
	}

	private static class TreeContentProvider implements ITreeContentProvider {

		private Map<String,List<String>> serviceNameMap;

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * Rescans the project every time root elements are requested. If the scan fails, the error
		 * is only printed and the previous map is kept. With no services, the array is empty.
		 */
		public Object[] getElements(Object input) {
			try {
				serviceNameMap = ServiceUtil.searchAllServiceNames();
			} catch (CoreException e) {
				e.printStackTrace();
			}
			Object[] entries = new String[0];
			if (serviceNameMap != null && serviceNameMap.size() > 0) {
				Set<String> keySet = serviceNameMap.keySet();
				entries = keySet.toArray(new String[keySet.size()]);
			}
			return entries;
		}

		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Only manager strings present in the most recently scanned map report children.
		 */
		public boolean hasChildren(Object element) {
			boolean result = false;
			if (element instanceof String) {
				result = serviceNameMap.containsKey(element);
			}
			return result;
		}

		/**
		 * Builds one leaf per service name, in the list's stored order, and each leaf keeps its
		 * manager name so computeResult can join the two.
		 */
		public Object[] getChildren(Object parentElement) {
			List<String> values = serviceNameMap.get(parentElement);
			List<TreeElement> children = null;
			if (values != null) {
				children = new ArrayList<TreeElement>();
				for(String value : values) {
					TreeElement element = new TreeElement((String)parentElement,value);
					children.add(element);
				}
			}
			return children.toArray(new TreeElement[children.size()]);
		}
	}

	private static class TreeElement {
		private String managerName;
		private String serviceName;
		public TreeElement(String managerName, String serviceName) {
			this.managerName = managerName;
			this.serviceName = serviceName;
		}
	}
}
