/*
 * Builds NfcAuthViewModel for Dagger from an AuthRepository provider and an NfcCredentialVault
 * provider, resolving both on each get and handing them to newInstance.
 */
package com.mibetia.sehatech.ui.viewmodel;

import com.mibetia.sehatech.core.NfcCredentialVault;
import com.mibetia.sehatech.domain.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NfcAuthViewModel_Factory implements Factory<NfcAuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<NfcCredentialVault> credentialVaultProvider;

  /**
   * Stores the providers only; neither dependency is created until get runs.
   */
  public NfcAuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<NfcCredentialVault> credentialVaultProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.credentialVaultProvider = credentialVaultProvider;
  }

  /**
   * Resolves the auth repository before the credential vault and returns a new view model per
   * call.
   */
  @Override
  public NfcAuthViewModel get() {
    return newInstance(authRepositoryProvider.get(), credentialVaultProvider.get());
  }

  public static NfcAuthViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<NfcCredentialVault> credentialVaultProvider) {
    return new NfcAuthViewModel_Factory(authRepositoryProvider, credentialVaultProvider);
  }

  /**
   * Direct construction path for already-resolved dependencies; argument order matches the
   * NfcAuthViewModel constructor.
   */
  public static NfcAuthViewModel newInstance(AuthRepository authRepository,
      NfcCredentialVault credentialVault) {
    return new NfcAuthViewModel(authRepository, credentialVault);
  }
}
