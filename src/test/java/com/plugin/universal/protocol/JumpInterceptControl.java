package com.plugin.universal.protocol;

import java.util.ArrayList;
import java.util.List;

/** The host's jump interception control, as a host that has it declares it; it records the calls. */
public class JumpInterceptControl {

    /**
     * Static and never cleared here, so calls from every test pile up in order.
     */
    public static final List<Boolean> calls = new ArrayList<>();

    public static void setJumpIntercept(boolean intercept) {
        calls.add(intercept);
    }
}
