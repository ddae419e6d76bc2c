/*
 * Callback with a single method, which the web view runs on the UI thread when the page asks to
 * close.
 */
package cn.com.solrinix.kaihu.webview;

/**
 * Called back when the account-opening page closes itself.
 */
public interface a {
    void a();
}
