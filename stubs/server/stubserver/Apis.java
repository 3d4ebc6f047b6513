package stubserver;

/** Registers every area's endpoints on the server. */
class Apis {
	static void registerAll(StubServer s) throws Exception {
	}
}
