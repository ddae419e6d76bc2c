/*
 * Helpers for the ad module's Robolectric tests. waitUntil pumps the main looper in small steps so
 * that results from worker threads get delivered. settle drains what earlier tests left running
 * and discards the LocalBroadcastManager singleton. posts counts the requests recorded by
 * BackendServer. settle belongs before a test builds its screens, because those screens register
 * with whatever instance exists when they are built.
 */
package com.belnorex.yyad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/**
 * Waiting for the module's worker threads, and counting what reached the backend stand-in.
 */
class AdTestSupport {

  /** Runs the main looper until the condition holds; the module's worker threads run meanwhile. */
  static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
    // The 30 s deadline is real time, while each pass moves the simulated main-looper clock on by
    // 16 ms. The condition is checked right after idling, so a condition that already holds
    // returns on the first pass without sleeping.
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      if (condition.call()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      Thread.sleep(20);
    }
  }

  /**
   * Lets loads that earlier tests of this JVM left running end before a test starts: their results
   * arrive on the shared main looper and their broadcasts go through the one LocalBroadcastManager,
   * where a new service page would take them for its own. Pages that earlier tests left open stay
   * registered there and would start loads of their own on this test's broadcasts, so the test
   * gets a LocalBroadcastManager of its own.
   */
  static void settle() throws Exception {
    for (int i = 0; i < 20; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
    instance.setAccessible(true);
    // Clearing the static field makes the next getInstance build a fresh manager, so receivers
    // from earlier pages stay on the old one.
    instance.set(null, null);
  }

  /** How many POSTs to path reached the stand-in whose field key has value (null: any, "": none). */
  static int posts(String path, String key, String value) {
    int count = 0;
    for (BackendServer.Received post : BackendServer.received()) {
      String field = post.fields.get(key);
      // A null value matches every post and an empty value matches only posts without the field.
      // Any other value must equal the field. For example, posts(QUERY, "pageId", "") counts
      // queries that carry no pageId.
      boolean matches = value == null || (value.isEmpty() ? field == null : value.equals(field));
      if (post.path.equals(path) && matches) {
        count++;
      }
    }
    return count;
  }
}
