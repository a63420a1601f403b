/*
 * Keeps one lazily built dispatcher per listener type, each exposed as a ListenerDispatcher that
 * fans one incoming callback out to many listeners. A public accessor per type asks getDispatcher
 * for a fixed nested class. The first request constructs that class reflectively through its
 * Handler constructor and caches it, and later requests return the same object. Each nested class
 * owns a delegate listener, returned from its getDispatcher override, whose callbacks wrap the
 * received arguments in a Runnable handed to the inherited post; when run, it calls the same
 * method on every listener from getListeners(). All dispatchers built by one instance share its
 * Handler and cache.
 */
package com.taldarex.captu;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

final class FaceCaptureListenerDispatchers {
    /**
     * Initial capacity of the cache, matching the six dispatcher classes requested by the
     * accessors below (capturePredicates, targetPose, systemState, systemStatusMessage,
     * cameraState, rendererState).
     */
    private static final int NUM_DISPATCHER_TYPE = 6;

    /**
     * Passed unchanged into every dispatcher constructed by getDispatcher, so all dispatchers of
     * one instance receive the same Handler.
     */
    private final Handler handler;
    /**
     * Maps each dispatcher class to its single instance; a value is only ever created from its own
     * key class, which keeps the unchecked casts in getDispatcher consistent.
     */
    private final ConcurrentHashMap<Class<?>, ListenerDispatcher<?>> cache;

    private FaceCaptureListenerDispatchers(Handler handler) {
        cache = new ConcurrentHashMap<>(NUM_DISPATCHER_TYPE);
        this.handler = handler;
    }

    /**
     * Each call returns a new instance with an empty cache, so dispatchers are shared only among
     * callers holding the same instance.
     */
    public static FaceCaptureListenerDispatchers with(Handler handler) {
        return new FaceCaptureListenerDispatchers(handler);
    }

    /**
     * Returns the cached dispatcher for clazz, creating it on first use; clazz must have a public
     * constructor taking exactly one Handler, or getConstructor throws and the call fails.
     */
    private <T extends ListenerDispatcher<?>> T getDispatcher(Class<T> clazz) {
        // Lock-free fast path: once a dispatcher is cached, reads never enter the synchronized
        // block.
        ListenerDispatcher<?> dispatcher = cache.get(clazz);
        if (dispatcher != null) {
            return (T) dispatcher;
        }

        // The second lookup under the lock covers two threads that both missed above; without it
        // each would construct its own dispatcher, and the later put would replace the first,
        // leaving callers holding different instances.
        synchronized (cache) {
            dispatcher = cache.get(clazz);
            if (dispatcher != null) {
                return (T) dispatcher;
            }

            try {
                // Reflection ties creation to the nested classes' Handler constructors; a missing
                // or non-public one raises NoSuchMethodException here.
                Constructor<T> constructor = clazz.getConstructor(Handler.class);
                Timber.d("Constructing %s", clazz.getSimpleName());
                dispatcher = constructor.newInstance(handler);
                // Stored only after construction succeeds, so a failed attempt leaves no entry and
                // the next call tries again.
                cache.put(clazz, dispatcher);
                return (T) dispatcher;
            } catch (Exception e) {
                Timber.e(e, "Failed to construct %s", clazz.getSimpleName());
                // Any reflective or constructor failure is logged and rethrown unchecked, so the
                // accessors never return null despite @NonNull.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the same dispatcher object on every call to this instance; the first call constructs
     * it.
     */
    @NonNull
    public ListenerDispatcher<FaceCaptureSystem.CapturePredicatesChangeListener> capturePredicates() {
        return getDispatcher(CapturePredicatesChangeDispatcher.class);
    }

    private static final class CapturePredicatesChangeDispatcher
            extends HandlerListenerDispatcher<FaceCaptureSystem.CapturePredicatesChangeListener> {
        /**
         * The single listener this dispatcher exposes through getDispatcher(); its callback relays
         * to all registered listeners.
         */
        private final FaceCaptureSystem.CapturePredicatesChangeListener delegate =
                new FaceCaptureSystem.CapturePredicatesChangeListener() {
            @Override
            public void onCapturePredicatesChanged(final Set<FaceCaptureSystem.CapturePredicate> metPredicates,
                                                   final Set<FaceCaptureSystem.CapturePredicate> unmetPredicates,
                                                   final Set<FaceCaptureSystem.CapturePredicate> allPredicates) {
                // The three sets are captured as final locals and passed as is, so every listener
                // receives the very same set objects rather than copies.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // getListeners() is read when the Runnable runs, not when the callback
                        // arrives, so it reflects listeners added or removed in between.
                        for (FaceCaptureSystem.CapturePredicatesChangeListener listener : getListeners()) {
                            listener.onCapturePredicatesChanged(metPredicates, unmetPredicates,
                                    allPredicates);
                        }
                    }
                });
            }
        };

        public CapturePredicatesChangeDispatcher(Handler handler) {
            super(handler);
        }

        @Override
        protected FaceCaptureSystem.CapturePredicatesChangeListener getDispatcher() {
            return delegate;
        }
    }

    @NonNull
    public ListenerDispatcher<FaceCaptureSystem.TargetPoseChangeListener> targetPose() {
        return getDispatcher(TargetPoseChangeDispatcher.class);
    }

