/*
 * Builds the home tab and the StatCard its entries use. The tab is a LazyColumn with an animated
 * header, counts, three navigation cards and the campaign vaccines. HomeScreen owns isVisible,
 * which starts false and is set true in a one-time effect, so the animated items play their enter
 * animation once on first composition. The same effect schedules NotificationSyncWorker. A second
 * effect, keyed on the campaign list, asks the view model to schedule reminders each time that
 * list changes. All data comes from HomeViewModel's state, and taps only navigate.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Vaccines
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.core.notifications.NotificationSyncWorker
import com.mibetia.sehatech.ui.navigation.Screen
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.viewmodel.HomeViewModel
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.viewmodel.HomeUiState

/**
 * Takes the parent Column's scope as a parameter because the ColumnScope form of
 * AnimatedVisibility is called from inside a lazy item, whose receiver is LazyItemScope. When
 * isVisible turns true, the header slides down from 50 px above and fades in, both over 600 ms.
 */
@Composable
private fun LazyItemScope.HomeHeaderItem(
    column: ColumnScope,
    isVisible: MutableState<Boolean>,
    isDark: Boolean,
    textColor: Color,
    uiState: State<HomeUiState>
) {
    // 1. Header
    column.AnimatedVisibility(
        visible = isVisible.value,
        enter = slideInVertically(animationSpec = tween(600)) { -50 } + fadeIn(
            animationSpec = tween(
                600
            )
        )
    ) {
        // SpaceBetween pushes the text column to the start of the row and the icon to the end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // An empty userName falls back to the greeting without a name, so the name format
                // string is never filled with an empty value.
                val greeting =
                    if (uiState.value.userName.isNotEmpty()) {
                        stringResource(
                            R.string.home_greeting_name,
                            uiState.value.userName
                        )
                    } else stringResource(R.string.home_greeting)


                Text(
                    text = greeting,
                    style = MaterialTheme.typography.titleMedium,
                    color = if (isDark) Color.LightGray else Color.Gray
                )
                // The title is fixed; only the greeting line above it depends on the user.
                Text(
                    text = stringResource(R.string.home_health_wallet),
                    style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
                    color = textColor
                )
            }
            // A 56 dp circle with the brand green at 10% alpha sits behind the 28 dp icon,
            // centred.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(
                        BrandGreen.copy(alpha = 0.1f),
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription marks the icon as decorative, so screen readers skip
                // it.
                Icon(
                    Icons.Default.HealthAndSafety,
                    contentDescription = null,
                    tint = BrandGreen,
                    modifier = Modifier.size(28.dp)
                )
            }
        }
    }
}

/** Tab 1: the greeting, the counts, the doctors holding access and the coming campaigns. */
@Composable
fun HomeScreen(navController: NavController, viewModel: HomeViewModel = hiltViewModel()) {
    // The State object is passed down rather than its value, so each item reads the latest value
    // when it recomposes.
    val uiState = viewModel.uiState.collectAsState()
    // Starting at false keeps the header hidden on the first frame, which gives the enter
    // animation a starting point.
    val isVisible = remember { mutableStateOf(false) }
    val isDark = isSystemInDarkTheme()
    val textColor = if (isDark) Color.White else Color.Black
    val context = LocalContext.current

    // Keyed on Unit, this effect runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        isVisible.value = true
        // Home is where a signed-in user lands: the server's notifications are synced from now on.
        NotificationSyncWorker.schedule(context)
    }
    // Reminders for the campaigns are set once they are loaded.
    LaunchedEffect(uiState.value.campaignVaccines) {
        // A new AlarmScheduler is built on every run. The effect restarts whenever the campaign
        // list changes, including its first value, which may still be empty.
        viewModel.scheduleCampaignReminders(AlarmScheduler(context))
    }

    // The outer Column supplies the ColumnScope that the header and stats items need for their
    // animations.
    Column(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // this@Column passes the outer Column's scope, because inside item the receiver is
            // LazyItemScope.
            item { HomeHeaderItem(this@Column, isVisible, isDark, textColor, uiState) }
            item { HomeStatsItem(isVisible, isDark, uiState, this@Column) }
            // StatCard takes a String, so the grants count is turned into text here.
            item {
                StatCard(
                    value = "${uiState.value.activeGrantsCount}",
                    label = stringResource(R.string.access_code_active_title),
                    icon = Icons.Default.VpnKey,
                    accentColor = BrandBlue,
                    isDark = isDark,
                    modifier = Modifier.fillMaxWidth().clickable { navController.navigate(Screen.AccessCode.route) }
                )
            }
            // Here the value slot holds a title instead of a number.
            item {
                StatCard(
                    value = stringResource(R.string.doctors_search_title),
                    label = stringResource(R.string.doctors_search_hint),
                    icon = Icons.Default.Search,
                    accentColor = BrandGreen,
                    isDark = isDark,
                    modifier = Modifier.fillMaxWidth().clickable { navController.navigate(Screen.DoctorsSearch.route) }
                )
            }
            item {
                StatCard(
                    value = stringResource(R.string.adult_vac_title),
                    label = stringResource(R.string.home_campaigns_title),
                    icon = Icons.Default.Vaccines,
                    accentColor = BrandBlue,
                    isDark = isDark,
                    modifier = Modifier.fillMaxWidth().clickable { navController.navigate(Screen.AdultVaccinations.route) }
                )
            }
            // The campaigns heading is added only when there is at least one campaign, so an empty
            // list shows no heading.
            if (uiState.value.campaignVaccines.isNotEmpty()) {
                item {
                    Text(
                        stringResource(R.string.home_campaigns_title),
                        style = MaterialTheme.typography.titleMedium,
                        color = textColor
                    )
                }
            }
            // Keying by vaccine id keeps each card tied to its vaccine when the list changes. The
            // ids must be unique, because LazyColumn throws on duplicate keys.
            items(uiState.value.campaignVaccines, key = { it.id }) { vaccine ->
                StatCard(
                    value = vaccine.campaignDate.orEmpty(),
                    label = vaccine.vaccineName,
                    icon = Icons.Default.Vaccines,
                    accentColor = BrandGreen,
                    isDark = isDark,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/** A count (or short value) over its label, with an accent-coloured icon. */
@Composable
internal fun StatCard(
    value: String,
    label: String,
    icon: ImageVector,
    accentColor: Color,
    isDark: Boolean,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier supplies width and click handling; the card adds neither itself.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isDark) SurfaceDark.copy(alpha = 0.6f) else Color.White
        )
    ) {
        // The value is drawn at 22 sp, larger than the label, which suits short values such as a
        // count or a date. Longer titles wrap, since Text wraps by default.
        Column(modifier = Modifier.padding(16.dp)) {
            Icon(icon, contentDescription = null, tint = accentColor, modifier = Modifier.size(24.dp))
            Spacer(Modifier.height(8.dp))
            Text(value, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = if (isDark) Color.White else Color.Black)
            Text(label, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
        }
    }
}
