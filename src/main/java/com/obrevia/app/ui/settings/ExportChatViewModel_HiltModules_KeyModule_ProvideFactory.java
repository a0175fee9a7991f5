/*
 * Serves the ExportChatViewModel key from KeyModule through a Dagger Factory with one shared
 * instance. get() calls provide(), which forwards KeyModule's value only when it is not null.
 */
package com.obrevia.app.ui.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExportChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ExportChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ExportChatViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * The holder class creates INSTANCE on first use, and class loading ensures this runs once.
     */
    private static final ExportChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExportChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
