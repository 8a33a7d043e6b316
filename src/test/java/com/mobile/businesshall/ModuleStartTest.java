/*
 * Checks what creating the main process's content providers sets up, with no activity started, and
 * what two of those providers answer to ContentResolver.call, the way another process would send
 * the request. Before each test the providers are created and a resolver is fetched. The
 * preference test relies on order: it saves, reads, clears and then reads again, and each step
 * depends on the one before.
 */
package com.mobile.businesshall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.mobile.businesshall.common.ModuleApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hall's start through its providers, and what other processes ask of them. */
@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {
    /**
     * Set again before each test, so every test uses the resolver of the application that the
     * providers were just created in.
     */
    private ContentResolver resolver;

    @Before
    public void startProcess() throws Exception {
        // The providers must exist before resolver.call can reach them, and the first test checks
        // what creating them did on their own.
        HallProcess.start();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void providersStartTheModuleBeforeAnyScreen() {
        // No screen is built in this test, so the module's application context can only have been
        // set while the providers were created.
        assertSame(RuntimeEnvironment.getApplication(), ModuleApplication.getApplicationContext());
    }

    @Test
    public void anotherProcessSavesReadsAndClearsAPreference() {
        Uri uri = Uri.parse("content://com.mobile.businesshall.ModuleInitProvider");
        Bundle save = new Bundle();
        save.putString("type", "String");
        save.putString("key", "bh_test_key");
        save.putString("value", "138");
        // A save gives back no result Bundle, so null is the expected answer rather than a
        // failure.
        assertNull(resolver.call(uri, "saveSharedPreference", null, save));

        Bundle get = new Bundle();
        get.putString("type", "String");
        get.putString("key", "bh_test_key");
        // A read must name the same type and key as the save, and the stored value comes back
        // under "value".
        assertEquals("138", resolver.call(uri, "getSharedPreference", null, get).getString("value"));

        resolver.call(uri, "clearSharedPreference", null, null);
        // After clearSharedPreference the same read still returns a Bundle, and its "value" is the
        // empty string rather than null.
        assertEquals("", resolver.call(uri, "getSharedPreference", null, get).getString("value"));
    }

    @Test
    public void dataTransProviderAnswersAccountInfoAndDistinctId() {
        Uri uri = Uri.parse("content://com.miui.businesshall.BusinessDataTransProvider");
        // No account has signed in, so there is no token to hand out.
        assertNull(resolver.call(uri, "getAccountInfo", null, null));
        String id = resolver.call(uri, "getDistinctId", null, null).getString("distinctId");
        assertNotNull(id);
        // Two separate calls give the same id, so the id is kept between requests and not made new
        // for each call.
        assertEquals(id, resolver.call(uri, "getDistinctId", null, null).getString("distinctId"));
        assertFalse(id.isEmpty());
    }
}
