package com.brasadex.elliscar;

import backend.BackendServer;
import backend.Store;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * The backend stand-in, run around a test class ({@code @ClassRule}) or each test ({@code @Rule}): the
 * app's requests go to it meanwhile.
 */
public class Backend extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("elliscar.backend", server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("elliscar.backend");
        server.stop();
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    public Store store() {
        return server.store();
    }

    /** Adds the user to the server and logs the app in as that user. */
    public Store.User logIn(String id, String password) {
        Store.User user = store().addUser(id, password);
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(id, password);
        return user;
    }
}
