/*
 * Implements a face capture system by running a native capture bridge on a dedicated looper thread
 * and exposing it through a blocking, thread-checked facade. The constructor starts that thread
 * and waits until the bridge and its handler exist. Camera frames are pushed into the bridge, and
 * the derived values are refreshed afterwards. Commands such as request, finalise, reset, export
 * and close are posted as handler messages, so the bridge performs them on the capture thread in
 * the order they were posted. Getters read the bridge directly under a shared lock, cache the
 * result, and notify weakly held listeners only when a cached value changes, so listeners can fire
 * on whichever thread triggered the query.
 */
package com.taldarex.captu;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.sf.qualitycheck.Check;

import timber.log.Timber;

/**
 * Every public method except the frame setters, getCaptureCamera and getCapturePredicates first
 * checks that the capture thread is still ready, and throws an IllegalStateException-style failure
 * from Check once close has run.
 */
final class DefaultFaceCaptureSystem implements FaceCaptureSystem, CaptureCamera.FrameProducer.FrameListener {

    @NonNull private final CaptureCamera captureCamera;
    @NonNull private final CaptureSystemThread systemThread;
    /**
     * This is the only strong reference to the forwarder the capture thread holds weakly; without
     * it the forwarder could be collected and predicate callbacks would stop.
     */
    @Nullable private PreconditionsStatusForward preconditionsStatusForward;

    public DefaultFaceCaptureSystem(@NonNull ResourcesProvider resourcesProvider,
                                    @NonNull CaptureCamera captureCamera,
                                    @NonNull CaptureCamera.FrameProducer frameProducer) {
        // Only the camera is null-checked here; the resources provider and frame producer are used
        // as given.
        Check.notNull(captureCamera, "camera");
        this.captureCamera = captureCamera;
        systemThread = new CaptureSystemThread(resourcesProvider, captureCamera);
        systemThread.start();
        // getHandler() throws until the thread has set ready, so the constructor blocks here until
        // the bridge and handler exist, or throws if the bridge could not be created. Only then can
        // the frame listener be registered.
        systemThread.waitUntilReady();
        // The frame producer receives the capture thread's handler along with this listener.
        frameProducer.setFrameListener(this, systemThread.getHandler());
    }

    // MARK: CaptureSystem

    @Override
    public void requestCapture() {
        // Both checks run on the calling thread when the message is posted, not when the capture
        // thread handles it; checkStateIs also refreshes the cached state, which may fire the
        // state listener.
        checkNotClosed();
        checkStateIs(State.READY_TO_CAPTURE);
        systemThread.getHandler().sendEmptyMessage(CaptureSystemHandler.MSG_REQUEST_CAPTURE);
    }

    @Override
    public void onFrame(@NonNull CaptureCamera.Frame frame) {
        // Frames from the producer and the deprecated public setter both take the same path.
        setFrameDataInternal(frame);
    }

    @Deprecated
    @Override
    public void setFrameData(@NonNull final CaptureCamera.Frame frame) {
        setFrameDataInternal(frame);
    }

    private void setFrameDataInternal(@NonNull final CaptureCamera.Frame frame) {
        // A closed system drops frames silently instead of throwing, so a producer that is still
        // delivering frames after close does not fail; the null check is skipped in that case too.
        if (isClosed()) {
            return;
        }
        Check.notNull(frame, "frame");
        // Runs the whole frame update, including bridge processing and listener callbacks, on the
        // thread that delivered the frame.
        systemThread.setFrameData(frame);
    }

    @Override
    public void finaliseCapture(FinalisationCallback finalisationCallback) {
        checkNotClosed();
        checkStateIs(State.CAPTURE_COMPLETE);
        // The callback travels as the message object and is invoked on the capture thread once the
        // bridge has finalised and state and status have been refreshed.
        systemThread.getHandler().obtainMessage(CaptureSystemHandler.MSG_FINALISE_CAPTURE,
            finalisationCallback).sendToTarget();
    }

    @Override
    public void exportCapture(@NonNull File exportDir, ExportCallback exportCallback) {
        checkNotClosed();
        Check.notNull(exportDir, "exportDir");
        systemThread.getHandler()
            .obtainMessage(CaptureSystemHandler.MSG_EXPORT_CAPTURE,
                new ExportParamsBundle(exportDir, exportCallback)).sendToTarget();
    }

