/*
 * Repeats a source: each item r from the source built for state s is emitted, then, unless the
 * stop predicate holds for (s, r), a next state is derived and a new source is built from it.
 * Starting at state 0, stepping state+1, with a source emitting state*10 and stopping when r >=
 * 20, the output is 0, 10, 20.
 */
package com.brinelia.device.common.rx;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public final class RepeatUntilObservable {

    @SuppressWarnings("unchecked")
    public static <R extends Comparable<R>, S extends Comparable<S>> Observable<R> doUntil(S initialState, Func1<S, Observable<R>> sourceFactory, Func2<S, R, S> stateFactory,
                                                                              Func2<S, R, Boolean> onNext) {
        // Every item of the first source starts its own chain, so a source emitting several items
        // branches into several repetitions.
        return sourceFactory
                .call(initialState)
                .flatMap(r -> Observable.<R>just(r).mergeWith(doRec(initialState, r, sourceFactory, stateFactory, onNext)));
    }

    private static <R extends Comparable<R>, S extends Comparable<S>> Observable<R> doRec(S previousState, R previousResult, Func1<S, Observable<R>> sourceFactory, Func2<S, R, S> stateFactory,
                                                                                         Func2<S, R, Boolean> onNext) {
        // Stops repeating once the predicate holds for the last state and result
        if (onNext.call(previousState, previousResult)) {
            return Observable.empty();
        } else {
            S state = stateFactory.call(previousState, previousResult);
            return sourceFactory
                    .call(state)
                    .flatMap(r -> Observable.<R>just(r).mergeWith(doRec(state, r, sourceFactory, stateFactory, onNext)));
        }
    }
}
