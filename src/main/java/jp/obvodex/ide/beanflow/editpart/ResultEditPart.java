/*
 * Edit part for a step's result, whose child edit parts are made from the result's invocation
 * list. Its ResultFigure calls updateParentBounds whenever an invocation figure is added or
 * removed. Add-property and add-method requests become an EditInvocationCommand, which builds an
 * attribute or an invocation from a chosen method. A delete request detaches the result from its
 * parent step. Attribute and invocation events refresh the children and the model bounds, while
 * value events only refresh the children.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.obvodex.ide.beanflow.action.Actions;
import jp.obvodex.ide.beanflow.action.MethodExpression;
import jp.obvodex.ide.beanflow.action.SelectInvocationAction;
import jp.obvodex.ide.beanflow.figure.ResultFigure;
import jp.obvodex.ide.beanflow.model.Argument;
import jp.obvodex.ide.beanflow.model.Attribute;
import jp.obvodex.ide.beanflow.model.Invocation;
import jp.obvodex.ide.beanflow.model.Result;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.dialog.InvocationSelectionDialog.InvocationType;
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

public class ResultEditPart extends EditableModelEditPart {
	
	// コンストラクタ
	public ResultEditPart() {
		
	}
	
	// 図を作成
	protected IFigure createFigure() {
		
		Result result = (Result)getModel();
		// The anonymous subclass hooks add and remove. Only figures that isInvocationFigure
		// accepts trigger updateParentBounds, so other children of the figure leave the parent
		// alone.
		ResultFigure figure = new ResultFigure(result) {
			public void add(IFigure figure, Object constraint, int index) {
				super.add(figure, constraint, index);
				if(isInvocationFigure(figure)) {
					updateParentBounds();
				}
			}
			public void remove(IFigure figure) {
				super.remove(figure);
				if(isInvocationFigure(figure)) {
					updateParentBounds();
				}
			}
		};
		
		return figure;
	}
	
	// 子モデルを取得
	protected List<Object> getModelChildren() {
		
		// A new list is built on each call, holding the invocation models in the order the result
		// returns them.
		List<Object> children = new ArrayList<Object>();

		// 呼び出しモデルを取得
		Result result = (Result)getModel();
		children.addAll(result.getInvocationList());
		
		return children;
	}
	
	// ポリシーを追加
	protected void createEditPolicies() {
		
		// レイアウトポリシーを追加
		installEditPolicy(
			EditPolicy.LAYOUT_ROLE,
			new ResultLayoutEditPolicy()
		);
		
		installEditPolicy(
			EditPolicy.COMPONENT_ROLE,
			new ResultEditPolicy()
		);
	}
	
	// プロパティの変更
	public void propertyChange(PropertyChangeEvent event) {
		
		String propertyName = event.getPropertyName();
		// Properties not listed here are ignored, and no superclass handler is called.
		if(propertyName.equals(EditableModel.BOUNDS)) {
			
			refreshBounds();
			
		} else if(propertyName.equals(Result.VALUE)) {
			
			refreshChildren();

		} else if(propertyName.equals(Result.ATTRIBUTE) ||
				propertyName.equals(Result.INVOCATION)) {
			
			// After attribute and invocation changes the model bounds are updated as well, but
			// after a value change only the children are refreshed.
			refreshChildren();
			updateModelBounds();
		}
	}
	
	/**
	 * 実行結果ポリシークラス
	 */
	private class ResultEditPolicy extends ComponentEditPolicy {

		// コマンドを取得
		public Command getCommand(Request request) {
			
			Command command = null;
			Object type = request.getType();
			// Both actions share one command. The InvocationType stored in the request data
			// decides whether a property or a method is added.
			if(type.equals(Actions.ID_ADD_PROPERTY) ||
				type.equals(Actions.ID_ADD_METHOD)) {
				
				command = createEditInvocationCommand(request);
				
			} else {
				command = super.getCommand(request);
			}
			
			return command;
		}
		
		// 呼び出し編集コマンドを作成
		private Command createEditInvocationCommand(Request request) {
			
			Result result = (Result)ResultEditPart.this.getModel();
			
			Map<Object, Object> data = request.getExtendedData();
			
			MethodExpression methodExpression = (MethodExpression)data.get(Actions.DATA_EXPRESSION);
			InvocationType invocationType = (InvocationType)data.get(Actions.DATA_TYPE);
			// The indexer expression may be absent; execute appends it to a property name only
			// when it is not null.
			String indexerExp = (String)data.get(SelectInvocationAction.DATA_INDEXER);
			
			return new EditInvocationCommand(result, invocationType, methodExpression, indexerExp);
		}
		
		// 削除コマンドを作成
		protected Command getDeleteCommand(GroupRequest request) {
			
			// The parent edit part's model must be a Step, since it is cast directly.
			Step step = (Step)ResultEditPart.this.getParent().getModel();
			Result result = (Result)ResultEditPart.this.getModel();

			return new DeleteCommand(step, result);
		}
	}
	
	/**
	 * 削除コマンド
	 */
	private class DeleteCommand extends Command {
		
		private Step step;
		private Result result;
		
		/**
		 * コンストラクタ
		 * @param step
		 * @param result
		 */
		public DeleteCommand(Step step, Result result) {
			
			this.step = step;
			this.result = result;
		}
		
		/** 実行 */
		public void execute() {
			
			step.removeResult(result);
		}
		
		/** 取消 */
		public void undo() {
		
			// Undo puts the result back through setResult, not through an add call.
			step.setResult(result);
		}
	}
	
	/**
	 * 結果編集コマンド
	 */
	private class EditInvocationCommand extends Command {
		
		private Result result;
		private InvocationType invocationType;
		private MethodExpression methodExpression;
		private String indexerExp;
		
		/**
		 * Holds the Attribute or the Invocation that execute created, depending on invocationType,
		 * so undo can remove that same object.
		 */
		private Object invocation;
		
		/**
		 * コンストラクタ
		 * @param result
		 * @param invocationType
		 * @param methodExpression
		 * @param indexerExp
		 */
		public EditInvocationCommand(
				Result result,
				InvocationType invocationType,
				MethodExpression methodExpression,
				String indexerExp) {
			
			this.result = result;
			this.invocationType = invocationType;
			this.methodExpression = methodExpression;
			this.indexerExp = indexerExp;
		}
		
		/** 実行 */
		public void execute() {
			
			String methodName = methodExpression.getName();
			String[] parameterTypeExps = methodExpression.getParameterTypes();

			// プロパティの場合
			if(invocationType == InvocationType.Property) {
				
				// The first three characters are dropped without checking that they are "set". For
				// example, "setItems" becomes "Items", and an indexer expression is appended
				// directly after it.
				methodName = methodName.substring("set".length());
				if(indexerExp != null) methodName += indexerExp;
				
				Attribute attribute = result.createAttribute();
				attribute.setName(methodName);
				// The attribute takes its type from the first parameter, so a property method must
				// have at least one parameter.
				attribute.setType(parameterTypeExps[0]);
				
				result.addAttribute(attribute);
				invocation = attribute;
				
			// メソッドの場合
			} else if(invocationType == InvocationType.Method) {
				
				// This local variable hides the field of the same name, which is why the field is
				// assigned through this.invocation below.
				Invocation invocation = result.createInvocation();
				invocation.setName(methodName);

				// 引数を設定
				List<Argument> arguments = new ArrayList<Argument>();
				// One Argument is made per parameter type, in order; a method with no parameters
				// gets an empty list.
				for(String parameterTypeExp : parameterTypeExps) {
					
					Argument argument = invocation.createArgument();
					argument.setType(parameterTypeExp);

					arguments.add(argument);
				}
				
				invocation.setArguments(arguments);
				
				result.addInvocation(invocation);
				this.invocation = invocation;
			}
		}
		
		/** 取消 */
		public void undo() {
			
			// 削除
			if(invocationType == InvocationType.Property) {
				
				result.removeAttribute((Attribute)invocation);
				
			} else if(invocationType == InvocationType.Method) {
				
				result.removeInvocation((Invocation)invocation);
			}
		}
	}
	
	/**
	 * ResultLayoutEditPolicyクラス
	 */
	private class ResultLayoutEditPolicy extends LayoutEditPolicy {
		
		protected ResultLayoutEditPolicy() {

		}

		// 子のポリシーを作成
		protected EditPolicy createChildEditPolicy(EditPart child) {
			
			// Every child gets a NonResizableEditPolicy, so invocation parts can be selected but
			// not resized.
			return new NonResizableEditPolicy();
		}

		// モデルの作成コマンドを取得
		protected Command getCreateCommand(CreateRequest request) {
			
			// A null command means nothing can be created directly inside a result; attributes and
			// invocations are added through the component policy instead.
			return null;
		}

		// モデルの移動コマンドを取得
		protected Command getMoveChildrenCommand(Request request) {
			
			// Returning null refuses moving children within the result.
			return null;
		}
	}
}
