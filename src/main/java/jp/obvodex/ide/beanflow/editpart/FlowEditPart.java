/*
 * Root edit part of the flow diagram: draws a tiled background in the viewer's canvas, lists the
 * flow's resources and activities as children, and lays them out in one vertical column. Scroll
 * bar listeners keep scrolledOffset equal to the canvas's current scroll position, and
 * propertyChange adds that offset to the cursor position so a newly added element lands under the
 * mouse in diagram coordinates. adjustContents lets each adjustable child settle its own size
 * first, then stacks resources and activities top to bottom. Inner commands change the transaction
 * setting and create resources, each undoable.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.action.Actions;
import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.ActivityCollection;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.Resource;
import jp.obvodex.ide.editpart.AbstractEditPart;
import jp.obvodex.ide.editpart.EditableLayoutEditPolicy;
import jp.obvodex.ide.figure.TiledImageFigure;
import jp.obvodex.ide.model.EditableModel;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Flowモデル用のEditPartクラスです。
 */
public class FlowEditPart extends AbstractEditPart implements Adjustable {

    /**
     * Assigned in createFigure, so it is null until the figure has been created.
     */
    private FigureCanvas figureCanvas;
    private static final int CONTENTS_PADDING = 16;
    private static final int ACTIVITY_SPACING = 24;
    private static final int RESOURCE_SPACING = 8;
    private Point scrolledOffset = new Point(0, 0);

