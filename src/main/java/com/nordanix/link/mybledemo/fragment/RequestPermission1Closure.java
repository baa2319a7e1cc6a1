/*
 * Carries the fragment and its join point as closure state, so PermissionAspect can run
 * requestPermission1Body when it proceeds.
 */
package com.nordanix.link.mybledemo.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestPermission1Closure extends AroundClosure {
    public RequestPermission1Closure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // state holds the fragment and the join point, in the order requestPermission1 built them;
        // run ignores its args and returns null because the body returns nothing.
        Object[] state = this.state;
        DeviceListFragment.requestPermission1Body((DeviceListFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
