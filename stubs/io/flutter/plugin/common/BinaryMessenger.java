// Stand-in for the Flutter embedding (not served by any registry here): the messenger between the
// native side and Dart, carrying method calls by channel name. Only what this app calls.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, String method, Object arguments);
}
