/*
 * Adapts a callback-based operation that reports many results into an Observable. The operation
 * starts at once with a listener that pushes each Result into a subject, and each result is mapped
 * before delivery. The pair and quadruple variants attach fixed values to every result.
 */
package com.brinelia.device.common.rx;

import com.brinelia.device.common.utils.Pair;
import com.brinelia.device.common.utils.Quadruple;
import com.brinelia.linguafranca.wire.types.MultiResultListener;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.Result;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.UnicastSubject;

public class MultiResultStateObservable {

    public static <T extends Comparable<T>> Observable<Result<T>> from(Func1<MultiResultListener<T>, MultiResultState> op) {
        return from(op, id -> id);
    }

    public static <E, T extends Comparable<T>> Observable<E> from(Func1<MultiResultListener<T>, MultiResultState> op, Func1<Result<T>, E> map) {
        PublishSubject<Result<T>> subject = PublishSubject.create();
        UnicastSubject<Result<T>> early = UnicastSubject.create(); // keeps what comes before the caller subscribes
        // Wiring the buffer before op runs lets results pushed during op.call reach the later
        // subscriber; as a UnicastSubject it accepts just one subscriber.
        subject.subscribe(early);
        MultiResultState state = op.call(subject::onNext);
        // Delivery moves to a new thread, and unsubscribing cancels the running operation.
        return early
                .asObservable()
                .observeOn(Schedulers.newThread())
                .doOnUnsubscribe(() -> state.cancel(new SubscriptionTransportErrorConsumer(subject)))
                .map(map);
    }

    public static <F, E extends Comparable<E>> Observable<Pair<F, Result<E>>> fromPair(F f, Func1<MultiResultListener<E>, MultiResultState> op) {
        return from(op, t -> Pair.create(f, t));
    }

    public static <F, S, T, E extends Comparable<E>> Observable<Quadruple<F, S, T, Result<E>>> fromQuadruple(F f, S s, T t, Func1<MultiResultListener<E>, MultiResultState> op) {
        return from(op, tt -> Quadruple.create(f, s, t, tt));
    }

}
