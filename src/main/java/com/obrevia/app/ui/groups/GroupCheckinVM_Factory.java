/*
 * Constructs GroupCheckinVM from two providers. get() takes a GroupRepository and a
 * SavedStateHandle and passes them to newInstance, which forwards them to the constructor.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.SavedStateHandle;

import com.obrevia.app.data.repository.GroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupCheckinVM_Factory implements Factory<GroupCheckinVM> {
  private final Provider<GroupRepository> repoProvider;

  /**
   * This supplies the SavedStateHandle for the view model, separate from the repository provider.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  public GroupCheckinVM_Factory(Provider<GroupRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.repoProvider = repoProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public GroupCheckinVM get() {
    // Both providers are queried on each call, so every get() yields a new view model. The
    // argument order must match newInstance's parameters: repository first, then saved state.
    return newInstance(repoProvider.get(), savedStateProvider.get());
  }

  public static GroupCheckinVM_Factory create(Provider<GroupRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new GroupCheckinVM_Factory(repoProvider, savedStateProvider);
  }

  public static GroupCheckinVM newInstance(GroupRepository repo, SavedStateHandle savedState) {
    return new GroupCheckinVM(repo, savedState);
  }
}
