/*
 * Serves ApplicationManager from Application objects kept in the context's key-value store under
 * the APPLICATION namespace, keyed by application id. Reads return fields of the stored object,
 * and advancing loads it, bumps the counter and stores it again.
 */
package com.brinelia.device.common.application;

import com.brinelia.device.common.api.BrineliaContext;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.linguafranca.wire.types.QUID;

public class InternalApplicationManager implements ApplicationManager {

    private BrineliaContext context;

    public InternalApplicationManager(BrineliaContext context) {
        this.context = context;
    }


    @Override
    public QUID getSequenceId(String applicationId) {
        // get() requires an Application stored under this id.
        return (QUID) context.getKeyValueStore().fetch(KeyValueStore.Namespace.APPLICATION, applicationId)
                .transform(o -> ((Application) o).getSequenceId()).get();
    }

    @Override
    public long getSequenceValue(String applicationId) {
        return (Long) context.getKeyValueStore().fetch(KeyValueStore.Namespace.APPLICATION, applicationId)
                .transform(o -> ((Application) o).getSequenceValue()).get();
    }

    @Override
    public long nextSequenceValue(String applicationId) {
        Application application = (Application) context.getKeyValueStore().fetch(KeyValueStore.Namespace.APPLICATION, applicationId).get();
        long newSequenceValue = application.incrementSequenceValue();

        // Writing back is what persists the increment; without it the stored counter never moves.
        // Example: stored value 4, so this returns 5 and stores 5.
        context.getKeyValueStore().store(KeyValueStore.Namespace.APPLICATION, applicationId, application);

        return newSequenceValue;
    }


}
