/*
 * Closure that Hugo's logAndExecute runs for setMessageReceiptStatusView. Its state holds the
 * holder and the join point, and run passes both to the static body, returning null.
 */
package com.dravivan.im.chat.common.viewholder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SetMessageReceiptStatusViewClosure
        extends AroundClosure {
    public SetMessageReceiptStatusViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        BaseChatHolder.setMessageReceiptStatusView_aroundBody10( (BaseChatHolder)this.state[0], (JoinPoint)this.state[1]);
        return null;
    }
}
