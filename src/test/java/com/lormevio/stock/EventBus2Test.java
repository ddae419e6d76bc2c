package com.lormevio.stock;

import static org.junit.Assert.assertEquals;

import com.lormevio.stock.common.EventBus2;
import com.lormevio.stock.text.TextHolder;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens register with EventBus2 and get the events they subscribe to until they unregister.
 */
public class EventBus2Test {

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
        Object plain = new Object();
        EventBus2.getInstance().register(screen);
        EventBus2.getInstance().register(plain);
        EventBus2.getInstance().post(new TextHolder("新昵称"));
        EventBus2.getInstance().unregister(screen);
        EventBus2.getInstance().unregister(plain);
        EventBus2.getInstance().post(new TextHolder("later"));
        assertEquals(1, screen.nicknames.size());
        assertEquals("新昵称", screen.nicknames.get(0));
    }
}
