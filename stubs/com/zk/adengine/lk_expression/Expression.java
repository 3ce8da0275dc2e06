// Stand-in for the ad engine's expression (host engine, not rebuilt): a number given as text; text that is no
// number gives the default.
package com.zk.adengine.lk_expression;

public class Expression {
    private final float value;

    public Expression(Object engineUtil, Object variables, String expression, float defaultValue, Object listener, boolean constant) {
        float v = defaultValue;
        if (expression != null) {
            try {
                v = Float.parseFloat(expression.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        value = v;
    }

    public float getValue() { return value; }
}
