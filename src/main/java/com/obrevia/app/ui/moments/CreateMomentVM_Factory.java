/*
 * Builds CreateMomentVM instances for Dagger. The factory holds one Provider for each constructor
 * argument. Each get() pulls a MomentRepository and a FileUploadService from those providers and
 * passes them to newInstance(). create() only stores the providers, and newInstance() also serves
 * callers that already hold both dependencies.
 */
package com.obrevia.app.ui.moments;

import com.obrevia.app.data.repository.MomentRepository;
import com.obrevia.app.service.FileUploadService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateMomentVM_Factory implements Factory<CreateMomentVM> {
  private final Provider<MomentRepository> repoProvider;

  private final Provider<FileUploadService> uploaderProvider;

  public CreateMomentVM_Factory(Provider<MomentRepository> repoProvider,
      Provider<FileUploadService> uploaderProvider) {
    this.repoProvider = repoProvider;
    this.uploaderProvider = uploaderProvider;
  }

  @Override
  public CreateMomentVM get() {
    // The repository is fetched before the uploader, which matches the argument order of
    // newInstance() and the CreateMomentVM constructor.
    return newInstance(repoProvider.get(), uploaderProvider.get());
  }

  public static CreateMomentVM_Factory create(Provider<MomentRepository> repoProvider,
      Provider<FileUploadService> uploaderProvider) {
    return new CreateMomentVM_Factory(repoProvider, uploaderProvider);
  }

  public static CreateMomentVM newInstance(MomentRepository repo, FileUploadService uploader) {
    return new CreateMomentVM(repo, uploader);
  }
}
