/*
 * Registers DataExportViewModel under the key string of its own qualified name. BindsModule binds
 * it into a string-keyed map of ViewModel entries, and KeyModule contributes that key to a string
 * set. The two string literals below must stay identical.
 */
package com.obrevia.app.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DataExportViewModel_HiltModules {
  /**
   * The private constructor stops code outside this class from creating instances; the class only
   * groups the two nested modules.
   */
  private DataExportViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.settings.DataExportViewModel")
    public abstract ViewModel binds(DataExportViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.settings.DataExportViewModel";
    }
  }
}
