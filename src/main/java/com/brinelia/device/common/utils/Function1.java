/*
 * Single-argument callback used by the collection and tuple helpers.
 */
package com.brinelia.device.common.utils;

public interface Function1<T, R> {

  R apply(T arg);

}
