/*
 * Keeps, in static fields shared by all instances, the set of Couchbase server addresses, the
 * bootstrap URIs built from them, and one client per bucket name. Constructing an instance with an
 * address registers it and rebuilds the URI list from every known address. getClient builds a
 * bucket's client from a copy of that list the first time the bucket is requested and reuses it
 * afterwards. The other methods store and read JSON or byte values through a given client with the
 * key lower-cased, so "User1" and "user1" name the same document.
 */
package com.quarato.ne.db.noSql.couch;

import com.couchbase.client.CouchbaseClient;
import com.quarato.ne.util.MessageUtil;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;
import net.spy.memcached.internal.OperationFuture;

public class CouchBaseOperator {
    private static List<String> ips = Collections.synchronizedList(new ArrayList<String>());
    private static List<URI> uris = new ArrayList<URI>();
    private static Map<String, CouchbaseClient> clients = new ConcurrentHashMap<String, CouchbaseClient>();

    /**
     * Each address becomes an http URI on port 8091 with path /pools; the list is rebuilt from all
     * addresses rather than appended to, so uris follows the order of ips.
     */
    public CouchBaseOperator(String ip) {
        // The first contains is rechecked inside the lock before the list is changed.
        if (!ips.contains(ip)) {
            synchronized (ips) {
                if (!ips.contains(ip)) {
                    ips.add(ip);
                    uris.clear();

                    String connectUri;
                    for (String u : ips) {
                        connectUri = new StringBuilder("http://").append(u).append(":8091/pools").toString();
                        uris.add(URI.create(connectUri));
                    }
                }
            }
        }
    }

    /**
     * Removes the matching URI and the address; clients already created keep the URI list they
     * were built with.
     */
    public void remove(String ip) {
        if (ips.contains(ip)) {
            synchronized (ips) {
                if (ips.contains(ip)) {
                    String connectUri = new StringBuilder("http://").append(ip).append(":8091/pools").toString();
                    uris.remove(URI.create(connectUri));
                    ips.remove(ip);
                }
            }
        }
    }

    /**
     * The bucket's entry is dropped first, so a later getClient builds a new client; shutdown is
     * given up to 3 seconds.
     */
    public void closeClient(CouchbaseClient client, String bucketName) {
        clients.remove(bucketName);
        client.shutdown(3, TimeUnit.SECONDS);
    }

    /**
     * The lock on clients keeps two threads from building a client for the same bucket. The client
     * is opened with an empty password; if construction throws IOException, the bucket stays
     * absent and null is returned.
     */
    public CouchbaseClient getClient(String bucketName) {
        if (!clients.containsKey(bucketName)) {
            synchronized (clients) {
                if (!clients.containsKey(bucketName)) {
                    try {
                        // The URIs are copied under the lock that guards their rebuilding.
                        List<URI> current;
                        synchronized (ips) {
                            current = new ArrayList<URI>(uris);
                        }
                        CouchbaseClient client = new CouchbaseClient(current, bucketName, "");
                        clients.put(bucketName, client);
                    } catch (IOException ex) {
                        Object[] params = { bucketName };
                        MessageUtil.printExMessage(ex, params);
                    }
                }
            }
        }

        return clients.get(bucketName);
    }

    /**
     * Returns whether the set operation succeeded; with a null client nothing is stored and the
     * result is false.
     */
    public boolean set(CouchbaseClient client, String key, JSONObject context) {
        boolean result = false;
        if (client != null) {
            OperationFuture<Boolean> setOp = client.set(key.toLowerCase(), context.toString());
            result = setOp.getStatus().isSuccess();
        }
        return result;
    }

    public boolean set(CouchbaseClient client, String key, byte[] bytes) {
        boolean result = false;
        if (client != null) {
            OperationFuture<Boolean> setOp = client.set(key.toLowerCase(), bytes);
            result = setOp.getStatus().isSuccess();
        }
        return result;
    }

    /**
     * Same write as set, but the returned future is not examined, so the caller gets no result.
     */
    public void insertOrUpdate(CouchbaseClient client, String key, JSONObject context) {
        if (client != null) {
            client.set(key.toLowerCase(), context.toString());
        }
    }

    public void insertOrUpdate(CouchbaseClient client, String key, byte[] bytes) {
        if (client != null) {
            client.set(key.toLowerCase(), bytes);
        }
    }

    /**
     * Unlike the writers, this does not check for a null client. A missing key gives null;
     * otherwise the stored value's string form is parsed as a JSON object.
     */
    public JSONObject getJsonByKey(CouchbaseClient client, String key) {
        Object obj = client.get(key.toLowerCase());
        if (obj != null) {
            String str = obj.toString();
            JSONObject jsonObject = JSONObject.fromObject(str);
            return jsonObject;
        }
        return null;
    }

    /**
     * The cast expects a value stored as a byte array, e.g. by the byte[] set; a value stored as a
     * JSON string makes it throw ClassCastException.
     */
    public byte[] getBytesByKey(CouchbaseClient client, String key) {
        byte[] b = (byte[]) client.get(key.toLowerCase());
        return b;
    }
}
