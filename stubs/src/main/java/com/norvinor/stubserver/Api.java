package com.norvinor.stubserver;

/** The calls the server stand-in answers: one area class each, grouped by the app's jobs. */
final class Api {

    private Api() {
    }

    static void register(StubServer server) {
        GameCentreApi.register(server);
        StartApi.register(server);
        HomeApi.register(server);
        CatalogueApi.register(server);
        ForumListApi.register(server);
        UserApi.register(server);
    }
}
