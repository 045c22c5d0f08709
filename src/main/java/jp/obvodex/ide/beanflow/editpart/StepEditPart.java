/*
 * Acts as the GEF edit part for a Step node in the flow diagram. It builds a StepFigure, shows the
 * step's invocations and optional result as child edit parts, and reacts to model property events
 * by updating the figure, its children, its connections or the node bounds. Two private edit
 * policies turn the custom action requests from Actions into undoable inner-class commands that
 * change the Step. Each command records the state it replaces during execute, so undo only works
 * after execute has run.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.obvodex.ide.ProjectHandler;
import jp.obvodex.ide.beanflow.action.Actions;
import jp.obvodex.ide.beanflow.action.MethodExpression;
import jp.obvodex.ide.beanflow.action.SelectInvocationAction;
import jp.obvodex.ide.beanflow.action.StaticMethodExpression;
import jp.obvodex.ide.beanflow.figure.StepFigure;
import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.ActivityContainer;
import jp.obvodex.ide.beanflow.model.Argument;
import jp.obvodex.ide.beanflow.model.Attribute;
import jp.obvodex.ide.beanflow.model.Invocation;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.Result;
import jp.obvodex.ide.beanflow.model.StaticInvocation;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.beanflow.model.Target;
import jp.obvodex.ide.dialog.InvocationSelectionDialog.InvocationType;
import jp.obvodex.ide.editpart.ConnectableModelEditPart;
import jp.obvodex.ide.editpart.ConnectableModelEditPolicy;
import jp.obvodex.ide.model.ConnectableModel;
import jp.obvodex.ide.model.Connection;
import jp.obvodex.ide.model.EditableModel;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;

public class StepEditPart extends ConnectableModelEditPart {
	@Override
	protected IFigure createFigure() {
		final Step step = (Step) getModel();
		
		// Add and remove are overridden so that when an invocation figure is added or removed, the
		// model bounds are recalculated and the node resizes to fit its contents.
		IFigure figure = new StepFigure(step) {
			@Override
			public void add(IFigure child, Object constraint, int index) {
				super.add(child, constraint, index);
				if(StepFigure.isInvocationFigure(child)) {
					StepEditPart.this.updateModelBounds();
				}
			}

			@Override
			public void remove(IFigure child) {
				super.remove(child);
				if(StepFigure.isInvocationFigure(child)) {
					StepEditPart.this.updateModelBounds();
				}
			}};
		return figure;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		// Name and target changes are pushed straight into the figure. Attribute, invocation,
		// static invocation and result changes rebuild the child edit parts from getModelChildren.
		// Each visible change ends with updateModelBounds, and property names not listed here are
		// ignored.
		if (prop.equals(EditableModel.BOUNDS)) {
			refreshBounds();
		} else if(prop.equals(ConnectableModel.SOURCE_CONNECTION)) {
			refreshSourceConnections();
		} else if(prop.equals(ConnectableModel.TARGET_CONNECTION)) {
			refreshTargetConnections();
		} else if(prop.equals(Step.NAME)) {
			StepFigure figure = (StepFigure)getFigure();
			figure.setName((String)evt.getNewValue());
			updateModelBounds();
		} else if(prop.equals(Step.TARGET)) {
			StepFigure figure = (StepFigure)getFigure();
			figure.setTarget((Target)evt.getNewValue());
			updateModelBounds();
		} else if(prop.equals(Step.ATTRIBUTE)
				|| prop.equals(Step.INVOCATION)
				|| prop.equals(Step.STATIC_INVOCATION)
				|| prop.equals(Step.RESULT)) {
			// Children are refreshed first so that the bounds update measures the figure with its
			// new child figures already in place.
			refreshChildren();
			updateModelBounds();
		}
	}
	
	@Override
	protected List<Object> getModelChildren() {
		// The order is every invocation in list order, then the result last; a null result adds no
		// child.
		List<Object> children = new ArrayList<Object>();
		Step step = (Step) getModel();
		children.addAll(step.getInvocationList());
		Result result = step.getResult();
		if(result != null) {
			children.add(result);
		}
		return children;
	}
	
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new StepLayoutEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new StepEditPolicy());
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
				new ConnectableModelEditPolicy());
	}
	
	@Override
	public void performRequest(Request req) {
		// A double-click opens the target type, and the request is still passed on to the
		// superclass afterwards.
		if (req.getType().equals(RequestConstants.REQ_OPEN)) {
			handleMouseDoubleClick();
		}
		super.performRequest(req);
	}
	
	/**
	 * Acts only when the target is of ReferenceType.Object. It then treats the target expression
	 * as a type name, looks it up in the current Java project and opens it in the Java editor. Any
	 * lookup or open exception is swallowed, so a failure leaves the editor unchanged.
	 */
	private void handleMouseDoubleClick() {
		Target target = ((Step)getModel()).getTarget();
		if(target != null) {
			ReferenceType targetType = target.getReferenceType();
			if(targetType == ReferenceType.Object) {
				IJavaProject javaProject = ProjectHandler.getCurrentProject();
				IType type = null;
				try {
					type = javaProject.findType(target.getExpression());
				} catch(JavaModelException e) {
				}
				try {
					JavaUI.openInEditor(type);
				} catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Child figures get a non-resizable policy, and null create and move commands make creating
	 * inside a step and moving its children non-executable.
	 */
	private class StepLayoutEditPolicy extends LayoutEditPolicy {
		@Override
		protected EditPolicy createChildEditPolicy(EditPart child) {
			return new NonResizableEditPolicy();
		}
		
		@Override
		protected Command getCreateCommand(CreateRequest request) {
			return null;
		}

		@Override
		protected Command getMoveChildrenCommand(Request request) {
			return null;
		}
	}

	/**
	 * Routes each custom request type to a factory method that reads its parameters from the
	 * request's extended data. Types that are not matched fall through to ComponentEditPolicy,
	 * which asks createDeleteCommand for deletion.
	 */
	private class StepEditPolicy extends ComponentEditPolicy {
		@SuppressWarnings("unchecked")
		@Override
		public Command getCommand(Request request) {
			Command command = null;
			Object type = request.getType();
			
			if(type.equals(Actions.ID_EDIT_VALUES)) {
				command = createEditNameCommand(request);
			} else if(type.equals(Actions.ID_REFERENCE_OBJECT)
					|| type.equals(Actions.ID_REFERENCE_SERVICE)
					|| type.equals(Actions.ID_REFERENCE_RESOURCE)
					|| type.equals(Actions.ID_REFERENCE_STEP)) {
				command = createEditTargetCommand(request);
			} else if(type.equals(Actions.ID_ADD_STATIC_METHOD)) {
				command = createEditStaticInvocationCommand(request);
			} else if(type.equals(Actions.ID_ADD_PROPERTY)
					|| type.equals(Actions.ID_ADD_METHOD)) {
				command = createEditInvocationCommand(request);
			} else if(type.equals(Actions.ID_ADD_RESULT)) {
				command = createEditResultCommand(request);
			} else {
				command = super.getCommand(request);
			}
			return command;
		}
		
		private Command createEditNameCommand(Request request) {
			String name = (String)request.getExtendedData().get(Actions.DATA_EXPRESSION);
			Step step = (Step) StepEditPart.this.getModel();
			
			return new EditNameCommand(step, name);
		}
		
		private Command createEditTargetCommand(Request request) {
			ReferenceType type = (ReferenceType) request.getExtendedData().get(Actions.DATA_TYPE);
			String expression = (String)request.getExtendedData().get(Actions.DATA_EXPRESSION);
			Step step = (Step) StepEditPart.this.getModel();
			
			return new EditTargetCommand(step, type, expression);
		}
		
		@SuppressWarnings("unchecked")
		private Command createEditInvocationCommand(Request request) {
			Step step = (Step) StepEditPart.this.getModel();
			
			Map<Object, Object> data = request.getExtendedData();
			MethodExpression methodExpression = (MethodExpression)data.get(Actions.DATA_EXPRESSION);
			InvocationType invocationType = (InvocationType) data.get(Actions.DATA_TYPE);
			String indexerExp = (String) data.get(SelectInvocationAction.DATA_INDEXER);
			
			return new EditInvocationCommand(step, invocationType, methodExpression, indexerExp);
		}
		
		@SuppressWarnings("unchecked")
		private Command createEditStaticInvocationCommand(Request request) {
			Step step = (Step) StepEditPart.this.getModel();
			
			Map<Object, Object> data = request.getExtendedData();
			StaticMethodExpression methodExpression = (StaticMethodExpression)data.get(Actions.DATA_EXPRESSION);
			
			return new EditStaticInvocationCommand(step, methodExpression);
		}

		private Command createEditResultCommand(Request request) {
			Step step = (Step) StepEditPart.this.getModel();
			
			return new CreateResultCommand(step);
		}

		@Override
		protected Command createDeleteCommand(GroupRequest request) {
			// The parent edit part's model must be an ActivityContainer, because the delete
			// command removes the step from it.
			ActivityContainer activityContainer = (ActivityContainer) StepEditPart.this.getParent().getModel();
			Step step = (Step) StepEditPart.this.getModel();
			
			return new DeleteCommand(activityContainer, step);
		}
	}
	
	private class EditNameCommand extends Command {
		private Step step;
		private String name;
		private String oldName;
		
		public EditNameCommand(Step step, String name) {
			this.step = step;
			this.name = name;
		}
		
		@Override
		public void execute() {
			// The old name is read at execute time rather than in the constructor, so a redo after
			// an undo records the value that is current at that moment.
			oldName = step.getName();
			step.setName(name);
		}
		
		@Override
		public void undo() {
			step.setName(oldName);
		}
	}

	private class EditTargetCommand extends Command {
		private Step step;
		private ReferenceType type;
		private String expression;
		
		private Target oldTarget;
		
		public EditTargetCommand(Step step, ReferenceType type, String expression) {
			this.step = step;
			this.type = type;
			this.expression = expression;
		}
		
		@Override
		public void execute() {
			oldTarget = step.getTarget();
			
			// A new Target is created on every execute; undo puts back the previous target object,
			// which may be null.
			Target target = step.createTarget();
			target.setExpression(type, expression);
			step.setTarget(target);
		}
		
		@Override
		public void undo() {
			step.setTarget(oldTarget);
		}
	}
	
	private class EditInvocationCommand extends Command {
		private Step step;
		private InvocationType invocationType;
		private MethodExpression methodExpression;
		private String indexerExp;
		private Object invocation;
		
		public EditInvocationCommand(Step step, InvocationType invocationType, MethodExpression methodExpression, String indexerExp) {
			this.step = step;
			this.invocationType = invocationType;
			this.methodExpression = methodExpression;
			this.indexerExp = indexerExp;
		}
		
		@Override
		public boolean canExecute() {
			// Invocations are attached to the step's target, so the command is disabled until a
			// target exists.
			if(step.getTarget() != null) {
				return true;
			}
			return false;
		}
		
		@Override
		public void execute() {
			String methodName = methodExpression.getName();
			String[] parameterTypes = methodExpression.getParameterTypes();
			
			// In this branch the stripped name has the indexer expression appended verbatim, and
			// the attribute type is the first parameter type. For example, "setItems" with indexer
			// "X" gives the name "ItemsX". The branch assumes the name starts with "set" and that
			// the method has at least one parameter.
			if(invocationType == InvocationType.Property) {
				// setter name without its "set" prefix is the property name
				methodName = methodName.substring("set".length());
				if(indexerExp != null) {
					methodName += indexerExp;
				}
				
				Attribute attribute = step.createAttribute();
				attribute.setName(methodName);
				attribute.setType(parameterTypes[0]);
	
				step.addAttribute(attribute);
				this.invocation = attribute;
			} else if(invocationType == InvocationType.Method) {
				Invocation invocation = step.createInvocation();
				invocation.setName(methodName);
				
				List<Argument> arguments = new ArrayList<Argument>(); 
				for(String parameterTypeExp : parameterTypes) {
					Argument argument = invocation.createArgument();
					argument.setType(parameterTypeExp);
					arguments.add(argument);
				}
				invocation.setArguments(arguments);
				
				step.addInvocation(invocation);
				this.invocation = invocation;
			}
		}
		
		@Override
		public void undo() {
			if(invocationType == InvocationType.Property) {
				step.removeAttribute((Attribute)invocation);
			} else if(invocationType == InvocationType.Method) {
				step.removeInvocation((Invocation)invocation);
			}
		}
	}
	
	private class EditStaticInvocationCommand extends Command {
		private Step step;
		private StaticMethodExpression methodExpression;
		private StaticInvocation staticInvocation;
		
		public EditStaticInvocationCommand(Step step, StaticMethodExpression methodExpression) {
			this.step = step;
			this.methodExpression = methodExpression;
		}
		
		@Override
		public void execute() {
			String type = methodExpression.getType();
			String methodName = methodExpression.getName();
			String[] parameterTypes = methodExpression.getParameterTypes();
			
			StaticInvocation staticInvocation = step.createStaticInvocation();
			// The declaring type from the expression is stored as the invocation's code, alongside
			// the method name.
			staticInvocation.setCode(type);
			staticInvocation.setName(methodName);
			
			List<Argument> arguments = new ArrayList<Argument>(); 
			for(String parameterTypeExp : parameterTypes) {
				Argument argument = staticInvocation.createArgument();
				argument.setType(parameterTypeExp);
				arguments.add(argument);
			}
			staticInvocation.setArguments(arguments);
			
			step.addStaticInvocation(staticInvocation);
			this.staticInvocation = staticInvocation;
		}
		
		@Override
		public void undo() {
			step.removeStaticInvocation(staticInvocation);
		}
	}
	
	private class CreateResultCommand extends Command {
		private Step step;
		private Result result;
		
		public CreateResultCommand(Step step) {
			this.step = step;
		}
		
		@Override
		public void execute() {
			// The new result points at ReferenceType.This with a null expression; undo removes
			// this same instance.
			result = step.createResult();
			result.setValue(ReferenceType.This, null);
			
			step.setResult(result);
		}
		
		@Override
		public void undo() {
			step.removeResult(result);
		}
	}
	
	/**
	 * Removes a step while keeping the flow joined: A→S→B becomes A→B. The step must have at least
	 * one outgoing and one incoming connection, since get(0) is called on both lists. The outgoing
	 * connection is detached and kept for undo, and the incoming one is redirected to the former
	 * successor.
	 */
	private class DeleteCommand extends Command {
		private ActivityContainer activityContainer;
		private Step step;
		private Connection sourceConnection;
		private Connection targetConnection;
		
		public DeleteCommand(ActivityContainer activityContainer, Step step) {
			this.activityContainer = activityContainer;
			this.step = step;
		}
		
		@Override
		public void execute() {
			sourceConnection = step.getSourceConnections().get(0);
			// The successor must be read before the connection is detached, because it is needed
			// to redirect the incoming connection.
			ConnectableModel target = sourceConnection.getTarget();
			sourceConnection.detachSource();
			sourceConnection.detachTarget();
			
			// reconnect the incoming connection to the step's former successor
			targetConnection = step.getTargetConnections().get(0);
			targetConnection.detachTarget();
			targetConnection.setTarget(target);
			
			activityContainer.removeStep(step);
		}
		
		@Override
		public void undo() {
			// The incoming connection now points at the successor B, so it is read first. Then the
			// incoming connection is pointed back at S, S→B is reattached, and the step is added
			// back relative to B. The cast requires the successor to be an Activity.
			Activity target = (Activity) targetConnection.getTarget();
			targetConnection.detachTarget();
			targetConnection.setTarget(step);
			
			sourceConnection.setSource(step);
			sourceConnection.setTarget(target);
			
			activityContainer.addStep(step, target);
		}
	}
}
