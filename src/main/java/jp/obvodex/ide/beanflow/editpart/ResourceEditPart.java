/*
 * Edit part for a flow's resource, drawn as a StatementFigure that shows the resource name, the
 * resource icon and the service as its value. The component policy turns edit-values and
 * reference-service requests into undoable name and service commands. A delete request becomes a
 * command that removes the resource from the parent flow. After a name or service event, the
 * figure text is updated first and updateModelBounds is called next.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;

import jp.obvodex.ide.Resources;
import jp.obvodex.ide.beanflow.action.Actions;
import jp.obvodex.ide.beanflow.figure.StatementFigure;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.Resource;
import jp.obvodex.ide.editpart.EditableModelEditPart;
import jp.obvodex.ide.model.EditableModel;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * リソース
 */
public class ResourceEditPart extends EditableModelEditPart {
	
	// コンストラクタ
	public ResourceEditPart() {

	}
	
	// 表現を作成
	protected IFigure createFigure() {
		
		Resource resource = (Resource)getModel();
		
		StatementFigure figure = new StatementFigure(
			resource.getName(),
			Resources.getImage(Resources.ICON_RESOURCE)
		);
		
		figure.setShortenedValue(false);
		// The service expression is shown as the figure's value and the name as its title.
		figure.setValue(resource.getService());
		figure.setFont(WorkbenchUtil.getShell().getFont());
		
		// The preferred size is measured only after text, icon and font are set. It is then
		// written into the model, so the stored size matches what is drawn at creation.
		Dimension size = figure.getPreferredSize();
		resource.setSize(size.width, size.height);
		
		return figure;
	}
	
	// ポリシーを追加
	protected void createEditPolicies() {
		
		// コンポーネントポリシーを追加
		installEditPolicy(
			EditPolicy.COMPONENT_ROLE,
			new ResourceEditPolicy()
		);
	}
	
	// プロパティの変更
	public void propertyChange(PropertyChangeEvent event) {
		
		String propertyName = event.getPropertyName();
		// Only bounds, name and service events are handled. Any other property is ignored, and
		// nothing is passed to a superclass.
		if(propertyName.equals(EditableModel.BOUNDS)) {
			
			refreshBounds();
			
		} else if(propertyName.equals(Resource.NAME)) {
			
			StatementFigure figure = (StatementFigure)getFigure();
			figure.setName((String)event.getNewValue());
			
			// updateModelBounds is called after the figure already holds the new name.
			updateModelBounds();
			
		} else if(propertyName.equals(Resource.SERVICE)) {
			
			StatementFigure figure = (StatementFigure)getFigure();
			figure.setValue((String)event.getNewValue());
			
			// Same order as for the name: the figure gets the new service first, then
			// updateModelBounds runs.
			updateModelBounds();
		}
	}
	
	/**
	 * ResourceEditPolicyクラス
	 */
	private class ResourceEditPolicy extends ComponentEditPolicy {
		
		protected ResourceEditPolicy() {

		}

		// コマンドを取得
		public Command getCommand(Request request) {
			
			Command command = null;
			Object type = request.getType();
			// The generic edit-values action is treated as a rename, and the new name is read from
			// DATA_EXPRESSION.
			if(type.equals(Actions.ID_EDIT_VALUES)) {

				command = createEditNameCommand(request);
				
			} else if(type.equals(Actions.ID_REFERENCE_SERVICE)) {
				
				command = createEditServiceCommand(request);
				
			} else {
				
				command = super.getCommand(request);
			}
			
			return command;
		}
		
		// 名前編集コマンドを作成
		private Command createEditNameCommand(Request request) {
			
			String name = (String)request.getExtendedData().get(Actions.DATA_EXPRESSION);
			Resource resource = (Resource)ResourceEditPart.this.getModel();
			
			return new EditNameCommand(resource, name);
		}
		
		// サービス編集コマンドを作成
		private Command createEditServiceCommand(Request request) {
			
			Resource resource = (Resource)ResourceEditPart.this.getModel();
			String expression = (String)request.getExtendedData().get(Actions.DATA_EXPRESSION);
			
			return new EditServiceCommand(resource, expression);
		}
		
		// 削除コマンドを作成
		protected Command createDeleteCommand(GroupRequest request) {
			
			// 親を取得
			Flow flow = (Flow)ResourceEditPart.this.getParent().getModel();
			
			// リソースを取得
			Resource resource = (Resource)ResourceEditPart.this.getModel();
			
			return new DeleteCommand(flow, resource);
		}
	}
	
	/**
	 * 削除コマンド
	 */
	private class DeleteCommand extends Command {
		
		private Flow flow;
		private Resource resource;
		
		/**
		 * コンストラクタ
		 * @param flow
		 * @param resource
		 */
		public DeleteCommand(Flow flow, Resource resource) {
			
			this.flow = flow;
			this.resource = resource;
		}
		
		/** 実行 */
		public void execute() {
			
			// Undo re-adds the same Resource object, so its name, service and bounds come back
			// with it.
			flow.removeResource(resource);
		}
		
		/** 取消 */
		public void undo() {
			
			flow.addResource(resource);
		}
	}
	
	/**
	 * 名前の変更コマンド
	 */
	private class EditNameCommand extends Command {
		
		private Resource resource;
		private String name;
		private String oldName;
		
		/**
		 * コンストラクタ
		 * @param resource
		 * @param name
		 */
		public EditNameCommand(Resource resource, String name) {
			
			this.resource = resource;
			this.name = name;
		}
		
		/** 実行 */
		public void execute() {
			
			// The old name is taken at execute time, so undo restores the value from just before
			// this run, even after earlier redos.
			oldName = resource.getName();
			resource.setName(name);
		}
		
		/** 取消 */
		public void undo() {
			
			resource.setName(oldName);
		}
	}
	
	/**
	 * サービスの変更コマンド
	 */
	private class EditServiceCommand extends Command {
		
		private Resource resource;
		private String expression;
		private String oldExpression;
		
		/**
		 * コンストラクタ
		 * @param resource
		 * @param expression
		 */
		public EditServiceCommand(Resource resource, String expression) {
			
			this.resource = resource;
			this.expression = expression;
		}
		
		/** 実行 */
		public void execute() {
			
			// Same pattern as the name command: the service is captured during execute so that
			// undo can put it back.
			oldExpression = resource.getService();
			resource.setService(expression);
		}
		
		/** 取消 */
		public void undo() {

			resource.setService(oldExpression);
		}
	}
}
