/*
 * Exposes the DataExportViewModel key as a Factory of String. The instance lives in a holder and
 * is shared, and each path to the value checks that KeyModule returned non-null.
 */
package com.obrevia.app.ui.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataExportViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DataExportViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // If the provider method ever returned null, this call would throw NullPointerException
    // instead of passing null on.
    return Preconditions.checkNotNullFromProvides(DataExportViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * INSTANCE is built on the first access through create() and reused after that.
   */
  private static final class InstanceHolder {
    private static final DataExportViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DataExportViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
