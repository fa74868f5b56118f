// Stand-in for the Flutter embedding: an engine with its Dart side (DartExecutor) and its plugin
// registry, which attaches each added plugin with a binding on the engine's messenger.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = plugin -> plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(dartExecutor));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void destroy() {
        dartExecutor.onDetachedFromJNI();
    }
}
