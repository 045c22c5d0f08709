/*
 * Shows a property as a statement figure named after the attribute, with the property icon. It
 * offers deletion only when the property belongs to a step or a result.
 */
package jp.obvodex.ide.beanflow.editpart;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.figure.StatementFigure;
import jp.obvodex.ide.beanflow.model.Attribute;
import jp.obvodex.ide.beanflow.model.Result;
import jp.obvodex.ide.beanflow.model.Step;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.commands.Command;

/**
 * プロパティ(attribute)のEditPartクラスです。
 */
public class AttributeEditPart extends ParameterEditPart {

	protected IFigure createFigure() {
		// The name is read once, when the figure is made; later value changes update only the
		// value.
		Attribute attribute = (Attribute) getModel();
		return createStatementFigure(
				new StatementFigure(attribute.getName(), Resources.getImage(Resources.ICON_PROPERTY)));
	}

	/**
	 * Properties of a step or of a result can be deleted.
	 */
	protected Command createDeleteCommand() {
		Object parent = getParent().getModel();
		// Under any other parent the result is null, so no delete command is offered.
		if (parent instanceof Step || parent instanceof Result) {
			return new DeleteCommand(parent, (Attribute) getModel());
		}
		return null;
	}

	private class DeleteCommand extends Command {

		/**
		 * Kept as Object because it may be a step or a result; execute and undo check which.
		 */
		private Object parent;
		private Attribute attribute;

		public DeleteCommand(Object parent, Attribute attribute) {
			this.parent = parent;
			this.attribute = attribute;
		}

		public void execute() {
			// The else branch casts to Result, which holds because createDeleteCommand only builds
			// this command for a Step or a Result parent.
			if (parent instanceof Step) {
				((Step) parent).removeAttribute(attribute);
			} else {
				((Result) parent).removeAttribute(attribute);
			}
		}

		public void undo() {
			if (parent instanceof Step) {
				((Step) parent).addAttribute(attribute);
			} else {
				((Result) parent).addAttribute(attribute);
			}
		}
	}
}
