/*
 * Defines a closable store of Serializable values addressed by a namespace and a string key, with
 * a time-to-live given on each store call and per-namespace iteration over values. Namespace is a
 * small value type: three fixed constants, plus a factory that admits only names with one fixed
 * prefix. Equality and hashing go by name alone, so two separately built namespaces with the same
 * name select the same group of entries.
 */
package com.brinelia.device.common.persistence;

import com.google.common.base.Optional;

import java.io.Closeable;
import java.io.Serializable;
import java.util.Iterator;

/**
 * BlobStore is a key value entry store that uses a {@link Namespace namespace}
 * to group entries.
 * Entries can be fetched using an {@link Iterator iterator} object per
 * namespace.
 */
public interface BlobStore extends Closeable {

    void clear(Namespace namespace);

    void delete(Namespace namespace, String key);

    boolean exists(Namespace namespace, String key);

    <T extends Serializable> Optional<T> fetch(Namespace namespace, String key);

    <T extends Serializable> void store(Namespace namespace, String key, T value, long ttl);

    <T extends Serializable> Iterator<T> iterator(Namespace namespace);

    /**
     * Highly limited namespace support.
     */
    class Namespace {

        public static final Namespace USER_VAULT_INDEX = new Namespace("USER_VAULT_INDEX");

        public static final Namespace RENDEZVOUS_SYSTEM_VAULT_INDEX =
                new Namespace("RENDEZVOUS_SYSTEM_VAULT_INDEX");

        public static final Namespace CONVERSATION_SYSTEM_VAULT_INDEX =
                new Namespace("CONVERSATION_SYSTEM_VAULT_INDEX");

        private final String name;

        /**
         * Private, so the only instances are the three constants and those built through
         * newNamespace.
         */
        private Namespace(String name) {
            this.name = name;
        }

        public String name() {
            return name;
        }

        public static Namespace newNamespace(String name) {
            // Any name without the prefix is rejected, for example "Other" throws while
            // "VaultItemRef42" is accepted; a null name fails here with a NullPointerException
            // from startsWith.
            if (!name.startsWith("VaultItemRef")) {
                throw new IllegalArgumentException("Impossible to create a namespace using: " + name);
            }
            return new Namespace(name);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Namespace)) {
                return false;
            }

            Namespace namespace = (Namespace) o;

            // Two instances with equal names are equal even when they are different objects.
            if (!name.equals(namespace.name)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Matches equals, so equal namespaces behave the same as hash map keys.
            return name.hashCode();
        }
    }
}
