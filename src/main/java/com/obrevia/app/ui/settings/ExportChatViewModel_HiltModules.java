/*
 * Registers ExportChatViewModel under its qualified class name. BindsModule adds it to the
 * string-keyed ViewModel map, and KeyModule adds the name to a string set. Both literals must
 * match exactly, and a second map entry with this key makes Dagger reject the graph.
 */
package com.obrevia.app.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ExportChatViewModel_HiltModules {
  /**
   * The private constructor blocks outside instantiation; the class only hosts the nested modules.
   */
  private ExportChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.settings.ExportChatViewModel")
    public abstract ViewModel binds(ExportChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.settings.ExportChatViewModel";
    }
  }
}
