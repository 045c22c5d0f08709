/*
 * Shared string keys. Most are action ids, under which the beanflow editor's actions are
 * registered and looked up. The two DATA_ keys name the slots in a request's extended data where
 * an action passes the chosen value and its reference type to the edit parts.
 */
package jp.obvodex.ide.beanflow.action;

public interface Actions {

	/**
	 * Both are keys into Request.getExtendedData(). DATA_TYPE holds a ReferenceType.
	 * DATA_EXPRESSION holds the edited value, which is usually a String but a Flow.Transaction for
	 * transaction changes.
	 */
	public static final String DATA_TYPE = "_data_type";
	public static final String DATA_EXPRESSION = "_data_expression";

	public static final String ID_ADD_FLOW = "_add_flow";
	public static final String ID_REMOVE_FLOW = "_remove_flow";
	/**
	 * Prefix only. ChangeTransactionAction strips it and passes the rest to
	 * Flow.Transaction.valueOf, so each suffix below must match a constant name exactly. For
	 * example, ID_CHANGE_TRANSACTION_REQUIRESNEW leaves RequiresNew.
	 */
	public static final String ID_CHANGE_TRANSACTION = "_change_transaction_";
	public static final String ID_CHANGE_TRANSACTION_REQUIRED = ID_CHANGE_TRANSACTION + "Required";
	public static final String ID_CHANGE_TRANSACTION_REQUIRESNEW = ID_CHANGE_TRANSACTION + "RequiresNew";
	public static final String ID_CHANGE_TRANSACTION_SUPPORTS = ID_CHANGE_TRANSACTION + "Supports";
	public static final String ID_CHANGE_TRANSACTION_MANDATORY = ID_CHANGE_TRANSACTION + "Mandatory";
	public static final String ID_CHANGE_TRANSACTION_NEVER = ID_CHANGE_TRANSACTION + "Never";
	public static final String ID_CHANGE_TRANSACTION_NOT_SUPPORTED = ID_CHANGE_TRANSACTION + "NotSupported";

	public static final String ID_REFERENCE_OBJECT = "_reference_object";
	public static final String ID_REFERENCE_INPUT = "_reference_input";
	public static final String ID_REFERENCE_SERVICE = "_reference_service";
	public static final String ID_REFERENCE_RESOURCE = "_reference_resource";
	public static final String ID_REFERENCE_STEP = "_reference_step";
	public static final String ID_REFERENCE_CURSOR = "_reference_cursor";
	public static final String ID_REFERENCE_THIS = "_reference_this";
	public static final String ID_REFERENCE_FLOW = "_reference_flow";

	public static final String ID_ADD_PROPERTY = "_add_property";
	public static final String ID_ADD_METHOD = "_add_method";
	public static final String ID_ADD_STATIC_METHOD = "_add_static_method";
	public static final String ID_ADD_ARGUMENT = "_add_argument";
	public static final String ID_ADD_RESULT = "_add_result";

	public static final String ID_EDIT_VALUES = "_edit_values";

}
