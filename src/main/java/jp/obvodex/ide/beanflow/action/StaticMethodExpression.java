/*
 * Extends MethodExpression with the name of the type that declares the static method, which
 * getType returns.
 */
package jp.obvodex.ide.beanflow.action;

public class StaticMethodExpression extends MethodExpression {
    
    private String type;

    public StaticMethodExpression(String type, String methodName, String[] parameterTypeNames) {
        super(methodName, parameterTypeNames);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
