/*
 * Identifies a conversation partner by one long id. Equality and hashing use only that id, so
 * separate instances with the same id act as one map key.
 */
package com.lorledor.core.entity;

import java.io.Serializable;

/**
 * The other side of a conversation. A private peer is a user, under that user's id.
 */
public class Peer implements Serializable {

    private final long peerId;

    private Peer(long peerId) {
        this.peerId = peerId;
    }

    public static Peer fromUniqueId(long uid) {
        return new Peer(uid);
    }

    public long getPeerId() {
        return peerId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Peer && ((Peer) o).peerId == peerId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does; for id 5 the hash is 5.
        return (int) (peerId ^ (peerId >>> 32));
    }
}
