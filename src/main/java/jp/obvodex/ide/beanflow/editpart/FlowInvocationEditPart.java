/*
 * Edit part for a flow invocation node: a rounded box showing a bold name, the invoked flow with
 * its description as a tooltip, and the invocation's arguments as child parts in an indented area.
 * Model property events update the figure and then call updateModelBounds so the model follows the
 * figure's new size. The component policy turns editor action requests into undoable commands that
 * change the step name, change the invoked flow, add an argument or delete the node. Deletion
 * rewires the incoming connection straight to the node that followed.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import jp.obvodex.ide.ParseException;
import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.action.Actions;
import jp.obvodex.ide.beanflow.figure.StatementFigure;
import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.ActivityContainer;
import jp.obvodex.ide.beanflow.model.Argument;
import jp.obvodex.ide.beanflow.model.FlowInvocation;
import jp.obvodex.ide.beanflow.util.FlowDescriptionManager;
import jp.obvodex.ide.editpart.ConnectableModelEditPart;
import jp.obvodex.ide.editpart.ConnectableModelEditPolicy;
import jp.obvodex.ide.figure.RoundedRectangle;
import jp.obvodex.ide.model.ConnectableModel;
import jp.obvodex.ide.model.Connection;
import jp.obvodex.ide.model.EditableModel;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * フロー呼び出しモデルのEditPartクラスです。
 */
public class FlowInvocationEditPart extends ConnectableModelEditPart {

    protected IFigure createFigure() {
        FlowInvocation flowInvocation = (FlowInvocation)getModel();
        return new FlowInvocationFigure(flowInvocation);
    }

