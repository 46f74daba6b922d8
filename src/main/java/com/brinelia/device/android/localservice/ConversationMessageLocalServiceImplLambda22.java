/*
 * Collects stream items by appending each emitted LocalConversationMessageHeader to a list
 * supplied when the action is created.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.LocalConversationMessageHeader;

import java.util.List;

import rx.functions.Action1;

final class ConversationMessageLocalServiceImplLambda22 implements Action1 {
    /**
     * Holds the caller's own list reference, so additions are visible to whoever passed it in.
     */
    private final List list;

    private ConversationMessageLocalServiceImplLambda22(List list) {
        this.list = list;
    }

    private static Action1 get$Lambda(List list) {
        return new ConversationMessageLocalServiceImplLambda22(list);
    }

    @Override
    public void call(Object obj) {
        // One add per emission, so the list keeps emission order and duplicates; a non-header item
        // fails the cast.
        this.list.add((LocalConversationMessageHeader) obj);
    }

    public static Action1 lambdaFactory$(List list) {
        return new ConversationMessageLocalServiceImplLambda22(list);
    }
}
