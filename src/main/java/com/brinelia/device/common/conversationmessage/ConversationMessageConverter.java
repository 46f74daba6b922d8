/*
 * Converts between conversation messages and the generic vault items that store them. On write,
 * toVaultItem flattens the message metadata into Indexable entries under fixed keys (namespace,
 * id, optional parent id, optional sequence, sent-by-me flag, message type), adds the message's
 * own values after them and tags the item with the conversation-message data type. On read,
 * toConversationMessage looks each fixed key up again through type-checking visitors and passes
 * every other entry through as the message's values. The key enum is the contract shared by both
 * directions and by the namespace lookup.
 */
package com.brinelia.device.common.conversationmessage;

import com.google.common.base.Optional;
import com.brinelia.common.ConversationMessage;
import com.brinelia.common.ConversationMessageMetadata;
import com.brinelia.common.Indexable;
import com.brinelia.common.SBool;
import com.brinelia.common.SBytes;
import com.brinelia.common.SDT;
import com.brinelia.common.SInt64;
import com.brinelia.common.SQUID;
import com.brinelia.common.SString;
import com.brinelia.common.SV;
import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemMetadata;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;

import java.util.ArrayList;
import java.util.List;

public class ConversationMessageConverter {

    /**
     * Data type written on every item by toVaultItemMetadata and checked by both
     * isConversationMessage overloads.
     */
    public static final String CONVERSATION_MESSAGE_VAULTITEM_TYPE = "com.brinelia.conversationmessage";

    private ConversationMessageConverter(){}

    public static boolean isConversationMessage(VaultItemHeader vaultItemHeader){
        // The constant is the receiver, so a null data type yields false instead of throwing; a
        // null header or null metadata still throws NullPointerException.
        return CONVERSATION_MESSAGE_VAULTITEM_TYPE.equals(vaultItemHeader.getVaultItemMetadata().getDataType());
    }

    public static boolean isConversationMessage(VaultItem item){
        return CONVERSATION_MESSAGE_VAULTITEM_TYPE.equals(item.getMetadata().getDataType());
    }

    public static ConversationMessage toConversationMessage(VaultItem vaultItem){
        // The body passes through unchanged; only the metadata needs decoding.
        ConversationMessageMetadata conversationMessageMetadata = toConversationMessageMetadata(vaultItem.getMetadata());

        return new ConversationMessage(conversationMessageMetadata, vaultItem.getBody());
    }

    private static ConversationMessageMetadata toConversationMessageMetadata(VaultItemMetadata vaultItemMetadata){

        // ID, SENT_BY_ME and CONVERSATION_MESSAGE_TYPE are required: if the key is missing, or its
        // value has another type (say the id was stored as an SString), the Optional is absent and
        // Guava's get throws IllegalStateException.
        QUID id = extractQUID(ConversationMessageIndexableKeys.ID, vaultItemMetadata).get();

        Optional<QUID> parentIdOptional = extractQUID(ConversationMessageIndexableKeys.PARENT_ID, vaultItemMetadata);

        // The reader expects at most one parent id entry, so this set has zero or one element.
        Set<QUID> parentId = parentIdOptional.isPresent() ? Set.create(parentIdOptional.get()) : Set.<QUID>empty();

        Optional<ByteSequence> sequenceOptional = extractByteSequence(ConversationMessageIndexableKeys.SEQUENCE, vaultItemMetadata);

        // A missing sequence becomes ByteSequence.EMPTY, the value toVaultItemMetadata skips
        // writing, so an empty sequence round-trips as an absent key.
        ByteSequence sequence = sequenceOptional.isPresent() ? sequenceOptional.get() : ByteSequence.EMPTY;

        Boolean sentByMe = extractBoolean(ConversationMessageIndexableKeys.SENT_BY_ME, vaultItemMetadata).get();

        String messageType = extractString(ConversationMessageIndexableKeys.CONVERSATION_MESSAGE_TYPE, vaultItemMetadata).get();

        // Every entry not under a reserved key becomes a custom value, so the fixed fields are not
        // duplicated there.
        Set<Indexable> values = getValues(vaultItemMetadata);

        // The creation time comes from the vault metadata itself, not from an indexable.
        return new ConversationMessageMetadata(id, parentId, sequence, sentByMe, vaultItemMetadata.getCreated(), messageType, values);

    }

