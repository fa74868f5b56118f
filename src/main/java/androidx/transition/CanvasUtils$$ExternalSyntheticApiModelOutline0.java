/*
 * Static helpers that each make a single direct call on platform classes: building a tracing
 * config builder, a named binder or a video performance point, and casting to and reading from a
 * media parser input reader.
 */
package androidx.transition;

import android.media.MediaCodecInfo;
import android.media.MediaParser;
import android.os.Binder;
import android.webkit.TracingConfig;

// Outlined calls to platform APIs that are not present on every API level.
public final class CanvasUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * Empty body, so calling it has no effect.
     */
    public static void doNothing() {
    }

    public static TracingConfig.Builder createTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    public static Binder createBinder(String str) {
        return new Binder(str);
    }

    /**
     * A non-reader object makes this cast throw ClassCastException, while null passes through
     * unchanged.
     */
    public static MediaParser.InputReader asInputReader(Object obj) {
        return (MediaParser.InputReader) obj;
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int i, int i2, int i3) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(i, i2, i3);
    }

    public static long getInputLength(MediaParser.InputReader inputReader) {
        return inputReader.getLength();
    }

    /**
     * Reads at most i2 bytes into bArr starting at offset i and passes the reader's result
     * straight back.
     */
    public static int readInput(MediaParser.InputReader inputReader, byte[] bArr, int i, int i2) throws java.io.IOException {
        return inputReader.read(bArr, i, i2);
    }
}
