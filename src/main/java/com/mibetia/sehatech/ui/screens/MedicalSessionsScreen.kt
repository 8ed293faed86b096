/*
 * Renders a list of medical sessions from the MedicalSessionsViewModel state, with a header,
 * session cards, and a loading or empty view when the filtered list has nothing to show.
 * MedicalSessionsScreen collects uiState and draws it inside a Scaffold whose floating button
 * opens the doctor search. It hands each entry of filteredSessions to AnimatedSessionCard, which
 * reveals a SessionTicketCard after a delay tied to the entry's list position. SessionTicketCard
 * turns the session's createdAt into a day count, and that count picks both the status label and
 * its highlight colour. The screen leaves only through the caller's lambdas, and it changes view
 * model state only through setFilter and loadSessions.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.EventNote
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.domain.model.MedicalSession
import com.mibetia.sehatech.ui.components.AvatarIcon
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.MedicalSessionsViewModel
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.delay

/**
 * onNavigateToDetails receives the session id, doctor name, createdAt and diagnosis, in that
 * order, with an empty string when the diagnosis is null. A non-null childNameOverride switches
 * the title to the child variant and makes a filter reset reload that child's sessions. A null
 * onBackClick removes the back row completely.
 */
@Composable
fun MedicalSessionsScreen(
    onNavigateToDetails: (String, String, String, String) -> Unit,
    onNavigateToDoctor: (String) -> Unit = {},
    onNavigateToDoctorSearch: () -> Unit = {},
    childNameOverride: String? = null,
    onBackClick: (() -> Unit)? = null,
    viewModel: MedicalSessionsViewModel = hiltViewModel()
) {
    // Each new uiState value recomposes the body, so the filtered list, the counts and the
    // empty-state fields below all come from the same state snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val isDark = isSystemInDarkTheme()
    val bgColor = if (isDark) BackgroundDark else Color.White
    // The orbs are drawn stronger in the light theme (green 0.25, blue 0.2) than in the dark theme
    // (0.15 for both).
    val orbAlphaGreen = if (isDark) 0.15f else 0.25f
    val orbAlphaBlue = if (isDark) 0.15f else 0.2f
    
    LocaleAwareLayout {
        Scaffold(
            floatingActionButton = {
                FloatingActionButton(onClick = onNavigateToDoctorSearch) {
                    Icon(imageVector = Icons.Default.Add, contentDescription = null)
                }
            },
            containerColor = bgColor
        ) { padding ->
            val filtered = uiState.filteredSessions
            // The count comes from the full sessions list, not the filtered one, so the header
            // keeps showing the total while a filter narrows the cards. getPluralizationText
            // receives only that total and the three resource key names.
            val totalCount = uiState.sessions.size
            val countText = getPluralizationText(totalCount, "session_single", "session_plural", "session_many")

            // Box draws its children in declaration order, so both orbs sit behind the Column that
            // follows.
            Box(modifier = Modifier.fillMaxSize()) {
                AmbientOrb(BrandGreen, 300.dp, Alignment.TopStart, -100.dp, -100.dp, orbAlphaGreen)
                AmbientOrb(Color.Blue, 250.dp, Alignment.BottomEnd, (-50).dp, (-50).dp, orbAlphaBlue)

                // Only the Scaffold's bottom inset is applied here, so the floating button area is
                // respected while the content still starts at the top of the Box.
                Column(
                    modifier = Modifier.padding(bottom = padding.calculateBottomPadding()).fillMaxSize()
                ) {
                    if (onBackClick != null) {
                        val buttonBgColor = if (isDark) Color(0xFF2D3748) else Color.White
                        val buttonIconColor = if (isDark) Color(0xFFCBD5E0) else Color(0xFF4A5568)
                        // The locale check only decides which side the light-theme shadow falls
                        // on.
                        val isArabic = isArabicLocale()

                        // The dark theme gets no shadow at all. The light theme gets a 10 dp drop
                        // shadow shifted 5 dp toward the left in Arabic, or a 2 dp elevation
                        // shadow otherwise.
                        val shadowModifier = if (!isDark) {
                            if (isArabic) {
                                // In Arabic (RTL), we want the shadow on the left side
                                Modifier.dropShadow(
                                    shape = CircleShape,
                                    shadow = Shadow(
                                        radius = 10.dp,
                                        offset = DpOffset(x = (-5).dp, y = 0.dp),
                                        color = Color.Black.copy(alpha = 0.05f)
                                    )
                                )
                            } else {
                                Modifier.shadow(
                                    elevation = 2.dp, 
                                    spotColor = Color.Black.copy(alpha = 0.05f), 
                                    ambientColor = Color.Black.copy(alpha = 0.02f), 
                                    shape = CircleShape
                                )
                            }
                        } else Modifier

                        // The weighted Spacer takes all remaining width, which keeps the 40 dp
                        // button at the start edge. Inside the button, clip comes before
                        // background and clickable so that both the fill and the ripple stay
                        // circular.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp, vertical = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Back Button
                            Box(
                                 modifier = Modifier
                                     .size(40.dp)
                                     .then(shadowModifier)
                                     .clip(CircleShape)
                                     .background(buttonBgColor)
                                     .clickable(onClick = onBackClick),
                                 contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = com.mibetia.sehatech.ui.util.PlatformIcons.ArrowBack,
                                    contentDescription = "Back",
                                    tint = buttonIconColor,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                            Spacer(modifier = Modifier.weight(1f))

                        }
                    }
                    
                    // With an override, the child's name is formatted into the session_title_child
                    // string; without one, the generic overview title is used.
                    PageTitle(
                        title = childNameOverride?.let { stringResource(com.mibetia.sehatech.R.string.session_title_child, it) } 
                                ?: stringResource(com.mibetia.sehatech.R.string.sessions_overview),
                        recordsText = countText
                    )

                    FilterRow()

                    CampaignBanner(onBookAppointment = {})

                    // Resetting always sets the filter back to "All", and it reloads sessions only
                    // when a child name was supplied.
                    val resetFilter = {
                        viewModel.setFilter("All")
                        childNameOverride?.let { viewModel.loadSessions(it) }
                    }

                    Box(modifier = Modifier.fillMaxSize().padding(top = 16.dp)) {
                        // The branch tests the filtered list. A non-empty session list whose
                        // filter matches nothing still lands in the empty view, which names that
                        // filter.
                        if (filtered.isNotEmpty()) {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(bottom = 32.dp),
                                verticalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                // No item key is given, so items are tracked by position. The
                                // position also becomes the card's animation delay.
                                itemsIndexed(filtered) { index, session ->
                                    AnimatedSessionCard(
                                        index = index,
                                        session = session,
                                        onClick = { onNavigateToDetails(session.id, session.doctorName, session.createdAt, session.diagnosis?: "") },
                                        onDoctorClick = { onNavigateToDoctor(session.doctorName) }
                                    )
                                }
                            }
                        } else {
                            // Loading is checked before the error, so the spinner replaces the
                            // empty view even when an error message is also set.
                            val isLoading = uiState.isLoading
                            val errorMessage = uiState.errorMessage
                            // These are read when the empty state is composed, so the message
                            // below names the filter that was active before resetFilter resets
                            // it to "All".
                            val selectedFilter = uiState.selectedFilter
                            Column(
                                modifier = Modifier.fillMaxSize().padding(top = 32.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                if (isLoading) {
                                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                                } else {
                                    // An error message replaces the default title, and the button
                                    // then reads retry instead of the booking text.
                                    EmptyStateView(
                                        emoji = "📅",
                                        title = errorMessage ?: stringResource(com.mibetia.sehatech.R.string.no_records_yet),
                                        message = stringResource(com.mibetia.sehatech.R.string.no_sessions_for_filter, selectedFilter),
                                        primaryButtonText = if (errorMessage != null)
                                            stringResource(com.mibetia.sehatech.R.string.retry)
                                        else stringResource(com.mibetia.sehatech.R.string.book_your_first_appointment),
                                        onPrimaryAction = {
                                            resetFilter()
                                            if (errorMessage != null) {
                                                // After an error the button retries: the sessions
                                                // load again (a child's list already reloads above).
                                                if (childNameOverride == null) viewModel.loadSessions()
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Delays each card by 100 ms per position before revealing it: index 0 appears at once, and index
 * 3 starts after 300 ms. A fade and a slide then run together, each for 500 ms.
 */
@Composable
fun AnimatedSessionCard(
    index: Int,
    session: MedicalSession,
    onClick: () -> Unit,
    onDoctorClick: () -> Unit
) {
    // remember has no key, so once isVisible turns true it stays true for this composition slot,
    // even if another session later fills the slot.
    var isVisible by remember { mutableStateOf(false) }
    
    // A new session.id restarts the effect, but an already visible card does not animate again
    // because isVisible stays true.
    LaunchedEffect(session.id) {
        delay(index * 100L)
        isVisible = true
    }

    // initialOffsetY is in pixels, so each card slides up from 100 px below its resting position.
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(animationSpec = tween(500)) + slideInVertically(animationSpec = tween(500), initialOffsetY = { 100 })
    ) {
        SessionTicketCard(
            session = session,
            onClick = onClick,
            onDoctorClick = onDoctorClick
        )
    }
}

/**
 * A selected chip is solid BrandGreen with white text and no visible border. An unselected chip
 * uses a translucent theme background, green text and a half-transparent green border.
 */
@Composable
fun SessionFilterChip(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val isDark = isSystemInDarkTheme()
    val bgColor = if (isSelected) BrandGreen else {
        if (isDark) androidx.compose.ui.graphics.Color(0xFF1E293B).copy(alpha = 0.6f) else Color.White.copy(alpha = 0.8f)
    }
    val textColor = if (isSelected) Color.White else BrandGreen
    val borderColor = if (isSelected) Color.Transparent else BrandGreen.copy(alpha = 0.5f)

    // clip comes first so the border, fill and ripple all follow the 24 dp corners. The padding
    // comes last, so it sits inside the tappable area.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(24.dp))
            .border(1.dp, borderColor, RoundedCornerShape(24.dp))
            .background(bgColor)
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}

/**
 * Builds one ticket-style card: a header with avatar, doctor and status, a dashed divider, and a
 * footer with the date and optional notes.
 */
@Composable
private fun SessionTicketCard(
    session: MedicalSession,
    onClick: () -> Unit,
    onDoctorClick: () -> Unit
) {
    val isDark = isSystemInDarkTheme()
    val cardBg = if (isDark) androidx.compose.ui.graphics.Color(0xFF1E293B).copy(alpha = 0.6f) else Color(0xFFFFFFFF).copy(alpha = 0.8f)
    val cardBorder = if (isDark) BorderStroke(1.dp, Color.White.copy(alpha = 0.1f)) else null
    
    val titleColor = if (isDark) Color.White else Color.Black
    val subtitleColor = if (isDark) Color.LightGray else Color.DarkGray
    val dashedLineColor = if (isDark) Color.DarkGray else Color.LightGray
    val footerBg = if (isDark) Color(0xFF0F172A).copy(alpha = 0.5f) else Color(0xFFF8FAFC)
    val iconColor = if (isDark) Color.LightGray else Color.Gray

    // Calculate Status
    val daysAgo = try {
        // Splitting on "T" or a space and keeping the first piece reduces both ISO date-time
        // strings and space-separated ones to the date part; a bare date passes through unchanged.
        val dateOnly = session.createdAt.split("T", " ").first()
        // LocalDate.parse accepts only the ISO year-month-day form; anything else throws and is
        // caught below.
        val sessionDate = LocalDate.parse(dateOnly)
        // This counts whole days from the session date to today's date. A session dated in the
        // future gives a negative number.
        ChronoUnit.DAYS.between(sessionDate, LocalDate.now())
    } catch (e: Exception) {
        // An unparsable createdAt counts as zero days, so that card shows the today label with the
        // recent highlight.
        0L
    }

    // For example, 0 gives today, 1 gives yesterday, 7 gives the days-ago string with 7, and 15
    // gives archive. Negative counts also reach the archive branch.
    val statusText = when {
        daysAgo == 0L -> stringResource(com.mibetia.sehatech.R.string.date_today)
        daysAgo == 1L -> stringResource(com.mibetia.sehatech.R.string.date_yesterday)
        daysAgo in 2..10 -> stringResource(com.mibetia.sehatech.R.string.date_days_ago, daysAgo)
        else -> stringResource(com.mibetia.sehatech.R.string.date_archive)
    }
    // Counts of 0, 1 and 2 days are highlighted green, and so are negative counts, even though
    // their label is archive.
    val isRecent = daysAgo <= 2

    // The whole card opens the details view. The doctor name below has its own clickable, which
    // handles taps on the name instead of the card.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = cardBg
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = cardBorder
    ) {
        Column {
            // Header info
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both localized doctor prefixes are removed wherever they occur before the name
                // reaches AvatarIcon. The title text below still shows the full name.
                AvatarIcon(
                    name = session.doctorName.replace(stringResource(com.mibetia.sehatech.R.string.doctor_prefix_dr), "").replace(stringResource(com.mibetia.sehatech.R.string.doctor_prefix_dr_ar), ""),
                    size = 56.dp
                )

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = session.doctorName,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = titleColor,
                        modifier = Modifier.clickable(onClick = onDoctorClick)
                    )
                    // When the specialty is null, its line is left out and the name column holds
                    // only the doctor name.
                    session.doctorSpecialtyName?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.bodyMedium,
                            color = subtitleColor
                        )
                    }
                }

                // Top Right Status Capsule
                Box(
                    modifier = Modifier
                        .background(
                            if (isRecent) BrandGreen.copy(alpha = if (isDark) 0.2f else 0.1f) 
                            else Color.Gray.copy(alpha = if (isDark) 0.2f else 0.1f), 
                            RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = statusText,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                        color = if (isRecent) BrandGreen else {
                            if (isDark) Color.LightGray else Color.Gray
                        }
                    )
                }
            }

            // Dashed separator
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(horizontal = 16.dp)
            ) {
                // The line runs the full width left after the 16 dp side padding, drawn as
                // alternating 15 px dashes and 15 px gaps.
                drawLine(
                    color = dashedLineColor,
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(15f, 15f))
                )
            }

            // Footer
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                .background(footerBg)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(
                        imageVector = Icons.Default.EventNote,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = iconColor
                    )
                    // take(10) keeps the year-month-day part of an ISO createdAt; a shorter string
                    // is shown whole.
                    Text(
                        text = session.createdAt.take(10),
                        style = MaterialTheme.typography.labelMedium,
                        color = subtitleColor
                    )
                }
                // Notes appear only when they are non-null and not blank. The weight gives them
                // whatever width the date row leaves, on one end-aligned line that ends in an
                // ellipsis when the text is too long.
                session.notes?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        color = subtitleColor,
                        textAlign = TextAlign.End,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 16.dp)
                    )
                }
            }
        }
    }
}
