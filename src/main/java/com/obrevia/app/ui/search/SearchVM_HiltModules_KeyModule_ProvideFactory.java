/*
 * Serves the SearchVM key string from KeyModule as a Dagger Factory backed by one shared,
 * stateless instance. get() and the static provide() both end in KeyModule.provide().
 */
package com.obrevia.app.ui.search;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SearchVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws NullPointerException if the provider method returns null, so
    // no null key can reach the set.
    return Preconditions.checkNotNullFromProvides(SearchVM_HiltModules.KeyModule.provide());
  }

  /**
   * The holder defers building INSTANCE until create() first reads it, and JVM class
   * initialization runs that only once.
   */
  private static final class InstanceHolder {
    private static final SearchVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new SearchVM_HiltModules_KeyModule_ProvideFactory();
  }
}
