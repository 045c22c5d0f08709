/*
 * Edits a comma-separated list of strings as a one-column table. The content provider splits the
 * input into trimmed rows. A context menu appends empty rows or removes the selected one, and a
 * text cell editor changes a row in place. Before an editor opens, a listener records its row in
 * editedItem, which the cell modifier then updates. getOutput joins the rows' data back into one
 * comma-separated string.
 */
package jp.obvodex.ide.widget;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ListViewer extends EditableTableViewer {
	private static final String FIELD_DELIMITER = ",";

	/** The row whose cell editor was opened last. */
	private TableItem editedItem;

	public ListViewer(Composite parent, String input) {
		super(parent, input);

		setupTable();
	}

	@Override
	public String getOutput() {
		StringBuilder sb = new StringBuilder();
		// Each row's data is the string itself, so rows a and b build a,b, and the trailing comma
		// is cut to leave a,b; an empty table gives the empty string.
		for (TableItem tableItem : getTable().getItems()) {
			sb.append(tableItem.getData());
			sb.append(FIELD_DELIMITER);
		}
		int sbLength = sb.length();

		if (sbLength > 0) {
			sb.delete(sbLength - FIELD_DELIMITER.length(), sbLength);
		}

		return sb.toString();
	}

	private void setupTable() {
		final Table table = getTable();

		table.setLinesVisible(true);

		final MenuManager menuManager = new MenuManager();
		menuManager.add(new Action("追加") {
			@Override
			public void run() {
				// Raising the item count by one creates a row at the end; setting its data to the
				// empty string makes getOutput emit an empty field for it.
				int newIndex = table.getItemCount();
				table.setItemCount(newIndex + 1);

				final TableItem tableItem = table.getItem(newIndex);
				tableItem.setData("");
			}
		});

		menuManager.add(new Action("削除") {
			@Override
			public void run() {
				int selectionIndex = table.getSelectionIndex();
				// -1 means nothing is selected.
				if (selectionIndex >= 0) {
					table.remove(selectionIndex);
				}
			}
		});

		table.setMenu(menuManager.createContextMenu(table));

		// column
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setWidth(400);

		// The single property name is handed back to the cell modifier, which ignores it.
		setColumnProperties(new String[]{"value"});

		setCellEditors(new CellEditor[]{new TextCellEditor(table)});
		setCellModifier(new CellModifier());
		getColumnViewerEditor().addEditorActivationListener(new ColumnViewerEditorActivationListener() {
			@Override
			public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
				// The event source is the cell being opened; its row is kept so the cell modifier
				// writes the edited text into that row.
				editedItem = (TableItem)((ViewerCell)event.getSource()).getItem();
			}

			@Override
			public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {}

			@Override
			public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {}

			@Override
			public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {}
		});

		setLabelProvider(new TableLabelProvider());
		setContentProvider(new TableContentProvider());
		setInput(input);
	}

	private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Rows are plain strings, shown unchanged.
			return (String)element;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	private class TableContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// The whole input and each field are trimmed, so the input " a , b " gives rows a and
			// b; an empty input still yields one empty row, because splitting an empty string
			// returns one element.
			String[] fields = ((String)inputElement).trim().split(FIELD_DELIMITER);
			for (int i = 0; i < fields.length; i++) {
				fields[i] = fields[i].trim();
			}

			return fields;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

		@Override
		public void dispose() {}
	}

	private class CellModifier implements ICellModifier {
		@Override
		public boolean canModify(Object element, String property) {
			return true;
		}

		@Override
		public Object getValue(Object element, String property) {
			// The row string itself is the text the editor starts with.
			return element;
		}

		@Override
		public void modify(Object element, String property, Object value) {
			// JFace passes the item it finds by the row's value: the table when the value equals the
			// whole input, and the first of rows with equal values. The new string replaces the data
			// of the row whose editor was opened, so that getOutput sees the edit.
			doUpdateItem(editedItem, value, true);
		}
	}
}
