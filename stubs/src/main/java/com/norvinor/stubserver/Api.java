/*
 * Registers every area class's routes on the given server, one call per area.
 */
package com.norvinor.stubserver;

/** The calls the server stand-in answers: one area class each, grouped by the app's jobs. */
final class Api {

    private Api() {
    }

    static void register(StubServer server) {
        GameCentreApi.register(server);
        StartApi.register(server);
        HomeApi.register(server);
        HomeTabsApi.register(server);
        CatalogueApi.register(server);
        ForumListApi.register(server);
        ForumApi.register(server);
        ModeratorApi.register(server);
        UserApi.register(server);
        AccountApi.register(server);
        ContentApi.register(server);
        ShopApi.register(server);
        DetailApi.register(server);
        VendorApi.register(server);
        WebGameApi.register(server);
        UsersApi.register(server);
        CommentApi.register(server);
    }
}
