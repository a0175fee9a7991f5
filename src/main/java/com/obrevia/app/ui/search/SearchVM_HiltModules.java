/*
 * Registers SearchVM with Dagger twice under one string key. BindsModule puts it into a
 * string-keyed map of ViewModel bindings, and KeyModule adds the same key to a set of strings, so
 * both literals must change together if the class is renamed or moved.
 */
package com.obrevia.app.ui.search;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SearchVM_HiltModules {
  private SearchVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.search.SearchVM")
    public abstract ViewModel binds(SearchVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.search.SearchVM";
    }
  }
}