    /**
     * messageRef becomes the stored item's ref while conversationRef only supplies the namespace
     * string; sentByMe is taken from this argument, not from the message's metadata.
     */
    public static VaultItem toVaultItem(VaultItemRef conversationRef, VaultItemRef messageRef, ConversationMessage conversationMessage, boolean sentByMe){

        VaultItemMetadata vaultItemMetadata = toVaultItemMetadata(conversationRef, conversationMessage.getMetadata(), sentByMe);

        ByteSequence body = conversationMessage.getBody();

        return new VaultItem(messageRef, vaultItemMetadata, body);
    }

    private static VaultItemMetadata toVaultItemMetadata(VaultItemRef conversationRef, ConversationMessageMetadata messageMetadata, boolean sentByMe){

        List<Indexable> indexables = new ArrayList<Indexable>();

        // The ref's string form is stored as the namespace and is what extractNamespace later
        // returns, so messages written with equal refs carry the same namespace.
        String conversationNamespace = conversationRef.toString();

        Indexable namespaceIndexable = new Indexable(ConversationMessageIndexableKeys.NAMESPACE.getKey(), new SString(conversationNamespace));

        indexables.add(namespaceIndexable);

        Indexable idIndexable = new Indexable(ConversationMessageIndexableKeys.ID.getKey(), new SQUID(messageMetadata.getID()));

        indexables.add(idIndexable);

        if (!messageMetadata.getParentId().isEmpty()){
            // Only the first element the set's iterator yields is written, matching the single
            // parent id the reader looks up.
            Indexable parentIdIndexable = new Indexable(ConversationMessageIndexableKeys.PARENT_ID.getKey(), new SQUID(messageMetadata.getParentId().iterator().next()));
            indexables.add(parentIdIndexable);
        }

        if (!messageMetadata.getSequence().isEmpty()){
            Indexable sequenceIndexable = new Indexable(ConversationMessageIndexableKeys.SEQUENCE.getKey(), new SBytes(messageMetadata.getSequence()));
            indexables.add(sequenceIndexable);
        }

        Indexable sentByMeIndexable = new Indexable(ConversationMessageIndexableKeys.SENT_BY_ME.getKey(), new SBool(sentByMe));

        indexables.add(sentByMeIndexable);

        Indexable messageTypeIndexable = new Indexable(ConversationMessageIndexableKeys.CONVERSATION_MESSAGE_TYPE.getKey(), new SString(messageMetadata.getDataType()));

        indexables.add(messageTypeIndexable);

        // Custom values are appended after the reserved entries as they are.
        for (Indexable i : messageMetadata.getValues()){

            indexables.add(i);
        }

        Set<Indexable> values = Set.fromCollection(indexables);

        VaultItemMetadata vaultItemMetadata = new VaultItemMetadata(CONVERSATION_MESSAGE_VAULTITEM_TYPE, messageMetadata.getCreated(), values);

        return vaultItemMetadata;
    }

    /**
     * Returns the namespace written from the conversation ref; absent if the key is missing or its
     * value is not an SString.
     */
    public static Optional<String> extractNamespace(VaultItem vaultItem){

       return extractString(ConversationMessageIndexableKeys.NAMESPACE, vaultItem.getMetadata());

    }

    private static Set<Indexable> getValues(VaultItemMetadata vaultItemMetadata){

        List<Indexable> indexables = new ArrayList<Indexable>();

        // A fresh list of the six reserved key strings; membership is exact string equality, so
        // any entry under one of them is dropped.
        List<String> keys = ConversationMessageIndexableKeys.valuesAsStrings();

        for (Indexable indexable : vaultItemMetadata.getValues()){

            if (!keys.contains(indexable.getKey())){

                indexables.add(indexable);
            }
        }

        Set<Indexable> values = Set.fromCollection(indexables);

        return values;
    }

    /**
     * Reserved indexable keys. Reader and writer compare these strings by exact equality, so a
     * string edited here would no longer match entries already stored under the old one.
     */
    public enum ConversationMessageIndexableKeys{
        CONVERSATION_MESSAGE_TYPE("com.brinelia.conversationmessage.messagetype"),
        NAMESPACE("com.brinelia.conversationmessage.namesapce"),
        ID("com.brinelia.conversationmessage.id"),
        PARENT_ID("com.brinelia.conversationmessage.parendid"),
        SEQUENCE("com.qreodo.conversationmessage.sequence"),
        SENT_BY_ME("com.brinelia.conversationmessage.sentbyme");

