/*
 * Drives ZAnalyticsManager as JavaScript would and checks what reaches Segment and CleverTap.
 * Setup clears the process-wide AnalyticsManager and lets the module configure a new Segment
 * client. It then adds ProcessedEvents to that client and waits until Segment runs, so next()
 * hands back each event the test sends. CleverTap's default instance outlives a test, so the
 * checks use event names no other test sends, count screens or take the last profile.
 */
package com.tortetor.zapflexi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.react.bridge.ReadableMap;
import com.segment.analytics.kotlin.core.Analytics;
import com.segment.analytics.kotlin.core.BaseEvent;
import com.segment.analytics.kotlin.core.IdentifyEvent;
import com.segment.analytics.kotlin.core.ScreenEvent;
import com.segment.analytics.kotlin.core.Settings;
import com.segment.analytics.kotlin.core.System;
import com.segment.analytics.kotlin.core.TrackEvent;
import com.segment.analytics.kotlin.core.platform.Plugin;
import com.segment.analytics.kotlin.core.utilities.JsonUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function2;
import kotlin.reflect.KClass;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.analytics.AnalyticsManager;

@RunWith(RobolectricTestRunner.class)
public class ZAnalyticsManagerTest {
  /**
   * Key for Segment's System state; awaitRunning reads it and next() dispatches to it.
   */
  private static final KClass<System> SYSTEM_STATE = JvmClassMappingKt.getKotlinClass(System.class);

  /**
   * JUnit makes a new test object per test method, so each test gets its own queue.
   */
  private final ProcessedEvents segment = new ProcessedEvents();
  private ZAnalyticsManager module;
  private CleverTapAPI cleverTap;

