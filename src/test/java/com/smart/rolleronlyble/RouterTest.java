/*
 * Builds DemoApplication.NativeUrlHandler from a PageConfigure.NavigationConfigure whose code,
 * URL, action and category the handler helper sets, calls onUrlHandle and reads the intents
 * Robolectric records. The first test checks that data, action, category, package and passed
 * extras reach the intent. The second varies the Context and the for-result flag: from the
 * application a for-result call starts nothing, from an activity it starts for result with the
 * given code, a plain start from the application adds FLAG_ACTIVITY_NEW_TASK, and an empty URL
 * starts nothing.
 */
package com.smart.rolleronlyble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.smart.rolleronlyble.activity.ServicePolicyInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 14: DemoApplication.NativeUrlHandler opens a registered native page from its URL. */
public class RouterTest extends AppTest {
    /**
     * Serves as both the configured intent URL and the URL passed to onUrlHandle, so the tests
     * expect it as the intent's data.
     */
    private static final String URL = "link://router/roomList?id=3";

    private static DemoApplication.NativeUrlHandler handler(String action, String category) {
        PageConfigure.NavigationConfigure config = new PageConfigure.NavigationConfigure();
        config.navigationCode = "roomList";
        config.navigationIntentUrl = URL;
        config.navigationIntentAction = action;
        config.navigationIntentCategory = category;
        return new DemoApplication.NativeUrlHandler(config);
    }

    @Test
    public void urlOpensThePageWithItsExtras() {
        ServicePolicyInfoActivity from = launch(ServicePolicyInfoActivity.class);
        Bundle extras = new Bundle();
        extras.putString("room", "Bedroom");
        // false asks for a plain start, so the request code 0 plays no part in the asserts.
        handler(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT).onUrlHandle(from, URL, extras, false, 0);

        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(URL, started.getDataString());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals(from.getPackageName(), started.getPackage());
        assertEquals("Bedroom", started.getStringExtra("room"));
    }

    @Test
    public void theContextDecidesHowThePageStarts() {
        ServicePolicyInfoActivity from = launch(ServicePolicyInfoActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // Null action and category show that neither is set on the intent when not configured.
        DemoApplication.NativeUrlHandler handler = handler(null, null);

        // for a result: the application cannot; an activity starts it with the request code
        handler.onUrlHandle(app, URL, null, true, 7);
        assertNull(shadowOf(app).getNextStartedActivity());
        handler.onUrlHandle(from, URL, null, true, 7);
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertNull(forResult.intent.getAction());
        assertNull(forResult.intent.getCategories());
        // The for-result start is also recorded as a plain start, so taking it here empties the
        // activity's list.
        shadowOf(from).getNextStartedActivity();   // it is listed among the started ones too

        // from the application: in a new task
        handler.onUrlHandle(app, URL, null, false, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(URL, started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // no URL: nothing
        handler.onUrlHandle(from, "", null, false, 0);
        // The application's list is empty again, so the empty URL started nothing there either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
