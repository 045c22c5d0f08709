/*
 * Draws a result as a labelled block: the result's value with an output icon on top, then an
 * indented column that collects the invocation rows under it. The overridden add and remove send
 * both StatementFigure and InvocationFigure children into that column, and every other child stays
 * in the outer grid.
 */
package jp.obvodex.ide.beanflow.figure;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.model.Result;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;

public class ResultFigure extends Figure {

	private IFigure invocationsFigure;

	public ResultFigure(Result result) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayoutManager(layout);

		// This label passes through the overridden add before invocationsFigure exists; that is
		// fine because isInvocationFigure is false for a Label.
		Label label = new Label(result.getValue(), Resources.getImage(Resources.ICON_OUTPUT));
		label.setFont(WorkbenchUtil.getShell().getFont());
		add(label);

		invocationsFigure = new Figure();
		layout = new GridLayout(1, false);
		layout.marginWidth = 16;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		invocationsFigure.setLayoutManager(layout);
		add(invocationsFigure);
	}

	@Override
	public void add(IFigure figure, Object constraint, int index) {
		// As in InvocationFigure, constraint and index are ignored for routed children, so they
		// are appended in call order.
		if (isInvocationFigure(figure)) {
			// Setup a Invocations into the invocationsFigure.
			invocationsFigure.add(figure);

		} else {
			// Others setup into itself.
			super.add(figure, constraint, index);
		}
	}

	@Override
	public void remove(IFigure figure) {
		if (isInvocationFigure(figure)) {
			invocationsFigure.remove(figure);
		} else {
			super.remove(figure);
		}
	}

	/**
	 * Static so the same test serves add and remove; a null figure gives false because instanceof
	 * fails on null.
	 */
	public static boolean isInvocationFigure(IFigure figure) {
		if (figure instanceof StatementFigure
				|| figure instanceof InvocationFigure) {
			return true;
		}
		return false;
	}

}
