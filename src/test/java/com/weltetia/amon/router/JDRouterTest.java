/*
 * Drives the router's demo screen: each button routes an Intent, and open() builds the activity it
 * names so the extras it shows can be checked. Unknown paths or schemes must start nothing.
 * ServiceLocator is checked for lookup by class and by a service URI added to the route table at
 * run time. setUp initialises the router and builds the demo screen before each test.
 */
package com.weltetia.amon.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.jd.pocdemo.routermodule.RouterActivity;
import com.jd.pocdemo.routermodule.RouterOtherActivity;
import com.weltetia.amon.router.annotation.RouteServiceProvider;
import com.weltetia.amon.router.generate._RouterTableHelper;
import com.weltetia.amon.router.module.RouteMeta;
import com.weltetia.amon.router.service.ServiceLocator;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.modules.jdrouter.RouterTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JDRouterTest {

    private RouterTestActivity demo;

    @Before
    public void setUp() {
        JDRouter.init(RuntimeEnvironment.getApplication());
        demo = Robolectric.buildActivity(RouterTestActivity.class).setup().get();
    }

    /** Clicks a demo button and opens the screen it routed to. */
    private Activity open(int button) {
        demo.findViewById(button).performClick();
        Intent intent = shadowOf(demo).getNextStartedActivity();
        // Only two targets occur in these routes, so any class other than RouterActivity is taken
        // to be RouterOtherActivity.
        Class<? extends Activity> cls = RouterActivity.class.getName().equals(intent.getComponent().getClassName())
                ? RouterActivity.class : RouterOtherActivity.class;
        // Building the target with the routed Intent lets it read and show the extras the router
        // put on it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String shown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.router_extras)).getText().toString();
    }

    @Test
    public void firstSwitchOpensRouterActivityWithExtras() {
        Activity target = open(R.id.first_switch_btn);
        assertEquals(RouterActivity.class, target.getClass());
        assertEquals("testkey=teststring", shown(target));
    }

    @Test
    public void noParamsOpensRouterActivityWithNone() {
        Activity target = open(R.id.first_switch_noparams_btn);
        assertEquals(RouterActivity.class, target.getClass());
        // With no extras, the target shows the router_no_extras string instead of key=value text.
        assertEquals(demo.getString(R.string.router_no_extras), shown(target));
    }

    @Test
    public void barePathOpensRouterOtherActivity() {
        assertEquals(RouterOtherActivity.class, open(R.id.first_switch_other_btn).getClass());
    }

    @Test
    public void unknownRouteOpensNothing() {
        // A path with no route and a scheme with no routes both resolve to nothing, so no activity
        // is queued.
        JDRouter.build(demo, "testscheme://testhost/router/NoSuchActivity").navigation();
        JDRouter.build(demo, "otherscheme://testhost/router/RouterActivity").navigation();
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    public static class Greeter {
        /**
         * Counts calls to create(), so the test can tell whether URI lookups make a new instance
         * or reuse one.
         */
        static int made;

        /**
         * Marks the factory the locator calls when it must make a Greeter for a service route.
         */
        @RouteServiceProvider
        public static Greeter create() {
            made++;
            return new Greeter();
        }
    }

    @Test
    public void serviceLocatorResolvesByClassAndUri() {
        Greeter registered = new Greeter();
        ServiceLocator.register(Greeter.class, registered);
        assertSame(registered, ServiceLocator.getRegisteredService(Greeter.class));

        _RouterTableHelper.addRouterUri(new RouteMeta("service", "demo", "/greeter", Greeter.class, true));
        Uri uri = Uri.parse("service://demo/greeter");
        Object first = ServiceLocator.resolveService(uri);
        assertSame(first, ServiceLocator.getService(Greeter.class, uri));
        // The URI lookup made its instance through create() once, not the instance registered by
        // class above, and the class-plus-URI lookup reused it.
        assertEquals(1, Greeter.made);
        assertNull(ServiceLocator.resolveService(Uri.parse("service://demo/none")));
    }
}
