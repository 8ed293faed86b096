/*
 * Renders the screen where a user issues a short-lived access code for a doctor and manages the
 * grants already given. AccessCodeScreen collects the view model's state and passes plain values
 * and callbacks down to the private composables, so only the top function touches the view model.
 * CodeCard asks for a code through generateCode. A revoke tap on ActiveGrantCard only records the
 * grant in local state, and the confirmation dialog driven by that state is the one place that
 * calls revoke. Both the validity bar and the countdown text are derived from secondsRemaining
 * against a fixed 900-second lifetime.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.ActiveGrant
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.BrandRed
import com.mibetia.sehatech.ui.theme.BackgroundLight
import com.mibetia.sehatech.ui.theme.SurfaceLight
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.AccessCodeViewModel
import java.time.Duration
import java.time.Instant

/**
 * Doctor-access-code screen.
 *
 * Shows the current access code as large digit boxes together with a draining validity bar,
 * and lets the user confirm the revocation of an active grant in a dialog.
 */
@Composable
fun AccessCodeScreen(
    viewModel: AccessCodeViewModel = hiltViewModel(),
) {
    // Each emission of the view model's state flow recomposes whatever reads uiState. The code,
    // countdown, generation flag, grant list, loading flag and error shown below all come from
    // this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val isDark  = isSystemInDarkTheme()
    // Light mode uses plain white as the page background. BackgroundLight appears only in the
    // gradient of the empty code card.
    val bgColor    = if (isDark) BackgroundDark else Color.White
    val textColor  = if (isDark) Color.White else Color.Black
    // Secondary text is the primary text color at 60% opacity, so it follows the theme switch
    // without its own branch.
    val mutedColor = textColor.copy(alpha = 0.6f)

    // Holds the grant whose revoke button was tapped. A non-null value shows the confirmation
    // dialog, and confirming, cancelling or dismissing all reset it to null. It uses plain
    // remember, so it does not survive activity recreation.
    var grantPendingRevoke by remember { mutableStateOf<ActiveGrant?>(null) }
    // Starts false and is flipped by a one-shot effect after the first composition. This lets
    // ScreenContent's fade-in actually run instead of the content appearing already visible.
    var isVisible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { isVisible = true }

    LocaleAwareLayout {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = bgColor,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {

            Column(modifier = Modifier.fillMaxSize()) {
                ScreenTopBar(
                    title = stringResource(R.string.access_code_title),
                    subtitle = stringResource(R.string.access_code_subtitle),
                    textColor = textColor,
                    mutedColor = mutedColor,
                )

                // Everything in this lambda is stacked in one scrolling column with 20 dp gaps, so
                // the cards need no spacers between them.
                ScreenContent(isVisible = isVisible) {

                    // ── Code card ──────────────────────────────────────────────────────
                    CodeCard(
                        code = uiState.code?.code,
                        secondsRemaining = uiState.secondsRemaining,
                        isGenerating = uiState.isGenerating,
                        isDark = isDark,
                        textColor = textColor,
                        mutedColor = mutedColor,
                        onGenerate = viewModel::generateCode,
                    )

                    // ── How it works ───────────────────────────────────────────────────
                    HowItWorksCard(isDark = isDark, textColor = textColor, mutedColor = mutedColor)

                    // ── Active grants ──────────────────────────────────────────────────
                    Text(
                        stringResource(R.string.access_code_active_title),
                        color = textColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    // Branch order matters here. While grants are loading, the spinner shows
                    // whatever the list holds, and an empty list shows the empty card only once
                    // loading has finished.
                    when {
                        uiState.isLoadingGrants -> Box(
                            modifier = Modifier.fillMaxWidth().padding(24.dp),
                            contentAlignment = Alignment.Center,
                        ) { CircularProgressIndicator(color = BrandGreen, strokeWidth = 2.dp) }

                        uiState.activeGrants.isEmpty() -> EmptyGrantsCard(
                            isDark = isDark,
                            textColor = textColor,
                            mutedColor = mutedColor,
                        )

                        else -> uiState.activeGrants.forEach { grant ->
                            ActiveGrantCard(
                                grant = grant,
                                isDark = isDark,
                                textColor = textColor,
                                mutedColor = mutedColor,
                                onRevoke = { grantPendingRevoke = grant },
                            )
                        }
                    }

                    // The error text sits beneath the grant section inside the scrolling column,
                    // so a long grant list can push it off screen.
                    uiState.errorMessage?.let {
                        Text(it, color = BrandRed, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 20.dp))
                    }
                }
            }
        }
    }
    }

    // ── Revoke confirmation dialog ─────────────────────────────────────────────
    grantPendingRevoke?.let { grant ->
        AlertDialog(
            onDismissRequest = { grantPendingRevoke = null },
            confirmButton = {
                TextButton(onClick = { viewModel.revoke(grant); grantPendingRevoke = null }) {
                    // Confirming calls revoke with the captured grant and clears the pending state
                    // in the same click. The dialog therefore closes at once without waiting for
                    // the view model's result.
                    Text(stringResource(R.string.access_code_revoke), color = BrandRed, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { grantPendingRevoke = null }) { Text(stringResource(R.string.cancel)) }
            },
            icon = { Icon(Icons.Default.WarningAmber, null, tint = BrandRed, modifier = Modifier.size(28.dp)) },
            title = { Text(stringResource(R.string.access_code_revoke_confirm_title), fontWeight = FontWeight.SemiBold) },
            text  = { Text(stringResource(R.string.access_code_revoke_confirm_desc, grant.doctorFullName)) },
        )
    }
}

