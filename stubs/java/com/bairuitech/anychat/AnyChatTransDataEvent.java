// Stand-in for the video-chat SDK's buffer transfer callback (the SDK cannot be had here).
package com.bairuitech.anychat;

public interface AnyChatTransDataEvent {
    void OnAnyChatTransBuffer(int dwUserId, byte[] buf, int len);
}
