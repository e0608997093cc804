/*
 * Holds a tag string and the ActionContext it is bound to; setTag returns the binding itself so
 * calls can be chained.
 */
package app.core.binding;

import app.core.model.ActionContext;

public class Binding
{
    // TAG
    private String tag;
    public final String getTag() {
        return tag;
    }
    public final Binding setTag(String rTag) {
        tag = rTag;
        return this;
    }

    // BINDING
    protected ActionContext target;
    public final ActionContext getTarget() {
        return target;
    }
    public final void setTarget(ActionContext rTarget) {
        target = rTarget;
    }
}
