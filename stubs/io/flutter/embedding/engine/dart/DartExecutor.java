// Stand-in for the Flutter embedding: the engine's messenger, playing the Dart side. It keeps each
// channel's handler, records every call that native code sends toward Dart, and lets the start or a
// test send a call from Dart to a channel's handler and read the handler's answer.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** A call received by Dart: channel, method and arguments. */
    public static final class DartCall {
        public final String channel;
        public final MethodCall call;

        DartCall(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + " " + call.method + " " + call.arguments;
        }
    }

    /** The answer of a native handler to a call from Dart; answered stays false when it gave none. */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<DartCall> received = new ArrayList<>();
    private boolean attached = true;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments) {
        if (attached) {
            received.add(new DartCall(channel, new MethodCall(method, arguments)));
        }
    }

    /** Once the engine is destroyed, Dart is gone and calls sent to it are dropped, as in Flutter. */
    public void onDetachedFromJNI() {
        attached = false;
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** Dart calls method on channel; with no handler set, the answer is notImplemented, as in Flutter. */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** The calls Dart received on channel under method, oldest first. */
    public List<Object> argumentsOf(String channel, String method) {
        List<Object> found = new ArrayList<>();
        for (DartCall dartCall : received) {
            if (dartCall.channel.equals(channel) && dartCall.call.method.equals(method)) {
                found.add(dartCall.call.arguments);
            }
        }
        return found;
    }
}