    /**
     * Besides the layout and component policies, the graphical node policy lets this node take
     * part in connections.
     */
    protected void createEditPolicies() {
        installEditPolicy(
                EditPolicy.LAYOUT_ROLE,new FlowInvocationLayoutEditPolicy());
        installEditPolicy(
                EditPolicy.COMPONENT_ROLE, new FlowInvocationEditPolicy());
        installEditPolicy(
            EditPolicy.GRAPHICAL_NODE_ROLE, new ConnectableModelEditPolicy());
    }

    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        // Bounds and connection changes only refresh the view; name, flow and argument changes
        // alter the figure's content and so also resize the model.
        if (propertyName.equals(EditableModel.BOUNDS)) {
            refreshBounds();
        } else if (propertyName.equals(ConnectableModel.SOURCE_CONNECTION)) {
            refreshSourceConnections();
        } else if (propertyName.equals(ConnectableModel.TARGET_CONNECTION)) {
            refreshTargetConnections();
        } else if (propertyName.equals(FlowInvocation.STEP_NAME)) {
            FlowInvocationFigure figure = (FlowInvocationFigure)getFigure();
            // As at construction, an empty step name shows the target flow name.
            String stepName = (String)event.getNewValue();
            figure.setName((stepName != null && stepName.length() > 0)
                    ? stepName : ((FlowInvocation)getModel()).getFlowName());
            updateModelBounds();
        } else if (propertyName.equals(FlowInvocation.FLOW_NAME)) {
            FlowInvocationFigure figure = (FlowInvocationFigure)getFigure();
            figure.setTarget((String)event.getNewValue());
            updateModelBounds();
        } else if (propertyName.equals(FlowInvocation.ARGUMENT)) {
            // refreshChildren creates or drops argument edit parts, whose figures reach the
            // argument area through the overridden add and remove.
            refreshChildren();
            updateModelBounds();
        }
    }

    /**
     * Only arguments are children; the name and the target are plain labels inside the figure.
     */
    protected List<Object> getModelChildren() {
        List<Object> children = new ArrayList<Object>();
        FlowInvocation flowInvocation = (FlowInvocation)getModel();
        children.addAll(flowInvocation.getArguments());
        return children;
    }

    /**
     * Figure laid out as one column: the name label, then targetFigure holding the flow label,
     * then argumentsFigure holding argument figures.
     */
    private class FlowInvocationFigure extends RoundedRectangle {

        private Label nameLabel;
        private IFigure targetFigure;
        private IFigure argumentsFigure;
        private Label targetLabel;

        public FlowInvocationFigure(FlowInvocation flowInvocation) {
            String stepName = flowInvocation.getStepName();
            String targetFlowName = flowInvocation.getFlowName();
            GridLayout layout = new GridLayout(1, false);
            setLayoutManager(layout);
            Label label = new Label((stepName != null && stepName.length() > 0)
                    ? stepName : targetFlowName);
            // The bold name font uses the same face and height as the shell's default font, taken
            // from its first FontData entry.
            Font defaultFont = WorkbenchUtil.getShell().getFont();
            FontData defaultFontData = defaultFont.getFontData()[0];
            // The font is shared through JFace's resource manager, so figures allocate none.
            Font nameFont = JFaceResources.getResources().createFont(FontDescriptor.createFrom(
                    defaultFontData.getName(), defaultFontData.getHeight(), SWT.BOLD));
            label.setFont(nameFont);
            nameLabel = label;
            add(label);
            // The target area has a 4-pixel side margin and the argument area 16 pixels, so
            // arguments appear indented further than the flow label; zero spacing keeps the rows
            // tight.
            targetFigure = new Figure();
            layout = new GridLayout(1, false);
            layout.marginWidth = 4;
            layout.marginHeight = 0;
            layout.horizontalSpacing = 0;
            layout.verticalSpacing = 0;
            targetFigure.setLayoutManager(layout);
            add(targetFigure);
            argumentsFigure = new Figure();
            layout = new GridLayout(1, false);
            layout.marginWidth = 16;
            layout.marginHeight = 0;
            layout.horizontalSpacing = 0;
            layout.verticalSpacing = 0;
            argumentsFigure.setLayoutManager(layout);
            add(argumentsFigure);
            // Runs only after argumentsFigure exists, and the preferred size is taken once all
            // parts are in place, so the model starts with the figure's natural size.
            setTarget(targetFlowName);
            Dimension dimension = getPreferredSize();
            flowInvocation.setSize(dimension.width, dimension.height);
        }

        public void setName(String name) {
            nameLabel.setText(name);
        }

        /**
         * A null target removes the label. A non-null target creates the label once and then
         * reuses it. Its tooltip is the description found for the flow, none when the flow has no
         * description, and a CoreException from the search is rethrown as a ParseException.
         */
        public void setTarget(String target) {
            if (target != null) {
                if (targetLabel == null) {
                    targetLabel = new Label();
                    targetLabel.setFont(WorkbenchUtil.getShell().getFont());
                    targetFigure.add(targetLabel);
                }
                // Icon and text are reset on every call, so a reused label shows the new target.
                targetLabel.setIcon(Resources.getImage(Resources.ICON_FLOW_INVOCATION));
                targetLabel.setText(target);
                FlowDescriptionManager flowDescriptionManager = 
                    new FlowDescriptionManager(target);
                String flowDescription = null;
                try {
                    // The search runs on every call with a non-null target, each time through a
                    // new FlowDescriptionManager.
                    flowDescription = flowDescriptionManager.search();
                } catch (CoreException e) {
                    throw new ParseException(e);
                }
                // Passing null also clears a tooltip left over from an earlier target that had a
                // description.
                targetLabel.setToolTip(flowDescription != null ? new Label(flowDescription) : null);
            } else {
                if (targetLabel != null) {
                    targetFigure.remove(targetLabel);
                    targetLabel = null;
                }
            }
        }

        /**
         * StatementFigures go into the argument area, and constraint and index are ignored, so
         * they appear in the order they were added. Adding or removing one resizes the model.
         * During construction argumentsFigure is still null; this works only because the figures
         * added there are not StatementFigures.
         */
        public void add(IFigure figure, Object constraint, int index) {
            if (figure instanceof StatementFigure) {
                argumentsFigure.add(figure);
                FlowInvocationEditPart.this.updateModelBounds();
            } else {
                super.add(figure, constraint, index);
            }
        }

        public void remove(IFigure figure) {
            if (figure instanceof StatementFigure) {
                // Mirrors add: argument figures are taken out of the argument area and the model
                // is resized, while other figures go to the superclass.
                argumentsFigure.remove(figure);
                FlowInvocationEditPart.this.updateModelBounds();
            } else {
                super.remove(figure);
            }
        }
    }

    private class FlowInvocationLayoutEditPolicy extends LayoutEditPolicy {

        /**
         * Children get a non-resizable policy, so arguments can be selected but not resized; null
         * create and move commands mean nothing can be dropped into or moved within this node.
         */
        protected EditPolicy createChildEditPolicy(EditPart child) {
            return new NonResizableEditPolicy();
        }

        protected Command getCreateCommand(CreateRequest request) {
            return null;
        }

        protected Command getMoveChildrenCommand(Request request) {
            return null;
        }
    }

    private class FlowInvocationEditPolicy extends ComponentEditPolicy {

        public Command getCommand(Request request) {
            Command command = null;
            Object type = request.getType();
            // Request types are compared exactly; any other type, including delete, goes to
            // ComponentEditPolicy, which calls getDeleteCommand for delete requests.
            if (type.equals(Actions.ID_EDIT_VALUES)) {
                command = createEditNameCommand(request);
            } else if (type.equals(Actions.ID_REFERENCE_FLOW)) {
                command = createEditFlowNameCommand(request);
            } else if (type.equals(Actions.ID_ADD_ARGUMENT)) {
                command = createEditArgumentCommand(request);
            } else {
                command = super.getCommand(request);
            }
            return command;
        }

        private Command createEditNameCommand(Request request) {
            // The new step name arrives in the request's extended data under DATA_EXPRESSION; the
            // flow name command reads the same key.
            String name = (String)request.getExtendedData()
                .get(Actions.DATA_EXPRESSION);
            FlowInvocation flowInvocation = (FlowInvocation)getModel();
            return new EditNameCommand(flowInvocation, name);
        }

        private Command createEditFlowNameCommand(Request request) {
            String name = (String)request.getExtendedData()
                .get(Actions.DATA_EXPRESSION);
            FlowInvocation flowInvocation = (FlowInvocation)getModel();
            return new EditFlowNameCommand(flowInvocation, name);
        }

        /**
         * Adding an argument needs no request data; the argument is created only when the command
         * runs.
         */
        private Command createEditArgumentCommand(Request request) {
            FlowInvocation flowInvocation = (FlowInvocation)getModel();
            return new EditArgumentCommand(flowInvocation);
        }

        protected Command getDeleteCommand(GroupRequest request) {
            // The parent part's model must be an ActivityContainer, the container the node is
            // removed from and restored to.
            ActivityContainer activityContainer = 
                (ActivityContainer)getParent().getModel();
            FlowInvocation flowInvocation = (FlowInvocation)getModel();
            return new DeleteCommand(activityContainer, flowInvocation);
        }
    }

    /**
     * Removes the node from a chain A -> node -> B and reconnects A -> B; both connections are
     * kept so undo can restore the chain.
     */
    private class DeleteCommand extends Command {

        private ActivityContainer activityContainer;
        private FlowInvocation flowInvocation;
        private Connection sourceConnection;
        private Connection targetConnection;

        public DeleteCommand(ActivityContainer activityContainer,
                FlowInvocation flowInvocation) {
            this.activityContainer = activityContainer;
            this.flowInvocation = flowInvocation;
        }

        public void execute() {
            // Expects at least one outgoing and one incoming connection and uses only the first of
            // each; an empty list makes get(0) throw IndexOutOfBoundsException.
            sourceConnection = 
                flowInvocation.getSourceConnections().get(0);
            // The successor B is captured before the outgoing connection is detached from both
            // ends.
            ConnectableModel target = sourceConnection.getTarget();
            sourceConnection.detachSource();
            sourceConnection.detachTarget();
            targetConnection = 
                flowInvocation.getTargetConnections().get(0);
            // The incoming connection keeps its source A and is re-targeted from this node to B.
            targetConnection.detachTarget();
            targetConnection.setTarget(target);
            activityContainer.removeFlowInvocation(flowInvocation);
        }

        public void undo() {
            // Relies on the incoming connection still pointing at B, as execute left it; the cast
            // requires B to be an Activity.
            Activity target = (Activity)targetConnection.getTarget();
            targetConnection.detachTarget();
            // Steps run in the reverse of execute: A is pointed back at the node, the saved
            // outgoing connection is reattached node -> B, and the node is restored into the
            // container with B passed alongside it.
            targetConnection.setTarget(flowInvocation);
            sourceConnection.setSource(flowInvocation);
            sourceConnection.setTarget(target);
            activityContainer.addFlowInvocation(flowInvocation, target);
        }
    }

    private class EditNameCommand extends Command {

        private FlowInvocation flowInvocation;
        private String name;
        private String oldName;

        public EditNameCommand(FlowInvocation flowInvocation, String name) {
            this.flowInvocation = flowInvocation;
            this.name = name;
        }

        public void execute() {
            // The old name is captured at execute, so undo restores the value current when the
            // command ran; the flow name command follows the same rule.
            oldName = flowInvocation.getStepName();
            flowInvocation.setStepName(name);
        }

        public void undo() {
            flowInvocation.setStepName(oldName);
        }
    }

    private class EditFlowNameCommand extends Command {

        private FlowInvocation flowInvocation;
        private String flowName;
        private String oldFlowName;

        public EditFlowNameCommand(FlowInvocation flowInvocation,
                String flowName) {
            this.flowInvocation = flowInvocation;
            this.flowName = flowName;
        }

        public void execute() {
            oldFlowName = flowInvocation.getFlowName();
            flowInvocation.setFlowName(flowName);
        }

        public void undo() {
            flowInvocation.setFlowName(oldFlowName);
        }
    }

    private class EditArgumentCommand extends Command {

        private FlowInvocation flowInvocation;
        private Argument argument;

        public EditArgumentCommand(FlowInvocation flowInvocation) {
            this.flowInvocation = flowInvocation;
        }

        public void execute() {
            // Each execute creates a fresh Argument, so a redo through GEF's default redo adds a
            // new instance, and undo removes the one from the latest execute.
            argument = flowInvocation.createArgument();
            flowInvocation.addArgument(argument);
        }

        public void undo() {
            flowInvocation.removeArgument(argument);
        }
    }
}
