package stubserver;

/** Registers every area's endpoints on the server. */
class Apis {
	static void registerAll(StubServer s) throws Exception {
		AccountApi.register(s);
		CommunityApi.register(s);
		ShopApi.register(s);
		TakeoutApi.register(s);
		ServiceApi.register(s);
		LifeApi.register(s);
		DateApi.register(s);
		SellerApi.register(s);
	}
}
