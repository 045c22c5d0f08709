/*
 * Draws one statement row: an optional name label, an injection icon and a value label that is
 * replaced each time a value is set. While shortening is on, a long or multi-line value is shown
 * as a text icon instead of its text. The grid has three columns when the row is built with a name
 * and two without, one column for each cell the row holds.
 */
package jp.obvodex.ide.beanflow.figure;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.model.Parameter;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.Label;
import org.eclipse.swt.graphics.Image;

public class StatementFigure extends Figure {

	/**
	 * Values of this many characters or more count as long: a 100-character value shows as an
	 * icon, a 99-character one as text.
	 */
	private static final int VALUE_LENGTH_LIMIT = 100;

	private static final String VALUE_RETURN = "\n";

	private Label nameLabel;

	private Label injectedImage;

	private Figure valueLabel;

	/**
	 * Read only when a value label is built, so change it before calling setValue.
	 */
	private boolean shortenedValue = true;

	public StatementFigure() {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 0;
		setLayoutManager(layout);
		createInjectedImage();
	}

	/**
	 * No injection icon is made here; the first setValue adds it, so the name keeps the first
	 * column and the icon follows it.
	 */
	public StatementFigure(String name, Image image) {
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 0;
		setLayoutManager(layout);

		nameLabel = new Label(name, image);
		nameLabel.setFont(WorkbenchUtil.getShell().getFont());
		add(nameLabel);
		setConstraint(nameLabel, new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
	}

	public void setShortenedValue(boolean shortenedValue) {
		this.shortenedValue = shortenedValue;
	}

	public void setName(String name) {
		// The no-argument constructor leaves nameLabel null, so renaming such a row does nothing.
		if(nameLabel != null) {
			nameLabel.setText(name);
		}
	}

	public void setValue(String value) {
		setValue(null, value);
	}

	public void setValue(Parameter parameter) {
		ReferenceType referenceType = parameter.getReferenceType();
		// A StaticInvoke parameter gets no value label, and any earlier one is removed; any other
		// parameter's value is cast to String.
		if (referenceType != ReferenceType.StaticInvoke) {
			setValue(referenceType.getImage(), (String) parameter.getValue());

		} else {
			cleanUpValue();
		}
	}

	protected void setValue(Image referenceImage, String value) {
		// With neither an image nor text, the existing value label is left as it is.
		if (referenceImage == null && value == null) {
			return;
		}

		// Clean up
		cleanUpValue();

		// The long-value test runs first, so a value containing a line break, such as "a\nb",
		// shows as the text icon even when it is short.
		if (this.shortenedValue
				&& value != null
				&& (value.length() >= VALUE_LENGTH_LIMIT
				|| value.contains(VALUE_RETURN))) {
			// Value is long. Shows icon only.
			valueLabel = new Label(Resources.getImage(Resources.ICON_TEXT));

		} else if (value != null) {
			// Display value with icon;
			valueLabel = new Label(value, referenceImage);

		} else {
			// Output icon only.
			valueLabel = new Label(referenceImage);
		}

		add(valueLabel);
	}

	private void cleanUpValue() {
		createInjectedImage();

		if (valueLabel != null) {
			// Takes the current value label out of the row, so the next one takes its grid cell.
			remove(valueLabel); // Reset
		}
	}

	private void createInjectedImage() {
		// The guard adds the icon only once, whether the first call comes from the constructor or
		// from cleanUpValue.
		if (injectedImage == null) {
			injectedImage = new Label(Resources.getImage(Resources.ICON_INJECTION));
			add(injectedImage);
			setConstraint(injectedImage, new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		}
	}
}
