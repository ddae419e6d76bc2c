/*
 * Plain JUnit test of the EventBus singleton, which dispatches to methods marked with Otto's
 * Subscribe by event type. Registration is shared state, so every registered object is
 * unregistered before the test ends.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;

import com.lormevio.stock.common.EventBus;
import com.lormevio.stock.text.TextHolder;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens register with EventBus and get the events they subscribe to until they unregister.
 */
public class EventBusTest {

    public static class Screen {
        final List<String> nicknames = new ArrayList<>();

        @Subscribe
        public void onNickname(TextHolder holder) {
            nicknames.add(holder.getText());
        }
    }

    @Test
    public void registeredScreensGetPostedEventsUntilUnregistered() {
        Screen screen = new Screen();
        // An object with no subscriber methods can be registered and unregistered without error.
        Object plain = new Object();
        EventBus.getInstance().register(screen);
        EventBus.getInstance().register(plain);
        EventBus.getInstance().post(new TextHolder("新昵称"));
        EventBus.getInstance().unregister(screen);
        EventBus.getInstance().unregister(plain);
        EventBus.getInstance().post(new TextHolder("later"));
        // Only the first post arrives, and it arrived before unregister, so delivery happens
        // during post itself.
        assertEquals(1, screen.nicknames.size());
        assertEquals("新昵称", screen.nicknames.get(0));
    }
}