        private final String key;

        private ConversationMessageIndexableKeys(String key){
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Builds a new list in declaration order on every call.
         */
        public static List<String> valuesAsStrings(){
            List<String> keys = new ArrayList<String>();
            for (ConversationMessageIndexableKeys key : ConversationMessageIndexableKeys.values()) {
                keys.add(key.getKey());
            }

            return keys;
        }

    }

    private static Optional<QUID> extractQUID(final ConversationMessageIndexableKeys key, VaultItemMetadata vaultItemMetadata){

        // The first entry whose key matches decides the result: later entries with the same key
        // are never examined, and a value of the wrong type gives absent instead of continuing the
        // search.
        for (Indexable indexable : vaultItemMetadata.getValues()){

            if (key.getKey().equals(indexable.getKey())){

                Optional<QUID> quidObtional = indexable.getValue().acceptVisitor(new AbstractIndexableVisitor<QUID>(){
                    @Override
                    public Optional<QUID> visitSQUID(SQUID sQUID) {
                        return Optional.of(sQUID.getV());
                    }
                });

                return quidObtional;
            }

        }


        return Optional.absent();
    }

    private static Optional<String> extractString(final ConversationMessageIndexableKeys key, VaultItemMetadata vaultItemMetadata){

        // Same first-match rule as extractQUID, accepting only SString values.
        for (Indexable indexable : vaultItemMetadata.getValues()){

            if (key.getKey().equals(indexable.getKey())){

                Optional<String> namespaceOptional = indexable.getValue().acceptVisitor(new AbstractIndexableVisitor<String>(){
                    @Override
                    public Optional<String> visitSString(SString sString) {
                        return Optional.of(sString.getV());
                    }
                });

                return namespaceOptional;
            }

        }


        return Optional.absent();
    }

    private static Optional<Boolean> extractBoolean(final ConversationMessageIndexableKeys key, VaultItemMetadata vaultItemMetadata){

        // Same first-match rule, accepting only SBool values.
        for (Indexable indexable : vaultItemMetadata.getValues()){

            if (key.getKey().equals(indexable.getKey())){

                Optional<Boolean> booleanOptional = indexable.getValue().acceptVisitor(new AbstractIndexableVisitor<Boolean>(){
                    @Override
                    public Optional<Boolean> visitSBool(SBool sBool) {
                        return Optional.of(sBool.isV());
                    }
                });

                return booleanOptional;
            }

        }


        return Optional.absent();
    }

    private static Optional<ByteSequence> extractByteSequence(final ConversationMessageIndexableKeys key, VaultItemMetadata vaultItemMetadata){

        // Same first-match rule, accepting only SBytes values.
        for (Indexable indexable : vaultItemMetadata.getValues()){

            if (key.getKey().equals(indexable.getKey())){

                Optional<ByteSequence> sequenceOptional = indexable.getValue().acceptVisitor(new AbstractIndexableVisitor<ByteSequence>(){
                    @Override
                    public Optional<ByteSequence> visitSBytes(SBytes sBytes) {
                        return Optional.of(sBytes.getV());
                    }
                });

                return sequenceOptional;
            }

        }

        return Optional.absent();
    }

    /**
     * Base visitor that answers absent for every value kind; each extractor overrides only the
     * kind it accepts, which is how a type mismatch becomes an absent Optional instead of a cast
     * error.
     */
    private static abstract class AbstractIndexableVisitor<T> implements SV.Visitor<Optional<T>>{


        @Override
        public Optional<T> visitSBool(SBool sBool) {
            return Optional.absent();
        }

        @Override
        public Optional<T> visitSInt64(SInt64 sInt64) {
            return Optional.absent();
        }

        @Override
        public Optional<T> visitSDT(SDT sDT) {
            return Optional.absent();
        }

        @Override
        public Optional<T> visitSQUID(SQUID sQUID) {
            return Optional.absent();
        }

        @Override
        public Optional<T> visitSString(SString sString) {
            return Optional.absent();
        }

        @Override
        public Optional<T> visitSBytes(SBytes sBytes) {
            return Optional.absent();
        }

    }

}
