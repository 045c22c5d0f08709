/*
 * Edit part for an invocation inside a step: shows an InvocationFigure whose children are the
 * invocation's arguments, and supports only deletion, which removes the invocation from its step.
 * When an argument figure is added to or removed from the figure, updateParentBounds is called
 * after the change. When the argument list changes, the children are refreshed and
 * updateModelBounds is called.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import jp.obvodex.ide.beanflow.figure.InvocationFigure;
import jp.obvodex.ide.beanflow.figure.StatementFigure;
import jp.obvodex.ide.beanflow.model.Invocation;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.editpart.EditableModelEditPart;
import jp.obvodex.ide.model.EditableModel;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;

/**
 * 呼び出しモデルのEditPartクラスです。
 */
public class InvocationEditPart extends EditableModelEditPart {

    protected IFigure createFigure() {
        Invocation invocation = (Invocation)getModel();
        // Every add overload of Figure funnels into add(figure, constraint, index), so the
        // override sees each argument figure that refreshChildren adds; the bounds update follows
        // super.add so it sees the new content.
        IFigure figure = new InvocationFigure(invocation) {
            public void add(IFigure figure, Object constraint, int index) {
                super.add(figure, constraint, index);
                if (figure instanceof StatementFigure) {
                    InvocationEditPart.this.updateParentBounds();
                }
            }
            public void remove(IFigure figure) {
                super.remove(figure);
                if (figure instanceof StatementFigure) {
                    InvocationEditPart.this.updateParentBounds();
                }
            }
        };
        return figure;
    }

    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.LAYOUT_ROLE,
                new InvocationLayoutEditPolicy());
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new InvocationEditPolicy());
    }

    protected List<Object> getModelChildren() {
        List<Object> children = new ArrayList<Object>();
        Invocation invocation = (Invocation)getModel();
        children.addAll(invocation.getArguments());
        return children;
    }

    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        // Only bounds and argument list changes are handled; other events are ignored.
        if (propertyName.equals(EditableModel.BOUNDS)) {
            refreshBounds();
        } else if (propertyName .equals(Invocation.ARGUMENTS)) {
            refreshChildren();
            updateModelBounds();
        }
    }

    private class InvocationEditPolicy extends ComponentEditPolicy {

        protected Command getDeleteCommand(GroupRequest request) {
            // The parent part's model must be the Step that holds this invocation.
            Step step = (Step)getParent().getModel();
            Invocation invocation = (Invocation)getModel();
            return new DeleteCommand(step, invocation);
        }
    }

    private class DeleteCommand extends Command {

        private Step step;
        private Invocation invocation;

        public DeleteCommand(Step step, Invocation invocation) {
            this.step = step;
            this.invocation = invocation;
        }

        public void execute() {
            step.removeInvocation(invocation);
        }

        /**
         * Undo re-adds through addInvocation with no position, so where the invocation lands is up
         * to Step.
         */
        public void undo() {
            step.addInvocation(invocation);
        }
    }

    private class InvocationLayoutEditPolicy extends LayoutEditPolicy {

        /**
         * Arguments can be selected but not resized, and with null create and move commands
         * nothing can be dropped into or rearranged inside the invocation.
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
}
