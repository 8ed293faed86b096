/*
 * Draws the settings screen as a vertical stack of cards: general options with a theme toggle,
 * language options, an optional NFC card-link section, logout, and a line with the app name and
 * version. Flags, theme colors and callbacks come from the caller, and the screen holds no state
 * of its own beyond one remembered lambda. It writes to two things outside itself: the caller's
 * showLinkDialog state and the app-wide night mode. SettingRow draws each option row, and whether
 * the row or its card takes a tap depends on whether an onClick is passed.
 */
package com.mibetia.sehatech.ui.screens

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.components.InlineMessageCard
import com.mibetia.sehatech.ui.components.PremiumTopBar
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel

@Composable
internal fun SettingsScreenContent(
    padding: PaddingValues,
    onBackClick: () -> Unit,
    isFrench: Boolean,
    isDark: Boolean,
    authViewModel: NfcAuthViewModel?,
    showLinkDialog: MutableState<Boolean>,
    cardLinkSuccess: Boolean,
    cardBg: Color,
    textPrimary: Color,
    subtitleColor: Color,
    dividerColor: Color,
    onLogout: () -> Unit
) {
    // Only the bottom inset of padding is used here, while statusBarsPadding supplies the top, so
    // the top value in PaddingValues is ignored.
    Column(
        modifier = Modifier.fillMaxSize()
            .statusBarsPadding()
            .padding(bottom = padding.calculateBottomPadding())
    ) {
        // The title comes from a string resource and follows the active locale, and the back tap
        // is passed straight to the caller.
        PremiumTopBar(title = stringResource(R.string.settings_title), onBackClick = onBackClick)

        // spacedBy puts 24 dp between each child: the cards, the optional success message and the
        // version text.
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // ── General section ───────────────────────────────────────────────
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                elevation = CardDefaults.cardElevation(defaultElevation = if (isDark) 0.dp else 1.dp)
            ) {
                // Like every card on this screen, this card has 0 dp elevation in dark theme and 1
                // dp in light theme.
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Kotlin's uppercase() uses the invariant locale, so the header's casing does
                    // not depend on the device locale.
                    Text(
                        stringResource(R.string.settings_section_general).uppercase(),
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        color = subtitleColor,
                        letterSpacing = 0.8.sp,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )
                    // This row and the theme row below share the General card and use the caller's
                    // textPrimary and subtitleColor.
                    SettingRow(
                        icon = Icons.Default.Notifications,
                        iconColor = Color(0xFF1E88E5),
                        title = stringResource(R.string.settings_notifications_title),
                        subtitle = stringResource(R.string.settings_notifications_subtitle),
                        textPrimary = textPrimary,
                        subtitleColor = subtitleColor
                    ) { }
                    // Sets an explicit night mode opposite to the current one, as Login's toggle does.
                    SettingRow(
                        icon = if (isDark) Icons.Default.LightMode else Icons.Default.DarkMode,
                        iconColor = Color(0xFF455A64),
                        title = stringResource(R.string.settings_theme_title),
                        subtitle = stringResource(if (isDark) R.string.settings_theme_dark else R.string.settings_theme_light),
                        textPrimary = textPrimary,
                        subtitleColor = subtitleColor
                    ) {
                        // The new mode applies to the whole app. This composable reads isDark only
                        // from its parameter, so the icon and subtitle change once the caller
                        // passes the new value.
                        AppCompatDelegate.setDefaultNightMode(if (isDark) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES)
                    }
                }
            }

            // ── Language section ──────────────────────────────────────────────
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                elevation = CardDefaults.cardElevation(defaultElevation = if (isDark) 0.dp else 1.dp)
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The subtitle names the other language as a fixed literal, not a resource, so
                    // isFrench true shows "English". Its text colors come from isDark rather than
                    // from the caller's textPrimary and subtitleColor.
                    SettingRow(
                        icon = Icons.Default.Language,
                        iconColor = Color(0xFF7B1FA2),
                        title = stringResource(R.string.settings_language_title),
                        subtitle = if (isFrench) "English" else "Français",
                        textPrimary = if (isDark) Color.White else Color.Black,
                        subtitleColor = if (isDark) Color.LightGray else Color.DarkGray
                    ) { }
                    // The 56 dp start inset is the row's 16 dp padding plus the 40 dp icon tile,
                    // so the divider begins at the tile's right edge.
                    HorizontalDivider(color = dividerColor, thickness = 0.5.dp, modifier = Modifier.padding(start = 56.dp))
                    // A new SettingsCardContent is built from the same flags on each
                    // recomposition, and its Content is drawn inside this card's Column below the
                    // divider.
                    with(SettingsCardContent(isFrench, isDark, dividerColor)) { Content() }
                }
            }

            // ── NFC card section ──────────────────────────────────────────────
            if (authViewModel != null) {
                // This branch, including the success message, is drawn only when authViewModel is
                // non-null. The lambda is remembered so the card's clickable gets the same
                // instance on every recomposition; calling it sets the caller's showLinkDialog to
                // true, and this screen never resets it.
                val openLinkDialog = remember { { showLinkDialog.value = true } }
                // The whole card is the tap target, so a tap on the header or the row opens the
                // link dialog.
                Card(
                    modifier = Modifier.fillMaxWidth().clickable(onClick = openLinkDialog),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBg),
                    elevation = CardDefaults.cardElevation(defaultElevation = if (isDark) 0.dp else 1.dp)
                ) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            stringResource(R.string.settings_section_nfc_card).uppercase(),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            color = subtitleColor,
                            letterSpacing = 0.8.sp,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                        )
                        // No onClick is passed, so this row adds no clickable of its own and the
                        // tap reaches the card.
                        SettingRow(
                            icon = Icons.Default.Nfc,
                            iconColor = BrandGreen,
                            title = stringResource(R.string.settings_link_card_title),
                            subtitle = stringResource(R.string.settings_link_card_subtitle),
                            textPrimary = textPrimary,
                            subtitleColor = subtitleColor
                        )
                    }
                }

                // Inline confirmation card after successful link
                if (cardLinkSuccess) {
                    // Because this sits inside the non-null check, cardLinkSuccess has no visible
                    // effect when authViewModel is null.
                    InlineMessageCard(
                        text = stringResource(R.string.settings_link_card_success),
                        icon = Icons.Default.CheckCircle,
                        backgroundColor = BrandGreen.copy(alpha = 0.1f),
                        contentColor = BrandGreen
                    )
                }
            }

            // The logout card has no header and is not clickable itself.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                elevation = CardDefaults.cardElevation(defaultElevation = if (isDark) 0.dp else 1.dp)
            ) {
                // Unlike the NFC row, this row gets onLogout as its onClick, so the row handles
                // the tap.
                SettingRow(
                    icon = Icons.AutoMirrored.Filled.Logout,
                    iconColor = MaterialTheme.colorScheme.error,
                    title = stringResource(R.string.settings_logout),
                    subtitle = stringResource(R.string.settings_logout_subtitle),
                    textPrimary = textPrimary,
                    subtitleColor = subtitleColor,
                    onClick = onLogout
                )
            }

            // ── About section ─────────────────────────────────────────────────
            Text(
                text = "${stringResource(R.string.app_name)} — v1.0",
                style = MaterialTheme.typography.bodySmall,
                color = subtitleColor,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
            )
        }
    }
}

/** A settings row: a tinted icon tile, a title over its subtitle; a tap runs [onClick], and a row without one leaves the tap to its card. */
@Composable
internal fun SettingRow(
    icon: ImageVector,
    iconColor: Color,
    title: String,
    subtitle: String,
    textPrimary: Color,
    subtitleColor: Color,
    onClick: (() -> Unit)? = null
) {
    // clickable comes before padding, so the touch area and ripple include the 16 dp padding. A
    // row with a null onClick gets an empty Modifier and no click handling.
    Row(
        modifier = Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The 40 dp tile is filled with the icon color at 12% alpha and has 10 dp corners, with
        // the full-strength icon centered on it.
        Box(
            modifier = Modifier.size(40.dp).background(iconColor.copy(alpha = 0.12f), RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center
        ) {
            // contentDescription is null because the title text beside the icon already names the
            // row.
            Icon(icon, contentDescription = null, tint = iconColor, modifier = Modifier.size(20.dp))
        }
        // The title sits above the subtitle and starts 12 dp after the tile because of the Row's
        // spacing.
        Column {
            Text(title, color = textPrimary, style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold))
            Text(subtitle, color = subtitleColor, style = MaterialTheme.typography.bodySmall)
        }
    }
}
