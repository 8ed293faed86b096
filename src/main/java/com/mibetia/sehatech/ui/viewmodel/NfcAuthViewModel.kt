/*
 * Drives the sign-in screens: email and password login, a password reset by emailed code, account
 * registration followed by a code screen, and login, registration or linking through a scanned
 * identity card. Every result is published as one immutable AuthUiState in a StateFlow, and each
 * method replaces it through copy so that fields it does not name keep their values. Card scans
 * arrive through onNinExtracted, which branches on the cardScanMode set beforehand by
 * prepareNfcLogin, prepareRegistration or prepareCardLinking. Registration and linking keep the
 * typed email and password in pending fields between the prepare call and the scan, and write them
 * to NfcCredentialVault under the card number so a later card login can read them back.
 */
package com.mibetia.sehatech.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.core.NfcCredentialVault
import com.mibetia.sehatech.domain.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for NFC-based authentication including:
 * - NFC card linking
 * - Login via NFC card
 * - Registration with NFC card
 * - OTP verification
 */
@HiltViewModel
class NfcAuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val credentialVault: NfcCredentialVault
) : ViewModel() {

    /**
     * The single source of state; for example, after login succeeds only isLoading,
     * isAuthenticated and isNewlyAuthenticated change, while any reset or code-screen fields
     * already set stay as they were.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    // Temporary storage for registration data between steps
    private var pendingEmail: String? = null
    /**
     * Shared by the registration and linking flows: filled by prepareRegistration or
     * prepareCardLinking, read when the card is scanned, and set back to null after a successful
     * registration or link, or by clearState.
     */
    private var pendingPassword: String? = null

    init {
        // The check runs in a coroutine, so the first state collectors see is the default one, and
        // isAuthenticated can turn true only afterwards.
        checkSession()
    }

    private fun checkSession() {
        viewModelScope.launch {
            if (authRepository.isUserLoggedIn()) {
                // isNewlyAuthenticated stays false for restored sessions and ordinary logins; only
                // verifyOtp sets it true, which lets screens tell a just-verified new account
                // apart.
                _uiState.value = _uiState.value.copy(isAuthenticated = true, isNewlyAuthenticated = false)
            }
        }
    }

    /**
     * Sanitize error messages for display
     */
    private fun sanitizeErrorMessage(error: Throwable, defaultMessage: String): String {
        // A null message becomes an empty string, which none of the text checks match, so it ends
        // at the blank case and yields the default message.
        val rawMsg = error.message ?: ""
        // Every server error's text also carries its URL and headers, so the known refusals are
        // matched first.
        return when {
            rawMsg.contains("Invalid login credentials") -> "بيانات الدخول غير صحيحة."
            rawMsg.contains("User already registered") -> "هذا الحساب مسجل مسبقاً."
            // The two known refusals are tested first because their text can also contain these
            // markers; any other message with a URL, headers or an unknown error is replaced by
            // one generic connection message.
            rawMsg.contains("URL:") || rawMsg.contains("Headers:") || rawMsg.contains("Unknown Error") -> 
                "تعذر الاتصال بالخادم. تأكد من صحة البيانات أو أن الحساب غير مسجل مسبقاً."
            // For example, an exception with no message during registration shows the registration
            // default instead of an empty error.
            rawMsg.isBlank() -> defaultMessage
            else -> rawMsg
        }
    }

    // ===== DIRECT LOGIN =====
    
    fun login(email: String, password: String) {
        // The loading flag and cleared error are set before the coroutine starts, so the screen
        // shows progress at once, even before the repository call begins.
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            // The repository returns a Result, so success and failure are handled in the chained
            // callbacks and no exception leaves the coroutine through this path.
            authRepository.login(email, password)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(isLoading = false, isAuthenticated = true, isNewlyAuthenticated = false)
                }
                .onFailure { error ->
                    Log.e("NfcAuth", "Login failed", error)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        errorMessage = sanitizeErrorMessage(error, "فشل تسجيل الدخول")
                    )
                }
        }
    }

    // ===== FORGOT PASSWORD (Email OTP) =====

    /**
     * Send password reset email with OTP code
     */
    fun sendPasswordReset(email: String) {
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            // On success the email is kept in resetEmail because verifyResetOtp takes its address
            // from there and not from a parameter.
            authRepository.resetPassword(email)
                .onSuccess {
                    // Email sent with OTP code
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        resetOtpSent = true,
                        resetEmail = email, // Store for OTP verification
                        resetError = null
                    )
                }
                .onFailure { error ->
                    Log.e("NfcAuth", "Failed to send reset email", error)
                    // This step reports its failure in errorMessage, while the later reset steps
                    // use resetError, so the screen has to watch both fields.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        errorMessage = sanitizeErrorMessage(error, "فشل إرسال رمز الاسترداد")
                    )
                }
        }
    }

    /**
     * Verify the OTP code sent to email
     */
    fun verifyResetOtp(token: String) {
        // If no reset email was stored by a successful sendPasswordReset, the call returns at once
        // without touching the loading flag or any error.
        val email = _uiState.value.resetEmail ?: return
        
        _uiState.value = _uiState.value.copy(isLoading = true, resetError = null)
        viewModelScope.launch {
            authRepository.verifyRecoveryOtp(email, token)
                .onSuccess {
                    // OTP verified - show the new password screen
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        resetOtpVerified = true
                    )
                }
                .onFailure { error ->
                    Log.e("NfcAuth", "Recovery OTP verification failed", error)
                    // Every failure shows the same invalid-or-expired message; the real cause is
                    // only logged.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        resetError = "رمز الاسترداد غير صحيح أو منتهي الصلاحية."
                    )
                }
        }
    }

    /**
     * Update user password after OTP verification
     */
    fun updatePassword(newPassword: String) {
        // Nothing here checks resetOtpVerified, so the screens must call this only after
        // verifyResetOtp has succeeded.
        _uiState.value = _uiState.value.copy(isLoading = true, resetError = null)
        viewModelScope.launch {
            authRepository.updatePassword(newPassword)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        resetComplete = true
                    )
                }
                .onFailure { error ->
                    Log.e("NfcAuth", "Password update failed", error)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        resetError = sanitizeErrorMessage(error, "فشل تحديث كلمة المرور")
                    )
                }
        }
    }

    /**
     * Resets only the reset-flow fields; isLoading and errorMessage are left as they are.
     */
    fun clearResetState() {
        _uiState.value = _uiState.value.copy(
            resetOtpSent = false,
            resetOtpVerified = false,
            resetComplete = false,
            resetEmail = null,
            resetError = null
        )
    }

    // ===== REGISTRATION: Step 1 - Save pending credentials =====
    
    /**
     * Called when user clicks "Continue" on registration form
     */
    fun prepareRegistration(email: String, password: String) {
        // The credentials stay in memory until a card is scanned; REGISTER mode sends the next
        // onNinExtracted call to registerWithNin.
        pendingEmail = email
        pendingPassword = password
        _uiState.value = _uiState.value.copy(errorMessage = null, cardScanMode = CardScanMode.REGISTER)
    }

    /**
     * For NFC Login flow - prepare for card scan
     */
    fun prepareNfcLogin() {
        // No credentials are collected here, because loginWithNin reads them from the vault using
        // the scanned card number.
        _uiState.value = _uiState.value.copy(errorMessage = null, cardScanMode = CardScanMode.LOGIN)
    }

    // ===== NFC CARD SCANNED HANDLER =====
    
    /**
     * Called when NFC card is scanned. Behavior depends on cardScanMode:
     * - LOGIN: Look up credentials and log in
     * - REGISTER: Register, save credentials and show the OTP screen
     * - LINK: Link the card to the current account
     */
    fun onNinExtracted(
        nin: String, 
        firstName: String? = null, 
        lastName: String? = null,
        gender: String? = null,
        dob: String? = null
    ) {
        // With no scan mode set, scans are ignored; modes are cleared after a successful card
        // login, link or registration, so repeated reads of the same card do nothing.
        val mode = _uiState.value.cardScanMode ?: return
        
        when (mode) {
            CardScanMode.LOGIN -> {
                // NFC Login flow - look up credentials in vault
                loginWithNin(nin)
            }
            // The profile data is stored before registration starts and stays in state even if
            // registration then fails.
            CardScanMode.REGISTER -> {
                // Save NIN and extracted data to UI state first
                _uiState.value = _uiState.value.copy(
                    extractedProfileData = ExtractedProfileData(
                        nin = nin,
                        firstName = firstName,
                        lastName = lastName,
                        gender = gender,
                        dob = dob
                    )
                )
                // Registration flow
                registerWithNin(nin)
            }
            CardScanMode.LINK -> {
                // Profile linking flow - just link and close
                linkCardWithNin(nin)
            }
        }
    }

    // ===== REGISTER WITH NFC CARD FLOW =====
    
    /**
     * Registration implementation:
     * 1. Register the account
     * 2. Save NIN -> credentials mapping in vault
     * 3. Show the OTP screen
     */
    private fun registerWithNin(nin: String) {
        val email = pendingEmail
        val password = pendingPassword
        
        // This happens when a scan arrives in REGISTER mode after the pending fields were cleared,
        // for example by clearState; the error is shown without starting any loading.
        if (email == null || password == null) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "خطأ: لم يتم تحديد بيانات التسجيل."
            )
            return
        }
        
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        
        viewModelScope.launch {
            // Step 1: Register the account
            authRepository.register(email, password)
                .onSuccess {
                    // Step 2: Save NIN -> credentials mapping in vault
                    credentialVault.saveCredentials(nin, email, password)
                    
                    // Step 3: Show the OTP screen
                    sendOtpAfterRegistration(email, nin)
                }
                .onFailure { error ->
                    Log.e("NfcAuth", "Registration failed", error)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        errorMessage = sanitizeErrorMessage(error, "فشل التسجيل")
                    )
                }
        }
    }

    /**
     * Register without using NFC card
     * Just creates the account, no NFC linking
     */
    fun registerWithoutCard(email: String, password: String) {
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        
        viewModelScope.launch {
            // Unlike the card flow, this path writes nothing to the vault and leaves cardScanMode
            // unchanged; it sets the same code-screen fields so verifyOtp can read otpEmail.
            authRepository.register(email, password)
                .onSuccess {
                    // Show the OTP screen
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isAwaitingOtp = true,
                        otpEmail = email,
                        otpSent = true,
                        otpError = null
                    )
                }
                .onFailure { error ->
                    Log.e("NfcAuth", "Registration failed", error)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        errorMessage = sanitizeErrorMessage(error, "فشل التسجيل")
                    )
                }
        }
    }

    /**
     * Runs only after the vault write, so clearing the pending credentials here loses nothing;
     * otpEmail set below is the address verifyOtp and resendOtp later use.
     */
    private suspend fun sendOtpAfterRegistration(email: String, nin: String) {
        // Clear pending credentials
        pendingEmail = null
        pendingPassword = null
        
        // Doesn't call sendOtp - just shows the OTP screen
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            isAwaitingOtp = true,
            otpEmail = email,
            otpSent = true,
            otpError = null,
            cardScanMode = null // Clear scan mode
        )
    }

    // ===== PROFILE LINKING FLOW =====
    
    /**
     * Prepare for linking a card to existing logged-in profile
     */
    fun prepareCardLinking(password: String) {
        // The current email is fetched asynchronously, and LINK mode is set only after it arrives,
        // so until then a scan is handled under whatever mode was set before.
        viewModelScope.launch {
            val email = authRepository.getCurrentUserEmail()
            if (email == null) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = "لا يمكن العثور على بيانات الحساب الحالي."
                )
                return@launch
            }
            
            // Store credentials for linking after scan
            pendingEmail = email
            pendingPassword = password
            // isCardLinkSuccess is reset so that an earlier successful link does not make the
            // scanner close at once this time.
            _uiState.value = _uiState.value.copy(
                errorMessage = null,
                cardScanMode = CardScanMode.LINK,
                isCardLinkSuccess = false
            )
        }
    }

    private fun linkCardWithNin(nin: String) {
        val email = pendingEmail
        val password = pendingPassword
        
        if (email == null || password == null) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "خطأ: لم يتم تحديد بيانات الحساب."
            )
            return
        }
        
        // This flow never sets isLoading, so the screen shows no progress while the sign-in check
        // runs.
        viewModelScope.launch {
            // The password is checked by signing in with it before it is stored, so a mistyped one
            // is refused here instead of failing every later card login.
            authRepository.login(email, password).onFailure { error ->
                _uiState.value = _uiState.value.copy(errorMessage = sanitizeErrorMessage(error, "فشل ربط البطاقة"))
                // onFailure is inline, so this return ends the coroutine before the vault write;
                // the pending credentials and LINK mode stay set.
                return@launch
            }
            // Save NIN -> credentials mapping
            credentialVault.saveCredentials(nin, email, password)
            
            // Clear pending data
            pendingEmail = null
            // Pending credentials are cleared only after the mapping is saved, so a failed link
            // keeps them for another scan.
            pendingPassword = null
            
            // Success - close scanner
            _uiState.value = _uiState.value.copy(
                cardScanMode = null,
                isCardLinkSuccess = true
            )
        }
    }

    // ===== LOGIN WITH NFC CARD =====
    
    private fun loginWithNin(nin: String) {
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        
        viewModelScope.launch {
            // A null result means no credentials were ever saved for this card number, either by
            // registration or by linking.
            val credentials = credentialVault.getCredentials(nin)
            
            if (credentials == null) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "لا توجد بيانات مرتبطة بهذه البطاقة. يرجى التسجيل أولاً."
                )
                return@launch
            }
            
            // Login with stored credentials
            val (email, password) = credentials
            // The stored pair is used exactly as saved; if the account password has changed since
            // then, this login fails with the sanitized server error.
            authRepository.login(email, password)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        isAuthenticated = true,
                        isNewlyAuthenticated = false,
                        cardScanMode = null
                    )
                }
                .onFailure { error ->
                    Log.e("NfcAuth", "NFC login failed", error)
                    // cardScanMode stays LOGIN on failure, so scanning the card again retries
                    // without a new prepare call.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        errorMessage = sanitizeErrorMessage(error, "فشل تسجيل الدخول")
                    )
                }
        }
    }

    // ===== OTP VERIFICATION =====

    fun verifyOtp(token: String) {
        // otpEmail is set only by the two registration paths, so without one of them this returns
        // silently.
        val email = _uiState.value.otpEmail ?: return
        
        _uiState.value = _uiState.value.copy(isLoading = true, otpError = null)
        
        viewModelScope.launch {
            authRepository.verifyOtp(email, token)
                .onSuccess {
                    // Verification both completes registration and signs the user in, marked as
                    // newly authenticated so the screens can route a fresh account differently.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isAwaitingOtp = false,
                        isNewlyAuthenticated = true,
                        isAuthenticated = true
                    )
                }
                .onFailure { error ->
                    Log.e("NfcAuth", "OTP verification failed", error)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        otpError = "رمز التحقق غير صحيح أو منتهي الصلاحية."
                    )
                }
        }
    }

    fun resendOtp() {
        val email = _uiState.value.otpEmail ?: return
        
        _uiState.value = _uiState.value.copy(isLoading = true, otpError = null)
        
        viewModelScope.launch {
            // Unlike the registration paths, which only show the code screen, this asks the
            // repository to send a new code to the stored address.
            authRepository.sendOtp(email)
                .onSuccess {
                    // On success otpSent is set again; it is already true from registration, so
                    // the screen cannot tell a resend from the first send by this field alone.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        otpSent = true,
                        otpError = null
                    )
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        otpError = sanitizeErrorMessage(error, "فشل إعادة إرسال الرمز")
                    )
                }
        }
    }

    // ===== STATE MANAGEMENT =====

    fun clearState() {
        // Drops the pending credentials and replaces the whole state with defaults, including
        // isAuthenticated and any scan mode or reset progress.
        pendingEmail = null
        pendingPassword = null
        _uiState.value = AuthUiState()
    }

    fun clearError() {
        // Clears only the general error; otpError and resetError are left for their own screens.
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            // The state is reset only after the repository logout call returns, so collectors
            // still see the authenticated state while it runs.
            _uiState.value = AuthUiState()
        }
    }
}
