/*
 * Lets one element of a Pair be produced asynchronously while the other rides along, then
 * recombines both into a Pair with zip. Each lift variant wraps the untouched element in
 * Observable.just and builds the other side from either a caller function or
 * ResultObservable.from.
 */
package com.brinelia.device.common.rx;

import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.types.Result;

import rx.Observable;

public class PairObservable<F, S> {

    private final Observable<F> first;
    private final Observable<S> second;

    private PairObservable(Observable<F> first, Observable<S> second){
        this.first = first;
        this.second = second;
    }

    /**
     * from.apply runs immediately when lift1 is called, not when the zipped result is subscribed.
     */
    public static <A, F, S> PairObservable<A, S> lift1(Pair<F, S> pair, Function1<F, Observable<A>> from) {
        return new PairObservable<>(
                from.apply(pair.first),
                Observable.just(pair.second)
        );
    }

    public static <F extends Comparable<F>, S> PairObservable<F, S> lift1(Pair<Result<F>, S> pair) {
        return new PairObservable<>(
                ResultObservable.from(pair.first),
                Observable.just(pair.second)
        );
    }

    public static <B, F, S> PairObservable<F, B> lift2(Pair<F, S> pair, Function1<S, Observable<B>> from) {
        return new PairObservable<>(
                Observable.just(pair.first),
                from.apply(pair.second)
        );
    }

    public static <F, S extends Comparable<S>> PairObservable<F, S> lift2(Pair<F, Result<S>> pair) {
        return new PairObservable<>(
                Observable.just(pair.first),
                ResultObservable.from(pair.second)
        );
    }

    /**
     * Since one side is a single-item just, zip emits at most one Pair, using the first item of
     * the other side; an empty side yields no Pair, and an error from either side ends the stream.
     */
    public Observable<Pair<F, S>> zip() {
        return Observable.zip(first, second, (o, o1) -> Pair.create(o, o1));
    }

}
