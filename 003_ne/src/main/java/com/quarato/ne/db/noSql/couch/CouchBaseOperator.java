/*
 * Manages Couchbase connections per bucket and reads and writes values through them. A static list
 * of node addresses, shared by every instance, is grown by the constructor and shrunk by remove,
 * and a matching list of pool URIs is kept beside it under the address list's lock. Clients are
 * built from a copy of those URIs, either as one shared client per bucket or as a pool of wrapped
 * clients per bucket, both held in static maps. Pool-based reads and writes claim a free client
 * with getClient(List), use it, then hand it back to releaseClient with the index returned in the
 * pair.
 */
package com.quarato.ne.db.noSql.couch;

import com.couchbase.client.CouchbaseClient;
import com.couchbase.client.CouchbaseConnectionFactory;
import com.couchbase.client.CouchbaseConnectionFactoryBuilder;
import com.quarato.ne.util.MessageUtil;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;
import net.spy.memcached.OperationTimeoutException;
import net.spy.memcached.internal.OperationFuture;

import org.javatuples.Pair;

public class CouchBaseOperator {

	/**
	 * Node addresses in insertion order; its own monitor is the lock for changing both this list
	 * and uris.
	 */
	private static List<String> ips = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * One pool URI per address, in the same order as ips; it is read only through currentUris,
	 * which copies it under the ips lock.
	 */
	private static List<URI> uris = new ArrayList<URI>();
	/**
	 * Pools keyed by bucket name, created once by getClientPool and dropped by closeClient.
	 */
	private static Map<String, List<CBClient>> clientPools = new ConcurrentHashMap<String, List<CBClient>>();
	/**
	 * Single clients keyed by bucket name, separate from the pooled clients above, so one bucket
	 * may have both.
	 */
	private static Map<String, CouchbaseClient> clients = new ConcurrentHashMap<String, CouchbaseClient>();

	public CouchBaseOperator(String ip) {
		System.out.println("into CouchBaseOprator() method");
		System.out.println("ip:" + ip);
		// Double-checked: the outer contains skips the lock for known addresses, the inner one
		// stops two threads adding the same address.
		if (!ips.contains(ip)) {
			synchronized (ips) {
				if (!ips.contains(ip)) {
					ips.add(ip);
					// The URI list is rebuilt from every address rather than appended to, so an
					// empty or null address maps to the default host on each rebuild.
					uris.clear();
					for (String u : ips) {
						if (u == null || u.equals("")) {
							u = "192.168.1.121";
						}
						String connectUri = "http://" + u + ":8091/pools";
						uris.add(URI.create(connectUri));
					}
				}
			}
		}
	}

	public void remove(String ip) {
		if (ips.contains(ip)) {
			synchronized (ips) {
				if (ips.contains(ip)) {
					// The URI is built the same way as in the constructor so that equals matches
					// the stored entry.
					String connectUri = "http://" + ip + ":8091/pools";
					uris.remove(URI.create(connectUri));
					ips.remove(ip);
				}
			}
		}
	}

	/**
	 * The map entry is removed first so a later getClientPool builds a fresh pool, then each
	 * client in the given list is shut down, including ones still marked busy.
	 */
	public void closeClient(List<CBClient> clients, String bucketName) {
		clientPools.remove(bucketName);
		for (CBClient client : clients) {
			client.getClient().shutdown();
			client = null;
		}
		clients = null;
	}

	public List<CBClient> getClientPool(String bucketName) {
		// Defaults: one client, an op timeout of 40000 ms and a queue block time of 60000 ms.
		return getClientPool(bucketName, 1, 40000, 60000);
	}

