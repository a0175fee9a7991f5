/*
 * Builds AddContactViewModel for dependency injection: the constructor stores a ContactRepository
 * provider, and each get() asks that provider for a repository and hands it to newInstance, which
 * calls the view model constructor.
 */
package com.obrevia.app.ui.contacts;

import com.obrevia.app.data.repository.ContactRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddContactViewModel_Factory implements Factory<AddContactViewModel> {
  private final Provider<ContactRepository> repoProvider;

  public AddContactViewModel_Factory(Provider<ContactRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public AddContactViewModel get() {
    // A new view model is built on every call.
    return newInstance(repoProvider.get());
  }

  public static AddContactViewModel_Factory create(Provider<ContactRepository> repoProvider) {
    return new AddContactViewModel_Factory(repoProvider);
  }

  public static AddContactViewModel newInstance(ContactRepository repo) {
    return new AddContactViewModel(repo);
  }
}
