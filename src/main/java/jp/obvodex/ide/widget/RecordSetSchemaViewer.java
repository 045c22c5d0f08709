/*
 * Edits a list of record-set column definitions in a five-column table and converts them to and
 * from a line-based text form. The content provider parses the viewer's input text into
 * RecordSetSchema rows. The label provider shows each row's fields, and the cell modifier writes
 * edits back into the row and refreshes it. Context-menu actions add a default row or remove the
 * selected one directly on the SWT table. getOutput walks the table items in display order and
 * joins each row's text form with newlines, the reverse of the content provider's parsing.
 */
package jp.obvodex.ide.widget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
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

public class RecordSetSchemaViewer extends EditableTableViewer {

	// --- Field ---
	// Enum

	/** 列の属性 */
	private static enum RecordSetColumnType {

		/**
		 * Declaration order fixes each ordinal, which is both the combo-box index and the number
		 * stored in the text form, so reordering these constants changes what saved text means.
		 */
		Key("キー"), RowVersion("版数列"), Update("更新列"), Reference("参照列");

		/** 表示文字列 */
		private String expression;

		/**
		 * コンストラクタ
		 *
		 * @param expression 表示文字列
		 */
		private RecordSetColumnType(String expression) {
			this.expression = expression;
		}

		/**
		 * 列挙子を取得する。
		 *
		 * @param ordinal テキストコンボボックス上の順序値
		 * @return 列の属性
		 */
		public static RecordSetColumnType valueOf(int ordinal) {
			// Any index outside 0 to 3, such as -1, falls through the switch and yields Key.
			RecordSetColumnType columnType = Key;
			switch (ordinal) {
			case 0:
				columnType = Key;
				break;
			case 1:
				columnType = RowVersion;
				break;
			case 2:
				columnType = Update;
				break;
			case 3:
				columnType = Reference;
				break;
			}
			return columnType;
		}

		@Override
		public String toString() {
			return expression;
		}

		/**
		 * コンボボックス用の選択項目一覧を取得する。
		 *
		 * @return コンボボックス用の選択項目一覧
		 */
		public static String[] getTextSelection() {
			// Items are listed in declaration order, so the index the combo returns equals the
			// ordinal valueOf(int) expects.
			return new String[] { Key.toString(), RowVersion.toString(),
					Update.toString(), Reference.toString() };
		}
	}

	/** データ型 */
	private static enum RecordSetDataType {

		/**
		 * The text form stores these by constant name and reads them back with the name-based
		 * valueOf; declaration order must match getTextSelection so that combo index equals
		 * ordinal.
		 */
		VARCHAR,
		
		CHAR,

		LONG,

		INT,

		FLOAT,

		DOUBLE,

		DATE,

		TIMESTAMP,

		BLOB,

		CLOB;

		/**
		 * 列挙子を取得する。
		 *
		 * @param ordinal テキストコンボボックス上の順序値
		 * @return データ型
		 */
		public static RecordSetDataType valueOf(int ordinal) {
			// An index outside 0 to 9 keeps the default VARCHAR.
			RecordSetDataType dataType = VARCHAR;
			switch (ordinal) {
			case 0:
				dataType = VARCHAR;
				break;
			case 1:
				dataType = CHAR;
				break;
			case 2:
				dataType = LONG;
				break;
			case 3:
				dataType = INT;
				break;
			case 4:
				dataType = FLOAT;
				break;
			case 5:
				dataType = DOUBLE;
				break;
			case 6:
				dataType = DATE;
				break;
			case 7:
				dataType = TIMESTAMP;
				break;
			case 8:
				dataType = BLOB;
				break;
			case 9:
				dataType = CLOB;
				break;
			}
			return dataType;
		}

		/**
		 * コンボボックス用の選択項目一覧を取得する。
		 *
		 * @return コンボボックス用の選択項目一覧
		 */
		public static String[] getTextSelection() {
			return new String[] { VARCHAR.toString(), CHAR.toString(),
					LONG.toString(), INT.toString(), FLOAT.toString(),
					DOUBLE.toString(), DATE.toString(), TIMESTAMP.toString(),
					BLOB.toString(), CLOB.toString() };
		}
	}

