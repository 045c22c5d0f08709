/*
 * Draws a step as a rounded box with three stacked rows: the step name in bold, an indented area
 * for the step's target, and a further indented area that gathers statement, invocation and result
 * figures added later. The constructor fills in the target from the step, measures its preferred
 * size and writes that size back into the step model. Afterwards, setTarget and setName update the
 * labels in place.
 */
package jp.obvodex.ide.beanflow.figure;

import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.beanflow.model.Target;
import jp.obvodex.ide.figure.RoundedRectangle;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

public class StepFigure extends RoundedRectangle {

	private Label nameLabel;

	/**
	 * Holds at most the single target label, indented 16 pixels.
	 */
	private IFigure targetFigure;
	/**
	 * Receives every figure accepted by isInvocationFigure, indented 32 pixels.
	 */
	private IFigure invocationFigure;

	private Label targetLabel;

	public StepFigure(Step step) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 4;
		layout.marginHeight = 4;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayoutManager(layout);

		Label label = new Label(step.getName());
		Font defaultFont = WorkbenchUtil.getShell().getFont();
		// The bold name font is derived from the first FontData of the shell font, keeping its
		// family and height. It is shared through JFace's resource manager, so figures allocate none.
		FontData defaultFontData = defaultFont.getFontData()[0];
		Font nameFont = JFaceResources.getResources().createFont(
				FontDescriptor.createFrom(defaultFontData.getName(), defaultFontData.getHeight(), SWT.BOLD));
		label.setFont(nameFont);
		this.nameLabel = label;
		// Goes through the overridden add while invocationFigure is still null; the bold label
		// lands in the box itself because a Label fails isInvocationFigure.
		add(label);

		targetFigure = new Figure();
		layout = new GridLayout(1, false);
		layout.marginWidth = 16;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		targetFigure.setLayoutManager(layout);
		add(targetFigure);

		invocationFigure = new Figure();
		layout = new GridLayout(1, false);
		layout.marginWidth = 32;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		invocationFigure.setLayoutManager(layout);
		add(invocationFigure);

		// Must run after targetFigure exists, since setTarget adds the label into it.
		createTargetLabel(step);

		// Measured last, so the size includes the name and target rows; figures added after
		// construction do not change the size stored in the step.
		Dimension dimension = getPreferredSize();
		step.setSize(dimension.width, dimension.height);
	}

	public void setName(String name) {
		nameLabel.setText(name);
	}

	protected void createTargetLabel(Step step) {
		Target target = step.getTarget();
		setTarget(target);
	}

	public void setTarget(Target target) {
		if (target != null) {
			// The label is created once and reused, so repeated calls only change its icon and
			// text.
			if (this.targetLabel == null) {
				this.targetLabel = new Label();
				this.targetLabel.setFont(WorkbenchUtil.getShell().getFont());
				this.targetFigure.add(this.targetLabel);
			}
			Image image = target.getReferenceType().getImage();
			String expression = target.getExpression();
			this.targetLabel.setIcon(image);
			this.targetLabel.setText(expression);

		} else if (this.targetLabel != null) {
			// A null target takes the label off the figure; a later target creates a new one.
			this.targetFigure.remove(this.targetLabel);
			this.targetLabel = null;
		}
	}

	@Override
	public void add(IFigure figure, Object constraint, int index) {
		// Constraint and index are ignored for routed figures, which are appended to
		// invocationFigure in call order.
		if (isInvocationFigure(figure)) {
			// Setup a Invocations into the invocationFigure.
			invocationFigure.add(figure);

		} else {
			// Others setup into itself.
			super.add(figure, constraint, index);
		}
	}

	@Override
	public void remove(IFigure figure) {
		if (isInvocationFigure(figure)) {
			invocationFigure.remove(figure);
		} else {
			super.remove(figure);
		}
	}

	/**
	 * Wider than ResultFigure's test because a ResultFigure is also routed into the step's
	 * invocation area.
	 */
	public static boolean isInvocationFigure(IFigure figure) {
		if (figure instanceof StatementFigure
				|| figure instanceof InvocationFigure
				|| figure instanceof ResultFigure) {
			return true;
		}
		return false;
	}

}
