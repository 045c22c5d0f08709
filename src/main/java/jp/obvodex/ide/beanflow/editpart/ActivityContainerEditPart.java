/*
 * Draws a branch or loop as a labelled box and keeps its layout in step with the activities it
 * holds. Changes to the model's step, junction, loop or flow-call lists rebuild the children and
 * lay the box out again, nested boxes first. Subclasses supply the label, the value edit and the
 * add and remove calls. Those calls back the two undoable commands here: value editing, and
 * deletion that rejoins the arrows around the box.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import jp.obvodex.ide.beanflow.action.Actions;
import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.ActivityCollection;
import jp.obvodex.ide.beanflow.model.ActivityCollectionAdaptor;
import jp.obvodex.ide.beanflow.model.ActivityContainer;
import jp.obvodex.ide.editpart.ConnectableModelEditPart;
import jp.obvodex.ide.editpart.ConnectableModelEditPolicy;
import jp.obvodex.ide.editpart.EditableLayoutEditPolicy;
import jp.obvodex.ide.figure.RoundedRectangle;
import jp.obvodex.ide.model.ConnectableModel;
import jp.obvodex.ide.model.Connection;
import jp.obvodex.ide.model.EditableModel;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.swt.graphics.Image;

/**
 * Edit part of a branch or loop: a labelled box holding its own activities, Begin to End, joined by
 * their arrows.
 */
