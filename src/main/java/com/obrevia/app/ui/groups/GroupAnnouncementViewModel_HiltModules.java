/*
 * Registers GroupAnnouncementViewModel with Hilt in two ways. BindsModule puts it into a ViewModel
 * map under a class-name string, and KeyModule adds the same string to a set of keys.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GroupAnnouncementViewModel_HiltModules {
  private GroupAnnouncementViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.groups.GroupAnnouncementViewModel")
    public abstract ViewModel binds(GroupAnnouncementViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This text is identical to the StringKey on binds, so the set entry and the map key name
      // the same view model; keep them in step if the class is renamed.
      return "com.obrevia.app.ui.groups.GroupAnnouncementViewModel";
    }
  }
}
