/*
 * Builds the app-wide theme from stored user settings and wraps the given content in it.
 * Appearance and language are read as flows from the AppSettings instance and collected as Compose
 * state, so changing either setting recomposes the theme and everything inside it. Each
 * composition resolves dark mode and a string table, paints the activity's status bar to match,
 * and then provides strings, press indication, a default text style and a Material color scheme to
 * the content.
 */
package com.example.pullit.ui.theme

import android.app.Activity
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.example.pullit.data.AppAppearance
import com.example.pullit.data.AppSettings
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.ChineseStrings
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.TraditionalChineseStrings
import com.example.pullit.data.AppLanguage
import java.util.Locale

/**
 * The light and dark schemes share primary, secondary, error and their on-colors; they differ in
 * background, surface, text and outline, and swap primaryContainer with onPrimaryContainer.
 */
private val LightColorScheme = lightColorScheme(
    primary = Primary,
    onPrimary = Color.White,
    primaryContainer = PrimaryLight,
    onPrimaryContainer = PrimaryDark,
    
    secondary = TextSecondary,
    
    background = BackgroundLight,
    onBackground = TextPrimaryLight,
    surface = SurfaceLight,
    onSurface = TextPrimaryLight,
    surfaceVariant = SurfaceSecondaryLight,
    onSurfaceVariant = TextSecondary,
    
    error = Error,
    onError = Color.White,
    
    outline = BorderLight,
)

private val DarkColorScheme = darkColorScheme(
    primary = Primary,
    onPrimary = Color.White,
    primaryContainer = PrimaryDark,
    onPrimaryContainer = PrimaryLight,
    
    secondary = TextSecondary,
    
    background = BackgroundDark,
    onBackground = TextPrimaryDark,
    surface = SurfaceDark,
    onSurface = TextPrimaryDark,
    surfaceVariant = SurfaceSecondaryDark,
    onSurfaceVariant = TextSecondary,
    
    error = Error,
    onError = Color.White,
    
    outline = BorderDark,
)

@Composable
fun PullitTheme(
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    val appSettings = AppSettings.getInstance(context)
    val appAppearance by appSettings.appearance.collectAsState()
    val appLanguage by appSettings.language.collectAsState()

    // SYSTEM defers to isSystemInDarkTheme, so a device-level switch also recomposes the theme.
    val darkTheme = when (appAppearance) {
        AppAppearance.LIGHT -> false
        AppAppearance.DARK -> true
        AppAppearance.SYSTEM -> isSystemInDarkTheme()
    }

    // This is a different AppLanguage from the imported data enum. The key is reassigned on every
    // composition, so code reading util.AppLanguage sees the latest selection once the theme has
    // composed.
    com.example.pullit.util.AppLanguage.storedLanguage = appLanguage.key

    val strings: AppStrings = when (appLanguage) {
        AppLanguage.SYSTEM -> {
            val locale = Locale.getDefault()
            // Examples: a zh locale with script Hant, or zh_HK, gives Traditional; zh_CN gives
            // Simplified; any non-zh language, such as fr_FR, falls back to English.
            if (locale.language == "zh") {
                val country = locale.country
                // 繁体脚本或台湾/香港/澳门地区使用繁体中文
                if (locale.script == "Hant" || country == "TW" || country == "HK" || country == "MO") {
                    TraditionalChineseStrings
                } else {
                    ChineseStrings
                }
            } else {
                EnglishStrings
            }
        }
        AppLanguage.CHINESE -> ChineseStrings
        AppLanguage.TRADITIONAL_CHINESE -> TraditionalChineseStrings
        AppLanguage.ENGLISH -> EnglishStrings
    }

    val colorScheme = if (darkTheme) {
        DarkColorScheme
    } else {
        LightColorScheme
    }

    // 配置 Window 沉浸式（状态栏），确保顶部状态栏与应用背景色融为一体
    val view = LocalView.current
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the status bar color and icon tint
        // follow every change to colorScheme and darkTheme.
        SideEffect {
            val window = (view.context as Activity).window
            
            // 将状态栏颜色设置为和背景相同的颜色
            window.statusBarColor = colorScheme.background.toArgb()
            
            // 根据是否深色模式，设置状态栏图标为浅色或深色
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    // These locals are provided outside MaterialTheme, so they are already in scope for everything
    // composed inside it.
    CompositionLocalProvider(
        LocalStrings provides strings,
        LocalIndication provides IOSPressIndication,
        LocalTextStyle provides TextStyle(
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = interFamily,
            lineHeight = 20.sp
        )
    ) {
        // Only the color scheme switches between light and dark; the typography is the same in
        // both modes.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = AppTypography,
            content = content
        )
    }
}
