/*
 * Draws a four-stage password-reset screen: email entry, a six-character code check, choosing a
 * new password, and a success message, with the stage picked by the integer step. All state lives
 * outside this class. The caller passes MutableState holders for the typed values and a State of
 * AuthUiState, and the code only reads and writes them, so the caller must remember them across
 * recompositions. Each stage's button calls one NfcAuthViewModel method: sendPasswordReset,
 * verifyResetOtp or updatePassword. The view model's isLoading, errorMessage and resetError fields
 * decide whether a spinner or the button shows and which error card appears. The step is a
 * constructor value and never changes here, so moving to the next stage needs the caller to supply
 * a new step.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.components.InlineMessageCard
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.AuthUiState
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel

/**
 * Holds everything the screen needs as constructor values, so invoking it draws one frame of UI
 * from them. The step is expected to be 0 to 3. A negative step shows the title, an all-gray
 * indicator and the back link, but no stage body. A step above 3 shows only the title, with no
 * indicator and no back link. Colours and orb alphas are applied exactly as given; nothing here
 * derives them from isDark.
 */
internal class ForgotPasswordContent(
    private val orbAlphaGreen: Float,
    private val orbAlphaBlue: Float,
    private val textColor: Color,
    private val step: Int,
    private val isDark: Boolean,
    private val viewModel: NfcAuthViewModel,
    private val keyboardController: SoftwareKeyboardController?,
    private val onBackToLogin: () -> Unit,
    private val email: MutableState<String>,
    private val uiState: State<AuthUiState>,
    private val focusRequester: FocusRequester,
    private val otpCode: MutableState<String>,
    private val shadowColor: Color,
    private val digitBg: Color,
    private val newPassword: MutableState<String>,
    private val passwordMismatch: MutableState<Boolean>,
    private val passwordVisible: MutableState<Boolean>,
    private val confirmPassword: MutableState<String>,
) {
    /**
     * The operator form lets a caller draw the screen by calling the instance with the padding,
     * for example content(innerPadding). The padding is applied to the outermost box, so the orbs
     * and the form both sit inside it.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // TopStart alignment is the anchor for the first orb, which has no align modifier of its
        // own. The scrolling form is drawn last, so it paints over both orbs.
        Box(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // Ambient background orbs
            Box(
                modifier = Modifier
                    .offset(x = (-80).dp, y = 100.dp)
                    .size(350.dp)
                    .background(Brush.radialGradient(colors = listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent)))
            )
            // This orb is anchored to the top-right corner and then pushed 100dp further right, so
            // part of its 300dp circle lies beyond the right edge. Its gradient fades to
            // transparent, so only a soft glow shows.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 100.dp, y = 300.dp)
                    .size(300.dp)
                    .background(Brush.radialGradient(colors = listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent)))
            )

            // The status-bar and keyboard insets come after verticalScroll, so they pad the
            // scrolled content rather than the viewport. When the keyboard opens, the content
            // grows by the keyboard height and the lower fields and button can still be scrolled
            // into view.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .statusBarsPadding()
                    .imePadding()
                    .padding(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                // The title, the stage body, the indicator and the back link all stack in this one
                // column, centred horizontally.
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = stringResource(R.string.forgot_password_title),
                    modifier = Modifier.fillMaxWidth(),
                    color = textColor,
                    style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold)
                )
                Spacer(modifier = Modifier.height(24.dp))

                // There is no else branch, so a step outside 0 to 3 renders no body at all, only
                // the surrounding title, indicator and link.
                when (step) {
                    0 -> {
                        // Step 0: Email input
                        Text(
                            text = stringResource(R.string.forgot_password_step0_desc),
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(32.dp))
                        // Each keystroke writes straight into the shared email holder, which
                        // triggers a recomposition that re-enables or disables the send button
                        // below.
                        GlassInputField(
                            value = email.value,
                            onValueChange = { email.value = it },
                            label = stringResource(R.string.login_email_label),
                            icon = Icons.Default.Email,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                            isDark = isDark
                        )
                        // This stage shows the general errorMessage. The later stages show
                        // resetError instead, so an error from one field does not appear on the
                        // other stages.
                        if (uiState.value.errorMessage != null) {
                            Spacer(modifier = Modifier.height(16.dp))
                            InlineMessageCard(text = uiState.value.errorMessage!!, icon = Icons.Default.ErrorOutline, backgroundColor = MaterialTheme.colorScheme.error.copy(alpha = 0.1f), contentColor = MaterialTheme.colorScheme.error)
                        }
                        Spacer(modifier = Modifier.height(48.dp))
                        if (uiState.value.isLoading) CircularProgressIndicator(color = BrandGreen)
                        else Button(onClick = { viewModel.sendPasswordReset(email.value.trim()) }, modifier = Modifier.fillMaxWidth().height(56.dp).shadow(8.dp, RoundedCornerShape(24.dp), spotColor = BrandGreen.copy(alpha = 0.5f)), enabled = email.value.isNotBlank(), shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(containerColor = BrandGreen)) {
                            Text(stringResource(R.string.send_reset_link), fontWeight = FontWeight.Bold)
                        }
                    }
                    1 -> {
                        // Step 1: OTP Verification
                        Icon(imageVector = Icons.Default.Email, contentDescription = null, modifier = Modifier.size(48.dp), tint = BrandGreen)
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = stringResource(R.string.forgot_password_step1_desc),
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center
                        )
                        // Shows the address held by the view model, not the local email field, so
                        // it reflects where the code was actually requested. A null address shows
                        // an empty line.
                        Text(
                            text = uiState.value.resetEmail ?: "",
                            color = BrandGreen,
                            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(32.dp))
                        // Forces left-to-right layout so the code boxes always run in reading
                        // order of the digits, even when the app uses a right-to-left locale.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            // The focus requester comes from the caller, which owns when focus
                            // moves into these boxes. Every change replaces the whole code string
                            // in otpCode.
                            OtpInputFields(
                                value = otpCode.value,
                                onValueChange = { otpCode.value = it },
                                focusRequester = focusRequester,
                                shadowColor = shadowColor,
                                digitBg = digitBg,
                                textColor = textColor
                            )
                        }
                        // Only resetError is shown here, so an errorMessage left from the email
                        // stage does not carry over.
                        if (uiState.value.resetError != null) {
                            Spacer(modifier = Modifier.height(16.dp))
                            InlineMessageCard(text = uiState.value.resetError!!, icon = Icons.Default.ErrorOutline, backgroundColor = MaterialTheme.colorScheme.error.copy(alpha = 0.1f), contentColor = MaterialTheme.colorScheme.error)
                        }
                        Spacer(modifier = Modifier.height(32.dp))
                        // The keyboard is hidden first, so it does not cover the spinner or the
                        // result. The button is enabled only at exactly six characters: "12345"
                        // leaves it disabled, "123456" enables it. The check counts characters, so
                        // it does not ensure they are digits.
                        if (uiState.value.isLoading) CircularProgressIndicator(color = BrandGreen)
                        else Button(onClick = { keyboardController?.hide(); viewModel.verifyResetOtp(otpCode.value) }, modifier = Modifier.fillMaxWidth().height(56.dp).shadow(8.dp, RoundedCornerShape(24.dp), spotColor = BrandGreen.copy(alpha = 0.5f)), enabled = otpCode.value.length == 6, shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(containerColor = BrandGreen)) {
                            Text(stringResource(R.string.verify_code_btn), fontWeight = FontWeight.Bold)
                        }
                    }
                    2 -> {
                        // Step 2: New Password
                        Icon(imageVector = Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(48.dp), tint = BrandGreen)
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = stringResource(R.string.forgot_password_step2_desc),
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(32.dp))
                        // Any edit clears passwordMismatch, so the mismatch warning disappears as
                        // soon as the user changes either field after a failed attempt.
                        GlassInputField(
                            value = newPassword.value,
                            onValueChange = { newPassword.value = it; passwordMismatch.value = false },
                            label = stringResource(R.string.new_password_hint),
                            icon = Icons.Default.Lock,
                            trailingIcon = if (passwordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                            isPassword = true,
                            passwordVisible = passwordVisible.value,
                            onTrailingClick = { passwordVisible.value = !passwordVisible.value },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            isDark = isDark
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // This field shares passwordVisible with the one above but has no trailing
                        // icon of its own, so the eye toggle on the first field shows or hides
                        // both passwords together.
                        GlassInputField(
                            value = confirmPassword.value,
                            onValueChange = { confirmPassword.value = it; passwordMismatch.value = false },
                            label = stringResource(R.string.confirm_password_hint),
                            icon = Icons.Default.Lock,
                            isPassword = true,
                            passwordVisible = passwordVisible.value,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            isDark = isDark
                        )
                        // The mismatch flag is set only by the button below. It is local to this
                        // screen and never reaches the view model.
                        if (passwordMismatch.value) {
                            Spacer(modifier = Modifier.height(16.dp))
                            InlineMessageCard(text = stringResource(R.string.error_passwords_mismatch), icon = Icons.Default.ErrorOutline, backgroundColor = MaterialTheme.colorScheme.error.copy(alpha = 0.1f), contentColor = MaterialTheme.colorScheme.error)
                        }
                        // A server-side failure from updatePassword can appear here together with
                        // the local mismatch card.
                        if (uiState.value.resetError != null) {
                            Spacer(modifier = Modifier.height(16.dp))
                            InlineMessageCard(text = uiState.value.resetError!!, icon = Icons.Default.ErrorOutline, backgroundColor = MaterialTheme.colorScheme.error.copy(alpha = 0.1f), contentColor = MaterialTheme.colorScheme.error)
                        }
                        Spacer(modifier = Modifier.height(32.dp))
                        // The button is enabled once the new password has at least 6 characters
                        // and the confirmation is not blank. The comparison happens on click:
                        // "secret1" against "secret2" sets the mismatch flag and sends nothing,
                        // while two equal strings call updatePassword. Because the strings must
                        // match exactly, the confirmation also meets the 6-character minimum.
                        if (uiState.value.isLoading) CircularProgressIndicator(color = BrandGreen)
                        else Button(onClick = {
                            if (newPassword.value != confirmPassword.value) { passwordMismatch.value = true }
                            else { viewModel.updatePassword(newPassword.value) }
                        }, modifier = Modifier.fillMaxWidth().height(56.dp).shadow(8.dp, RoundedCornerShape(24.dp), spotColor = BrandGreen.copy(alpha = 0.5f)), enabled = newPassword.value.length >= 6 && confirmPassword.value.isNotBlank(), shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(containerColor = BrandGreen)) {
                            Text(stringResource(R.string.update_password_btn), fontWeight = FontWeight.Bold)
                        }
                    }
                    // The success stage has no button, and the indicator and back link below are
                    // hidden for step 3, so this screen offers no action here; leaving it is up to
                    // the caller.
                    3 -> {
                        // Step 3: Success
                        Spacer(modifier = Modifier.height(64.dp))
                        Icon(imageVector = Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(80.dp), tint = BrandGreen)
                        Spacer(modifier = Modifier.height(24.dp))
                        Text(
                            text = stringResource(R.string.forgot_password_success_title),
                            color = BrandGreen,
                            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = stringResource(R.string.forgot_password_success_desc),
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // Step indicator
                if (step < 3) {
                    Spacer(modifier = Modifier.height(32.dp))
                    // Bars are centred with 8dp gaps between them, whatever the screen width.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.Top) {
                        // Three bars stand for stages 0 to 2. Every bar up to and including the
                        // current step is drawn 32dp wide in green, and the rest are 12dp wide in
                        // faint gray. For example, step 1 gives two wide green bars followed by
                        // one short gray bar.
                        for (i in 0..2) {
                            Box(modifier = Modifier.width(if (i <= step) 32.dp else 12.dp).height(6.dp).clip(RoundedCornerShape(3.dp)).background(if (i <= step) BrandGreen else Color.Gray.copy(alpha = 0.3f)))
                        }
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))
                // The back link disappears on the success stage. Clicking it clears the view
                // model's reset state first and then calls onBackToLogin, so the caller's
                // navigation runs after the reset fields are cleared.
                if (step < 3) {
                    Text(text = stringResource(R.string.action_back_to_login), modifier = Modifier.padding(bottom = 16.dp).clickable { viewModel.clearResetState(); onBackToLogin() }, color = BrandBlue, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold), textAlign = TextAlign.Center)
                }
                }
            }
        }
    }
}
