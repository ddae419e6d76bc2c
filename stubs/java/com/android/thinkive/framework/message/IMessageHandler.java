/* Stand-in for the web-container framework's message.IMessageHandler (not served). */
package com.android.thinkive.framework.message;

import android.content.Context;

public interface IMessageHandler {
    /** Handles a message a page sent; the return is the reply the page gets. */
    String handlerMessage(Context context, AppMessage message);
}
