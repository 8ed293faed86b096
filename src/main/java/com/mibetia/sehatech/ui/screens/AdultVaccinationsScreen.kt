package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Vaccines
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.VaccineStatus
import com.mibetia.sehatech.ui.components.PremiumFloatingSearchBar
import com.mibetia.sehatech.ui.components.PremiumTopBar
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandRed
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.SurfaceLight
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.BrandOrange
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.AdultVaccinationsViewModel

/** The adult and campaign vaccines, each with its date and status; searchable. */
@Composable
fun AdultVaccinationsScreen(onNavigateBack: () -> Unit, viewModel: AdultVaccinationsViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    val isDark = isSystemInDarkTheme()
    LocaleAwareLayout {
        Scaffold(containerColor = if (isDark) BackgroundDark else Color.White) { padding ->
            Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                PremiumTopBar(title = stringResource(R.string.adult_vac_title), onBackClick = onNavigateBack)
                PremiumFloatingSearchBar(
                    query = uiState.value.searchQuery,
                    onQueryChange = viewModel::updateSearchQuery,
                    placeholder = stringResource(R.string.adult_vac_search_hint),
                    modifier = Modifier.padding(horizontal = 20.dp)
                )
                Spacer(Modifier.height(12.dp))
                when {
                    uiState.value.isLoading -> CircularProgressIndicator(modifier = Modifier.padding(24.dp), color = BrandBlue)
                    uiState.value.errorMessage != null -> Text(uiState.value.errorMessage!!, color = BrandRed, modifier = Modifier.padding(20.dp))
                    uiState.value.vaccines.isEmpty() -> Text(stringResource(R.string.vac_no_data), color = Color.Gray, modifier = Modifier.padding(20.dp))
                    else -> LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(uiState.value.vaccines, key = { it.vaccination.id }) { vaccine ->
                            val (label, color) = when (vaccine.status) {
                                VaccineStatus.CURRENT -> stringResource(R.string.vac_pending) to BrandOrange
                                VaccineStatus.FUTURE -> stringResource(R.string.vac_upcoming_label) to BrandBlue
                                VaccineStatus.COMPLETED -> stringResource(R.string.vac_mark_done) to Color.Gray
                            }
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(containerColor = if (isDark) SurfaceDark else SurfaceLight)
                            ) {
                                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Icon(Icons.Default.Vaccines, contentDescription = null, tint = color)
                                    Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                                        Text(vaccine.vaccination.vaccineName, fontWeight = FontWeight.Bold)
                                        vaccine.vaccination.campaignDate?.let { Text(stringResource(R.string.vac_due_date_prefix) + it, color = Color.Gray) }
                                        vaccine.vaccination.description?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                                    }
                                    Text(label, color = color, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
