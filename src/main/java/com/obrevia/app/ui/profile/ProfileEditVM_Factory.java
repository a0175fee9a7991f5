/*
 * Builds ProfileEditVM for Dagger from three providers: UserApi, AuthRepository and
 * FileUploadService. Each get() asks every provider once, in that order, and passes the results to
 * newInstance(), which calls the constructor directly. create() only stores the providers and
 * resolves nothing until get() runs.
 */
package com.obrevia.app.ui.profile;

import com.obrevia.app.data.api.UserApi;
import com.obrevia.app.data.repository.AuthRepository;
import com.obrevia.app.service.FileUploadService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileEditVM_Factory implements Factory<ProfileEditVM> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<AuthRepository> repoProvider;

  private final Provider<FileUploadService> uploaderProvider;

  public ProfileEditVM_Factory(Provider<UserApi> userApiProvider,
      Provider<AuthRepository> repoProvider, Provider<FileUploadService> uploaderProvider) {
    this.userApiProvider = userApiProvider;
    this.repoProvider = repoProvider;
    this.uploaderProvider = uploaderProvider;
  }

  @Override
  public ProfileEditVM get() {
    // The argument order here must follow newInstance() and the ProfileEditVM constructor: the api
    // first, then the repository, then the uploader. Swapping the two providers of different types
    // would not compile, but the order still has to match the signature.
    return newInstance(userApiProvider.get(), repoProvider.get(), uploaderProvider.get());
  }

  public static ProfileEditVM_Factory create(Provider<UserApi> userApiProvider,
      Provider<AuthRepository> repoProvider, Provider<FileUploadService> uploaderProvider) {
    return new ProfileEditVM_Factory(userApiProvider, repoProvider, uploaderProvider);
  }

  public static ProfileEditVM newInstance(UserApi userApi, AuthRepository repo,
      FileUploadService uploader) {
    return new ProfileEditVM(userApi, repo, uploader);
  }
}
