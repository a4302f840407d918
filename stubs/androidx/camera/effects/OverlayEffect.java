// Stand-in for CameraX's androidx.camera.effects.OverlayEffect (camera-effects is not served
// here). A renderer is not rebuilt: the frames of the targeted use case pass straight through from
// the camera to the output surface, and the draw listener is kept but never given a frame, so no
// overlay is composited.
package androidx.camera.effects;

import android.graphics.Canvas;
import android.os.Handler;
import android.util.Size;
import androidx.camera.core.CameraEffect;
import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceProcessor;
import androidx.camera.core.SurfaceRequest;
import androidx.core.util.Consumer;
import java.util.concurrent.Executor;
import java.util.function.Function;

public class OverlayEffect extends CameraEffect implements AutoCloseable {
    private Function<Frame, Boolean> onDrawListener;

    public OverlayEffect(int targets, int queueDepth, Handler handler, Consumer<Throwable> errorListener) {
        // queueDepth is not used here, unlike CameraX's OverlayEffect.
        super(targets, handler::post, new PassThrough(handler::post), errorListener);
    }

    public void setOnDrawListener(Function<Frame, Boolean> onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    @Override
    public void close() {
        onDrawListener = null;
    }

    /** One video frame's overlay canvas and geometry. */
    public static final class Frame {
        private final Canvas overlayCanvas;
        private final Size size;
        private final int rotationDegrees;
        private final boolean mirroring;

        Frame(Canvas overlayCanvas, Size size, int rotationDegrees, boolean mirroring) {
            this.overlayCanvas = overlayCanvas;
            this.size = size;
            this.rotationDegrees = rotationDegrees;
            this.mirroring = mirroring;
        }

        public Canvas getOverlayCanvas() {
            return overlayCanvas;
        }

        public Size getSize() {
            return size;
        }

        public int getRotationDegrees() {
            return rotationDegrees;
        }

        public boolean isMirroring() {
            return mirroring;
        }
    }

    /** Hands the output surface to the camera as its input, so frames go through unchanged. */
    private static final class PassThrough implements SurfaceProcessor {
        private final Executor executor;
        private SurfaceRequest request;
        private SurfaceOutput output;

        PassThrough(Executor executor) {
            this.executor = executor;
        }

        @Override
        public void onInputSurface(SurfaceRequest request) {
            this.request = request;
            connect();
        }

        @Override
        public void onOutputSurface(SurfaceOutput output) {
            this.output = output;
            connect();
        }

        private void connect() {
            if (request == null || output == null) return;
            SurfaceOutput out = output;
            request.provideSurface(out.getSurface(executor, event -> out.close()), executor, result -> { });
            request = null;
            output = null;
        }
    }
}
