/*
 * Constructs GroupEventsVM from a GroupRepository provider and a SavedStateHandle provider. get()
 * reads both and hands them to newInstance, which calls the constructor with those two arguments.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.SavedStateHandle;

import com.obrevia.app.data.repository.GroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupEventsVM_Factory implements Factory<GroupEventsVM> {
  private final Provider<GroupRepository> repoProvider;

  /**
   * Supplies the SavedStateHandle passed as the constructor's second argument.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  public GroupEventsVM_Factory(Provider<GroupRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.repoProvider = repoProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public GroupEventsVM get() {
    // Each call reads both providers again, so every get() produces a new view model. The
    // repository-then-state order follows newInstance's signature.
    return newInstance(repoProvider.get(), savedStateProvider.get());
  }

  public static GroupEventsVM_Factory create(Provider<GroupRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new GroupEventsVM_Factory(repoProvider, savedStateProvider);
  }

  public static GroupEventsVM newInstance(GroupRepository repo, SavedStateHandle savedState) {
    return new GroupEventsVM(repo, savedState);
  }
}
