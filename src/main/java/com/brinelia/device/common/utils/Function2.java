/*
 * Two-argument callback, used by subtract as its match predicate.
 */
package com.brinelia.device.common.utils;

public interface Function2<F, S, R> {
  R apply(F first, S second);
}
