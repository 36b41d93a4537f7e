package com.telravan.assistant.odoo;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

import stubs.StubServer;

/** The stand-in servers a test starts (a rule of the test): each serves until the test ends. */
public final class StandIns extends ExternalResource {
    private final List<StubServer> started = new ArrayList<>();

    <T extends StubServer> T start(T server) {
        server.start();
        started.add(server);
        return server;
    }

    @Override
    protected void after() {
        started.forEach(StubServer::close);
    }
}
