/*
 * Drives a native face-model renderer from a GL render thread while other threads change its
 * settings. The bridge object exists only from onSurfaceCreated to onSurfaceDestroyed. Touch,
 * draw-flag, scale and rotation changes are posted to the render thread through
 * renderView.queueEvent. Model loads go into a two-slot queue that update drains one per frame.
 * Surface sizes are kept in volatile fields and applied at the start of the next frame, and the
 * STARTED, MODEL_SHOWN and STOPPED states reach listeners through the dispatcher built from the
 * constructor's Handler.
 */
package com.taldarex.captu;

import android.graphics.PointF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.sf.qualitycheck.Check;

final class DefaultFaceModelRenderer implements GLTextureView.Renderer, FaceModelRenderer {
  private final GLTextureView renderView;
  private final FaceCaptureListenerDispatchers listenerDispatchers;
  /**
   * Holds at most two pending model loads. offer returns false when both slots are taken, so a
   * third setModel before the next frames is dropped without error. Pending loads are discarded in
   * destroy.
   */
  private final Queue<Runnable> modelLoadQueue = new ArrayBlockingQueue<>(2);
  /**
   * Created and closed only in the surface callbacks, so every task checks it for null: it is null
   * before onSurfaceCreated and after onSurfaceDestroyed.
   */
  @Nullable private FaceModelRendererBridge bridge;
  private volatile boolean screenSizeUpdated = false;
  /**
   * -1 means no size is known yet, and shouldRender skips drawing until onSurfaceChanged supplies
   * positive values.
   */
  private volatile int screenWidth = -1;
  private volatile int screenHeight = -1;
  @NonNull private volatile Set<DrawFlag> drawFlags = Collections.emptySet();

  public DefaultFaceModelRenderer(GLTextureView renderView, Handler handler) {
    this.renderView = renderView;
    listenerDispatchers = FaceCaptureListenerDispatchers.with(handler);
  }

  @Override public void setModel(@Nullable final FaceModel faceModel) {
    // A null model also fails the instanceof test, so it is rejected with the same exception
    // despite the @Nullable annotation.
    if (faceModel instanceof NativeBridgeMapper.FaceModelAdapter == false) {
      throw new IllegalArgumentException("can only accept BridgeUtils$FaceModelAdapter");
    }
    // The task runs from update during onDrawFrame, so the bridge is changed only on the render
    // thread.
    modelLoadQueue.offer(new Runnable() {
      @Override public void run() {
        if (bridge == null) {
          return;
        }

        bridge.setFaceModel(((NativeBridgeMapper.FaceModelAdapter) faceModel).getBridge());
        notifyStateChanged(ModelRenderer.State.MODEL_SHOWN);
      }
    });
  }

  @Override public void touch(
      @NonNull final PointF pointF,
      @NonNull final TouchState state
  ) {
    Check.notNull(pointF, "pointF");
    Check.notNull(state, "state");
    // The point and state are captured now. The event is dropped if no bridge exists when it runs.
    renderView.queueEvent(new Runnable() {
      @Override public void run() {
        if (bridge != null) {
          bridge.touch(pointF, NativeBridgeMapper.from(state));
        }
      }
    });
  }

  @NonNull @Override public Set<DrawFlag> getDrawFlags() {
    return drawFlags;
  }

  @Override public void setDrawFlags(@NonNull final Set<DrawFlag> flags) {
    // An empty set is rejected. The field changes at once so getDrawFlags reflects it, but the
    // bridge gets the mapped mode only if it exists when the queued event runs.
    Check.notEmpty(flags, "flags");
    drawFlags = flags;
    renderView.queueEvent(new Runnable() {
      @Override public void run() {
        if (bridge != null) {
          bridge.setDrawMode(NativeBridgeMapper.from(flags));
        }
      }
    });
  }

  @Override public void setModelScale(final float scale) {
    renderView.queueEvent(new Runnable() {
      @Override public void run() {
        if (bridge != null) {
          bridge.setModelScale(scale);
        }
      }
    });
  }

  @Override public void setMaxModelRotation(final float degrees) {
    renderView.queueEvent(new Runnable() {
      @Override public void run() {
        if (bridge != null) {
          bridge.setMaxModelRotation(degrees);
        }
      }
    });
  }

  @Override public void addStateChangeListener(
      @NonNull final ModelRenderer.StateChangeListener listener
  ) {
    listenerDispatchers.rendererState().add(listener);
  }

  @Override public void removeStateChangeListener(
      @NonNull final ModelRenderer.StateChangeListener listener
  ) {
    listenerDispatchers.rendererState().remove(listener);
  }

  @Override public void onSurfaceCreated(@NonNull GL10 gl, EGLConfig config) {
    gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    createBridge();
    notifyStateChanged(ModelRenderer.State.STARTED);
  }

  @Override public void onSurfaceChanged(GL10 gl, int w, int h) {
    setScreenSize(w, h);
  }

  @Override public void onDrawFrame(@NonNull GL10 gl) {
    update();
    render(gl);
  }

  @Override public void onSurfaceDestroyed() {
    notifyStateChanged(ModelRenderer.State.STOPPED);
    // Listeners hear STOPPED before the bridge is closed and pending model loads are cleared.
    destroy();
  }

  private void createBridge() {
    bridge = FaceModelRendererBridge.create();
  }

  private void update() {
    // The bridge only exists between surface creation and surface destruction.
    if (bridge == null) {
      return;
    }

    // setScreenSize writes this flag after width and height, so seeing it set here also makes both
    // new sizes visible. The size is pushed to the bridge once per change, not every frame.
    if (screenSizeUpdated) {
      bridge.setScreenSize(screenWidth, screenHeight);
      screenSizeUpdated = false;
    }

    // At most one model load runs per frame, so two queued loads take two frames.
    Runnable task = modelLoadQueue.poll();
    if (task != null) {
      task.run();
    }
  }

  private void render(@NonNull GL10 gl) {
    // Without a positive size the buffers are neither cleared nor drawn.
    if (bridge != null && shouldRender()) {
      gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
      bridge.draw();
    }
  }

  private void setScreenSize(int width, int height) {
    screenWidth = width;
    screenHeight = height;
    screenSizeUpdated = true;
  }

  private void destroy() {
    if (bridge != null) {
      bridge.close();
      bridge = null;
    }
    modelLoadQueue.clear();
    screenHeight = -1;
    screenWidth = -1;
  }

  private boolean shouldRender() {
    return screenWidth > 0 && screenHeight > 0;
  }

  private void notifyStateChanged(@NonNull ModelRenderer.State state) {
    listenerDispatchers.rendererState().dispatch().onStateChanged(state);
  }
}
