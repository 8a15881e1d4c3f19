/* Stand-in server (tests only): the paths of one area; see StubServer. */
package com.belnerix.morneau.stub;

import java.io.IOException;

public class AccountRoutes implements StubServer.Routes {
    private final StubServer server;

    AccountRoutes(StubServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        return false;
    }
}