public abstract class ActivityContainerEditPart<T extends ActivityCollectionAdaptor>
		extends ConnectableModelEditPart implements Adjustable {

	// ラベルの高さ
	private static final int LABEL_HEIGHT = 20;
	// 余白
	private static final int PADDING = 16;
	// アクティビティの間隔
	private static final int ACTIVITY_SPACING = 24;
	// ラベルのイメージとテキストの間隔
	private static final int LABEL_SPACING = 4;

	/**
	 * Null means no image: the label then starts with its text and takes no image width or
	 * spacing.
	 */
	protected abstract Image getLabelImage();

	/**
	 * Null means no text; the result feeds both the width measure and the drawing.
	 */
	protected abstract String getLabelText(T activityContainer);

	/**
	 * Used by the delete command's undo to put the container back in the parent before the
	 * activity it used to point to.
	 */
	protected abstract void addActivityContainer(
			ActivityContainer parentActivityContainer, T activityContainer, Activity target);

	protected abstract void removeActivityContainer(
			ActivityContainer parentActivityContainer, T activityContainer);

	/**
	 * Read at each execute so that undo can restore the value found at that time.
	 */
	protected abstract String getValueFromContainer(T activityContainer);

	protected abstract void setValueToContainer(T activityContainer, String expression);

	@SuppressWarnings("unchecked")
	private T getActivityContainer() {
		// Unchecked: the model of this edit part is expected to be of the subclass's container
		// type.
		return (T) getModel();
	}

	protected IFigure createFigure() {
		// The model is passed to the figure so that drawing can ask for the label text.
		return createActivityContainerFigure((Activity) getModel());
	}

	protected ActivityContainerFigure createActivityContainerFigure(Activity activity) {
		return new ActivityContainerFigure(activity);
	}

	protected ActivityContainerEditPolicy createActivityContainerEditPolicy() {
		return new ActivityContainerEditPolicy();
	}

	/**
	 * The height kept free for the label at the top of the box.
	 */
	protected int getLabelHeight() {
		// Overridable; it sets where the first activity starts, as PADDING is added below it.
		return LABEL_HEIGHT;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new EditableLayoutEditPolicy());
		// The component policy answers value edits and builds the delete command that rejoins the
		// arrows.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, createActivityContainerEditPolicy());
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new ConnectableModelEditPolicy());
	}

	/**
	 * Lays the box out once its own and its children's listeners are in place, so that a branch or
	 * loop added later is sized as well.
	 */
	public void activate() {
		super.activate();
		// Runs after super.activate() so that child edit parts exist and nested boxes can be sized
		// first.
		adjustContents();
	}

	protected List<Object> getModelChildren() {
		// A copy, so that refreshChildren works on a list that later model changes cannot alter.
		return new ArrayList<Object>(getActivityContainer().getActivities());
	}

	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		if (propertyName.equals(EditableModel.BOUNDS)) {
			refreshBounds();
		} else if (propertyName.equals(ConnectableModel.SOURCE_CONNECTION)) {
			refreshSourceConnections();
		} else if (propertyName.equals(ConnectableModel.TARGET_CONNECTION)) {
			refreshTargetConnections();
		} else if (propertyName.equals(ActivityCollection.STEP)
				|| propertyName.equals(ActivityCollection.JUNCTION)
				|| propertyName.equals(ActivityCollection.LOOP)
				|| propertyName.equals(ActivityCollection.FLOW_INVOCATION)) {
			// The children are refreshed before the layout so that a new nested container's own
			// adjustContents is reached by the loop over getChildren.
			refreshChildren();
			adjustContents();
		}
	}

	/**
	 * Nested containers are laid out first, then the activities are stacked under the label,
	 * centred on the widest, and the box is sized around them.
	 */
	@SuppressWarnings("unchecked")
	public void adjustContents() {
		// Nested boxes go first because their sizes set this box's widest child and total height.
		for (EditPart editPart : (List<EditPart>) getChildren()) {
			if (editPart instanceof Adjustable) {
				((Adjustable) editPart).adjustContents();
			}
		}
		T activityContainer = getActivityContainer();
		// Example: the first activity sits at y = 20 + 16 = 36.
		int y = getLabelHeight() + PADDING;
		int maxWidth = getLabelWidth(activityContainer);
		List<Activity> activityList = activityContainer.getActivities();
		// Example: heights 30 and 50, widths 40 and 100, label width 60: tops 36 and 90, y ends at
		// 164, maxWidth becomes 100.
		for (Activity activity : activityList) {
			activity.setLocation(PADDING, y);
			Rectangle bounds = activity.getBounds();
			y += bounds.height + ACTIVITY_SPACING;
			if (bounds.width > maxWidth) {
				maxWidth = bounds.width;
			}
		}
		// Second pass: x is only known once maxWidth is final; y is kept from the first pass. In
		// the example x becomes 16 + 50 - 20 = 46 and 16 + 50 - 50 = 16.
		for (Activity activity : activityList) {
			Rectangle bounds = activity.getBounds();
			activity.setLocation(PADDING + maxWidth / 2 - bounds.width / 2, bounds.y);
		}
		// The last gap is taken back and bottom padding added: 132 by 164 - 24 + 16 = 156. With no
		// activities the box is label width + 32 wide and 28 high.
		activityContainer.setSize(maxWidth + PADDING * 2, y - ACTIVITY_SPACING + PADDING);
	}

	private int getLabelWidth(T activityContainer) {
		int width = 0;
		Image image = getLabelImage();
		if (image != null) {
			width += image.getBounds().width + LABEL_SPACING;
		}
		String text = getLabelText(activityContainer);
		if (text != null) {
			// Measured with the workbench shell's font.
			width += FigureUtilities.getTextWidth(text, WorkbenchUtil.getShell().getFont());
		}
		return width;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// ActivityContainerFigureクラス
	//////////////////////////////////////////////////////////////////////////////////
	protected class ActivityContainerFigure extends RoundedRectangle {

		private Activity activity;

		public ActivityContainerFigure(Activity activity) {
			this.activity = activity;
			setLayoutManager(new XYLayout());
		}

		/**
		 * The label image and text are drawn at the top left, within the label height.
		 */
		@SuppressWarnings("unchecked")
		protected void drawContents(Graphics graphics) {
			// The label is drawn in figure coordinates, offset from the figure's own bounds.
			Rectangle bounds = getBounds();
			int x = bounds.x + PADDING;
			int y = bounds.y + LABEL_SPACING;
			Image image = getLabelImage();
			if (image != null) {
				graphics.drawImage(image, x, y);
				x += image.getBounds().width + LABEL_SPACING;
			}
			// The figure's activity is the edit part's model, so the cast holds the same way as in
			// getActivityContainer.
			String labelText = getLabelText((T) activity);
			if (labelText != null) {
				// The text starts after the image and its spacing when there is an image, else at
				// the left padding.
				graphics.drawText(labelText, x, y);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// ActivityContainerEditPolicyクラス
	//////////////////////////////////////////////////////////////////////////////////
	protected class ActivityContainerEditPolicy extends ComponentEditPolicy {

		// コマンドを取得
		public Command getCommand(Request request) {
			Command command = null;
			if (request.getType().equals(Actions.ID_EDIT_VALUES)) {
				// The new expression travels in the request's extended data under DATA_EXPRESSION.
				String expression = (String) request.getExtendedData().get(Actions.DATA_EXPRESSION);
				command = new EditValueCommand(getActivityContainer(), expression);
			} else {
				// Other requests, including delete, go to ComponentEditPolicy, which calls
				// createDeleteCommand below for deletes.
				command = super.getCommand(request);
			}
			return command;
		}

		// 削除コマンドを作成
		protected Command createDeleteCommand(GroupRequest request) {
			// The parent edit part's model must be an ActivityContainer, so this box can only be
			// deleted from inside a container.
			ActivityContainer parentActivityContainer = (ActivityContainer) getParent().getModel();
			return new DeleteCommand(parentActivityContainer, getActivityContainer());
		}
	}

	/**
	 * 値の変更コマンド
	 */
	private class EditValueCommand extends Command {

		private T activityContainer;
		private String expression;
		private String oldExpression;

		public EditValueCommand(T activityContainer, String expression) {
			this.activityContainer = activityContainer;
			this.expression = expression;
		}

		public void execute() {
			// The old value is taken at execute rather than at construction, so a redo records
			// whatever value is current then.
			oldExpression = getValueFromContainer(activityContainer);
			setValueToContainer(activityContainer, expression);
		}

		public void undo() {
			setValueToContainer(activityContainer, oldExpression);
		}
	}

	/**
	 * 削除コマンド: removes the box and joins its predecessor to its successor, as a step's delete
	 * does.
	 */
	private class DeleteCommand extends Command {

		private ActivityContainer parentActivityContainer;
		private T activityContainer;
		private Connection sourceConnection;
		private Connection targetConnection;

		public DeleteCommand(ActivityContainer parentActivityContainer, T activityContainer) {
			this.parentActivityContainer = parentActivityContainer;
			this.activityContainer = activityContainer;
		}

		public void execute() {
			// Takes the box's outgoing arrow at index 0 and detaches it fully. It assumes at least
			// one outgoing and one incoming arrow; an empty list throws IndexOutOfBoundsException.
			sourceConnection = activityContainer.getSourceConnections().get(0);
			ConnectableModel target = sourceConnection.getTarget();
			sourceConnection.detachSource();
			sourceConnection.detachTarget();

			targetConnection = activityContainer.getTargetConnections().get(0);
			// The incoming arrow is kept and moved to point at the box's former successor, so
			// predecessor and successor stay joined.
			targetConnection.detachTarget();
			targetConnection.setTarget(target);

			// The box is removed only after both arrows are rewired.
			removeActivityContainer(parentActivityContainer, activityContainer);
		}

		public void undo() {
			// The arrow now points at the successor, which tells undo where to rejoin the box.
			Activity target = (Activity) targetConnection.getTarget();
			targetConnection.detachTarget();
			targetConnection.setTarget(activityContainer);

			// The detached outgoing arrow is reattached between the box and the successor.
			sourceConnection.setSource(activityContainer);
			sourceConnection.setTarget(target);

			// The box is re-added before the successor, the position it had before the delete.
			addActivityContainer(parentActivityContainer, activityContainer, target);
		}
	}
}