// ── Big code card ───────────────────────────────────────────────────────────────

@Composable
private fun CodeCard(
    code: String?,
    secondsRemaining: Long,
    isGenerating: Boolean,
    isDark: Boolean,
    textColor: Color,
    mutedColor: Color,
    onGenerate: () -> Unit,
) {
    // The shadow is applied before the clip, so it is drawn around the rounded shape rather than
    // being cut away by it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(18.dp, RoundedCornerShape(28.dp), spotColor = BrandGreen.copy(alpha = 0.4f))
            .clip(RoundedCornerShape(28.dp))
            .background(
                Brush.linearGradient(
                    when {
                        // code is checked before isDark, so an issued code gets the green-to-blue
                        // brand gradient in both themes. Only the empty state varies by theme.
                        code != null -> listOf(BrandGreen, BrandBlue)
                        isDark -> listOf(Color(0xFF152A42), Color(0xFF0D1B2A))
                        else -> listOf(BackgroundLight, Color(0xFFE9F3F9))
                    }
                )
            )
            .padding(24.dp),
        ) {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {

            // This non-null check also smart-casts the code parameter to String for the digit loop
            // below.
            if (code != null) {
                // Hint line asking the user to read the code aloud.
                Text(
                    stringResource(R.string.access_code_read_aloud),
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.height(16.dp))

                // The big digit boxes; the row is forced LTR so the digits keep their order.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // One box is drawn per character, whatever the code's length. The extra
                        // spacer before index 3 also receives the row's 8 dp spacing on both
                        // sides, so the gap between the two groups is 8 + 10 + 8 = 26 dp, against
                        // 8 dp between other digits.
                        code.forEachIndexed { i, digit ->
                            if (i == 3) Spacer(Modifier.width(10.dp))     // "123 456" visual group break
                            Box(
                                modifier = Modifier
                                    .size(width = 44.dp, height = 58.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(Color.White.copy(alpha = 0.22f)),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    digit.toString(),
                                    color = Color.White,
                                    fontSize = 32.sp,
                                    fontWeight = FontWeight.Black,
                                )
                            }
                        }
                    }
                }

                // The bar fraction is seconds left over the full lifetime. For example, 450
                // seconds gives 0.5 and 90 gives 0.1. coerceIn keeps out-of-range counts inside
                // 0..1, so a negative count shows an empty bar and 1200 shows a full one.
                Spacer(Modifier.height(18.dp))

                // Draining validity bar: full = 15 min, empties as the code expires.
                LinearProgressIndicator(
                    progress = { (secondsRemaining / CODE_TTL_SECONDS).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
                    color = Color.White,
                    trackColor = Color.White.copy(alpha = 0.25f),
                )
                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Timer, null, modifier = Modifier.size(16.dp), tint = Color.White)
                    Spacer(Modifier.width(6.dp))
                    // The same seconds count is turned into mm:ss and substituted into the
                    // localized validity string. For example, 125 seconds becomes 02:05.
                    Text(
                        stringResource(R.string.access_code_valid_for, formatRemaining(secondsRemaining)),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }

                Spacer(Modifier.height(16.dp))
                // The regenerate action is disabled while isGenerating is true, so it cannot be
                // tapped again until the current request finishes.
                TextButton(onClick = onGenerate, enabled = !isGenerating) {
                    RegenerateLabel()
                }
            } else {
                // Empty state — prompt to issue the first code.
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(BrandGreen.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Default.VpnKey, null, modifier = Modifier.size(30.dp), tint = BrandGreen) }
                Spacer(Modifier.height(14.dp))
                Text(stringResource(R.string.access_code_empty_title), color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text(
                    stringResource(R.string.access_code_empty_desc),
                    color = mutedColor, fontSize = 13.sp,
                    textAlign = TextAlign.Center, lineHeight = 19.sp,
                )
                Spacer(Modifier.height(18.dp))
                Button(
                    onClick = onGenerate,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = !isGenerating,
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
                ) {
                    // This button shares its onGenerate callback with the regenerate action. While
                    // generating, it is disabled and swaps the key icon and label for a small
                    // spinner and the generating text.
                    if (isGenerating) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                        Spacer(Modifier.width(10.dp))
                        Text(stringResource(R.string.access_code_generating), fontWeight = FontWeight.Bold)
                    } else {
                        Icon(Icons.Default.VpnKey, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.access_code_generate), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

// ── How it works ────────────────────────────────────────────────────────────────

@Composable
private fun HowItWorksCard(isDark: Boolean, textColor: Color, mutedColor: Color) {
    // The three instruction strings are resolved on each composition. Their list index drives the
    // numbered badges, so step i is labelled i + 1, giving 1, 2 and 3.
    val steps = listOf(
        stringResource(R.string.access_code_how_1),
        stringResource(R.string.access_code_how_2),
        stringResource(R.string.access_code_how_3),
    )
    // Shares its dark fill with EmptyGrantsCard and its border colors with ActiveGrantCard, so the
    // info cards look alike.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(if (isDark) Color(0xFF102336) else SurfaceLight)
            .border(1.dp, if (isDark) Color(0xFF1E3A5A) else Color(0xFFDCE6EE), RoundedCornerShape(20.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.access_code_how_title), color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        steps.forEachIndexed { i, step ->
            Row(verticalAlignment = Alignment.Top) {
                Box(
                    modifier = Modifier.size(22.dp).clip(CircleShape).background(BrandGreen),
                    contentAlignment = Alignment.Center,
                ) { Text("${i + 1}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.width(10.dp))
                Text(step, color = mutedColor, fontSize = 13.sp, lineHeight = 19.sp)
            }
        }
    }
}

// ── Active grants ───────────────────────────────────────────────────────────────

@Composable
private fun EmptyGrantsCard(isDark: Boolean, textColor: Color, mutedColor: Color) {
    // Reached only when loading has finished and the grant list is empty. It is purely
    // informational and offers no action.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(if (isDark) Color(0xFF102336) else SurfaceLight)
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(36.dp), tint = mutedColor)
        Text(stringResource(R.string.access_code_no_active), color = textColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(stringResource(R.string.access_code_no_active_desc), color = mutedColor, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 19.sp)
    }
}

/**
 * Shows one grant row with the doctor's name, the minutes until expiry and a revoke action that
 * only reports the tap upward.
 */
@Composable
private fun ActiveGrantCard(
    grant: ActiveGrant,
    isDark: Boolean,
    textColor: Color,
    mutedColor: Color,
    onRevoke: () -> Unit,
) {
    // Computed once per expiresAt value rather than on a timer, so the shown minutes stay fixed
    // until expiresAt changes or the card leaves composition. expiresAt must be ISO-8601 instant
    // text for Instant.parse, and any parse failure shows 0. toMinutes truncates, so 90 seconds
    // left shows 1, and a past expiry gives a negative value that is clamped to 0.
    val minutesLeft = remember(grant.expiresAt) {
        try {
            Duration.between(Instant.now(), Instant.parse(grant.expiresAt)).toMinutes().coerceAtLeast(0)
        } catch (_: Exception) { 0L }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (isDark) Color(0xFF152A42) else Color.White)
            .border(1.dp, if (isDark) Color(0xFF1E3A5A) else Color(0xFFDCE6EE), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(BrandBlue.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Default.MedicalServices, null, modifier = Modifier.size(22.dp), tint = BrandBlue) }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the name column all the leftover width, which keeps the revoke button
        // pinned at the row's trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(grant.doctorFullName, color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The Long minute count is narrowed to Int to serve as the string resource's format
            // argument.
            Text(stringResource(R.string.access_code_minutes_left, minutesLeft.toInt()), color = mutedColor, fontSize = 12.sp)
        }
        // Tapping only invokes the callback. The screen turns it into a pending revoke and asks
        // for confirmation before anything is revoked.
        TextButton(onClick = onRevoke) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Cancel, null, modifier = Modifier.size(16.dp), tint = BrandRed)
                Spacer(Modifier.width(4.dp))
                Text(stringResource(R.string.access_code_revoke), color = BrandRed, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * The full code lifetime the bar is measured against. It is a Float so that dividing the Long
 * seconds count yields a fraction rather than an integer 0 or 1.
 */
private const val CODE_TTL_SECONDS = 900f   // 15 minutes

/**
 * Splits seconds into whole minutes and a remainder, each zero-padded to two digits. For example,
 * 900 gives 15:00 and 59 gives 00:59. Minutes are not capped, so 6000 seconds prints as 100:00.
 */
private fun formatRemaining(seconds: Long): String {
    val m = seconds / 60
    val s = seconds % 60
    return "%02d:%02d".format(m, s)
}

@Composable
private fun ScreenTopBar(title: String, subtitle: String, textColor: Color, mutedColor: Color) {
    // statusBarsPadding keeps the title clear of the system status bar when content is drawn
    // behind it.
    Column(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 20.dp, vertical = 16.dp)) {
        Text(title, color = textColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = mutedColor, fontSize = 14.sp)
    }
}

/** The scrolling body; it fades in once isVisible turns true. */
@Composable
private fun ScreenContent(isVisible: Boolean, content: @Composable ColumnScope.() -> Unit) {
    // Entry is a 500 ms fade. The scroll state is remembered inside the animated content, so it
    // belongs to this column.
    AnimatedVisibility(visible = isVisible, enter = fadeIn(tween(500))) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            content = content,
        )
    }
}

@Composable
private fun RegenerateLabel() {
    // RegenerateLabel is called from a TextButton's content slot, which lays out as a row. That
    // places the icon, spacer and text side by side without an explicit Row.
    Icon(Icons.Default.Refresh, null, tint = Color.White, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text(stringResource(R.string.access_code_regenerate), color = Color.White, fontWeight = FontWeight.SemiBold)
}
