/*
 * Shows a fixed privacy disclosure page: a heading with a subtitle, then one list section of five
 * icon, title and description entries, all taken from the localized strings. The entries are held
 * as a list of Triples so that the section can loop over them and insert a divider before each one
 * after the first. The back icon pops the navigation back stack. The column scrolls and passes its
 * scroll to the large top bar through the shared behavior.
 */
package com.example.pullit.ui.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.Hub
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSIcons
import com.example.pullit.ui.components.IOSLargeTopBar
import com.example.pullit.ui.components.IOSListSection
import com.example.pullit.ui.components.rememberIOSTopBarScrollBehavior
import com.example.pullit.ui.theme.background
import com.example.pullit.ui.theme.border
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textSecondary

/**
 * How the app handles the user's data: the privacy disclosure texts (local storage, what is sent
 * for AI features, the third-party services, deletion and encryption), reached from More.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyInfoScreen(navController: NavController) {
    val strings = LocalStrings.current
    val behavior = rememberIOSTopBarScrollBehavior()
    // Rebuilt on every recomposition from strings, so a language change updates each entry; the
    // order of the list is the display order.
    val items = listOf(
        Triple(Icons.Outlined.PhoneAndroid, strings.privacyDisclosureLocal, strings.privacyDisclosureLocalDesc),
        Triple(Icons.Outlined.Cloud, strings.privacyDisclosureSent, strings.privacyDisclosureSentDesc),
        Triple(Icons.Outlined.Hub, strings.privacyDisclosureThirdParty, strings.privacyDisclosureThirdPartyDesc),
        Triple(Icons.Outlined.DeleteSweep, strings.privacyDisclosureDeletion, strings.privacyDisclosureDeletionDesc),
        Triple(Icons.Outlined.Lock, strings.privacyDisclosureEncrypted, strings.privacyDisclosureEncryptedDesc),
    )

    // Window insets are zeroed here, and the column applies navigationBarsPadding inside its
    // scroll, so the last entry can scroll clear of the navigation bar instead of the Scaffold
    // reserving that space.
    Scaffold(
        modifier = Modifier.nestedScroll(behavior.nestedScrollConnection),
        topBar = {
            IOSLargeTopBar(
                title = strings.privacyInfo,
                behavior = behavior,
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(IOSIcons.ChevronLeft, contentDescription = strings.back)
                    }
                },
            )
        },
        bottomBar = PrivacyInfoEmptySlot,
        containerColor = background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The extra 4 dp inset sets the heading slightly in from the section's edge.
            Column(Modifier.padding(horizontal = 4.dp)) {
                Text(
                    text = strings.privacyDisclosureTitle,
                    color = textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(6.dp))
                Text(text = strings.privacyDisclosureSubtitle, color = textSecondary, fontSize = 15.sp)
            }
            IOSListSection {
                // Each Triple is destructured in the lambda; since only index > 0 draws a divider,
                // five entries get four dividers.
                items.forEachIndexed { index, (icon, title, description) ->
                    if (index > 0) {
                        // The 56 dp inset is the 16 dp row padding plus the 24 dp icon plus the 16
                        // dp spacer, so each divider starts under the text column, not under the
                        // icon.
                        HorizontalDivider(modifier = Modifier.padding(start = 56.dp), thickness = 0.5.dp, color = border)
                    }
                    PrivacyItem(icon, title, description)
                }
            }
            // Extra space below the section, on top of the 16 dp arrangement gap.
            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
private fun PrivacyItem(icon: ImageVector, title: String, description: String) {
    // Top alignment keeps the icon level with the title when the description wraps over several
    // lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(icon, contentDescription = null, tint = primary, modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(16.dp))
        Column {
            Text(text = title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            // A fixed 20 sp line height keeps wrapped descriptions evenly spaced.
            Text(text = description, color = textSecondary, fontSize = 14.sp, lineHeight = 20.sp)
        }
    }
}
