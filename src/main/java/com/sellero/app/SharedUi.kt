/*
 * Holds the small building blocks that the peg screens share: a section header, state and
 * mechanism chips, full-screen loading and error states, a bordered card frame, a round token
 * avatar, and navigation and external-link rows. Both chips go through the private Chip, which
 * draws the text in one colour on a 15% tint of that colour. Avatar draws the symbol's initial and
 * lays the image over it, tracking whether the image has loaded so the initial can be hidden.
 * ErrorState takes its Retry label from SharedUiSingletons.
 */
package com.sellero.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter

/**
 * Uses the same 16sp bold primary style for every section title.
 */
@Composable
fun PegSectionHeader(title: String) {
    Text(title, color = PegTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/** The peg state's label in its state colour. */
@Composable
fun PegStateChip(pegState: PegState) {
    // The when is used as an expression over the enum, so adding a PegState without a colour here
    // stops the build.
    val color = when (pegState) {
        PegState.ON_PEG -> StateGreen
        PegState.WATCH -> StateAmber
        PegState.OFF_PEG -> StateRed
        PegState.NO_PRICE -> NoPriceGray
        PegState.NON_USD -> MechanismSlate
    }
    // The chip text is the state's own label, coloured by the state.
    Chip(pegState.label, color)
}

/** Shows nothing when the mechanism is unknown. */
@Composable
fun MechanismChip(mechanism: String?) {
    // Both null and blank strings show nothing; a mechanism of "  " draws no chip.
    if (!mechanism.isNullOrBlank()) Chip(mechanism, MechanismSlate)
}

@Composable
private fun Chip(text: String, color: Color) {
    // The clip comes before the background so the tint follows the rounded corners. The padding
    // comes after it so the tint surrounds the text.
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
fun LoadingState(label: String) {
    // Fills the space it is given and centres the spinner and label in both directions.
    Column(
        Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        CircularProgressIndicator(color = TealBright)
        Spacer(Modifier.height(12.dp))
        Text(label, color = PegTextSecondary, fontSize = 13.sp)
    }
}

@Composable
fun ErrorState(message: String, onRetry: () -> Unit) {
    // The 24dp padding keeps a long message from touching the screen edges, and the text is
    // centred.
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(message, color = StateRed, fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        // The Retry label is a shared lambda, so each call passes the same content instance.
        Button(onClick = onRetry, content = SharedUiSingletons.errorStateRetryLabel)
    }
}

@Composable
fun PegCard(content: @Composable ColumnScope.() -> Unit) {
    // Uses the same shape, colours, flat elevation and outline as StableRowCard, so summary and
    // row cards match.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = PegSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, PegOutline),
    ) {
        // The caller's content gets a ColumnScope inside 16dp of padding.
        Column(Modifier.fillMaxWidth().padding(16.dp), content = content)
    }
}

/** The image at uri; the symbol's first letter shows while it loads, when it fails and when uri is null. */
@Composable
fun Avatar(uri: String?, symbol: String) {
    // Keying on uri resets loaded to false when the image changes, so the initial shows again
    // until the new image succeeds.
    var loaded by remember(uri) { mutableStateOf(false) }
    Box(
        Modifier.size(40.dp).clip(CircleShape).background(PegSurfaceHigh),
        contentAlignment = Alignment.Center,
    ) {
        // The initial is drawn first and the image is laid over it within the same box.
        if (!loaded) {
            // take(1) on an empty symbol yields "", so the avatar is then an empty circle.
            Text(symbol.take(1).uppercase(), color = TealBright, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        if (uri != null) {
            // matchParentSize fills the 40dp circle without changing the box's size. onState sets
            // loaded only on Success, so loading and error states keep the initial.
            AsyncImage(
                model = uri,
                contentDescription = symbol,
                modifier = Modifier.matchParentSize(),
                onState = { loaded = it is AsyncImagePainter.State.Success },
            )
        }
    }
}

@Composable
fun NavigationRow(
    label: String,
    onClick: () -> Unit,
    trailingIcon: ImageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
    trailingContentDescription: String? = null,
) {
    // clickable comes before padding, so the whole padded row is the tap target.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = PegTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
        // With the default null description the trailing icon counts as decoration, and the label
        // names the row.
        Icon(trailingIcon, contentDescription = trailingContentDescription, tint = PegTextSecondary)
    }
}

/** A link row; onClick gets url, and description names the row for screen readers. */
@Composable
fun ExternalLinkRow(label: String, url: String, description: String, onClick: (String) -> Unit) {
    // The tap passes url to onClick, so the caller decides how the link is opened.
    Row(
        Modifier.fillMaxWidth().clickable { onClick(url) }.padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = TealBright, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        // The icon carries the description, since the label alone may not say that the row leaves
        // the app.
        Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = description, tint = TealBright, modifier = Modifier.size(16.dp))
    }
}
