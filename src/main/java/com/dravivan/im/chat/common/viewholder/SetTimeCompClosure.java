package com.dravivan.im.chat.common.viewholder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that Hugo runs for setTimeComp().
 */
public class SetTimeCompClosure
        extends AroundClosure {
    public SetTimeCompClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state order must match the args array built in setTimeComp(): holder, then join point.
        BaseChatHolder.setTimeComp_aroundBody2( (BaseChatHolder)this.state[0], (JoinPoint)this.state[1]);
        return null;
    }
}