    @Override
    public void close() {
        checkNotClosed();
        // Once the handler processes this, its looper quits and any further sends are rejected by
        // the handler's closed flag.
        systemThread.getHandler().sendEmptyMessage(CaptureSystemHandler.MSG_CLOSE);
        try {
            // Blocks until run() has left its loop and closed the bridge, so after close returns
            // normally isClosed is true; if interrupted, the warning is logged and close returns
            // without waiting further.
            systemThread.join();
        } catch (InterruptedException e) {
            Timber.w("CaptureSystemThread join() was interrupted", e);
        }
    }

    @Override
    public boolean isClosed() {
        // Not ready covers both states: the thread has not finished starting, and the looper has
        // quit.
        return !systemThread.isReady();
    }

    @Override
    public void resetCapture() {
        checkNotClosed();
        systemThread.getHandler().sendEmptyMessage(CaptureSystemHandler.MSG_RESET_CAPTURE);
    }

    @Nullable
    @Override
    public State getState() {
        checkNotClosed();
        // May be null if the bridge has never been queried while ready; querying can notify the
        // state listener on this thread.
        return systemThread.getCaptureSystemState();
    }

    @NonNull
    @Override
    public CaptureCamera getCaptureCamera() {
        return captureCamera;
    }

    // MARK: FaceCaptureSystem

    @Override
    public StatusMessage getStatusMessage() {
        checkNotClosed();
        return systemThread.getStatusMessage();
    }

    @Override
    public int getCurrentTargetPoseIndex() {
        checkNotClosed();
        return systemThread.getCurrentTargetPoseIndex();
    }

    @Override
    public int getClosestTargetPoseIndex() {
        checkNotClosed();
        return systemThread.getClosestTargetPoseIndex();
    }

    @Override
    public float getCurrentHeadRotation() {
        checkNotClosed();
        return systemThread.getCurrentHeadRotation();
    }

    @Override
    public long getStartTime(@NonNull TimeUnit unit) {
        Check.notNull(unit, "unit");
        checkNotClosed();
        // The value comes from System.nanoTime, so it is only meaningful compared with other
        // nanoTime readings. For example, 3,500,000,000 ns converted to SECONDS gives 3, because
        // TimeUnit truncates.
        return systemThread.getStartTime(unit);
    }

    @Override
    public void setStateChangeListener(
            StateChangeListener stateChangeListener) {
        checkNotClosed();
        // Listeners are held weakly by the capture thread, so the caller must keep its own
        // reference. Each setter replaces the previous listener.
        systemThread.setStateChangeListener(stateChangeListener);
    }

    @Override
    public void setStatusMessageChangeListener(
            StatusMessageChangeListener statusMessageChangeListener) {
        checkNotClosed();
        systemThread.setStatusMessageChangeListener(statusMessageChangeListener);
    }

    @Override
    public void setFrameChangeListener(FrameChangeListener frameChangeListener) {
        checkNotClosed();
        systemThread.setFrameChangeListener(frameChangeListener);
    }

    @Override
    public void setTargetPoseChangeListener(TargetPoseChangeListener targetPoseChangeListener) {
        checkNotClosed();
        systemThread.setTargetPoseChangeListener(targetPoseChangeListener);
    }

    @Override
    public boolean meets(@NonNull CapturePredicate predicate) {
        Check.notNull(predicate, "predicate");
        checkNotClosed();

        // The status is refreshed only while the state is NOT_READY_TO_CAPTURE or
        // READY_TO_CAPTURE; in other states the last cached status is used, and it is null if none
        // was ever read.
        final FaceCaptureSystemBridge.PreconditionsStatus status = systemThread.getCurrentPreconditionsStatus();
        if (status == null) {
            // With no status yet, every predicate counts as unmet. For example,
            // getUnmetCapturePredicates then returns all of them.
            return false;
        }

        switch (predicate) {
            case FACE_DETECTED:
                return status.faceDetected;

            case FACE_CORRECT_SIZE:
                return status.faceCorrectSize;

            case FACIAL_FEATURES_DETECTED:
                return status.facialFeaturesDetected;

            case FRAMERATE_OK:
                return status.framerateOK;

            case IMAGE_QUALITY_OK:
                return status.imageQualityOK;

            case HIGHLIGHTS_OK:
                return status.highlightsOK;

            // Any predicate added to the enum without a case here is rejected at runtime.
            default:
                throw new IllegalArgumentException("Unexpected predicate=" + predicate);
        }
    }

