/*
 * Checks two building blocks of remote calls: RepeatUntilObservable.doUntil, which pages by
 * passing each state to a fetch and deriving the next state from the page it got, and
 * ResultObservable.from, which turns a wire Result into an Observable. Both tests block on the
 * observable and inspect what it emitted.
 */
package com.brinelia.device.common.rx;

import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.Failure;
import com.brinelia.linguafranca.wire.types.PromiseResult;
import com.brinelia.linguafranca.wire.types.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The paging and error rules that the managers' remote calls rest on (RxJava runs in the Android host). */
@RunWith(RobolectricTestRunner.class)
public class PagingAndFailureRulesTest {

    @Test
    public void doUntilPagesFromEachNewStateUntilThePredicateHolds() {
        List<Integer> stored = List.of(1, 2, 3, 4, 5);
        List<Integer> askedFrom = new ArrayList<>();
        // Trace: state 0 fetches [1,2], the next state is 0+2=2 and the stop test 2==5 fails;
        // state 2 fetches [3,4] and moves to 4; state 4 fetches [5], and 4+1==5 ends the loop
        // after that last page is emitted.
        List<Sequence<Integer>> pages = RepeatUntilObservable.<Sequence<Integer>, Integer>doUntil(0,
                offset -> {
                    askedFrom.add(offset);
                    return Observable.just(new Sequence<>(stored.subList(offset, Math.min(offset + 2, stored.size()))));
                },
                (offset, page) -> offset + page.size(),
                (offset, page) -> offset + page.size() == stored.size()).toList().toBlocking().single();

        assertEquals(List.of(0, 2, 4), askedFrom);
        assertEquals(List.of(Sequence.create(1, 2), Sequence.create(3, 4), Sequence.create(5)), pages);
    }

    @Test
    public void aFailedRemoteCallReachesTheCallerAsErrorInfoWrapperException() {
        Sequence<ErrorInfo> errors = Sequence.create(new ErrorInfo(ErrorInfo.INVALID_OPERATION_ARGUMENTS, "Unknown rendezvous"));
        // materialize turns the error into a notification, so single() hands back the Throwable
        // instead of throwing it.
        Throwable failed = ResultObservable.from(new Failure<Integer>(errors)).materialize().toBlocking().single().getThrowable();
        assertEquals(errors, ((ErrorInfoWrapperException) failed).getErrors());

        // A PromiseResult that is never completed, given a 10 ms limit, must end in a
        // TimeoutException rather than waiting on.
        Throwable unanswered = ResultObservable.from(new PromiseResult<Integer>(), 10, TimeUnit.MILLISECONDS)
                .materialize().toBlocking().single().getThrowable();
        assertTrue(String.valueOf(unanswered), unanswered instanceof TimeoutException);
    }
}
