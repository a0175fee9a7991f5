/*
 * Creates ProfileVM for Dagger from one AuthRepository provider. Each get() fetches a repository
 * and passes it to newInstance(), which runs the constructor. create() just wraps the given
 * provider in a new factory.
 */
package com.obrevia.app.ui.profile;

import com.obrevia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileVM_Factory implements Factory<ProfileVM> {
  private final Provider<AuthRepository> repoProvider;

  public ProfileVM_Factory(Provider<AuthRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public ProfileVM get() {
    return newInstance(repoProvider.get());
  }

  public static ProfileVM_Factory create(Provider<AuthRepository> repoProvider) {
    return new ProfileVM_Factory(repoProvider);
  }

  public static ProfileVM newInstance(AuthRepository repo) {
    return new ProfileVM(repo);
  }
}
