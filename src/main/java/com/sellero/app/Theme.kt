/*
 * Defines the app's colour palette and the alias names layered over it, then builds a Material 3
 * dark colour scheme, a type scale and a shape set from them. SelleRoTheme hands all three to
 * MaterialTheme so that any composable inside it reads these values. Only a dark scheme is built,
 * so the app looks the same whatever the system light or dark setting is.
 */
package com.sellero.app

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Surfaces (RnBackground / RnCard / RnInputBg / RnBorder)
val PegBackground = Color(0xFF0A1128)
/**
 * The Peg surface colours are the base values. The Rn and Dark aliases below resolve to them, so
 * editing one here recolours every screen that uses an alias.
 */
val PegSurface = Color(0xFF121A2E)
val PegSurfaceVariant = Color(0xFF0E1630)
val PegSurfaceHigh = Color(0xFF1A2340)
val PegOutline = Color(0xFF1C2743)

// Hero / nav
val PegHeroBorder = Color(0x4D2FBFAE)
val PegNavIndicator = Color(0x332FBFAE)

// Type
val PegTextPrimary = Color(0xFFF4F7FF)
val PegTextSecondary = Color(0xFF8A97B8)
val PegTextTertiary = Color(0xFF5A6785)

// Brand
val BrandTeal = Color(0xFF2FBFAE)       // RnPrimaryBlue / accent
val TealBright = Color(0xFF37D0BE)
val TealDeep = Color(0xFF157F73)        // primaryContainer
val LogoGreen = Color(0xFF3FE06B)

// Semantic states
val StateGreen = Color(0xFF2BD98B)
val StateAmber = Color(0xFFF5B84B)
val StateRed = Color(0xFFFF5D6C)

// Non-state semantics
val MechanismSlate = Color(0xFF9AA8C7)
/**
 * NoPriceGray has the same literal as PegTextSecondary but is its own constant, so changing one
 * leaves the other unchanged.
 */
val NoPriceGray = Color(0xFF8A97B8)

// Legacy aliases
val RnBackground = PegBackground
/**
 * Each alias is a plain reference to a colour above and holds no value of its own. Renaming or
 * removing one breaks every caller that still uses the old name.
 */
val RnCard = PegSurface
val RnInputBg = PegSurfaceHigh
val RnBorder = PegOutline
val RnText = PegTextPrimary
val RnTextSecondary = PegTextSecondary
val RnPrimaryBlue = BrandTeal
val RnSuccess = StateGreen
val RnError = StateRed

/**
 * The Dark aliases go through two hops. For example, DarkSurface points to RnCard, and RnCard
 * points to PegSurface.
 */
val DarkBackground = RnBackground
val DarkSurface = RnCard
val DarkSurfaceHigh = RnInputBg
val AccentBlue = RnPrimaryBlue
val TextMuted = RnTextSecondary

/**
 * Both background and surface use DarkBackground, so plain surfaces do not stand out from the
 * page. Only the surfaceContainer slots map to the card and input colours. Outline and
 * outlineVariant share RnBorder, so both kinds of outline look the same.
 */
private val SelleRoColorScheme = darkColorScheme(
    primary = AccentBlue,
    onPrimary = Color(0xFF06231F),
    primaryContainer = TealDeep,
    onPrimaryContainer = Color(0xFFD7FFF5),
    inversePrimary = TealDeep,
    secondary = TealBright,
    onSecondary = Color(0xFF06231F),
    secondaryContainer = Color(0xFF1E3A34),
    onSecondaryContainer = TealBright,
    tertiary = StateAmber,
    onTertiary = Color(0xFF2B1A05),
    tertiaryContainer = Color(0xFF3A2E14),
    onTertiaryContainer = StateAmber,
    background = DarkBackground,
    onBackground = RnText,
    surface = DarkBackground,
    onSurface = RnText,
    surfaceVariant = PegSurfaceVariant,
    onSurfaceVariant = TextMuted,
    inverseSurface = RnText,
    inverseOnSurface = DarkBackground,
    error = RnError,
    onError = Color(0xFF2B0710),
    errorContainer = Color(0xFF3A1520),
    onErrorContainer = RnError,
    outline = RnBorder,
    outlineVariant = RnBorder,
    scrim = Color(0xFF000000),
    surfaceBright = DarkSurface,
    surfaceContainer = DarkSurface,
    surfaceContainerHigh = DarkSurfaceHigh,
    surfaceContainerHighest = DarkSurfaceHigh,
    surfaceContainerLow = PegSurfaceVariant,
    surfaceContainerLowest = DarkBackground,
    surfaceDim = DarkBackground
)

/**
 * The "tnum" font feature gives headlineLarge and titleMedium equal-width digits, so changing
 * numbers keep their width. Any style not set here keeps the Material 3 Typography default.
 */
private val SelleRoTypography = Typography(
    headlineLarge = TextStyle(fontSize = 34.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = "tnum"),
    headlineMedium = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold),
    headlineSmall = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold),
    titleLarge = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum"),
    titleSmall = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 24.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, lineHeight = 20.sp),
    bodySmall = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp),
    labelLarge = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
    labelMedium = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium),
    labelSmall = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.8.sp),
)

/**
 * Corner radii grow from 8dp up to 22dp. Components that take a size slot from
 * MaterialTheme.shapes pick them up.
 */
private val SelleRoShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(18.dp),
    extraLarge = RoundedCornerShape(22.dp),
)

/**
 * Composables only read these colours, fonts and shapes when they sit inside this wrapper. Outside
 * it they get the MaterialTheme defaults.
 */
@Composable
fun SelleRoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = SelleRoColorScheme,
        shapes = SelleRoShapes,
        typography = SelleRoTypography,
        content = content
    )
}
