/* Stand-in for the web-container framework's module.IModule (not served). */
package com.android.thinkive.framework.module;

import com.android.thinkive.framework.message.AppMessage;

public interface IModule {
    /** A message for this module; a non-null return is the reply, null leaves it to the handlers. */
    String onMessageReceive(AppMessage message);

    void onModuleMessage(ModuleMessage message);
}
