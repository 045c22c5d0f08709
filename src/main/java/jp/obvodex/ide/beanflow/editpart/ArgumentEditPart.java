/*
 * Shows an argument as a statement figure and offers deletion only where the argument belongs to a
 * flow call.
 */
package jp.obvodex.ide.beanflow.editpart;

import jp.obvodex.ide.beanflow.figure.StatementFigure;
import jp.obvodex.ide.beanflow.model.Argument;
import jp.obvodex.ide.beanflow.model.FlowInvocation;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.commands.Command;

/**
 * 引数(argument)のEditPartクラスです。
 */
public class ArgumentEditPart extends ParameterEditPart {

	protected IFigure createFigure() {
		// No name or icon is given; createStatementFigure fills in the value.
		return createStatementFigure(new StatementFigure());
	}

	/**
	 * Only the arguments of a flow call can be deleted.
	 */
	protected Command createDeleteCommand() {
		// The parent edit part's model decides; arguments under any other parent get a null delete
		// command.
		Object parent = getParent().getModel();
		if (parent instanceof FlowInvocation) {
			return new DeleteCommand((FlowInvocation) parent, (Argument) getModel());
		}
		return null;
	}

	private class DeleteCommand extends Command {

		private FlowInvocation flowInvocation;
		private Argument argument;

		public DeleteCommand(FlowInvocation flowInvocation, Argument argument) {
			this.flowInvocation = flowInvocation;
			this.argument = argument;
		}

		public void execute() {
			flowInvocation.removeArgument(argument);
		}

		/**
		 * Undo puts the argument back through the flow call's own addArgument.
		 */
		public void undo() {
			flowInvocation.addArgument(argument);
		}
	}
}
