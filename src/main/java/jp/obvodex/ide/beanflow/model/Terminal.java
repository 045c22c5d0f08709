/*
 * Marks the start or end of a flow as an activity fixed at 20 by 20. The Type given at
 * construction cannot change afterwards, and isBegin and isEnd test it.
 */
package jp.obvodex.ide.beanflow.model;

public class Terminal extends Activity {

    public static enum Type {
        Begin, End
    }

    private static final int DEFAULT_WIDTH = 20;
    private static final int DEFAULT_HEIGHT = 20;

    private Type type;

    public Terminal(Type type) {
        this.type = type;
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setFixedSize(true);
    }

    public boolean isBegin() {
        if (type == Type.Begin) {
            return true;
        }
        return false;
    }

    public boolean isEnd() {
        if (type == Type.End) {
            return true;
        }
        return false;
    }
}
