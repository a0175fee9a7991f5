/*
 * Builds FriendRequestsViewModel for dependency injection: the constructor keeps a
 * ContactRepository provider, and each get() fetches a repository from it and passes it to
 * newInstance, which calls the view model constructor.
 */
package com.obrevia.app.ui.contacts;

import com.obrevia.app.data.repository.ContactRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FriendRequestsViewModel_Factory implements Factory<FriendRequestsViewModel> {
  private final Provider<ContactRepository> repoProvider;

  public FriendRequestsViewModel_Factory(Provider<ContactRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public FriendRequestsViewModel get() {
    // The provider is queried per call, and each call creates a new view model.
    return newInstance(repoProvider.get());
  }

  public static FriendRequestsViewModel_Factory create(Provider<ContactRepository> repoProvider) {
    return new FriendRequestsViewModel_Factory(repoProvider);
  }

  public static FriendRequestsViewModel newInstance(ContactRepository repo) {
    return new FriendRequestsViewModel(repo);
  }
}
