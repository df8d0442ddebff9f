// Stand-in for fresco-helper (com.facebook.fresco.helper): receives a loaded result.
package com.facebook.fresco.helper.listener;

public interface IResult<T> {
    void onResult(T result);
}
