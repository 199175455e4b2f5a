package com.dravivan.im.chat.common.viewholder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that Hugo runs for setReplyMsgView().
 */
public class SetReplyMsgViewClosure
        extends AroundClosure {
    public SetReplyMsgViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state order must match the args array built in setReplyMsgView(): holder, then join point.
        BaseChatHolder.setReplyMsgView_aroundBody0( (BaseChatHolder)this.state[0], (JoinPoint)this.state[1]);
        return null;
    }
}
