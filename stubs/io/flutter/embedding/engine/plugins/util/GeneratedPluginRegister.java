// Stand-in for the Flutter embedding: registers the plugins that the Flutter tool generates from
// the Dart side's pubspec. That side is not part of this host, so there are none to register.
package io.flutter.embedding.engine.plugins.util;

import io.flutter.embedding.engine.FlutterEngine;

public class GeneratedPluginRegister {
    public static void registerGeneratedPlugins(FlutterEngine flutterEngine) {
    }
}
