package com.brinelia.device.android.vault;

import com.brinelia.common.Indexable;
import com.brinelia.common.SString;
import com.brinelia.common.VaultItemMetadata;
import com.brinelia.device.android.ItemConverter;
import com.brinelia.device.android.ItemMetadata;
import com.brinelia.device.common.LocalMetadataValue;
import com.brinelia.device.common.LocalVaultItem;
import com.brinelia.device.common.LocalVaultItemHeader;
import com.brinelia.device.common.LocalVaultItemMetadata;
import com.brinelia.device.common.utils.LF;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class VaultConverter {
    private VaultConverter() {

    }


    /**
     * Converts a {@link VaultItem} to a {@link com.brinelia.device.common.LocalVaultItem}.
     *
     * The {@link VaultItemRef} is wrapped as bytes in a {@link ByteSequence} set (empty if the
     * item has no ref yet) and the {@link ItemMetadata} fields need to be extracted.
     *
     * @param item The item to be converted.
     * @return The converted item.
     */
    public static com.brinelia.device.common.LocalVaultItem toLocalVaultItem(VaultItem item) {

        com.brinelia.linguafranca.wire.types.Set<ByteSequence> ref;

        if (item.getVaultItemRef() == null) {
            ref = com.brinelia.linguafranca.wire.types.Set.empty();
        } else {
            ref = com.brinelia.linguafranca.wire.types.Set.fromNullable(
                    new ByteSequence(item.getVaultItemRef().getRef()));
        }


        LocalVaultItemMetadata metadata = toLocalVaultItemMetadata(
                item.getMetadataAsMap(), item.getCreated());

        ByteSequence body = new ByteSequence(item.getValueBytes());

        return new com.brinelia.device.common.LocalVaultItem(ref, metadata, body);
    }

    private static LocalVaultItemMetadata toLocalVaultItemMetadata(
            Map<String, String> metadata, Date created) {

        Collection<LocalMetadataValue> metadataList = new ArrayList<>();

        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            metadataList.add(new LocalMetadataValue(entry.getKey(), entry.getValue()));
        }

        UtcDateTime utcDateTime = ItemConverter.toUTCDateTime(created);

        return new LocalVaultItemMetadata(utcDateTime, Set.fromCollection(metadataList));
    }


    /**
     * Converts a {@link com.brinelia.device.common.LocalVaultItem} to a {@link VaultItem}.
     *
     * @param localItem The item to be converted; its ref must not be empty.
     * @return The converted item.
     */
    public static VaultItem fromLocalVaultItem(com.brinelia.device.common.LocalVaultItem localItem) {
        if (localItem.getRef().isEmpty()) {
            throw new IllegalArgumentException("Converting from a local item with an empty ref.");
        }
        VaultItemRef ref = new VaultItemRef(localItem.getRef().iterator().next().getRawByteArray());
        ItemMetadata metadata = toMetadata(localItem.getMetadata());
        byte[] value = localItem.getBody().getRawByteArray();

        return new VaultItem(ref, metadata, value);
    }


    public static java.util.Set<VaultItemHeader> fromLocalVaultItemHeaders(
            Set<com.brinelia.device.common.LocalVaultItemHeader> localHeaders) {

        java.util.Set<VaultItemHeader> headers = new HashSet<>();
        for (com.brinelia.device.common.LocalVaultItemHeader localHeader : localHeaders) {
            headers.add(fromLocalVaultItemHeader(localHeader));
        }
        return headers;
    }

    public static VaultItemHeader fromLocalVaultItemHeader(com.brinelia.device.common.LocalVaultItemHeader localHeader) {

        VaultItemRef ref = new VaultItemRef(localHeader.getRef().getRawByteArray());
        ItemMetadata metadata = toMetadata(localHeader.getMetadata());

        return new VaultItemHeader(ref, metadata);
    }


    /**
     * Converts a {@link LocalVaultItem} to a {@link com.brinelia.common.VaultItem}.
     *
     * The given ref is used as the item's ref. The vaultItemMetadata requires the created
     * field to be extracted, and the values to be converted to indexables.
     *
     * @param ref         The existing ref for the item.
     * @param localVaultItem The {@link LocalVaultItem} to be converted.
     * @return The converted {@link com.brinelia.common.VaultItem}.
     */
    public static com.brinelia.common.VaultItem toVaultItem(
            com.brinelia.common.VaultItemRef ref, LocalVaultItem localVaultItem) {

        return new com.brinelia.common.VaultItem(
                ref,
                toVaultItemMetadata(localVaultItem.getMetadata()),
                localVaultItem.getBody());
    }


    /**
     * Converts a {@link LocalVaultItemMetadata} to a {@link VaultItemMetadata}.
     *
     * The metadata field of the {@link VaultItemMetadata} isn't used so we can put anything here.
     * The values are converted to Indexables. The created field just needs to be copied.
     *
     * @param localVaultItemMetadata contains the local vault item metadata
     * @return a converted vault metadata
     */
    private static VaultItemMetadata toVaultItemMetadata(LocalVaultItemMetadata localVaultItemMetadata) {
        return new VaultItemMetadata(
                "Unused Field",
                localVaultItemMetadata.getCreated(),
                toIndexable(localVaultItemMetadata.getValues()));
    }

    /**
     * Converts a {@link ByteSequence} into a VaultItemRef. This uses the LF libraries to do this.
     */
    public static com.brinelia.common.VaultItemRef toVaultItemRef(ByteSequence ref) {
        return LF.deserialize(ref.getRawByteArray(), com.brinelia.common.VaultItemRef.unmarshaller);
    }

    /**
     * Converts a {@link com.brinelia.common.VaultItemRef} into a Serialized byte array embedded in a
     * LF ByteSequence.
     * @param ref the ref to convert.
     * @return a serialized ref.
     */
    public static ByteSequence toSerializedRef(com.brinelia.common.VaultItemRef ref) {
        return new ByteSequence(LF.serialize(ref, com.brinelia.common.VaultItemRef.marshaller));
    }



    /**
     * Converts a {@link com.brinelia.common.VaultItem} to a {@link LocalVaultItem}.
     *
     * The {@link com.brinelia.common.VaultItemRef} of the vaultItem is serialized into a
     * {@link ByteSequence} when it is converted into a {@link com.brinelia.device.common.LocalVaultItem}.
     * The body is a LF structure of exactly the same type so it can just be copied. The
     * {@link VaultItemMetadata} also need to be converted.
     *
     * @param vaultItem The item to be converted.
     */
    public static LocalVaultItem toLocalItem(com.brinelia.common.VaultItem vaultItem) {
        com.brinelia.linguafranca.wire.types.Set<ByteSequence> ref =
                com.brinelia.linguafranca.wire.types.Set.fromNullable(toSerializedRef(vaultItem.getRef()));

        return new LocalVaultItem(ref, toLocalMetadata(vaultItem.getMetadata()), vaultItem.getBody());
    }


    /**
     * Converts a {@link com.brinelia.device.common.vault.VaultItemHeader} to a {@link LocalVaultItemHeader}.
     */
    public static com.brinelia.device.common.LocalVaultItemHeader toLocalHeader(
            com.brinelia.device.common.vault.VaultItemHeader vaultItemHeader) {

        return new com.brinelia.device.common.LocalVaultItemHeader(
                toSerializedRef(vaultItemHeader.getVaultItemRef()),
                toLocalMetadata(vaultItemHeader.getVaultItemMetadata()));
    }


    /**
     * Converts a collection of key/value strings to a collection of {@link Indexable}s, with
     * each value wrapped in an {@link SString}.
     */
    public static Set<Indexable> toIndexable(Set<LocalMetadataValue> localMetadata) {

        java.util.Set<Indexable> accumulator = new HashSet<>();

        for (LocalMetadataValue m : localMetadata) {
            accumulator.add(new Indexable(
                    m.getKey(), new SString(m.getValue())));
        }

        return Set.fromCollection(accumulator);
    }


    /**
     * Converts a collection of key/value pairs as {@link Indexable}s to a collection of
     * {@link LocalMetadataValue}s. This is the reverse of {@link #toIndexable(Set)}.
     *
     * Only SString values are supported; indexables with other value types are skipped.
     */
    public static Set<LocalMetadataValue> toLocalMetadataValues(
            Set<Indexable> localIndexables) {

        java.util.Set<LocalMetadataValue> accumulator = new HashSet<>();

        for (Indexable i : localIndexables) {
            if (i.getValue() instanceof SString) {
                SString value = (SString) i.getValue();
                accumulator.add(new LocalMetadataValue(i.getKey(), value.getV()));
            }
        }

        return Set.fromCollection(accumulator);
    }

    private static Map<String, String> toMetadataValuesAsMap(
            Set<LocalMetadataValue> localMetadata) {


        Map<String, String> metadataMap = new HashMap<>();

        for (LocalMetadataValue metadata : localMetadata ) {
            metadataMap.put(metadata.getKey(), metadata.getValue());
        }

        return metadataMap;
    }


    private static ItemMetadata toMetadata(LocalVaultItemMetadata localMetadata) {
        return ItemConverter.toItemMetadata(toMetadataValuesAsMap(localMetadata.getValues()),
                localMetadata.getCreated().toJavaDate());
    }


    private static LocalVaultItemMetadata toLocalMetadata(VaultItemMetadata metadata) {
        return new LocalVaultItemMetadata(
                metadata.getCreated(),
                toLocalMetadataValues(metadata.getValues()));
    }
}