    @NonNull
    @Override
    public Set<CapturePredicate> getCapturePredicates() {
        return CapturePredicate.ALL;
    }

    @NonNull
    @Override
    public Set<CapturePredicate> getMetCapturePredicates() {
        checkNotClosed();
        // The met and unmet sets are built by separate passes, and each meets call queries the
        // bridge again.
        return evaluateTo(true, getCapturePredicates());
    }

    @NonNull
    @Override
    public Set<CapturePredicate> getUnmetCapturePredicates() {
        checkNotClosed();
        return evaluateTo(false, getCapturePredicates());
    }

    @NonNull
    private Set<CapturePredicate> evaluateTo(boolean expected,
                                             @NonNull Set<CapturePredicate> predicates) {
        // A fresh HashSet is returned, so callers can modify it without affecting later results.
        final Set<CapturePredicate> result = new HashSet<>();
        for (CapturePredicate predicate : predicates) {
            // A predicate goes into the result when its current value equals expected; passing
            // true collects met predicates and false collects unmet ones.
            if (meets(predicate) == expected) {
                result.add(predicate);
            }
        }
        return result;
    }

    @Override
    public void setCapturePredicatesChangeListener(CapturePredicatesChangeListener listener) {
        checkNotClosed();
        // Kept here, because the capture thread holds the forward only weakly.
        preconditionsStatusForward = new PreconditionsStatusForward(this, listener);
        systemThread.setPreconditionsStatusChangeListener(preconditionsStatusForward);
    }

    @Override
    @Nullable
    public CaptureFailure getCaptureFailure() {
        checkNotClosed();
        // The failure reason is re-read from the bridge while ready, then mapped to the public
        // failure type; it is null-annotated, so there may be no failure.
        return NativeBridgeMapper.from(systemThread.getCaptureFailureReason());
    }

    @Override
    @NonNull
    public Rect getTargetFaceRect() {
        checkNotClosed();
        return systemThread.getTargetFaceRect();
    }

    @Override
    @NonNull
    public Rect getDetectedFaceRect() {
        checkNotClosed();
        return systemThread.getDetectedFaceRect();
    }

