package com.dravivan.im.chat.common.viewholder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that Hugo runs for setResend().
 */
public class SetResendClosure
        extends AroundClosure {
    public SetResendClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state order must match the args array built in setResend(): holder, then join point.
        BaseChatHolder.setResend_aroundBody6( (BaseChatHolder)this.state[0], (JoinPoint)this.state[1]);
        return null;
    }
}
