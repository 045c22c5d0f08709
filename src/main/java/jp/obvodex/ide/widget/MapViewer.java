/*
 * Edits key=value lines as a two-column table of keys and values. The content provider turns each
 * input line into a MapValue, and the label provider shows its key and value in the two columns.
 * The cell modifier writes edits into that MapValue and refreshes the row. A context menu appends
 * a blank entry or removes the selected row, and getOutput writes the rows back as key=value lines
 * joined by newlines.
 */
package jp.obvodex.ide.widget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MapViewer extends EditableTableViewer {
	/**
	 * Mutable row model shared by the providers; toString renders the entry as it appears in the
	 * output, e.g. key a and value 1 give a=1.
	 */
	private class MapValue {
		private static final String VALUE_DELIMITER = "=";
		private static final String FIELD_DELIMITER = "\n";

		/**
		 * Column property names, matched by the cell modifier to choose which field to read or
		 * write.
		 */
		private static final String KEY = "_key";
		private static final String VALUE = "_value";

		private String key;
		private String value;

		public MapValue(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			return key + VALUE_DELIMITER + value;
		}
	}

	public MapViewer(Composite parent, String input) {
		super(parent, input);

		setupTable();
	}

	@Override
	public String getOutput() {
		StringBuilder sb = new StringBuilder();
		for (TableItem tableItem : getTable().getItems()) {
			// The row data is a MapValue, so append uses its toString; rows (a,1) and (b,2) give
			// a=1 and b=2 on separate lines once the trailing newline is removed.
			sb.append(tableItem.getData());
			sb.append(MapValue.FIELD_DELIMITER);
		}
		int sbLength = sb.length();

		if (sbLength > 0) {
			sb.delete(sbLength - MapValue.FIELD_DELIMITER.length(), sbLength);
		}

		return sb.toString();
	}

	private void setupTable() {
		final Table table = getTable();

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		final MenuManager menuManager = new MenuManager();
		menuManager.add(new Action("追加") {
			@Override
			public void run() {
				int newIndex = table.getItemCount();
				table.setItemCount(newIndex + 1);

				final TableItem tableItem = table.getItem(newIndex);
				// A blank entry is written out as a lone =, which the content provider drops if
				// that output is read back.
				tableItem.setData(new MapValue("", ""));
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
		TableColumn keyColumn = new TableColumn(table, SWT.LEFT);
		keyColumn.setText("キー");
		keyColumn.setWidth(200);

		TableColumn valueColumn = new TableColumn(table, SWT.LEFT);
		valueColumn.setText("値");
		valueColumn.setWidth(200);

		// Property order matches column order: KEY for the key column, VALUE for the value column.
		setColumnProperties(new String[]{MapValue.KEY, MapValue.VALUE});

		setCellEditors(new CellEditor[]{new TextCellEditor(table),
				new TextCellEditor(table)});
		setCellModifier(new CellModifier(this));

		setLabelProvider(new TableLabelProvider());
		setContentProvider(new TableContentProvider());
		setInput(input);
	}

	private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			MapValue mapValue = (MapValue)element;
			// Column 0 shows the key; any other index shows the value.
			return columnIndex == 0 ? mapValue.key : mapValue.value;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	private class TableContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			List<MapValue> elementList = new ArrayList<MapValue>();

			String[] fields = ((String)inputElement).trim().split(MapValue.FIELD_DELIMITER);
			for (String field : fields) {
				// Only lines that split into exactly two parts become rows, so a=b=c, a line
				// without =, and a= or = (split drops their empty trailing parts) are all skipped.
				String[] values = field.trim().split(MapValue.VALUE_DELIMITER);
				if (values.length == 2) {
					elementList.add(new MapValue(values[0], values[1]));
				}
			}

			return elementList.toArray(new MapValue[elementList.size()]);
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

		@Override
		public void dispose() {}
	}

	private class CellModifier implements ICellModifier {
		private TableViewer tableViewer;

		public CellModifier(TableViewer tableViewer) {
			this.tableViewer = tableViewer;
		}

		@Override
		public boolean canModify(Object element, String property) {
			return true;
		}

		@Override
		public Object getValue(Object element, String property) {
			// A property other than KEY or VALUE gives null.
			String value = null;

			MapValue mapValue = (MapValue)element;
			if (property.equals(MapValue.KEY)) {
				value = mapValue.key;
			}
			else if (property.equals(MapValue.VALUE)) {
				value = mapValue.value;
			}

			return value;
		}

		@Override
		public void modify(Object element, String property, Object value) {
			// Here JFace passes the table item rather than the row element, so the MapValue is
			// taken from the item's data and changed in place.
			TableItem item = (TableItem)element;
			MapValue mapValue = (MapValue)item.getData();

			if (property.equals(MapValue.KEY)) {
				mapValue.key = value.toString();
			}
			else if (property.equals(MapValue.VALUE)) {
				mapValue.value = value.toString();
			}

			// Refreshes the labels of the edited entry so the new text shows in its row.
			tableViewer.update(mapValue, null);
		}
	}
}