	/**
	 * Builds the pool for a bucket at most once; later calls get the stored list whatever counts
	 * or timeouts they pass. If building throws IOException, the error is logged, nothing is
	 * stored and null is returned.
	 */
	public List<CBClient> getClientPool(String bucketName, int clientCount, int opTimeout, int opQueueMaxBlockTime) {
		if (!clientPools.containsKey(bucketName)) {
			synchronized (clientPools) {
				if (!clientPools.containsKey(bucketName)) {
					try {
						List<CBClient> clientList = new ArrayList<CouchBaseOperator.CBClient>();
						long startTime = System.nanoTime();
						// 使用CouchbaseConnectionFactoryBuilder类根据我们给出的URI集合，密码，以及
						// configuration中的数据来构建一个connection工厂对象
						CouchbaseConnectionFactoryBuilder cfb = new CouchbaseConnectionFactoryBuilder();
						cfb.setOpTimeout(opTimeout);
						cfb.setOpQueueMaxBlockTime(opQueueMaxBlockTime);
						// One factory serves every client built below; it reads a snapshot of the
						// URIs, so a concurrent constructor cannot change the list mid-build.
						CouchbaseConnectionFactory cf = cfb.buildCouchbaseConnection(currentUris(), bucketName, "");

						long endTime = System.nanoTime();
						System.out.println("init CouchbaseConnectionFactory | 用时："
								+ ((endTime - startTime) * 1e-9) + "秒");

						for (int i = 0; i < clientCount; i++) {
							startTime = System.nanoTime();
							// 通过CouchbaseConnectionFactory 建立一个Client
							CouchbaseClient client = new CouchbaseClient(cf);
							endTime = System.nanoTime();
							System.out.println(" init CouchbaseClient num:" + i + "|用时："
									+ ((endTime - startTime) * 1e-9) + "秒");
							CBClient cbc = new CBClient(client);
							cbc.setBusy(false);
							clientList.add(cbc);
						}
						// The list is stored only after all clients are built, so other threads
						// never see a partial pool.
						clientPools.put(bucketName, clientList);
					} catch (IOException ex) {
						Object[] params = { bucketName };
						MessageUtil.printExMessage(ex, params);
					}
				}
			}
		}
		return clientPools.get(bucketName);
	}

	/**
	 * A copy of the URI list, taken under the lock that guards its rebuilding.
	 */
	private static List<URI> currentUris() {
		synchronized (ips) {
			return new ArrayList<URI>(uris);
		}
	}

	/**
	 * Same double-checked pattern as getClientPool, locking on clientPools so both kinds of client
	 * creation are serialized; null is returned if the client could not be built.
	 */
	public CouchbaseClient getClient(String bucketName) {
		if (!clients.containsKey(bucketName)) {
			synchronized (clientPools) {
				if (!clients.containsKey(bucketName)) {
					try {
						CouchbaseClient c = new CouchbaseClient(currentUris(), bucketName, "");
						clients.put(bucketName, c);
					} catch (IOException ex) {
						Object[] params = { bucketName };
						MessageUtil.printExMessage(ex, params);
					}
				}
			}
		}
		return clients.get(bucketName);
	}

	public boolean set(CouchbaseClient client, String key, JSONObject context) {
		boolean result = false;
		if (client != null) {
			// Keys are lowercased on every write and read, so keys that differ only in case share
			// one document.
			OperationFuture<Boolean> setOp = client.set(key.toLowerCase(), context.toString());
			result = setOp.getStatus().isSuccess();
		}
		return result;
	}
	
	/**
	 * Claims a pooled client, writes the JSON text, then releases the client by the index from the
	 * pair.
	 */
	public boolean set(List<CBClient> clients, String key, JSONObject context) {
		boolean result = false;
		Pair<CouchbaseClient, Integer> pair = getClient(clients);
		CouchbaseClient client = pair.getValue0();
		if (client != null) {
			OperationFuture<Boolean> setOp = client.set(key.toLowerCase(), context.toString());
			result = setOp.getStatus().isSuccess();
		}
		releaseClient(clients, pair.getValue1());
		pair = null;
		return result;
	}

