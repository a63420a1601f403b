/*
 * Coordinates a camera manager, an attached capture view and a face capture system that exists
 * only between the camera preview starting and the system being released. Attaching a view
 * registers this module as its surface-texture and tap listener and resumes it. A surface texture
 * opens the camera onto it, and the preview-started event builds a new capture system from the
 * camera and its frame producer, wires it up and hands it to the view. Capture commands require a
 * system to exist and forward to it, while camera and system events are relayed to client
 * listeners through dispatchers created with the listener handler. One lock guards both the view
 * and the system reference.
 */
package com.taldarex.captu;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Set;

import net.sf.qualitycheck.Check;

import timber.log.Timber;

/**
 * This is the default face capture module implementation, this class is responsible for coordinating
 * the camera, the captureView and the face capture system.
 */
/* package */ final class DefaultFaceCaptureModule implements FaceCaptureModule,
        FaceCaptureSystem.StatusMessageChangeListener,
        FaceCaptureSystem.TargetPoseChangeListener,
        FaceCaptureSystem.CapturePredicatesChangeListener,
        CaptureSystem.StateChangeListener,
        SurfaceTextureListener,
        CaptureView.TapListener,
        CaptureModule.CameraStateChangeListener {

    /**
     * Both rect getters return a copy of this whenever no capture system exists, so a caller
     * changing the rect it got cannot change what later calls return.
     */
    private static final Rect EMPTY_RECT = new Rect();

    /**
     * Source of the camera and frame producer; the constructor registers this module as its state
     * listener and close() clears that registration.
     */
    private final CaptureCameraManager cameraManager;
    private final CaptureSystem.Factory<FaceCaptureSystem> captureSystemFactory;
    /**
     * Finalise and export results are posted to this handler, so client callbacks run on its
     * thread rather than on the thread the capture system calls back on.
     */
    private final Handler listenerHandler;
    /**
     * Holds the client listeners added through the facade methods at the end of the class, one
     * group per event type, and fans each relayed event out to them.
     */
    private final FaceCaptureListenerDispatchers listenerDispatchers;
    private final ResourcesProvider resourcesProvider;

    /**
     * Set by attachViewInternal and cleared by detachViewInternal; createCaptureSystem builds
     * nothing while this is null.
     */
    @Nullable private FaceCaptureView captureView;

    /**
     * Null until onPreviewStarted builds a system with an attached view and an available camera
     * and frame producer; cleared again by releaseCaptureSystemInternal, after which the capture
     * commands throw.
     */
    @Nullable private FaceCaptureSystem captureSystem;
    /**
     * Every read and write of captureView and captureSystem in this class happens while holding
     * this lock.
     */
    private final Object lock = new Object();

    public DefaultFaceCaptureModule(@NonNull CaptureCameraManager cameraManager,
                                    @NonNull Handler listenerHandler,
                                    @NonNull CaptureSystem.Factory<FaceCaptureSystem> captureSystemFactory,
                                    @NonNull ResourcesProvider resourcesProvider) {
        this.cameraManager = cameraManager;
        this.listenerHandler = listenerHandler;
        this.captureSystemFactory = captureSystemFactory;
        this.resourcesProvider = resourcesProvider;
        this.listenerDispatchers = FaceCaptureListenerDispatchers.with(listenerHandler);
        // Registering here means camera events reach this module even before any view is attached.
        this.cameraManager.setCameraStateChangeListener(this);
    }

    /**
     * {@inheritDoc}
     *
     * @deprecated Use {@link #attachView(FaceCaptureView)} instead
     */
    @Override
    @Deprecated
    public void attach(@NonNull FaceCaptureView view) {
        attachView(view);
    }

    @Override
    public void attachView(@NonNull FaceCaptureView view) {
        // Listeners are set before the view resumes, so any surface texture event the resumed view
        // raises already reaches this module and opens the camera.
        attachViewInternal(view);
        resumeView();
    }

    @Nullable
    @Override
    public FaceCaptureView detachView() {
        // The camera is closed, then the view paused, then detached; the capture system is not
        // closed here and stays until released, closed, or replaced on the next preview start.
        cameraManager.closeCamera();
        pauseView();
        return detachViewInternal();
    }

    /**
     * {@inheritDoc}
     *
     * @deprecated Use {@link #attachView(FaceCaptureView)} instead as it attaches and resumes
     *
     * <p>
     * This method only logs a warning.
     * </p>
     */
    @Deprecated
    @Override
    public void resume() {
        // Has no effect beyond the warning; attachView already resumes the view.
        Timber.w("Deprecated method resume() called. Use only" +
                " attachView(FaceCaptureView) instead.");
    }

    /**
     * {@inheritDoc}
     *
     * @deprecated Use {@link #detachView()} instead as it detaches and pauses
     *
     * <p>
     * This method detaches the view but you need to call {@link #attachView(FaceCaptureView)} to
     * re-attach the view.
     * </p>
     */
    @Override
    @Deprecated
    public void pause() {
        Timber.w("Deprecated method pause() called. Use detachView() instead.");
        // Because this detaches the view, a later call to the deprecated resume() cannot bring it
        // back; attachView must be called again.
        detachView();
    }

    @Override
    public void close() {
        // Detaches without pausing the view or closing the camera, stops receiving camera events,
        // and finally releases and closes any capture system.
        detachViewInternal();
        cameraManager.setCameraStateChangeListener(null);
        closeCaptureSystemIfNeeded();
    }

    /**
     * @deprecated This method is a leaky abstraction, it allows a client to call close() on
     * the capture system while this module still holds a reference to it. Use
     * {@link #releaseCaptureSystem()} instead.
     */
    @Nullable
    @Override
    @Deprecated
    public FaceCaptureSystem getCaptureSystem() {
        Timber.w("Deprecated method getCaptureSystem() called. FaceCaptureSystem might not" +
                " behave correctly after this call, use releaseCaptureSystem() instead");

        // The module keeps its own reference, so a caller closing the returned system leaves the
        // module pointing at a closed system.
        synchronized (lock) {
            return captureSystem;
        }
    }

    @Nullable
    @Override
    public FaceCaptureSystem.CaptureFailure getCaptureFailure() {
        synchronized (lock) {
            // Returns null both when there is no system and when the system reports no failure.
            return captureSystem != null ? captureSystem.getCaptureFailure() : null;
        }
    }

    @NonNull
    @Override
    public Rect getTargetFaceRect() {
        synchronized (lock) {
            return captureSystem != null ? captureSystem.getTargetFaceRect() : new Rect(EMPTY_RECT);
        }
    }

    @NonNull
    @Override
    public Rect getDetectedFaceRect() {
        synchronized (lock) {
            return captureSystem != null ? captureSystem.getDetectedFaceRect() : new Rect(EMPTY_RECT);
        }
    }

    @Nullable
    @Override
    public FaceCaptureSystem releaseCaptureSystem() {
        // After this the module holds no system and the caller owns the returned one; capture
        // commands throw until the next preview start builds another.
        return releaseCaptureSystemInternal();
    }

    @Nullable
    @Override
    public CaptureCamera getCamera() {
        return cameraManager.getCamera();
    }

    @NonNull
    @Override
    public CaptureCamera.Facing getCameraFacing() {
        return cameraManager.getCameraFacing();
    }

    @Override
    public void setCameraFacing(@NonNull CaptureCamera.Facing facing) {
        // The current system was built from the camera the manager held at creation time, so it is
        // closed only when the manager reports true for the facing change.
        if (cameraManager.setCameraFacing(facing)) {
            closeCaptureSystemIfNeeded();
        }
    }

    @Override
    public boolean startCapture() {
        // Throws when no system exists; the internal method checks again under the lock because
        // the system can be released between the two lock acquisitions.
        checkCaptureSystemReady();
        // Returns false, without locking camera settings, when the system is missing or not in
        // READY_TO_CAPTURE.
        return startCaptureInternal();
    }

    @Override
    public void resetCapture() {
        checkCaptureSystemReady();
        resetCaptureInternal();
    }

    @Override
    public void finaliseCapture(@Nullable CaptureSystem.FinalisationCallback callback) {
        checkCaptureSystemReady();
        finaliseCaptureInternal(callback);
    }

    @Override
    public void exportCapture(@NonNull File outputDir, @Nullable CaptureSystem.ExportCallback callback) {
        checkCaptureSystemReady();
        exportCaptureInternal(outputDir, callback);
    }

    // SurfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture) {
        Timber.d("onSurfaceTextureAvailable(%s)", surfaceTexture);
        // Opening the camera onto the view's texture is what later leads to onPreviewStarted and
        // so to building the capture system.
        cameraManager.openCamera(surfaceTexture);
    }

    // TapListener

    @Override
    public void onSingleTapDown(PointF rawPoint, @NonNull PointF focusPoint) {
        // Only the focus point is used; the raw tap point is ignored.
        cameraManager.triggerFocusAndMeterAtPoint(focusPoint);
    }

    // CameraStateChangeListener

    @Override
    public void onOpened() {
        listenerDispatchers.cameraState().dispatch().onOpened();
    }

    @Override
    public void onFailure(CaptureCameraException captureCameraException) {
        listenerDispatchers.cameraState().dispatch().onFailure(captureCameraException);
    }

    @Override
    public void onPreviewStarted() {
        // The system is built before listeners hear that the preview started, so a listener
        // reacting to that event can call startCapture without the readiness check throwing,
        // provided a view was attached and the camera supplied a frame producer.
        createCaptureSystem();
        listenerDispatchers.cameraState().dispatch().onPreviewStarted();
    }

    @Override
    public void onClosed() {
        listenerDispatchers.cameraState().dispatch().onClosed();
    }

    private void attachViewInternal(@NonNull FaceCaptureView view) {
        Timber.d("attachViewInternal(%s)", view);
        // Throws on a null view, since the annotation alone does not stop a null from being
        // passed.
        Check.notNull(view, "view");
        synchronized (lock) {
            this.captureView = view;
            this.captureView.setSurfaceTextureListener(this);
            this.captureView.setTapListener(this);
        }
    }

    private void resumeView() {
        synchronized (lock) {
            if (captureView == null) {
                Timber.w("No attached FaceCaptureView, abort resumeView");
                return;
            }
            captureView.resume();
        }
    }

    @Nullable
    private FaceCaptureView detachViewInternal() {
        Timber.d("detachViewInternal()");
        synchronized (lock) {
            if (captureView == null) {
                Timber.w("No attached FaceCaptureView, abort detachViewInternal");
                return null;
            }
            // Listeners are cleared before the field is reset so the returned view stops calling
            // back into this module.
            FaceCaptureView detachedView = captureView;
            captureView.setTapListener(null);
            captureView.setSurfaceTextureListener(null);
            captureView = null;
            return detachedView;
        }
    }

    private void pauseView() {
        synchronized (lock) {
            if (captureView == null) {
                Timber.w("No attached FaceCaptureView, abort pauseView");
                return;
            }
            captureView.pause();
        }
    }

    private boolean startCaptureInternal() {
        synchronized (lock) {
            if (captureSystem == null) {
                Timber.w("CaptureSystem is null, aborting startCaptureInternal");
                return false;
            }
            // Any state other than READY_TO_CAPTURE leaves both the camera and the system
            // untouched.
            if (!CaptureSystem.State.READY_TO_CAPTURE.equals(captureSystem.getState())) {
                Timber.w("CaptureSystem#State is not READY_TO_CAPTURE, aborting startCaptureInternal");
                return false;
            }
            // Camera settings are locked before the capture request and only unlocked again by
            // resetCaptureInternal.
            cameraManager.lockSettings(true);
            captureSystem.requestCapture();
            return true;
        }
    }

    private void resetCaptureInternal() {
        synchronized (lock) {
            if (captureSystem == null) {
                Timber.w("CaptureSystem is null, aborting resetCaptureInternal");
                return;
            }
            // Settings are unlocked before the system resets, matching the lock taken in
            // startCaptureInternal.
            cameraManager.lockSettings(false);
            captureSystem.resetCapture();
        }
    }

    private void finaliseCaptureInternal(@Nullable final CaptureSystem.FinalisationCallback callback) {
        synchronized (lock) {
            if (captureSystem == null) {
                Timber.w("CaptureSystem is null, aborting finaliseCaptureInternal");
                return;
            }
            // The system always receives a non-null wrapper; the client callback may be null, and
            // that check happens only when the posted runnable runs on the handler.
            captureSystem.finaliseCapture(new CaptureSystem.FinalisationCallback() {
                @Override
                public void onFinalised() {
                    listenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) callback.onFinalised();
                        }
                    });
                }
            });
        }
    }

    private void exportCaptureInternal(@NonNull final File directory,
                                       @Nullable final CaptureSystem.ExportCallback callback) {
        synchronized (lock) {
            if (captureSystem == null) {
                Timber.w("CaptureSystem is null, aborting exportCaptureInternal");
                return;
            }
            // Success and failure are both posted to the handler; the directory given to the
            // client is the one the capture system reports, which may differ from the directory
            // passed in.
            captureSystem.exportCapture(directory, new CaptureSystem.ExportCallback() {
                @Override
                public void onSuccess(final File dir) {
                    listenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) callback.onSuccess(dir);
                        }
                    });
                }

                @Override
                public void onFailure(final CaptuException e) {
                    listenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) callback.onFailure(e);
                        }
                    });
                }
            });
        }
    }

    private void createCaptureSystem() {
        // Any previous system is released and closed first, even when no new one ends up being
        // built, so this module never holds two systems.
        closeCaptureSystemIfNeeded();
        synchronized (lock) {
            if (captureView == null) {
                Timber.w("CaptureView is detached, abort configuring capture system");
                return;
            }

            CaptureCamera camera = cameraManager.getCamera();
            CaptureCamera.FrameProducer cameraFrameProducer = cameraManager.getCameraFrameProducer();
            // If either is null, captureSystem stays null and capture commands keep throwing until
            // a later preview start succeeds.
            if (camera != null && cameraFrameProducer != null) {
                captureSystem = captureSystemFactory.create(resourcesProvider, camera, cameraFrameProducer);
                // These four registrations are undone in releaseCaptureSystemInternal, which also
                // clears the frame change listener.
                captureSystem.setStateChangeListener(this);
                captureSystem.setStatusMessageChangeListener(this);
                captureSystem.setTargetPoseChangeListener(this);
                captureSystem.setCapturePredicatesChangeListener(this);
                captureView.setCaptureSystem(captureSystem);
            }
        }
    }

    @Nullable
    private FaceCaptureSystem releaseCaptureSystemInternal() {
        synchronized (lock) {
            if (captureSystem == null) {
                Timber.d("No FaceCaptureSystem configured to release");
                return null;
            }

            // The view is unbound first so it stops using the system being released.
            if (captureView != null) {
                captureView.setCaptureSystem(null);
            }

            FaceCaptureSystem captureSystem = this.captureSystem;
            // All listeners are cleared so the released system no longer calls into this module,
            // whoever holds it next.
            captureSystem.setFrameChangeListener(null);
            captureSystem.setStateChangeListener(null);
            captureSystem.setStatusMessageChangeListener(null);
            captureSystem.setTargetPoseChangeListener(null);
            captureSystem.setCapturePredicatesChangeListener(null);
            // The field is cleared and the local reference returned, passing ownership of the
            // system to the caller.
            this.captureSystem = null;
            return captureSystem;
        }
    }

    private void closeCaptureSystemIfNeeded() {
        // The system is released under the lock, and close() is called on it only after that lock
        // has been let go.
        FaceCaptureSystem system = releaseCaptureSystemInternal();
        // we are closing the capture system where the ownership might not exist anymore.
        if (system != null) system.close();
    }

    private void checkCaptureSystemReady() {
        synchronized (lock) {
            // Throws with this message when captureSystem is null; onPreviewStarted is the
            // earliest point a system can exist.
            Check.notNull(captureSystem, "CaptureSystem not configured yet, can only be called after " +
                    "CameraStateChangeListener#onPreviewStarted");
        }
    }

    /* Listeners */

    // StateChangeListener

    @Override
    public void onStateChanged(@NonNull CaptureSystem.State newState) {
        // Relays system state changes to client listeners; the same relaying applies to the
        // status, pose and predicate events below.
        listenerDispatchers.systemState().dispatch().onStateChanged(newState);
    }

    // StatusMessageChangeListener

    @Override
    public void onStatusMessageChanged(FaceCaptureSystem.StatusMessage newStatusMessage) {
        listenerDispatchers.systemStatusMessage().dispatch().onStatusMessageChanged(newStatusMessage);
    }

    // TargetPoseChangeListener

    @Override
    public void onCurrentTargetPoseChanged(int currentTargetPose) {
        // Pose index and head rotation values pass through unchanged from the capture system to
        // the target-pose listeners.
        listenerDispatchers.targetPose().dispatch().onCurrentTargetPoseChanged(currentTargetPose);
    }

    @Override
    public void onClosestTargetPoseChanged(int closestTargetPose) {
        listenerDispatchers.targetPose().dispatch().onClosestTargetPoseChanged(closestTargetPose);
    }

    @Override
    public void onCurrentHeadRotationChanged(float currentHeadRotation) {
        listenerDispatchers.targetPose().dispatch().onCurrentHeadRotationChanged(currentHeadRotation);
    }

    // CapturePredicatesChangeListener

    @Override
    public void onCapturePredicatesChanged(Set<FaceCaptureSystem.CapturePredicate> metPredicates,
                                           Set<FaceCaptureSystem.CapturePredicate> unmetPredicates,
                                           Set<FaceCaptureSystem.CapturePredicate> allPredicates) {
        // The three predicate sets are forwarded as received from the capture system.
        listenerDispatchers.capturePredicates().dispatch()
                .onCapturePredicatesChanged(metPredicates, unmetPredicates, allPredicates);
    }

    // Facade methods for module listeners

    @Override
    public void addCameraStateChangeListener(@NonNull CaptureModule.CameraStateChangeListener listener) {
        // These facade methods only change the client listener lists; this module's own
        // registration with the camera manager and capture system is managed separately.
        listenerDispatchers.cameraState().add(listener);
    }

    @Override
    public void removeCameraStateChangeListener(@NonNull CaptureModule.CameraStateChangeListener listener) {
        listenerDispatchers.cameraState().remove(listener);
    }

    @Override
    public void addStatusMessageChangeListener(@NonNull FaceCaptureSystem.StatusMessageChangeListener listener) {
        listenerDispatchers.systemStatusMessage().add(listener);
    }

    @Override
    public void removeStatusMessageChangeListener(@NonNull FaceCaptureSystem.StatusMessageChangeListener listener) {
        listenerDispatchers.systemStatusMessage().remove(listener);
    }

    @Override
    public void addCaptureSystemStateChangeListener(@NonNull CaptureSystem.StateChangeListener listener) {
        listenerDispatchers.systemState().add(listener);
    }

    @Override
    public void removeCaptureSystemStateChangeListener(@NonNull CaptureSystem.StateChangeListener listener) {
        listenerDispatchers.systemState().remove(listener);
    }

    @Override
    public void addTargetPoseChangeListener(@NonNull FaceCaptureSystem.TargetPoseChangeListener listener) {
        listenerDispatchers.targetPose().add(listener);
    }

    @Override
    public void removeTargetPoseChangeListener(@NonNull FaceCaptureSystem.TargetPoseChangeListener listener) {
        listenerDispatchers.targetPose().remove(listener);
    }

    @Override
    public void addCapturePredicatesChangeListener(@NonNull FaceCaptureSystem.CapturePredicatesChangeListener listener) {
        listenerDispatchers.capturePredicates().add(listener);
    }

    @Override
    public void removeCapturePredicatesChangeListener(@NonNull FaceCaptureSystem.CapturePredicatesChangeListener listener) {
        listenerDispatchers.capturePredicates().remove(listener);
    }
}
