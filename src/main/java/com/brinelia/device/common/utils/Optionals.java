/*
 * Helper for chaining Guava Optional steps, where each step may produce nothing.
 */
package com.brinelia.device.common.utils;

import com.google.common.base.Function;
import com.google.common.base.Optional;

public final class Optionals {
  public static <F, T> Optional<T> flatMap(
      Optional<F> optional,
      Function<? super F, Optional<T>> function) {
    // transform gives Optional<Optional<T>>, and or unwraps it, so an absent input or an absent
    // result both yield absent.
    return optional.transform(function).or(Optional.<T>absent());
  }
}
