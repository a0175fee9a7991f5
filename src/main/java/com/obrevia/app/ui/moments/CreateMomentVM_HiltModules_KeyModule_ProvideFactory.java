/*
 * Wraps KeyModule.provide() as a Dagger Factory<String> so the CreateMomentVM key can join the
 * string set. The factory has no state, so create() hands out one shared instance, and get()
 * delegates to the static provide().
 */
package com.obrevia.app.ui.moments;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CreateMomentVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CreateMomentVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the @Provides method returns null; here that method
    // returns a constant literal.
    return Preconditions.checkNotNullFromProvides(CreateMomentVM_HiltModules.KeyModule.provide());
  }

  /**
   * Holder-class idiom: the JVM builds INSTANCE when create() first touches this class, and class
   * initialisation makes that thread-safe without locking.
   */
  private static final class InstanceHolder {
    private static final CreateMomentVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateMomentVM_HiltModules_KeyModule_ProvideFactory();
  }
}