	public boolean set(List<CBClient> clients, String key, byte[] bytes) {
		boolean result = false;
		Pair<CouchbaseClient, Integer> pair = getClient(clients);
		CouchbaseClient client = pair.getValue0();
		if (client != null) {
			OperationFuture<Boolean> setOp = client.set(key.toLowerCase(), bytes);
			result = setOp.getStatus().isSuccess();
		}
		releaseClient(clients, pair.getValue1());
		pair = null;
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
	 * Unlike set, the returned future is ignored, so the caller learns nothing about whether the
	 * write succeeded.
	 */
	public void insertOrUpdate(List<CBClient> clients, String key, JSONObject context) {
		Pair<CouchbaseClient, Integer> pair = getClient(clients);
		CouchbaseClient client = pair.getValue0();
		if (client != null) {
			client.set(key.toLowerCase(), context.toString());
		}
		releaseClient(clients, pair.getValue1());
		pair = null;
	}
	
	/**
	 * Same unchecked write as above, on a client the caller already holds.
	 */
	public void insertOrUpdate(CouchbaseClient client, String key, JSONObject context) {
		if (client != null) {
			client.set(key.toLowerCase(), context.toString());
		}
	}

	public void insertOrUpdate(List<CBClient> clients, String key, byte[] bytes) {
		Pair<CouchbaseClient, Integer> pair = getClient(clients);
		CouchbaseClient client = pair.getValue0();
		if (client != null) {
			client.set(key.toLowerCase(), bytes);
		}
		releaseClient(clients, pair.getValue1());
		pair = null;
	}

	public void insertOrUpdate(CouchbaseClient client, String key, byte[] bytes) {
		if (client != null) {
			client.set(key.toLowerCase(), bytes);
		}
	}

	/**
	 * A timeout is logged and treated as a missing key, so the result is null in both cases. The
	 * client is released on each path before returning or parsing.
	 */
	public JSONObject getJsonByKey(List<CBClient> clients, String key) {
		Pair<CouchbaseClient, Integer> pair = getClient(clients);
		Object obj = null;
		try{
			obj = pair.getValue0().get(key.toLowerCase());
		}catch(OperationTimeoutException ex){
			Object[] params = { key };
			MessageUtil.printExMessage(ex, params);
		}
		if (obj != null) {
			// The client is handed back before parsing, so a value that is not JSON leaves it free.
			releaseClient(clients, pair.getValue1());
			pair = null;
			String str = obj.toString();
			JSONObject jsonObject = JSONObject.fromObject(str);
			return jsonObject;
		} else {
			releaseClient(clients, pair.getValue1());
			pair = null;
			return null;
		}
	}

	/**
	 * Unlike getJsonByKey, release sits in finally, so it runs after a timeout and after a failed
	 * cast alike.
	 */
	public byte[] getBytesByKey(List<CBClient> clients, String key) {
		Pair<CouchbaseClient, Integer> pair = getClient(clients);
		byte[] b = null;
		try{
			// The stored value must come back as a byte array; a JSON string stored under the same
			// key makes this cast throw, after the client is released.
			b = (byte[]) pair.getValue0().get(key.toLowerCase());
		}catch(OperationTimeoutException ex){
			Object[] params = { key };
			MessageUtil.printExMessage(ex, params);
		}finally{
			releaseClient(clients, pair.getValue1());
		}
		pair = null;
		return b;
	}
	
	/**
	 * This spins without sleeping until a client is free, so an empty list or a pool whose clients
	 * are all held blocks the caller forever. The busy flag is checked and set under the list's
	 * lock, so two threads cannot claim the same client.
	 */
	public Pair<CouchbaseClient, Integer> getClient(List<CBClient> clients) {
		CouchbaseClient c = null;
		int index = -1;
		// 循环等待，直到池中有空闲的客户端
		while (c == null) {
			synchronized (clients) {
				for (int i = 0; i < clients.size(); i++) {
					CBClient cbc = clients.get(i);
					if (cbc.isBusy() == false) {
						c = cbc.getClient();
						index = i;
						cbc.setBusy(true);
						break;
					}
				}
			}
		}
		// The index is the client's position in the list, which releaseClient needs to clear the
		// same entry.
		return new Pair<CouchbaseClient, Integer>(c, index);
	}

	/**
	 * Returns false only for a negative index or a null list; an index past the end throws.
	 */
	public boolean releaseClient(List<CBClient> clients, int index) {
		if (index < 0 || clients == null) {
			return false;
		}
		clients.get(index).setBusy(false);
		return true;
	}
	
	/**
	 * Wraps one client with a busy flag; the flag is volatile because releaseClient writes it
	 * without the list lock while getClient scans under it.
	 */
	public class CBClient {
		// 数据库连接
		private CouchbaseClient client = null;

		// 标记是否被使用
		private volatile boolean busy;

		/**
		 * 初始化连接
		 */
		public CBClient(CouchbaseClient client) {
			this.client = client;
		}

		/**
		 * 获取connection对象
		 */
		public CouchbaseClient getClient() {
			return this.client;
		}

		/**
		 * 返回是否繁忙状态
		 */
		public boolean isBusy() {
			return this.busy;
		}

		/**
		 * 设置是否被使用
		 */
		public void setBusy(boolean busy) {
			this.busy = busy;
		}

		/**
		 * 关闭
		 */
		public void close() {
			// Only clears the busy flag; the wrapped client stays open.
			this.busy = false;
		}
	}
}