	// --- Constructor ---

	/**
	 * コンストラクタ
	 *
	 * @param parent 親
	 * @param input 入力
	 */
	public RecordSetSchemaViewer(Composite parent, String input) {
		super(parent, input);

		// テーブルを構築する
		setupTable();
	}

	// --- Public Method ---

	@Override
	public String getOutput() {

		// Each row becomes one line from RecordSetSchema.toString plus a newline, so two rows give
		// "id,VARCHAR,10,0,1", a newline, "nm,CHAR,20,3,0" and a trailing newline before the trim
		// below.
		StringBuilder stringBuilder = new StringBuilder();

		Table table = getTable();
		TableItem[] items = table.getItems();
		for (TableItem item : items) {

			RecordSetSchema recordSetSchema = (RecordSetSchema) item.getData();
			stringBuilder.append(recordSetSchema);
			stringBuilder.append(RecordSetSchema.SCHEMA_DELIMITER);
		}

		// 末尾のデリミタを取り除く
		int sbLength = stringBuilder.length();
		// An empty table leaves the builder empty, so nothing is trimmed and the result is an
		// empty string.
		if (sbLength > 0) {
			stringBuilder.delete(sbLength
					- RecordSetSchema.SCHEMA_DELIMITER.length(), sbLength);
		}

		return stringBuilder.toString();
	}

	// --- Private Method ---

	/**
	 * テーブルを構築する
	 */
	private void setupTable() {

		// テーブル
		final Table table = getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// コンテキストメニュー
		MenuManager menuManager = new MenuManager();
		menuManager.add(new Action("追加") {
			@Override
			public void run() {
				// The new row goes at the end and holds a RecordSetSchema with the constructor's
				// defaults.
				int newIndex = table.getItemCount();
				table.setItemCount(newIndex + 1);

				TableItem tableItem = table.getItem(newIndex);
				tableItem.setData(new RecordSetSchema());
				// The viewer finds the row by its data and fills its cells through the label provider.
				update(tableItem.getData(), null);
			}
		});
		menuManager.add(new Action("削除") {
			@Override
			public void run() {
				int selectionIndex = table.getSelectionIndex();
				// getSelectionIndex gives -1 when no row is selected, and the action then does
				// nothing; the row is removed from the SWT table itself, which is what getOutput
				// reads.
				if (selectionIndex >= 0) {
					table.remove(selectionIndex);
				}
			}
		});
		table.setMenu(menuManager.createContextMenu(table));

		// 列
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText("データ名");
		column.setWidth(160);

		column = new TableColumn(table, SWT.CENTER);
		column.setText("データ型");
		column.setWidth(80);

		column = new TableColumn(table, SWT.RIGHT);
		column.setText("データ長");
		column.setWidth(60);

		column = new TableColumn(table, SWT.CENTER);
		column.setText("属性");
		column.setWidth(60);

		column = new TableColumn(table, SWT.CENTER);
		column.setText("暗号化");
		column.setWidth(60);

		// Column i is tied to propertyNames[i], the string the cell modifier receives to pick the
		// field.
		setColumnProperties(RecordSetSchema.propertyNames);

		CellEditor[] cellEditors = new CellEditor[5];
		cellEditors[0] = new TextCellEditor(table);
		// A comma would split the name in the text form, so a name holding one is not applied.
		cellEditors[0].setValidator(value -> ((String) value).contains(RecordSetSchema.FIELD_DELIMITER)
				? "データ名にカンマは使えません。" : null);
		// A combo editor's value is the selected item index as an Integer, matching the ordinal
		// getValue returns.
		cellEditors[1] = new ComboBoxCellEditor(table, RecordSetDataType
				.getTextSelection());
		cellEditors[2] = new TextCellEditor(table);
		cellEditors[3] = new ComboBoxCellEditor(table, RecordSetColumnType
				.getTextSelection());
		cellEditors[4] = new CheckboxCellEditor(table);
		setCellEditors(cellEditors);

		setCellModifier(new RecordSetCellModifier(this));
		setLabelProvider(new RecordSetSchemaLabelProvider());
		setContentProvider(new RecordSetSchemaContentProvider());

		// 入力を与える
		setInput(input);
	}

