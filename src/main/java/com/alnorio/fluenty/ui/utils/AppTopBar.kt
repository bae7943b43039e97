package com.alnorio.fluenty.ui.utils

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun AppTopBar(title: String, navigationIcon: ImageVector, onNavigationClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onNavigationClick) {
            Icon(imageVector = navigationIcon, contentDescription = "Back", tint = Color.White)
        }
        Text(text = title, color = Color.White)
    }
}
