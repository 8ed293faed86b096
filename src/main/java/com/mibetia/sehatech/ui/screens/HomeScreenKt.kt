package com.mibetia.sehatech.ui.screens

import androidx.compose.animation.AnimatedVisibility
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
import com.mibetia.sehatech.ui.theme.brandGreen
import com.mibetia.sehatech.ui.viewmodel.HomeUiState

@Composable
private fun LazyItemScope.HomeItem(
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
                        brandGreen.copy(alpha = 0.1f),
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription marks the icon as decorative, so screen readers skip
                // it.
                Icon(
                    Icons.Default.HealthAndSafety,
                    contentDescription = null,
                    tint = brandGreen,
                    modifier = Modifier.size(28.dp)
                )
            }
        }
    }
}
