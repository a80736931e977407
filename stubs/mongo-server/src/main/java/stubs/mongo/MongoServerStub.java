package stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for MongoDB, which cannot be had on this machine: starts the in-memory
 * mongo-java-server on 127.0.0.1, on the port given as first argument or by -Dmongo.port
 * (27017 by default), and keeps running until stopped. Nothing is kept after it stops.
 */
public class MongoServerStub {

	public static void main(String[] args) throws InterruptedException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("mongo.port", "27017"));
		final MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", port);
		System.out.println("mongo-java-server listening on 127.0.0.1:" + port);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.shutdownNow();
			}
		});
		Thread.currentThread().join();
	}
}
