/*
 * Gives property and argument edit parts their common behaviour: the statement figure shows the
 * parameter's value, and a static invocation value appears as the only child part. Seven value
 * requests and the add-static-method request become undoable commands that replace the value.
 * Other requests, among them delete, go to the subclass's createDeleteCommand.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.obvodex.ide.beanflow.action.Actions;
import jp.obvodex.ide.beanflow.action.StaticMethodExpression;
import jp.obvodex.ide.beanflow.figure.StatementFigure;
import jp.obvodex.ide.beanflow.model.Argument;
import jp.obvodex.ide.beanflow.model.Parameter;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.StaticInvocation;
import jp.obvodex.ide.editpart.EditableModelEditPart;
import jp.obvodex.ide.model.EditableModel;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Shared part of the property and argument edit parts: a statement figure showing the parameter's
 * value, and the commands that set that value.
 */
public abstract class ParameterEditPart extends EditableModelEditPart {

	/**
	 * The delete command, or null where the parent model offers no remove.
	 */
	protected abstract Command createDeleteCommand();

	protected StatementFigure createStatementFigure(StatementFigure figure) {
		// The value is set before the figure is returned, so a new part shows the current value at
		// once.
		figure.setValue((Parameter) getModel());
		return figure;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ParameterEditPolicy());
	}

	/**
	 * A static invocation value is shown as the only child.
	 */
	protected List<Object> getModelChildren() {
		// A fresh list each time; when the value is no longer a static invocation it is empty, so
		// refreshChildren removes the old child.
		List<Object> children = new ArrayList<Object>();
		Object value = ((Parameter) getModel()).getValue();
		if (value instanceof StaticInvocation) {
			children.add(value);
		}
		return children;
	}

	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		StatementFigure figure = (StatementFigure) getFigure();
		if (propertyName.equals(EditableModel.BOUNDS)) {
			refreshBounds();
		} else if (propertyName.equals(Parameter.VALUE)) {
			// The order matters: the figure shows the new value first, then children follow it,
			// then updateParentBounds runs last, on the updated figure.
			figure.setValue((Parameter) getModel());
			refreshChildren();
			updateParentBounds();
		}
	}

	private class ParameterEditPolicy extends ComponentEditPolicy {

		public Command getCommand(Request request) {
			Command command = null;
			Object type = request.getType();
			Map<?, ?> data = request.getExtendedData();
			// Each of these requests carries the reference type under DATA_TYPE and the new value
			// under DATA_EXPRESSION; they share the same command.
			if (type.equals(Actions.ID_EDIT_VALUES)
					|| type.equals(Actions.ID_REFERENCE_INPUT)
					|| type.equals(Actions.ID_REFERENCE_CURSOR)
					|| type.equals(Actions.ID_REFERENCE_SERVICE)
					|| type.equals(Actions.ID_REFERENCE_RESOURCE)
					|| type.equals(Actions.ID_REFERENCE_STEP)
					|| type.equals(Actions.ID_REFERENCE_OBJECT)) {
				command = new EditValueCommand((Parameter) getModel(),
						(ReferenceType) data.get(Actions.DATA_TYPE), data.get(Actions.DATA_EXPRESSION));
			} else if (type.equals(Actions.ID_ADD_STATIC_METHOD)) {
				// The reference type is not read from the request; the command fixes it to
				// StaticInvoke.
				command = new EditStaticInvocationCommand((Parameter) getModel(),
						(StaticMethodExpression) data.get(Actions.DATA_EXPRESSION));
			} else {
				command = super.getCommand(request);
			}
			return command;
		}

		protected Command createDeleteCommand(GroupRequest request) {
			// Deferred to the subclass, which returns null where the parent model has no remove.
			return ParameterEditPart.this.createDeleteCommand();
		}
	}

	/**
	 * Sets the value; undo puts back the earlier type and value.
	 */
	private class EditValueCommand extends Command {

		private Parameter parameter;
		private ReferenceType type;
		private Object value;
		private ReferenceType oldType;
		private Object oldValue;

		public EditValueCommand(Parameter parameter, ReferenceType type, Object value) {
			this.parameter = parameter;
			this.type = type;
			this.value = value;
		}

		/**
		 * Hook for the value to set; here it is the value from the request, and subclasses can
		 * build one instead.
		 */
		protected Object createValue(Parameter parameter) {
			return value;
		}

		public void execute() {
			// Type and value are both saved at each execute, so undo restores the pair, even if an
			// earlier command changed the type.
			oldType = parameter.getReferenceType();
			oldValue = parameter.getValue();
			parameter.setValue(type, createValue(parameter));
		}

		public void undo() {
			parameter.setValue(oldType, oldValue);
		}
	}

	/**
	 * Sets a new static invocation of the chosen method, one argument per parameter type.
	 */
	private class EditStaticInvocationCommand extends EditValueCommand {

		private StaticMethodExpression methodExpression;

		public EditStaticInvocationCommand(Parameter parameter, StaticMethodExpression methodExpression) {
			// The value is null here because createValue builds it at execute time.
			super(parameter, ReferenceType.StaticInvoke, null);
			this.methodExpression = methodExpression;
		}

		protected Object createValue(Parameter parameter) {
			// A new invocation is made on every execute, so a redo after undo sets a fresh object.
			StaticInvocation staticInvocation = parameter.createStaticInvocation();
			staticInvocation.setCode(methodExpression.getType());
			staticInvocation.setName(methodExpression.getName());

			List<Argument> arguments = new ArrayList<Argument>();
			// Example: parameter types "java.lang.String" and "int" give two arguments typed that
			// way; a method with no parameters gives an empty argument list.
			for (String parameterTypeExp : methodExpression.getParameterTypes()) {
				Argument argument = staticInvocation.createArgument();
				argument.setType(parameterTypeExp);
				arguments.add(argument);
			}
			staticInvocation.setArguments(arguments);
			return staticInvocation;
		}
	}
}
