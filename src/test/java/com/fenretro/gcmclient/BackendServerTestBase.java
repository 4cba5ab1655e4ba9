package com.fenretro.gcmclient;

import android.app.Application;
import android.os.Bundle;

import com.fenretro.gcmclient.messages.Message;
import com.fenretro.gcmclient.messages.MessageFactory;
import com.fenretro.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the stand-in backend server on a free loopback port and points new GCMClient() at it
 * through the com.fenretro.gcm.server setting. The plain Application keeps these tests free of
 * the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class BackendServerTestBase {

    protected BackendServer server;
    protected GCMClient client;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start(0);
        System.setProperty("com.fenretro.gcm.server", server.getUrl());
        client = new GCMClient();
    }

    @After
    public void stopServer() {
        System.clearProperty("com.fenretro.gcm.server");
        server.stop();
    }

    /** Registers a user and returns the authentication key. */
    protected String register(String registrationId, String phone, String internationalPhone) throws Exception {
        Result result = client.register(registrationId, phone, internationalPhone);
        assertTrue(result.isSuccess());
        return (String) result.getContent();
    }

    /** The one push waiting for a registration id, as the app builds it from the intent extras. */
    protected Message takeOnlyMessage(String registrationId) {
        List<Map<String, String>> pushes = server.takePushes(registrationId);
        assertEquals(1, pushes.size());
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : pushes.get(0).entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        return MessageFactory.buildMessage(extras);
    }
}
