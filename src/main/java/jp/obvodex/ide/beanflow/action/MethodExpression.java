package jp.obvodex.ide.beanflow.action;

/**
 * A chosen method: its name and the fully qualified names of its parameter types.
 */
public class MethodExpression {

    private String name;
    private String[] parameterTypes;

    public MethodExpression(String name, String[] parameterTypes) {
        this.name = name;
        this.parameterTypes = parameterTypes;
    }

    public String getName() {
        return name;
    }

    public String[] getParameterTypes() {
        return parameterTypes;
    }
}
