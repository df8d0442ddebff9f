// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

/** One part of a message. Each receiver and each read of the store gets its own copy. */
public abstract class TIMElem {
    abstract TIMElem copy();
}
