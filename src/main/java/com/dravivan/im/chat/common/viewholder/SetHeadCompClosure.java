package com.dravivan.im.chat.common.viewholder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that Hugo runs for setHeadComp().
 */
public class SetHeadCompClosure
        extends AroundClosure {
    public SetHeadCompClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state order must match the args array built in setHeadComp(): holder, then join point.
        BaseChatHolder.setHeadComp_aroundBody8( (BaseChatHolder)this.state[0], (JoinPoint)this.state[1]);
        return null;
    }
}
