/*
 * Draws the card authentication screen as one stacked Box: three soft radial-gradient orbs at the
 * back, then a single pane picked by the current value of scanStep. The MRZ pane lays a back row
 * and an instruction card over the camera scanner. When the scanner reports a result, the MRZ data
 * goes into mrzInfo and the step moves to NFC. READING and AUTHENTICATING use AuthStatePane, and
 * ERROR shows the message with a retry button. The class keeps no state of its own: scanStep,
 * mrzInfo and errorMessage are MutableState objects passed in by the caller. Nothing in this class
 * sets READING, AUTHENTICATING or ERROR.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.mibetia.sehatech.MRZScanner
import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.CardScanMode
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel

import org.jmrtd.lds.icao.MRZInfo
import androidx.compose.ui.graphics.Brush

/**
 * Content of the card authentication screen: steps through MRZ scanning,
 * NFC card reading, authentication and the error state.
 */
internal class CardAuthScreenContent(
    private val orbAlphaGreen: Float,
    private val orbAlphaBlue: Float,
    private val isDark: Boolean,
    private val mode: CardScanMode,
    private val scanStep: MutableState<CardScanStep>,
    private val mrzInfo: MutableState<MRZInfo?>,
    private val onNavigateBack: () -> Unit,
    private val shadowColor: Color,
    private val glassBg: Color,
    private val glassBorder: Color,
    private val textColor: Color,
    private val authViewModel: NfcAuthViewModel,
    private val errorMessage: MutableState<String?>
) {
    /**
     * Because invoke is an operator, an instance is called like a function, as content(padding).
     * The padding goes on the outer Box, so every layer, the orbs included, is inset by it.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Box draws its children in the order they are declared, so the three orbs come first and
        // the pane picked by the when below is painted over them.
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Glowing background orbs
            Box(
                modifier = Modifier
                    .offset(x = (-80).dp, y = 100.dp)
                    .size(350.dp)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent)
                        )
                    )
            )
            // Offsets move a drawing without changing layout size. This orb therefore hangs partly
            // past the right edge without pushing anything else. Each gradient fades from the
            // tinted colour at the centre to fully transparent at the edge.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 100.dp, y = 300.dp)
                    .size(300.dp)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent)
                        )
                    )
            )
            // This orb shares orbAlphaGreen with the first orb, so a change to that value fades
            // both green orbs together.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(x = 0.dp, y = (-50).dp)
                    .size(350.dp)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent)
                        )
                    )
            )

            // Reading scanStep.value during composition subscribes this function to it. Any write
            // to scanStep, here or by other holders of the same state, recomposes the screen and
            // swaps the pane.
            when (scanStep.value) {
                CardScanStep.MRZ -> {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // The callback writes mrzInfo before it changes the step. When the NFC
                        // pane recomposes, the scanned data is already in place; the reverse order
                        // would briefly show NFC with a null mrzInfo.
                        MRZScanner { info ->
                            mrzInfo.value = info
                            scanStep.value = CardScanStep.NFC
                        }
                        // The scanner is declared first, so this Column is drawn on top of it.
                        // SpaceBetween pins the back row to the top and the card to the bottom,
                        // which leaves the middle of the camera view clear.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .statusBarsPadding()
                                .padding(24.dp),
                            verticalArrangement = Arrangement.SpaceBetween,
                            horizontalAlignment = Alignment.Start
                        ) {
                            TopBackRow(onNavigateBack)

                            // The shadow is applied before clip so that clipping does not cut it
                            // away. Clip comes before background so glassBg fills only the rounded
                            // 16dp shape, and the border uses the same shape to follow that
                            // outline.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .shadow(
                                        elevation = 12.dp,
                                        shape = RoundedCornerShape(16.dp),
                                        spotColor = shadowColor
                                    )
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(glassBg)
                                    .border(1.dp, glassBorder, RoundedCornerShape(16.dp))
                            ) {
                                Column(
                                    modifier = Modifier.padding(20.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Text(
                                        text = stringResource(R.string.card_auth_scan_mrz_title),
                                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                                        color = BrandBlue
                                    )
                                    // The secondary text uses light grey on a dark theme and dark
                                    // grey otherwise, so it stays readable against glassBg.
                                    Text(
                                        text = stringResource(R.string.card_auth_scan_mrz_desc),
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = if (isDark) Color.LightGray else Color.DarkGray
                                    )
                                }
                            }
                        }
                    }
                }

                // The NFC pane has no callbacks and only shows the card prompt. Leaving this step
                // depends on something else writing scanStep, apart from the back row's
                // navigation.
                CardScanStep.NFC -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .statusBarsPadding()
                            .padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(24.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        TopBackRow(onNavigateBack)
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .shadow(
                                    elevation = 12.dp,
                                    shape = RoundedCornerShape(24.dp),
                                    spotColor = shadowColor
                                )
                                .clip(RoundedCornerShape(24.dp))
                                .background(glassBg)
                                .border(1.dp, glassBorder, RoundedCornerShape(24.dp))
                        ) {
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(32.dp),
                                verticalArrangement = Arrangement.spacedBy(24.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Icon(
                                    imageVector = Icons.Default.CreditCard,
                                    contentDescription = null,
                                    modifier = Modifier.size(96.dp),
                                    tint = BrandBlue
                                )
                                // Only LINK mode shows the linking text. Every other mode shows
                                // the general NFC scan description.
                                Text(
                                    text = if (mode == CardScanMode.LINK) stringResource(R.string.card_auth_linking_desc) else stringResource(R.string.card_auth_scan_nfc_desc),
                                    style = MaterialTheme.typography.titleMedium,
                                    textAlign = TextAlign.Center,
                                    color = textColor
                                )
                            }
                        }
                    }
                }

                // READING and AUTHENTICATING show no back row, so these panes offer no way back
                // from inside this code.
                CardScanStep.READING -> {
                    AuthStatePane(
                        stringResource(R.string.card_auth_reading),
                        stringResource(R.string.card_auth_reading_desc),
                        Icons.Default.Wifi,
                        isDark
                    )
                }

                CardScanStep.AUTHENTICATING -> {
                    // Only REGISTER gets the register title. LOGIN, LINK and any other mode all
                    // show the login title.
                    val title = if (mode == CardScanMode.REGISTER) stringResource(R.string.card_auth_authenticating_register) 
                                else stringResource(R.string.card_auth_authenticating_login)
                    AuthStatePane(
                        title,
                        stringResource(R.string.card_auth_authenticating_desc),
                        Icons.Default.Lock,
                        isDark
                    )
                }

                CardScanStep.ERROR -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .statusBarsPadding()
                            .padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(24.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        TopBackRow(onNavigateBack)
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // A null errorMessage falls back to the default error string. For
                            // example, if the retry button has just cleared it, the default text
                            // shows until a new message is set.
                            Text(
                                text = errorMessage.value ?: stringResource(R.string.card_auth_error_default),
                                style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
                                color = BrandBlue
                            )
                            Text(
                                text = stringResource(R.string.card_auth_error_desc),
                                style = MaterialTheme.typography.bodyLarge,
                                color = if (isDark) Color.LightGray else Color.Gray
                            )
                            Box(
                                modifier = Modifier
                                    .background(MaterialTheme.colorScheme.error.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                                    .padding(horizontal = 12.dp, vertical = 6.dp)
                            ) {
                                // This label is a fixed literal and appears whatever text
                                // errorMessage holds.
                                Text("Connection Error", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                        // Retry clears errorMessage and then the view model's error before it
                        // changes step, so the next pane does not start with an old error still
                        // present. In LOGIN mode the flow goes straight back to NFC. In REGISTER
                        // or LINK mode it drops mrzInfo and goes back to the MRZ scanner, so the
                        // user scans the document again.
                        PrimaryButton(
                            stringResource(R.string.action_retry),
                            onClick = {
                                errorMessage.value = null
                                authViewModel.clearError()
                                if (mode == CardScanMode.LOGIN) {
                                    // In LOGIN mode mrzInfo is left as it is, so whatever value it
                                    // already holds is used again for the next card read.
                                    scanStep.value = CardScanStep.NFC
                                } else {
                                    mrzInfo.value = null
                                    // mrzInfo is nulled before the step changes, so the MRZ pane
                                    // opens with no stale data. The scanner callback fills it
                                    // again on the next successful scan.
                                    scanStep.value = CardScanStep.MRZ
                                }
                            }
                        ) {
                            // The icon is passed as the trailing content lambda of PrimaryButton,
                            // after the label and the onClick handler.
                            Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
                        }
                    }
                }
            }
        }
    }
}
