/*
 * Exposes CallHistoryVM_HiltModules.KeyModule.provide as a stateless Factory of String, reached
 * through one lazily created instance.
 */
package com.obrevia.app.ui.calls;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CallHistoryVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CallHistoryVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Null-checks the Provides result, so a null key fails here rather than deeper in the graph.
    return Preconditions.checkNotNullFromProvides(CallHistoryVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final CallHistoryVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new CallHistoryVM_HiltModules_KeyModule_ProvideFactory();
  }
}
