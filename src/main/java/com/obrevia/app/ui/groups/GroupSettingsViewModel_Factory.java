/*
 * Constructs GroupSettingsViewModel from a GroupRepository provider and a PreferencesManager
 * provider. Unlike the saved-state view models, it takes preferences as its second dependency
 * instead of a SavedStateHandle.
 */
package com.obrevia.app.ui.groups;

import com.obrevia.app.data.local.PreferencesManager;
import com.obrevia.app.data.repository.GroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupSettingsViewModel_Factory implements Factory<GroupSettingsViewModel> {
  private final Provider<GroupRepository> repoProvider;

  /**
   * Supplies the PreferencesManager passed as the constructor's second argument.
   */
  private final Provider<PreferencesManager> prefsProvider;

  public GroupSettingsViewModel_Factory(Provider<GroupRepository> repoProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.repoProvider = repoProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public GroupSettingsViewModel get() {
    // Both providers are queried on every call, so each get() builds a new view model. The
    // argument order must match newInstance: repository, then preferences.
    return newInstance(repoProvider.get(), prefsProvider.get());
  }

  public static GroupSettingsViewModel_Factory create(Provider<GroupRepository> repoProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new GroupSettingsViewModel_Factory(repoProvider, prefsProvider);
  }

  public static GroupSettingsViewModel newInstance(GroupRepository repo, PreferencesManager prefs) {
    return new GroupSettingsViewModel(repo, prefs);
  }
}
