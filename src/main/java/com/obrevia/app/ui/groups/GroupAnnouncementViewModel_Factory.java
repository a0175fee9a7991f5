/*
 * Builds GroupAnnouncementViewModel instances: get() takes a GroupRepository from the stored
 * provider and passes it to newInstance, which calls the constructor directly.
 */
package com.obrevia.app.ui.groups;

import com.obrevia.app.data.repository.GroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupAnnouncementViewModel_Factory implements Factory<GroupAnnouncementViewModel> {
  private final Provider<GroupRepository> repoProvider;

  public GroupAnnouncementViewModel_Factory(Provider<GroupRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public GroupAnnouncementViewModel get() {
    // The provider is read on every call, and newInstance always uses new, so each get() returns a
    // separate view model.
    return newInstance(repoProvider.get());
  }

  public static GroupAnnouncementViewModel_Factory create(Provider<GroupRepository> repoProvider) {
    return new GroupAnnouncementViewModel_Factory(repoProvider);
  }

  public static GroupAnnouncementViewModel newInstance(GroupRepository repo) {
    return new GroupAnnouncementViewModel(repo);
  }
}
