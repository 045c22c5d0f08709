/*
 * Draws an invocation as a Draw2D figure: a label on top shows the invocation name, and a
 * StaticInvocation gets its code and a '#' in front of the name. Below the label is an indented
 * column that holds the argument rows. Children added later are sorted by type: StatementFigure
 * children go into that column, and any other child sits directly in this figure's one-column
 * grid.
 */
package jp.obvodex.ide.beanflow.figure;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.model.Invocation;
import jp.obvodex.ide.beanflow.model.StaticInvocation;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;

public class InvocationFigure extends Figure {

	/**
	 * Inner column for StatementFigure children, indented 16 pixels by its own layout.
	 */
	private IFigure argumentsFigure;

	public InvocationFigure(Invocation invocation) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayoutManager(layout);

		String labelText = null;
		if (invocation instanceof StaticInvocation) {
			StaticInvocation staticInvocation = (StaticInvocation) invocation;
			labelText = staticInvocation.getCode() + "#" + staticInvocation.getName();
		} else {
			labelText = invocation.getName();
		}
		// add(label) goes through the overridden add while argumentsFigure is still null; this
		// works because a Label never takes the StatementFigure branch.
		Label label = new Label(labelText, Resources.getImage(Resources.ICON_INVOCATION));
		label.setFont(WorkbenchUtil.getShell().getFont());
		add(label);

		argumentsFigure = new Figure();
		layout = new GridLayout(1, false);
		layout.marginWidth = 16;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		argumentsFigure.setLayoutManager(layout);
		add(argumentsFigure);
	}

	@Override
	public void add(IFigure figure, Object constraint, int index) {
		// Constraint and index are dropped on this branch, so statements are appended to the end
		// of the arguments column in call order.
		if (figure instanceof StatementFigure) {
			// Setup a StatementFigure into the argumentsFigure.
			argumentsFigure.add(figure);

		} else {
			// Others setup into itself.
			super.add(figure, constraint, index);
		}
	}

	@Override
	public void remove(IFigure figure) {
		// Must mirror the routing in add; a StatementFigure lives in argumentsFigure, never among
		// this figure's direct children.
		if (figure instanceof StatementFigure) {
			argumentsFigure.remove(figure);
		} else {
			super.remove(figure);
		}
	}

}