    private static final class TargetPoseChangeDispatcher
            extends HandlerListenerDispatcher<FaceCaptureSystem.TargetPoseChangeListener> {
        /**
         * Relays three independent callbacks; each posts its own Runnable carrying only its own
         * argument, so pose and rotation changes reach listeners as separate deliveries.
         */
        private final FaceCaptureSystem.TargetPoseChangeListener delegate =
                new FaceCaptureSystem.TargetPoseChangeListener() {
            @Override
            public void onCurrentTargetPoseChanged(final int index) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (FaceCaptureSystem.TargetPoseChangeListener listener : getListeners()) {
                            listener.onCurrentTargetPoseChanged(index);
                        }
                    }
                });
            }

            @Override
            public void onClosestTargetPoseChanged(final int index) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (FaceCaptureSystem.TargetPoseChangeListener listener : getListeners()) {
                            listener.onClosestTargetPoseChanged(index);
                        }
                    }
                });
            }

            // Rotation is forwarded exactly as received; the listener interface names this
            // parameter degrees.
            @Override
            public void onCurrentHeadRotationChanged(final float rotation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (FaceCaptureSystem.TargetPoseChangeListener listener : getListeners()) {
                            listener.onCurrentHeadRotationChanged(rotation);
                        }
                    }
                });
            }
        };

        public TargetPoseChangeDispatcher(Handler handler) {
            super(handler);
        }

        @Override
        protected FaceCaptureSystem.TargetPoseChangeListener getDispatcher() {
            return delegate;
        }
    }

    @NonNull
    public ListenerDispatcher<CaptureSystem.StateChangeListener> systemState() {
        return getDispatcher(StateChangeDispatcher.class);
    }

    private static final class StateChangeDispatcher
            extends HandlerListenerDispatcher<CaptureSystem.StateChangeListener> {
        private final CaptureSystem.StateChangeListener delegate = new CaptureSystem.StateChangeListener() {
            @Override
            public void onStateChanged(@NonNull final CaptureSystem.State state) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (CaptureSystem.StateChangeListener listener : getListeners()) {
                            listener.onStateChanged(state);
                        }
                    }
                });
            }
        };

        public StateChangeDispatcher(Handler handler) {
            super(handler);
        }

        @Override
        protected CaptureSystem.StateChangeListener getDispatcher() {
            return delegate;
        }
    }

    @NonNull
    public ListenerDispatcher<FaceCaptureSystem.StatusMessageChangeListener> systemStatusMessage() {
        return getDispatcher(StatusMessageChangeDispatcher.class);
    }

    private static final class StatusMessageChangeDispatcher
            extends HandlerListenerDispatcher<FaceCaptureSystem.StatusMessageChangeListener> {
        private final FaceCaptureSystem.StatusMessageChangeListener delegate =
                new FaceCaptureSystem.StatusMessageChangeListener() {
            @Override
            public void onStatusMessageChanged(final FaceCaptureSystem.StatusMessage statusMessage) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (FaceCaptureSystem.StatusMessageChangeListener listener : getListeners()) {
                            listener.onStatusMessageChanged(statusMessage);
                        }
                    }
                });
            }
        };

        public StatusMessageChangeDispatcher(Handler handler) {
            super(handler);
        }

        @Override
        protected FaceCaptureSystem.StatusMessageChangeListener getDispatcher() {
            return delegate;
        }
    }

    @NonNull
    public ListenerDispatcher<CaptureModule.CameraStateChangeListener> cameraState() {
        return getDispatcher(CameraStateChangeDispatcher.class);
    }

    private static final class CameraStateChangeDispatcher
            extends HandlerListenerDispatcher<CaptureModule.CameraStateChangeListener> {
        /**
         * Relays the four camera lifecycle callbacks; onFailure hands the same exception instance
         * to every listener.
         */
        private final CaptureModule.CameraStateChangeListener delegate =
                new CaptureModule.CameraStateChangeListener() {
            @Override
            public void onOpened() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (CaptureModule.CameraStateChangeListener listener : getListeners()) {
                            listener.onOpened();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final CaptureCameraException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (CaptureModule.CameraStateChangeListener listener : getListeners()) {
                            listener.onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onPreviewStarted() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (CaptureModule.CameraStateChangeListener listener : getListeners()) {
                            listener.onPreviewStarted();
                        }
                    }
                });
            }

            @Override
            public void onClosed() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (CaptureModule.CameraStateChangeListener listener : getListeners()) {
                            listener.onClosed();
                        }
                    }
                });
            }
        };

        public CameraStateChangeDispatcher(Handler handler) {
            super(handler);
        }

        @Override
        protected CaptureModule.CameraStateChangeListener getDispatcher() {
            return delegate;
        }
    }

    @NonNull
    public ListenerDispatcher<ModelRenderer.StateChangeListener> rendererState() {
        return getDispatcher(RendererStateChangeDispatcher.class);
    }

    private static final class RendererStateChangeDispatcher
            extends HandlerListenerDispatcher<ModelRenderer.StateChangeListener> {
        /**
         * Follows the same pattern as StateChangeDispatcher but for renderer states; the two
         * classes are cached under different keys, so system-state and renderer-state listeners
         * stay separate.
         */
        private final ModelRenderer.StateChangeListener delegate = new ModelRenderer.StateChangeListener() {
            @Override
            public void onStateChanged(@NonNull final ModelRenderer.State state) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModelRenderer.StateChangeListener listener : getListeners()) {
                            listener.onStateChanged(state);
                        }
                    }
                });
            }
        };

        public RendererStateChangeDispatcher(Handler handler) {
            super(handler);
        }

        @Override
        protected ModelRenderer.StateChangeListener getDispatcher() {
            return delegate;
        }
    }
}
