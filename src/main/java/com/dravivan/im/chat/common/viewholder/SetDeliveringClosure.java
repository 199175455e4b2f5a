package com.dravivan.im.chat.common.viewholder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that Hugo runs for setDelivering().
 */
public class SetDeliveringClosure
        extends AroundClosure {
    public SetDeliveringClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state order must match the args array built in setDelivering(): holder, then join point.
        BaseChatHolder.setDelivering_aroundBody4( (BaseChatHolder)this.state[0], (JoinPoint)this.state[1]);
        return null;
    }
}
