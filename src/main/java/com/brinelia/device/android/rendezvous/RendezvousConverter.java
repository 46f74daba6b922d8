/*
 * Static mappings between the app-facing rendezvous types and the LocalRendezvous types. Creation
 * params become local params, local rendezvous come back as Rendezvous values singly or as a set,
 * and descriptors become LocalRendezvous. A duration of 0 on the app side corresponds to an empty
 * duration Set locally. The response limit is a boolean locally but an enum here.
 */
package com.brinelia.device.android.rendezvous;

import com.brinelia.common.RendezvousDescriptor;
import com.brinelia.common.RendezvousResponseCountLimit;
import com.brinelia.common.RendezvousSingleResponse;
import com.brinelia.common.RendezvousUnlimitedResponses;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.LocalRendezvous;
import com.brinelia.device.common.LocalRendezvousCreationParams;
import com.brinelia.device.common.rendezvous.RendezvousDesc;
import com.brinelia.device.common.utils.LF;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.HashSet;

public class RendezvousConverter {

    // no public constructor. This is a static utility class
    private RendezvousConverter() {}

    public static LocalRendezvousCreationParams toLocalParams(RendezvousCreationParams params) {
        // Example: duration 0 yields Set.empty(), while duration 30 yields a one-element set
        // holding 30. A limit of UNLIMITED_RESPONSES, or null, yields false.
        final LocalRendezvousCreationParams localParams = new LocalRendezvousCreationParams(
                params.getRendezvousTag()
                , (params.getRendezvousInfo().getDuration() == 0 ? Set.<Integer>empty() : Set.fromNullable(params.getRendezvousInfo().getDuration()))
                , params.getRendezvousInfo().getResponseCountLimit() == Rendezvous.ResponseCountLimit.SINGLE_RESPONSE
        );

        return localParams;
    }

    public static RendezvousRef newRef(byte[] bytes) {
        return new RendezvousRef(bytes);
    }

    public static Rendezvous fromLocalRendezvous(LocalRendezvous localRendezvous) {
        // The local ref's raw bytes are wrapped as given, and only the first element of the
        // duration and expiry sets is read. An empty duration becomes 0, and an empty expiry
        // becomes a null date.
        final RendezvousRef ref = new RendezvousRef(localRendezvous.getRef().getRawByteArray());

        final RendezvousInfo info = new RendezvousInfo(
                localRendezvous.getDuration().isEmpty() ? 0 : localRendezvous.getDuration().iterator().next()
                , localRendezvous.isResponsesLimitedToOne() ? Rendezvous.ResponseCountLimit.SINGLE_RESPONSE : Rendezvous.ResponseCountLimit.UNLIMITED_RESPONSES
                , localRendezvous.getExpiresAt().isEmpty() ? null : localRendezvous.getExpiresAt().iterator().next().toJavaDate()
        );

        return new Rendezvous(ref, localRendezvous.getTag(), info);
    }

    public static java.util.Set<Rendezvous> fromLocalRendezvousSet(final Set<LocalRendezvous> localRendezvousSet) {
        final java.util.Set<Rendezvous> rendezvousSet = new HashSet<>();

        // Local rendezvous that convert to equal ref, tag and info collapse into a single entry of
        // the result.
        for (LocalRendezvous localRendezvous : localRendezvousSet) {
            rendezvousSet.add(fromLocalRendezvous(localRendezvous));
        }

        return rendezvousSet;
    }

    public static LocalRendezvous toLocalRendezvous(final RendezvousDesc rendezvousDesc) {
        // The descriptor's vault item ref is serialized with its marshaller, so the local
        // rendezvous carries it as bytes.
        final ByteSequence ref = new ByteSequence(LF.serialize(rendezvousDesc.getRef(), VaultItemRef.marshaller));
        return toLocalRendezvous(rendezvousDesc.getDescriptor(), ref);
    }

    public static LocalRendezvous toLocalRendezvous(final RendezvousDescriptor descriptor, final ByteSequence vaultItemRef) {
        final String tag = descriptor.getTag();
        final Set<Integer> duration = descriptor.getDurationSeconds();
        // Single response maps to true and unlimited responses to false.
        final boolean responseLimit = descriptor.getResponseCountLimit().acceptVisitor(new RendezvousResponseCountLimit.Visitor<Boolean>() {
            @Override
            public Boolean visitRendezvousSingleResponse(RendezvousSingleResponse rendezvousSingleResponse) {
                return true;
            }

            @Override
            public Boolean visitRendezvousUnlimitedResponses(RendezvousUnlimitedResponses rendezvousUnlimitedResponses) {
                return false;
            }
        });

        final Set<UtcDateTime> expiresAt = descriptor.getExpiresAt();

        return new LocalRendezvous(vaultItemRef, tag, duration, expiresAt, responseLimit);
    }
}