	// --- Private Class ---
	// Label Provider

	/**
	 * スキーマのラベルプロバイダ
	 */
	private class RecordSetSchemaLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		/** フラグオン */
		private static final String FLAG_ON = "ON";

		/** フラグオフ */
		private static final String FLAG_OFF = "OFF";

		/**
		 * コンストラクタ
		 */
		public RecordSetSchemaLabelProvider() {
		}

		// --- Public Method ---

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// A column index outside 0 to 4 returns null.
			String text = null;
			RecordSetSchema recordSetSchema = (RecordSetSchema) element;
			switch (columnIndex) {
			case 0:
				text = recordSetSchema.name;
				break;
			case 1:
				text = recordSetSchema.dataType.toString();
				break;
			case 2:
				text = Integer.toString(recordSetSchema.length);
				break;
			case 3:
				text = recordSetSchema.columnType.toString();
				break;
			case 4:
				// The table shows ON/OFF, while the text form stores the flag as 1/0.
				text = recordSetSchema.encryption ? FLAG_ON : FLAG_OFF;
				break;
			}
			return text;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	// Content Provider

	/**
	 * スキーマのコンテントプロバイダ
	 */
	private class RecordSetSchemaContentProvider implements
			IStructuredContentProvider {

		// --- Constructor ---

		/**
		 * コンストラクタ
		 */
		public RecordSetSchemaContentProvider() {
		}

		// --- Public Method ---

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			String text = (String) inputElement;

			// 要素の集合を生成する
			List<RecordSetSchema> elementList = new ArrayList<RecordSetSchema>();
			// Each line is one row; for example "id, VARCHAR, 10, 0, 1" splits into five fields
			// that are trimmed before use.
			String[] lines = text.split(RecordSetSchema.SCHEMA_DELIMITER);
			for (String line : lines) {
				String[] fields = line.trim().split(
						RecordSetSchema.FIELD_DELIMITER);
				// Lines without exactly five fields, such as a blank line, are skipped without
				// error; a row with an empty name, ",VARCHAR,0,3,0", still splits into five
				// because split keeps leading empty fields.
				if (fields.length == 5) {
					RecordSetSchema recordSetSchema = new RecordSetSchema();
					recordSetSchema.name = fields[0].trim();
					// This is the enum's name-based valueOf, which throws IllegalArgumentException
					// for a name matching no constant, just as Integer.valueOf below throws
					// NumberFormatException for a non-integer length or attribute.
					recordSetSchema.dataType = RecordSetDataType
							.valueOf(fields[1].trim());
					recordSetSchema.length = Integer.valueOf(fields[2].trim());
					recordSetSchema.columnType = RecordSetColumnType
							.valueOf(Integer.valueOf(fields[3].trim()));
					// Only the exact text 1 sets the flag; any other value leaves it false.
					recordSetSchema.encryption = fields[4].trim().equals(
							RecordSetSchema.FLAG_ON);
					elementList.add(recordSetSchema);
				}
			}

			return elementList.toArray(new RecordSetSchema[elementList.size()]);
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	// Cell Modifier

	/**
	 * セルモデファイヤ
	 * 
	 */
	private class RecordSetCellModifier implements ICellModifier {

		// --- Field ---

		/** テーブルビューア */
		private TableViewer tableViewer;

		/**
		 * コンストラクタ
		 * 
		 * @param tableViewer テーブルビューア
		 */
		public RecordSetCellModifier(TableViewer tableViewer) {
			this.tableViewer = tableViewer;
		}

		// --- Public Method ---

		@Override
		public boolean canModify(Object element, String property) {
			// Every cell of every row is editable.
			return true;
		}

		@Override
		public Object getValue(Object element, String property) {
			RecordSetSchema recordSetSchema = (RecordSetSchema) element;
			return recordSetSchema.getValue(property);
		}

		@Override
		public void modify(Object element, String property, Object value) {
			// JFace may hand modify the SWT item rather than the model element, so the row is
			// taken from the item's data.
			TableItem tableItem = (TableItem) element;
			RecordSetSchema recordSetSchema = (RecordSetSchema) tableItem
					.getData();
			recordSetSchema.setValue(property, value);
			// Refreshes the row's labels so the edited value shows at once.
			tableViewer.update(recordSetSchema, null);
		}
	}

	/**
	 * One row of the schema: a field's name, data type, length, attribute and encryption flag,
	 * convertible to a comma-separated line and read or written per property by the cell modifier.
	 */
	private static class RecordSetSchema {

		// --- Field ---
		// Constant

		/** フィールドデリミタ */
		private static final String FIELD_DELIMITER = ",";

		/** スキーマデリミタ */
		private static final String SCHEMA_DELIMITER = "\n";

		/** フラグオン */
		private static final String FLAG_ON = "1";

		/** フラグオフ */
		private static final String FLAG_OFF = "0";

		/** プロパティ名の一覧 */
		private static String[] propertyNames = new String[] { "name",
				"dataType", "length", "columnType", "encryption" };

		/** フィールド名 */
		private String name;

		/** フィールドのデータ型 */
		private RecordSetDataType dataType;

		/** フィールドの長さ */
		private int length;

		/** フィールドの属性 */
		private RecordSetColumnType columnType;

		/** フィールドの暗号化フラグ */
		private boolean encryption;

		// --- Constructor ---

		/**
		 * コンストラクタ
		 */
		public RecordSetSchema() {
			// A new row has an empty name, VARCHAR, length 0, the Reference attribute and
			// encryption off.
			name = "";
			dataType = RecordSetDataType.VARCHAR;
			columnType = RecordSetColumnType.Reference;
		}

		// --- Public Method ---

		/**
		 * プロパティに対する値を取得する。
		 * 
		 * @param property プロパティ名
		 * @return 値
		 */
		public Object getValue(String property) {
			Object result = null;

			if (property.equals(propertyNames[0])) {
				result = name;
			} else if (property.equals(propertyNames[1])) {
				// Enum fields are returned as ordinals for the combo editors, and the length as a
				// String because the text editor works with strings.
				result = dataType.ordinal();
			} else if (property.equals(propertyNames[2])) {
				result = String.valueOf(length);
			} else if (property.equals(propertyNames[3])) {
				result = columnType.ordinal();
			} else if (property.equals(propertyNames[4])) {
				result = encryption;
			}

			// An unknown property name yields null.
			return result;
		}

		/**
		 * プロパティに対して値を設定する。
		 * 
		 * @param property プロパティ名
		 * @param value 値
		 */
		public void setValue(String property, Object value) {
			if (property.equals(propertyNames[0])) {
				name = (String) value;
			} else if (property.equals(propertyNames[1])) {
				// Combo values arrive as Integer indices, and an index out of range maps to the
				// enum's fallback constant.
				dataType = RecordSetDataType.valueOf((Integer) value);
			} else if (property.equals(propertyNames[2])) {
				// Text that is not an integer leaves the length as it was.
				try {
					length = Integer.valueOf((String) value);
				} catch (NumberFormatException e) {
				}
			} else if (property.equals(propertyNames[3])) {
				columnType = RecordSetColumnType.valueOf((Integer) value);
			} else if (property.equals(propertyNames[4])) {
				encryption = (Boolean) value;
			}
		}

		@Override
		public String toString() {
			// Builds name,type,length,attribute,flag; the default row gives ",VARCHAR,0,3,0".
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(name);
			stringBuilder.append(FIELD_DELIMITER);
			stringBuilder.append(dataType.toString());
			stringBuilder.append(FIELD_DELIMITER);
			stringBuilder.append(length);
			stringBuilder.append(FIELD_DELIMITER);
			// The attribute is written as its ordinal and read back with valueOf(int), while the
			// data type is written by name.
			stringBuilder.append(columnType.ordinal());
			stringBuilder.append(FIELD_DELIMITER);
			stringBuilder.append(encryption ? FLAG_ON : FLAG_OFF);
			return stringBuilder.toString();
		}
	}

}