    protected IFigure createFigure() {
        // The viewer's control must be a FigureCanvas; any other control makes this cast fail.
        figureCanvas = (FigureCanvas)getViewer().getControl();
        figureCanvas.getHorizontalBar().addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ScrollBar scrollBar = (ScrollBar)e.getSource();
                // The horizontal scroll position in pixels becomes the x offset, and redraw
                // repaints the tiled background for the new position.
                scrolledOffset.x = scrollBar.getSelection();
                figureCanvas.redraw();
            }
        });
        figureCanvas.getVerticalBar().addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ScrollBar scrollBar = (ScrollBar)e.getSource();
                scrolledOffset.y = scrollBar.getSelection();
                figureCanvas.redraw();
            }
        });
        IFigure background = new TiledImageFigure(
                    figureCanvas, Resources.getImage(Resources.IMAGE_SLASH));
        background.setLayoutManager(new FreeformLayout());
        return background;
    }

    public void adjustContents() {
        // Children adjust first because the layout below reads their bounds, which may change
        // during their own adjustment.
        for (EditPart editPart : (List<EditPart>)getChildren()) {
            if (editPart instanceof Adjustable) {
                ((Adjustable)editPart).adjustContents();
            }
        }
        Flow flow = (Flow)getModel();
        int yOffset = CONTENTS_PADDING;
        List<Resource> resourceList = flow.getResources();
        Resource prevResource = null;
        // Resources are stacked at x = CONTENTS_PADDING, each RESOURCE_SPACING below the previous
        // one's bottom; a first resource at y 16 with height 40 puts the second at 16 + 40 + 8 =
        // 64. This relies on setLocation updating the bounds read back by getBounds.
        for (Resource resource : resourceList) {
            Point location = new Point(CONTENTS_PADDING, CONTENTS_PADDING);
            if (prevResource != null) {
                Rectangle prevBounds = prevResource.getBounds();
                location.y = prevBounds.y + prevBounds.height + RESOURCE_SPACING;
            }
            resource.setLocation(location.x, location.y);
            prevResource = resource;
        }
        // With resources present, activities start CONTENTS_PADDING below the last resource's
        // bottom: a last resource at y 64 with height 30 gives yOffset 16 + 94 = 110. With no
        // resources the first activity starts at y 16.
        if (prevResource != null) {
            Rectangle prevBounds = prevResource.getBounds();
            yOffset += (prevBounds.y + prevBounds.height);
        }
        List<Activity> activityList = flow.getActivities();
        Activity prevActivity = null;
        int maxWidth = 0;
        // First pass stacks activities at the left padding, ACTIVITY_SPACING apart, and records
        // the widest one.
        for (Activity activity : activityList) {
            if (prevActivity == null) {
                activity.setLocation(CONTENTS_PADDING, yOffset);
            } else {
                Rectangle prevBounds = prevActivity.getBounds();
                activity.setLocation(
                        CONTENTS_PADDING, 
                        prevBounds.y + prevBounds.height + ACTIVITY_SPACING);
            }
            Rectangle bounds = activity.getBounds();
            if (bounds.width > maxWidth) {
                maxWidth = bounds.width;
            }
            prevActivity = activity;
        }
        // Second pass centres every activity on a common axis at CONTENTS_PADDING + maxWidth / 2:
        // with widths 100 and 60, widthOffset is 50, so the first keeps x 16 and the second moves
        // to 16 + 50 - 30 = 36, both centred at x 66.
        int widthOffset = maxWidth / 2;
        for (Activity activity : activityList) {
            Rectangle bounds = activity.getBounds();
            activity.setLocation(
                    bounds.x + widthOffset - bounds.width / 2, bounds.y);
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        // Only additions or removals of steps, junctions, loops, flow invocations and resources
        // are handled; other property names are ignored.
        if (propertyName.equals(ActivityCollection.STEP)
                || propertyName.equals(ActivityCollection.JUNCTION)
                || propertyName.equals(ActivityCollection.LOOP)
                || propertyName.equals(ActivityCollection.FLOW_INVOCATION)
                || propertyName.equals(Flow.RESOURCE)) {
            org.eclipse.swt.graphics.Point cursorLocation = 
                Display.getCurrent().getCursorLocation();
            // The cursor is converted from display to canvas coordinates, then the scroll offset
            // turns it into diagram coordinates; a cursor at 120,80 in a canvas scrolled by 0,200
            // places the model at 120,280.
            cursorLocation = getViewer().getControl().toControl(cursorLocation);
            EditableModel editableModel = (EditableModel)event.getNewValue();
            // When the event carries no new value nothing is positioned, but the children are
            // still refreshed.
            if (editableModel != null) {
                editableModel.setLocation(cursorLocation.x + scrolledOffset.x,
                        cursorLocation.y + scrolledOffset.y);
            }
            refreshChildren();
        }
    }

    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new FlowLayoutEditPolicy());
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new FlowEditPolicy());
    }

    /**
     * Resources come before activities, which fixes the order of the child parts and of their
     * figures on the background.
     */
    protected List<Object> getModelChildren() {
        List<Object> childList = new ArrayList<Object>();
        Flow flow = (Flow)getModel();
        childList.addAll(flow.getResources());
        childList.addAll(flow.getActivities());
        return childList;
    }

    public Point getScrolledOffset() {
        return scrolledOffset;
    }

    private class FlowLayoutEditPolicy extends EditableLayoutEditPolicy {

        /**
         * Only Resource creation is supported; any other object type yields a null command, which
         * GEF treats as not executable.
         */
        protected Command getCreateCommand(CreateRequest request) {
            Command command = null;
            Object type = request.getNewObjectType();
            if (type.equals(Resource.class)) {
                command = new CreateResourceCommand(
                        (Flow)getModel(), request.getLocation());
            }
            return command;
        }
    }

    private class FlowEditPolicy extends ComponentEditPolicy {

        public Command getCommand(Request request) {
            Command command = null;
            String type = (String)request.getType();
            // Matches by prefix, so any request type starting with ID_CHANGE_TRANSACTION is
            // handled; the chosen transaction is read from the extended data under
            // DATA_EXPRESSION.
            if (type.startsWith(Actions.ID_CHANGE_TRANSACTION)) {
                command = createChangeTransactionCommand(request);
            }
            return command;
        }

        private Command createChangeTransactionCommand(Request request) {
            Flow.Transaction transaction = 
                ((Flow.Transaction)request.getExtendedData().get(Actions.DATA_EXPRESSION));
            Flow flow = (Flow)getModel();
            return new ChangeTransactionCommand(flow, transaction);
        }
    }

    private class ChangeTransactionCommand extends Command {

        private Flow flow;
        private Flow.Transaction transaction;
        private Flow.Transaction oldTransaction;

        public ChangeTransactionCommand(Flow flow, Flow.Transaction transaction) {
            this.flow = flow;
            this.transaction = transaction;
        }

        public void execute() {
            // The previous value is captured at execute rather than in the constructor, so undo
            // restores whatever was set when the command actually ran.
            oldTransaction = flow.getTransaction();
            flow.setTransaction(transaction);
        }

        public void undo() {
            flow.setTransaction(oldTransaction);
        }
    }

    private class CreateResourceCommand extends Command {

        private Flow flow;
        private Point location;
        private Resource resource;

        public CreateResourceCommand(Flow flow, Point location) {
            this.flow = flow;
            this.location = location;
        }

        public void execute() {
            // A new Resource is created on every execute; since GEF's default redo calls execute,
            // a redo adds a fresh instance rather than the one undone.
            resource = flow.createResource();
            resource.setLocation(location.x, location.y);
            flow.addResource(resource);
        }

        public void undo() {
            flow.removeResource(resource);
        }
    }
}
