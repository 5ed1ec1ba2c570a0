/*
 * Holds one shared instance of each small icon and slot lambda that the recipe edit screen passes
 * into its layouts. Each value is built once, when the object is first used, so every
 * recomposition that passes one reuses the same lambda object instead of creating a new one. All
 * but loadingContent are wrapped with composableLambdaInstance with tracking set to false and cast
 * back to their function type. None of them reads state, so none needs to recompose on its own.
 * Tints come from the app theme's colors, except for two fixed white Close icons.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.Grass
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.RemoveCircleOutline
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.info
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.success
import com.example.pullit.ui.theme.textPrimaryLight
import com.example.pullit.ui.theme.textTertiary
import com.example.pullit.ui.theme.warning

// Shared, non-capturing composable lambdas used by the recipe edit screen. The object is not named
// ComposableSingletons$RecipeEditScreenKt: the Compose compiler emits a class of that name for
// RecipeEditScreen.kt itself, and two classes cannot share one JVM name.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsRecipeEditScreen {
  /**
   * Draws nothing, so any slot given this lambda renders empty.
   */
  internal val loadingTitle: @Composable () -> Unit = composableLambdaInstance(-1170219947, false, @Composable {
      ->
  }) as @Composable () -> Unit

  /**
   * No size or tint is given, so the Material3 Icon defaults apply: 24 dp, tinted with the current
   * content color.
   */
  internal val backIcon: @Composable () -> Unit = composableLambdaInstance(1873204950, false, @Composable {
      -> Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back"
  )
  }) as @Composable () -> Unit

  /**
   * Padding goes inside fillMaxSize, so the spinner centers in the area left after the supplied
   * padding rather than the full screen. A plain lambda: cast from composableLambdaInstance to a
   * one-parameter function type, it fails Kotlin's arity check at run time.
   */
  internal val loadingContent: @Composable (PaddingValues) -> Unit = @Composable {
        // The padding is applied exactly as given. With zero padding the spinner centers in the
        // whole screen. With a 64 dp top padding and nothing else, it sits 32 dp below the
        // screen's center.
        padding: PaddingValues ->
      Box(
      modifier = Modifier.fillMaxSize().padding(padding),
      contentAlignment = Alignment.Center
  ) {
  // Uses the theme's primary color rather than the indicator's default color.
  CircularProgressIndicator(color = primary)
  }
  }

  /**
   * The "Change" description makes screen readers announce an action rather than a picture. The
   * dark text tint keeps it readable on a light surface.
   */
  internal val cameraIcon: @Composable () -> Unit = composableLambdaInstance(1310445004, false, @Composable {
      -> Icon(
      imageVector = Icons.Outlined.PhotoCamera,
      contentDescription = "Change",
      modifier = Modifier.size(18.dp),
      tint = textPrimaryLight
  )
  }) as @Composable () -> Unit

  /**
   * Fixed white tint, independent of the theme, shared with removeImageIcon.
   */
  internal val removeCoverIcon: @Composable () -> Unit = composableLambdaInstance(-1333229515, false, @Composable {
      -> Icon(
      imageVector = Icons.Outlined.Close,
      contentDescription = "Remove",
      modifier = Modifier.size(18.dp),
      tint = Color.White
  )
  }) as @Composable () -> Unit

  /**
   * A null description leaves this icon out of accessibility announcements. The same holds for the
   * four nutrient icons below.
   */
  internal val cookTimeIcon: @Composable () -> Unit = composableLambdaInstance(88595521, false, @Composable {
      -> Icon(
      imageVector = Icons.Outlined.Timer,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = textTertiary
  )
  }) as @Composable () -> Unit

  /**
   * Icons.Default is the same set as Icons.Filled, so this draws the filled Add shape.
   */
  internal val increaseServingsIcon: @Composable () -> Unit = composableLambdaInstance(-114808277, false, @Composable {
      -> Icon(
      imageVector = Icons.Default.Add,
      contentDescription = "Increase",
      modifier = Modifier.size(16.dp),
      tint = primary
  )
  }) as @Composable () -> Unit

  /**
   * The four nutrient icons share a 16 dp size and differ only in shape and tint: calories use
   * error, protein uses info, fat uses warning and carbs use success.
   */
  internal val caloriesIcon: @Composable () -> Unit = composableLambdaInstance(-494858542, false, @Composable {
      -> Icon(
      imageVector = Icons.Outlined.LocalFireDepartment,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = error
  )
  }) as @Composable () -> Unit

  internal val proteinIcon: @Composable () -> Unit = composableLambdaInstance(2034006843, false, @Composable {
      -> Icon(
      imageVector = Icons.Outlined.FitnessCenter,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = info
  )
  }) as @Composable () -> Unit

  internal val fatIcon: @Composable () -> Unit = composableLambdaInstance(1238516731, false, @Composable {
      -> Icon(
      imageVector = Icons.Outlined.WaterDrop,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = warning
  )
  }) as @Composable () -> Unit

  internal val carbsIcon: @Composable () -> Unit = composableLambdaInstance(526662180, false, @Composable {
      -> Icon(
      imageVector = Icons.Outlined.Grass,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = success
  )
  }) as @Composable () -> Unit

  /**
   * At 20 dp this is larger than the 16 dp nutrient icons. The error tint marks it as a
   * destructive action.
   */
  internal val removeIngredientIcon: @Composable () -> Unit = composableLambdaInstance(539692034, false, @Composable {
      -> Icon(
      imageVector = Icons.Outlined.RemoveCircleOutline,
      contentDescription = "Remove",
      modifier = Modifier.size(20.dp),
      tint = error
  )
  }) as @Composable () -> Unit

  /**
   * Draws the same as removeIngredientIcon but is a separate instance with its own key.
   */
  internal val removeStepIcon: @Composable () -> Unit = composableLambdaInstance(246987814, false, @Composable {
      -> Icon(
      imageVector = Icons.Outlined.RemoveCircleOutline,
      contentDescription = "Remove",
      modifier = Modifier.size(20.dp),
      tint = error
  )
  }) as @Composable () -> Unit

  /**
   * The smallest icon here at 14 dp, reusing the Close shape and white tint of removeCoverIcon.
   */
  internal val removeImageIcon: @Composable () -> Unit = composableLambdaInstance(-490096455, false, @Composable {
      -> Icon(
      imageVector = Icons.Outlined.Close,
      contentDescription = "Remove",
      modifier = Modifier.size(14.dp),
      tint = Color.White
  )
  }) as @Composable () -> Unit
}