    /**
     * Converts the thread's raw preconditions status callback into the public met, unmet and all
     * predicate sets. It holds the system strongly and the user listener weakly.
     */
    private static class PreconditionsStatusForward
            implements CaptureSystemThread.PreconditionsStatusChangeListener {
        private final FaceCaptureSystem faceCaptureSystem;

        @NonNull
        private final WeakReference<CapturePredicatesChangeListener> predicatesListenerRef;

        public PreconditionsStatusForward(FaceCaptureSystem faceCaptureSystem,
                                          CapturePredicatesChangeListener listener) {
            this.faceCaptureSystem = faceCaptureSystem;
            predicatesListenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onPreconditionsStatusChanged(FaceCaptureSystemBridge.PreconditionsStatus status) {
            // The listener is held only weakly, so it can be collected if nothing else refers to
            // it.
            CapturePredicatesChangeListener mainListener = predicatesListenerRef.get();
            if (mainListener == null) {
                /**
                 * The main listener has been garbage collected, so we don't need to continue.
                 */
                return;
            }
            // The status argument is ignored; the sets are recomputed through the system's public
            // getters, which re-query the bridge and throw if the system has been closed
            // meanwhile.
            mainListener.onCapturePredicatesChanged(faceCaptureSystem.getMetCapturePredicates(),
                    faceCaptureSystem.getUnmetCapturePredicates(),
                    faceCaptureSystem.getCapturePredicates());
        }
    }

    private void checkNotClosed() {
        // This reads the volatile ready flag without taking the lock.
        Check.stateIsTrue(systemThread.isReady(),
                "Cannot perform this action, system has been closed.");
    }

    private void checkStateIs(@NonNull State state) {
        // Comparing from the expected constant keeps a null current state from throwing an NPE; it
        // simply fails the check.
        Check.stateIsTrue(state.equals(systemThread.getCaptureSystemState()),
                "State is not " + state);
    }

    @NonNull
    FaceCaptureSystemBridge getBridge() {
        checkNotClosed();
        // Package-private access to the native bridge; it is only available while the thread is
        // ready.
        return systemThread.getBridge();
    }

    private static final class ExportParamsBundle {
        private final File file;
        private final ExportCallback callback;

        public ExportParamsBundle(File file, ExportCallback callback) {
            this.file = file;
            this.callback = callback;
        }
    }

    /**
     * Owns the bridge and the looper. The lock guards ready, failure, bridge, handler and every
     * cached value, and the bridge is only read while ready is true under that lock, except in the
     * unlocked command and rect methods.
     */
    private static final class CaptureSystemThread extends Thread {
        @NonNull private final ResourcesProvider resourcesProvider;
        @NonNull private final CaptureCamera camera;

        private final Object lock = new Object();
        /**
         * Volatile so isReady can be read without the lock; writes still happen under the lock so
         * that waiters are woken consistently.
         */
        private volatile boolean ready = false;
        private CaptureSystemHandler handler;
        private FaceCaptureSystemBridge bridge;
        private long startTimeNanos;
        /**
         * Set only when bridge creation throws; it wakes waitUntilReady, which then throws instead
         * of blocking forever.
         */
        @Nullable private IOException failure;

        @Nullable private CaptureSystem.State currentState;
        @Nullable private FaceCaptureSystem.StatusMessage currentMessage;
        private int currentTargetPoseIndex;
        private int closestTargetPoseIndex;
        private float currentHeadRotation;
        @Nullable private FaceCaptureSystemBridge.PreconditionsStatus currentPreconditionsStatus;
        /**
         * Refreshed whenever the state changes and whenever it is queried explicitly while ready.
         */
        @Nullable private FaceCaptureSystemBridge.CaptureFailureReason currentCaptureFailureReason;

        @NonNull
        private WeakReference<CaptureSystem.StateChangeListener> stateChangeListenerRef
                = new WeakReference<>(null);
        @NonNull
        private WeakReference<FaceCaptureSystem.StatusMessageChangeListener>
                statusMessageChangeListenerRef = new WeakReference<>(null);
        @NonNull
        private WeakReference<CaptureSystem.FrameChangeListener>
                frameChangeListenerRef = new WeakReference<>(null);
        @NonNull
        private WeakReference<FaceCaptureSystem.TargetPoseChangeListener>
                targetPoseChangeListenerRef = new WeakReference<>(null);
        @NonNull
        private WeakReference<PreconditionsStatusChangeListener>
                preconditionsStatusChangeListenerRef = new WeakReference<>(null);

        public CaptureSystemThread(@NonNull ResourcesProvider resourcesProvider,
                                   @NonNull CaptureCamera camera) {
            super("Captu-FaceCaptureSystem");
            this.resourcesProvider = resourcesProvider;
            this.camera = camera;
        }

        @Override
        public void run() {
            // The looper must exist before the handler is created below, because the handler binds
            // to the looper of the thread that constructs it.
            Looper.prepare();

            try {
                bridge = FaceCaptureSystemBridge.create(resourcesProvider.getResourcesDir(),
                        NativeBridgeMapper.from(camera));
                // The start time is taken only after the bridge has been created successfully.
                startTimeNanos = System.nanoTime();
            } catch (IOException e) {
                // The failure is handed to the waiting constructor, which throws it.
                synchronized (lock) {
                    failure = e;
                    lock.notify();
                }
                // The thread ends without a looper, and ready stays false, so the system reports
                // itself as closed.
                return;
            }

            // Created on this thread, so its messages run here.
            handler = new CaptureSystemHandler(this);

            synchronized (lock) {
                ready = true;
                // Ready is published only after both bridge and handler are assigned, so
                // getHandler cannot return null while ready.
                lock.notify();
            }

            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

            // This will block until Looper.quit(), or an exception is thrown, so everything after
            // this line will run when the thread is closing.
            Looper.loop();

            // Ready is cleared before the bridge is closed, and both happen under the lock, so no
            // locked query can touch a closed bridge.
            synchronized (lock) {
                ready = false;
                bridge.close();
                bridge = null;
                handler = null;
            }
            Timber.d("Looper quit");
        }

        /**
         * Wait until the thread is ready, or throw if it could not create the bridge.
         */
        public void waitUntilReady() {
            synchronized (lock) {
                // The loop guards against spurious wakeups; it exits on either outcome. An
                // interrupt re-asserts the thread's interrupt flag and keeps waiting.
                while (!ready && failure == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (failure != null) {
                    // The IOException is wrapped unchecked and propagates out of the
                    // DefaultFaceCaptureSystem constructor.
                    throw new RuntimeException(failure);
                }
            }
        }

        /**
         * @return {@code true} if the thread is ready to run (i.e. the Looper has been created but
         *         has not yet been shut down), {@code false} otherwise.
         */
        public boolean isReady() {
            return ready;
        }

        private void checkReady() {
            synchronized (lock) {
                if (!ready) {
                    // Thrown once the looper has quit or if startup never completed.
                    throw new RuntimeException("not ready");
                }
            }
        }

        public CaptureSystemHandler getHandler() {
            checkReady();
            return handler;
        }

        public void setFrameData(@NonNull final CaptureCamera.Frame frame) {
            // Frame change listeners are told before the frame is processed and again after
            // all derived values have been refreshed.
            notifyBeforeFrameChangedListeners(System.nanoTime(), TimeUnit.NANOSECONDS);

            updateFrame(frame);

            // Update everything that may have changed
            queryState();
            queryPreconditionsStatus();
            queryCurrentTargetPoseIndex();
            queryClosestTargetPoseIndex();
            queryCurrentHeadRotation();
            queryStatusMessage();

            // A second timestamp is taken after all refreshes, so the gap between the two calls
            // spans bridge processing and the listener callbacks made in between.
            notifyAfterFrameChangedListeners(System.nanoTime(), TimeUnit.NANOSECONDS);
        }

        @Nullable
        public CaptureSystem.State getCaptureSystemState() {
            // Each getter below refreshes its value from the bridge, not just the cache, and may
            // notify listeners on the calling thread.
            return queryState();
        }

        @Nullable
        public FaceCaptureSystem.StatusMessage getStatusMessage() {
            return queryStatusMessage();
        }

        public int getCurrentTargetPoseIndex() {
            return queryCurrentTargetPoseIndex();
        }

        public int getClosestTargetPoseIndex() {
            return queryClosestTargetPoseIndex();
        }

        public float getCurrentHeadRotation() {
            return queryCurrentHeadRotation();
        }

        @Nullable
        public FaceCaptureSystemBridge.PreconditionsStatus getCurrentPreconditionsStatus() {
            return queryPreconditionsStatus();
        }

        @Nullable
        public FaceCaptureSystemBridge.CaptureFailureReason getCaptureFailureReason() {
            return queryCaptureFailureReason();
        }

        @NonNull
        public Rect getTargetFaceRect() {
            checkReady();
            // The bridge is read outside the lock after checkReady, unlike the cached queries.
            return bridge.getTargetFaceRect();
        }

        @NonNull
        public Rect getDetectedFaceRect() {
            checkReady();
            return bridge.getDetectedFaceRect();
        }

        /**
         * @param unit The {@link TimeUnit} in which to return the start time.
         *
         * @return The time at which the system was started, in the given unit.
         */
        public long getStartTime(TimeUnit unit) {
            checkReady();
            return unit.convert(startTimeNanos, TimeUnit.NANOSECONDS);
        }

        public FaceCaptureSystemBridge getBridge() {
            checkReady();
            return bridge;
        }

        public void setStateChangeListener(StateChangeListener listener) {
            stateChangeListenerRef = new WeakReference<>(listener);
        }

        public void setStatusMessageChangeListener(
                StatusMessageChangeListener listener) {
            statusMessageChangeListenerRef = new WeakReference<>(listener);
        }

        public void setFrameChangeListener(
                CaptureSystem.FrameChangeListener listener) {
            frameChangeListenerRef = new WeakReference<>(listener);
        }

        public void setTargetPoseChangeListener(
                FaceCaptureSystem.TargetPoseChangeListener listener) {
            targetPoseChangeListenerRef = new WeakReference<>(listener);
        }

        public void setPreconditionsStatusChangeListener(
                PreconditionsStatusChangeListener listener) {
            // The forwarder passed in is held strongly by DefaultFaceCaptureSystem; only a weak
            // reference is kept here.
            preconditionsStatusChangeListenerRef = new WeakReference<>(listener);
        }

        interface PreconditionsStatusChangeListener {
            void onPreconditionsStatusChanged(FaceCaptureSystemBridge.PreconditionsStatus status);
        }

        /**
         * Called on the capture thread from the handler; it refreshes state and status right away
         * so listeners see the effect without waiting for the next frame.
         */
        void requestCapture() {
            bridge.requestCapture();

            queryState();
            queryStatusMessage();
        }

        void resetCapture() {
            bridge.reset();

            queryState();
            queryStatusMessage();
        }

        /**
         * The callback is tolerated as null and is called only after state and status have been
         * refreshed.
         */
        void finaliseCapture(@Nullable CaptureSystem.FinalisationCallback callback) {
            bridge.finaliseCapture();

            queryState();
            queryStatusMessage();

            if (callback != null) {
                callback.onFinalised();
            }
        }

        void exportCapture(@NonNull File exportDir, @Nullable ExportCallback callback) {
            try {
                // Blocks this thread while the files are written.
                bridge.exportCapture(exportDir);
            } catch (Exception e) {
                // With a callback, a failure is wrapped in CaptuException and reported, and
                // onSuccess is skipped.
                if (callback != null) {
                    callback.onFailure(new CaptuException(e));
                } else {
                    // Without a callback, the exception propagates out of handleMessage on the
                    // capture thread.
                    throw e;
                }
                return;
            }

            if (callback != null) {
                callback.onSuccess(exportDir);
            }
        }

        private void updateFrame(@NonNull CaptureCamera.Frame frame) {
            synchronized (lock) {
                // Checks the cached state, not a fresh bridge read; a completed capture is seen
                // here only after a query has stored CAPTURE_COMPLETE.
                if (CaptureSystem.State.CAPTURE_COMPLETE.equals(currentState)) {
                    // Frames arriving after the capture has completed are ignored.
                    return;
                }
            }
            // Data, dimensions and strides are passed as separate values; the bridge processes
            // them in update().
            bridge.setFrameData(frame.getData(), frame.getWidth(), frame.getHeight(),
                    frame.getStrides());
            bridge.update();
        }

        @Nullable
        private CaptureSystem.State queryState() {
            // While not ready, the last cached state is returned without touching the bridge. This
            // is also how getters behave after close.
            synchronized (lock) {
                if (!ready) {
                    return currentState;
                }
                CaptureSystem.State newState = NativeBridgeMapper.from(bridge.getState());
                // The listener fires once per actual change. For example, NOT_READY_TO_CAPTURE
                // then READY_TO_CAPTURE then READY_TO_CAPTURE notifies only for the first two
                // readings.
                if (newState.equals(currentState)) {
                    return currentState;
                }
                currentState = newState;
                // Reading the failure reason in the same locked step as the state change keeps the
                // two consistent for later reads.
                currentCaptureFailureReason = bridge.getCaptureFailureReason();
            }
            // Notification happens outside the lock, so a listener can call back into the getters
            // without blocking against this thread's own lock scope.
            notifyStateListeners(currentState);
            return currentState;
        }

        @Nullable
        private FaceCaptureSystemBridge.CaptureFailureReason queryCaptureFailureReason() {
            final FaceCaptureSystemBridge.CaptureFailureReason returnValue;
            synchronized (lock) {
                if (!ready) {
                    return currentCaptureFailureReason;
                }
                currentCaptureFailureReason = bridge.getCaptureFailureReason();
                returnValue = currentCaptureFailureReason;
            }

            return returnValue;
        }

        @Nullable
        private FaceCaptureSystem.StatusMessage queryStatusMessage() {
            synchronized (lock) {
                // The bridge is asked for a message only when it flags a new one; otherwise the
                // cached message is returned.
                if (!ready || !bridge.hasNewStatusMessage()) {
                    return currentMessage;
                }

                FaceCaptureSystem.StatusMessage newMessage =
                        NativeBridgeMapper.from(bridge.getStatusMessage());
                // A message that maps to null, or one equal to the current message, leaves the
                // cache unchanged and triggers no notification.
                if (newMessage == null || newMessage.equals(currentMessage)) {
                    return currentMessage;
                }
                currentMessage = newMessage;
            }

            notifyStatusMessageListeners(currentMessage);
            return currentMessage;
        }

        /**
         * Both pose indices start at 0, so a first bridge value of 0 is not reported as a change.
         */
        private int queryCurrentTargetPoseIndex() {
            synchronized (lock) {
                if (!ready) {
                    return currentTargetPoseIndex;
                }
                int newIndex = bridge.getCurrentTargetPoseIndex();
                if (newIndex == currentTargetPoseIndex) {
                    return currentTargetPoseIndex;
                }
                currentTargetPoseIndex = newIndex;
            }

            notifyCurrentTargetPoseIndexListeners(currentTargetPoseIndex);
            return currentTargetPoseIndex;
        }

        private int queryClosestTargetPoseIndex() {
            synchronized (lock) {
                if (!ready) {
                    return closestTargetPoseIndex;
                }
                int newIndex = bridge.getClosestTargetPoseIndex();
                if (newIndex == closestTargetPoseIndex) {
                    return closestTargetPoseIndex;
                }
                closestTargetPoseIndex = newIndex;
            }

            notifyClosestTargetPoseIndexListeners(closestTargetPoseIndex);
            return closestTargetPoseIndex;
        }

        private float queryCurrentHeadRotation() {
            synchronized (lock) {
                if (!ready) {
                    return currentHeadRotation;
                }
                float newRotation = bridge.getCurrentHeadRotation();
                // Exact float comparison means any tiny change notifies the listener. A NaN value
                // never compares equal, so it would notify on every query.
                if (newRotation == currentHeadRotation) {
                    return currentHeadRotation;
                }
                currentHeadRotation = newRotation;
            }

            notifyCurrentHeadRotationListeners(currentHeadRotation);
            return currentHeadRotation;
        }

        @Nullable
        private FaceCaptureSystemBridge.PreconditionsStatus queryPreconditionsStatus() {
            synchronized (lock) {
                if (!ready) {
                    return currentPreconditionsStatus;
                }
                // Preconditions matter only before a capture is requested, so in other states the
                // last status is kept as is.
                if (!CaptureSystem.State.NOT_READY_TO_CAPTURE.equals(currentState)
                    && !CaptureSystem.State.READY_TO_CAPTURE.equals(currentState)) {
                    return currentPreconditionsStatus;
                }
                FaceCaptureSystemBridge.PreconditionsStatus newStatus =
                        bridge.getPreconditionsStatus();
                if (newStatus.equals(currentPreconditionsStatus)) {
                    return currentPreconditionsStatus;
                }
                // The cached status comes from a second bridge read, not from the value just
                // compared.
                currentPreconditionsStatus = bridge.getPreconditionsStatus();
            }

            notifyPreconditionsStatusListeners(currentPreconditionsStatus);
            return currentPreconditionsStatus;
        }

        /**
         * Each notifier checks the weak reference and skips the callback if the listener is unset
         * or has been collected.
         */
        private void notifyStateListeners(@NonNull CaptureSystem.State state) {
            if (stateChangeListenerRef.get() != null) {
                stateChangeListenerRef.get().onStateChanged(state);
            }
        }

        private void notifyStatusMessageListeners(@NonNull FaceCaptureSystem.StatusMessage message) {
            if (statusMessageChangeListenerRef.get() != null) {
                statusMessageChangeListenerRef.get().onStatusMessageChanged(message);
            }
        }

        private void notifyCurrentTargetPoseIndexListeners(int targetPoseIndex) {
            if (targetPoseChangeListenerRef.get() != null) {
                targetPoseChangeListenerRef.get().onCurrentTargetPoseChanged(targetPoseIndex);
            }
        }

        /**
         * Closest pose, current pose and head rotation all share the one target pose listener.
         */
        private void notifyClosestTargetPoseIndexListeners(int targetPoseIndex) {
            if (targetPoseChangeListenerRef.get() != null) {
                targetPoseChangeListenerRef.get().onClosestTargetPoseChanged(targetPoseIndex);
            }
        }

        private void notifyCurrentHeadRotationListeners(float headRotation) {
            if (targetPoseChangeListenerRef.get() != null) {
                targetPoseChangeListenerRef.get().onCurrentHeadRotationChanged(headRotation);
            }
        }

        private void notifyBeforeFrameChangedListeners(long framePresentationTime,
                                                              @NonNull TimeUnit timeUnit) {
            if (frameChangeListenerRef.get() != null) {
                frameChangeListenerRef.get().beforeFrameChanged(framePresentationTime, timeUnit);
            }
        }

        private void notifyAfterFrameChangedListeners(long framePresentationTime,
                                                              @NonNull TimeUnit timeUnit) {
            if (frameChangeListenerRef.get() != null) {
                frameChangeListenerRef.get().afterFrameChanged(framePresentationTime, timeUnit);
            }
        }

        private void notifyPreconditionsStatusListeners(@NonNull FaceCaptureSystemBridge.PreconditionsStatus change) {
            if (preconditionsStatusChangeListenerRef.get() != null) {
                preconditionsStatusChangeListenerRef.get().onPreconditionsStatusChanged(change);
            }
        }
    }

    /**
     * {@link Handler} for {@link CaptureSystemThread}.
     */
    private static final class CaptureSystemHandler extends Handler {
        /**
         * Message codes dispatched by handleMessage; any other code throws there.
         */
        public static final int MSG_REQUEST_CAPTURE = 1;
        public static final int MSG_FINALISE_CAPTURE = 2;
        public static final int MSG_RESET_CAPTURE = 3;
        public static final int MSG_EXPORT_CAPTURE = 4;
        public static final int MSG_CLOSE = 5;

        /**
         * Set after the looper quits; sendMessageAtTime then returns false for every further send,
         * including sendEmptyMessage and sendToTarget, which route through it.
         */
        private volatile boolean closed;
        /**
         * The thread is held weakly; messages handled after it has been collected are logged and
         * dropped.
         */
        private final WeakReference<CaptureSystemThread> captureSystemThreadRef;

        public CaptureSystemHandler(@NonNull CaptureSystemThread thread) {
            captureSystemThreadRef = new WeakReference<>(thread);
        }

        @Override
        public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
            return !closed && super.sendMessageAtTime(msg, uptimeMillis);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            CaptureSystemThread captureSystemThread = captureSystemThreadRef.get();
            if (captureSystemThread == null) {
                Timber.w("CaptureSystemHandler.handleMessage: weak ref is null");
                return;
            }
            switch (what) {
                case MSG_REQUEST_CAPTURE:
                    captureSystemThread.requestCapture();
                    break;

                case MSG_FINALISE_CAPTURE:
                    captureSystemThread.finaliseCapture((CaptureSystem.FinalisationCallback) msg.obj);
                    break;

                case MSG_RESET_CAPTURE:
                    captureSystemThread.resetCapture();
                    break;

                case MSG_EXPORT_CAPTURE:
                    ExportParamsBundle exportParamsBundle = (ExportParamsBundle) msg.obj;
                    captureSystemThread.exportCapture(exportParamsBundle.file,
                            exportParamsBundle.callback);
                    break;

                case MSG_CLOSE:
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        // Quitting the looper discards messages still queued and makes run()
                        // continue to its shutdown block, which closes the bridge.
                        looper.quit();
                    }
                    closed = true;
                    break;

                default:
                    // The exception propagates out of the looper on the capture thread.
                    throw new IllegalArgumentException("Unexpected msg what=" + what);
            }
        }
    }
}
