/*
 * Registry that maps model classes to the factories creating their capture modules and model
 * builders. Callers fill a Builder through register, build() freezes the maps, and the getters
 * look up a factory by model class and delegate creation to it. An unregistered class fails with
 * IllegalArgumentException instead of returning null.
 */
package com.taldarex.captu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.qualitycheck.Check;

public final class Captu {

  @NonNull
  private final Context context;
  @NonNull
  private final Map<Class<?>, CaptureModule.Factory<?>> captureModuleFactories;
  @NonNull
  private final Map<Class<?>, ModelBuilder.Factory<?, ?>> modelBuilderFactories;

  Captu(@NonNull Context context, @NonNull Map<Class<?>, CaptureModule.Factory<?>> captureModuleFactories,
        @NonNull Map<Class<?>, ModelBuilder.Factory<?, ?>> modelBuilderFactories) {
    this.context = context;
    // Wrapped read-only, so callers of this instance cannot add or remove registrations.
    this.captureModuleFactories = Collections.unmodifiableMap(captureModuleFactories);
    this.modelBuilderFactories = Collections.unmodifiableMap(modelBuilderFactories);
  }

  @NonNull
  public static Builder with(@NonNull Context context) {
    return new Builder(context);
  }

  @NonNull
  public <M extends CaptureModule> M getCaptureModule(@NonNull Class<? extends Model> modelType) {
    // Defaults to the front camera.
    return getCaptureModule(modelType, CaptureCamera.Facing.FRONT);
  }

  @NonNull
  public <M extends CaptureModule> M getCaptureModule(@NonNull Class<? extends Model> modelType, @NonNull CaptureCamera.Facing facing) {
    // Without an explicit handler, listeners get a handler bound to the main looper.
    return getCaptureModule(modelType, facing, new Handler(Looper.getMainLooper()));
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public <M extends CaptureModule> M getCaptureModule(@NonNull Class<? extends Model> modelType, @NonNull CaptureCamera.Facing facing, @NonNull Handler listenerHandler) {

    Check.notNull(modelType, "modelType");
    Check.notNull(facing, "facing");
    Check.notNull(listenerHandler, "listenerHandler");

    // The lookup is a plain map get on the exact Class, so a subclass of a registered model type
    // finds nothing. The cast is unchecked: M comes from the caller, and asking for the wrong
    // module type fails with ClassCastException where the result is used.
    CaptureModule.Factory<M> factory = (CaptureModule.Factory<M>) captureModuleFactories.get(modelType);
    if (factory == null) {
      throw new IllegalArgumentException("Captu cannot create CaptureModule for " + modelType);
    }

    return factory.create(context, facing, listenerHandler);
  }

  @NonNull
  public <M extends Model> ModelBuilder<M> getModelBuilder(@NonNull Class<? extends M> modelType, @NonNull File inputDir) {
    Check.notNull(modelType, "modelType");
    Check.notNull(inputDir, "inputDir");

    // Generic information is carefully managed by the Builder#register method.
    @SuppressWarnings("unchecked")
    ModelBuilder.Factory<M, ModelBuilder<M>> factory = (ModelBuilder.Factory<M, ModelBuilder<M>>) modelBuilderFactories.get(modelType);
    if (factory == null) {
      throw new IllegalArgumentException("Captu cannot create ModelBuilder for " + modelType);
    }

    return factory.create(inputDir);
  }

  public <M extends Model> ModelBuilder<M> getModelBuilder(@NonNull Class<? extends M> modelType, @NonNull CaptureSystem<M> captureSystem) {
    Check.notNull(modelType, "modelType");
    Check.notNull(captureSystem, "captureSystem");

    // Generic information is carefully managed by the Builder#register method.
    @SuppressWarnings("unchecked")
    ModelBuilder.Factory<M, ModelBuilder<M>> factory = (ModelBuilder.Factory<M, ModelBuilder<M>>) modelBuilderFactories.get(modelType);
    if (factory == null) {
      throw new IllegalArgumentException("Captu cannot create ModelBuilder for " + modelType);
    }

    return factory.create(captureSystem);
  }

  public static class Builder {

    private final Map<Class<?>, CaptureModule.Factory<?>> captureModuleFactories;
    private final Map<Class<?>, ModelBuilder.Factory<?, ?>> modelBuilderFactories;
    private final Context context;

    Builder(@NonNull Context context) {
      this.captureModuleFactories = new HashMap<>();
      this.modelBuilderFactories = new HashMap<>();

      Check.notNull(context, "context");
      // Keeps the application context, so the built Captu does not hold on to an Activity passed
      // in.
      this.context = context.getApplicationContext();
    }

    @NonNull
    public <M extends Model> Builder register(@NonNull Class<M> modelType, @NonNull ModelBuilder.Factory<M, ModelBuilder<M>> builderType) {
      Check.notNull(modelType, "modelType");
      Check.notNull(builderType, "builderType");
      // Registering a second factory for the same model class fails the check instead of replacing
      // the first one.
      Check.stateIsTrue(!modelBuilderFactories.containsKey(modelType), "Only one ModelBuilderFactory per model allowed");
      modelBuilderFactories.put(modelType, builderType);
      return this;
    }

    @NonNull
    public <M extends CaptureModule> Builder register(@NonNull Class<? extends Model> modelType, @NonNull CaptureModule.Factory<M> moduleFactory) {
      Check.notNull(modelType, "modelType");
      Check.notNull(moduleFactory, "moduleFactory");
      Check.stateIsTrue(!captureModuleFactories.containsKey(modelType), "Only one CaptureModuleFactory per model allowed");
      captureModuleFactories.put(modelType, moduleFactory);
      return this;
    }

    @NonNull
    public Captu build() {
      return new Captu(
              context, captureModuleFactories, modelBuilderFactories);
    }
  }
}