  @Before
  public void configure() throws Exception {
    // Must come before configure(), or the static fields would still hold the previous test's
    // manager.
    forgetAnalyticsManager();
    module = LaunchedApp.reactContext().getNativeModule(ZAnalyticsManager.class);
    module.configure();
    // The plugin only sees events processed after it joins, so it is added before any event is
    // sent.
    awaitRunning(AnalyticsManager.Companion.getAnalytics().add(segment));
    cleverTap = CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication());
  }

  @Test
  public void eventsReachSegmentAndCleverTap() throws Exception {
    LaunchedApp.launch();

    module.sendEventSegment("Trip Started", map("car", "KA01", "seats", 4.0));
    module.sendEventCleverTap("Trip Ended", map("car", "KA01", "paid", true));

    TrackEvent tracked = (TrackEvent) segment.next();
    assertEquals("Trip Started", tracked.getEvent());
    // Compared as Segment's JSON form of the sent map, so each value must pass on unchanged.
    assertEquals(json(map("car", "KA01", "seats", 4.0)), tracked.getProperties());
    // Exactly one Trip Ended push, whose map equals the sent one, with true still a Boolean.
    assertEquals(
        Collections.singletonList(map("car", "KA01", "paid", true).toHashMap()),
        cleverTapEvents("Trip Ended"));
  }

  @Test
  public void identifySendsEveryTraitAsTextWithTheIdTraitAsUserId() throws Exception {
    module.sendIdentityEvent(map("id", 1234.0, "name", "Asha", "verified", true));

    IdentifyEvent identified = (IdentifyEvent) segment.next();
    // The double 1234.0 turns into the text "1234.0", which serves both as userId and as the id
    // trait; true likewise turns into "true".
    assertEquals("1234.0", identified.getUserId());
    assertEquals(json(map("id", "1234.0", "name", "Asha", "verified", "true")), identified.getTraits());
    List<Map<String, Object>> profiles = cleverTap.getLoginProfiles();
    // Only the last profile is compared, since the shared instance may keep earlier tests'
    // profiles; it holds Identity and Name, without verified.
    assertEquals(map("Identity", "1234.0", "Name", "Asha").toHashMap(), profiles.get(profiles.size() - 1));
  }

  @Test
  public void screenIsSentToBothPlatformsOnlyWithACurrentActivity() throws Exception {
    // No activity is current yet, so this screen reaches neither platform.
    module.setScreen("Splash");
    LaunchedApp.launch();
    module.setScreen("Home");

    // Home being the first event Segment processes shows that Splash never reached it.
    assertEquals("Home", ((ScreenEvent) segment.next()).getName());
    assertEquals(0, Collections.frequency(cleverTap.getRecordedScreens(), "Splash"));
    assertEquals(1, Collections.frequency(cleverTap.getRecordedScreens(), "Home"));
  }

  @Test
  public void resetShutsTheTrackersDown() throws Exception {
    module.reset();
    module.sendEventCleverTap("Feedback Given", map("stars", 5.0));

    // Set by ProcessedEvents.shutdown, so reset must shut Segment's client and its plugins down.
    assertTrue(segment.shutDown);
    assertEquals(Collections.emptyList(), cleverTapEvents("Feedback Given"));
  }

  /** The manager lives as long as the process; each test's app starts with none. */
  private static void forgetAnalyticsManager() throws ReflectiveOperationException {
    // These are static fields, hence the null target; a renamed field fails setup with
    // NoSuchFieldException.
    for (String name : new String[] {"instance", "analytics"}) {
      Field field = AnalyticsManager.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, null);
    }
  }

  /** Waits until Segment has started; with no network here, its settings fetch fails at once. */
  private static void awaitRunning(Analytics analytics) throws InterruptedException {
    // At most 500 polls 10 ms apart, about five seconds plus the time each query takes.
    for (int i = 0; i < 500; i++) {
      System system = blocking((scope, continuation) ->
          analytics.getStore().currentState(SYSTEM_STATE, continuation));
      if (system != null && system.getRunning()) {
        return;
      }
      Thread.sleep(10);
    }
    throw new AssertionError("Segment did not start");
  }

  private static <T> T blocking(Function2<CoroutineScope, Continuation<? super T>, Object> block)
      throws InterruptedException {
    // runBlocking blocks this thread until the suspend block finishes, which lets Java call
    // Segment's suspend store methods.
    return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
  }

  private List<Map<String, Object>> cleverTapEvents(String name) {
    return cleverTap.getPushedEvents().stream()
        .filter(event -> name.equals(event.getKey()))
        .map(Map.Entry::getValue)
        .collect(Collectors.toList());
  }

  /** A map as JavaScript hands it to a module. */
  private static ReadableMap map(Object... keysAndValues) {
    HashMap<String, Object> values = new HashMap<>();
    // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException, and a
    // repeated key keeps its last value.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      values.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    // Each toHashMap call gives a fresh copy, so a module that changes its map can't alter what
    // the assertions compare.
    return () -> new HashMap<>(values);
  }

  private static Object json(ReadableMap map) {
    return JsonUtils.toJsonElement(map.toHashMap());
  }

  /** A Segment plugin that keeps every event Segment processes. */
  private static final class ProcessedEvents implements Plugin {
    private final BlockingQueue<BaseEvent> events = new LinkedBlockingQueue<>();
    private Analytics analytics;
    /**
     * Volatile since shutdown may run on a thread other than the test's.
     */
    private volatile boolean shutDown;

    BaseEvent next() throws InterruptedException {
      BaseEvent event = events.poll(2, TimeUnit.SECONDS);
      if (event == null) {
        // Segment's start-up queue hears "running" and "not running" out of order when the settings
        // fetch fails at once, and then holds events; telling it again that Segment runs releases them.
        blocking((scope, continuation) -> analytics.getStore().dispatch(
            new System.ToggleRunningAction(true), SYSTEM_STATE, continuation));
        event = events.poll(20, TimeUnit.SECONDS);
      }
      assertNotNull("Segment processed no event", event);
      return event;
    }

    @Override
    public Type getType() {
      // Enrichment plugins see every event, so track, identify and screen events all reach
      // execute.
      return Type.Enrichment;
    }

    @Override
    public Analytics getAnalytics() {
      return analytics;
    }

    @Override
    public void setAnalytics(Analytics analytics) {
      this.analytics = analytics;
    }

    @Override
    public void setup(Analytics analytics) {
      this.analytics = analytics;
    }

    @Override
    public BaseEvent execute(BaseEvent event) {
      events.add(event);
      return event;
    }

    @Override
    public void update(Settings settings, UpdateType type) {}

    @Override
    public void shutdown() {
      shutDown = true;
    }
  }
}
