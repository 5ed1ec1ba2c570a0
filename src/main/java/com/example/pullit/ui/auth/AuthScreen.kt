package com.example.pullit.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.auth.AuthManager
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSActivityIndicator
import com.example.pullit.ui.theme.background
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.nunitoFamily
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * The sign-in gate: email and password with a switch between signing in and signing up, the
 * password-reset request with its "link sent" notice, and the "check your email" notice shown when
 * a sign-up waits for verification. A successful sign-in or sign-up sets the AuthManager's user,
 * and AppNavigation then shows the tabs instead of this screen.
 */
@Composable
fun AuthScreen(authManager: AuthManager) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()

    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isSignUp = rememberSaveable { mutableStateOf(false) }
    val email = rememberSaveable { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val emailSignUpSuccess = rememberSaveable { mutableStateOf(false) }
    val showReset = rememberSaveable { mutableStateOf(false) }
    val resetEmail = rememberSaveable { mutableStateOf("") }
    val resetSent = rememberSaveable { mutableStateOf(false) }

    fun submit() {
        if (isLoading.value || email.value.isBlank() || password.value.isEmpty()) return
        scope.launch {
            signInOrSignUp(
                authManager, strings, isLoading, errorMessage, isSignUp, email, password,
                emailSignUpSuccess,
            )
        }
    }

    fun sendReset() {
        if (isLoading.value || resetEmail.value.isBlank()) return
        scope.launch {
            isLoading.value = true
            errorMessage.value = null
            resetPasswordRequest(authManager, strings, resetEmail, resetSent, errorMessage)
            isLoading.value = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .systemBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .widthIn(max = 420.dp)
                .padding(horizontal = 24.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = strings.appName,
                color = textPrimary,
                style = TextStyle(fontFamily = nunitoFamily, fontWeight = FontWeight.ExtraBold, fontSize = 32.sp),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(6.dp))
            Text(text = strings.authTagline, color = textSecondary, fontSize = 15.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(32.dp))

            when {
                emailSignUpSuccess.value -> AuthNotice(
                    title = strings.authEmailVerification,
                    message = strings.authEmailVerificationMessage,
                    action = strings.authBackToLogin,
                ) {
                    emailSignUpSuccess.value = false
                    isSignUp.value = false
                    password.value = ""
                    errorMessage.value = null
                }

                showReset.value && resetSent.value -> AuthNotice(
                    title = strings.authResetEmailSent,
                    message = strings.authResetEmailSentMessage,
                    action = strings.authBackToLogin,
                ) {
                    showReset.value = false
                    resetSent.value = false
                    errorMessage.value = null
                }

                showReset.value -> {
                    Text(
                        text = strings.authResetPassword,
                        color = textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = strings.authResetEmailPrompt,
                        color = textSecondary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(20.dp))
                    EmailField(resetEmail, strings.authEmail, "authResetEmail", ImeAction.Done) { sendReset() }
                    ErrorText(errorMessage.value)
                    Spacer(Modifier.height(20.dp))
                    PrimaryButton(
                        text = strings.authSendResetEmail,
                        isLoading = isLoading.value,
                        enabled = resetEmail.value.isNotBlank(),
                        onClick = ::sendReset,
                    )
                    Spacer(Modifier.height(8.dp))
                    TextButton(onClick = {
                        showReset.value = false
                        errorMessage.value = null
                    }) { Text(strings.authBackToLogin, color = primary) }
                }

                else -> {
                    EmailField(email, strings.authEmail, "authEmail", ImeAction.Next) {}
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(
                        value = password.value,
                        onValueChange = { password.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("authPassword"),
                        placeholder = { Text(strings.authPassword) },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(onDone = { submit() }),
                        shape = RoundedCornerShape(12.dp),
                    )
                    ErrorText(errorMessage.value)
                    Spacer(Modifier.height(20.dp))
                    PrimaryButton(
                        text = if (isSignUp.value) strings.authSignUp else strings.authSignIn,
                        isLoading = isLoading.value,
                        enabled = email.value.isNotBlank() && password.value.isNotEmpty(),
                        onClick = ::submit,
                    )
                    if (!isSignUp.value) {
                        Spacer(Modifier.height(4.dp))
                        TextButton(onClick = {
                            resetEmail.value = email.value
                            resetSent.value = false
                            errorMessage.value = null
                            showReset.value = true
                        }) { Text(strings.authForgotPassword, color = textSecondary) }
                    }
                    Spacer(Modifier.height(4.dp))
                    TextButton(
                        enabled = !isLoading.value,
                        onClick = {
                            isSignUp.value = !isSignUp.value
                            errorMessage.value = null
                        },
                    ) {
                        Text(
                            if (isSignUp.value) strings.authSwitchToSignIn else strings.authSwitchToSignUp,
                            color = primary,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun EmailField(
    state: MutableState<String>,
    placeholder: String,
    tag: String,
    imeAction: ImeAction,
    onDone: () -> Unit,
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .testTag(tag),
        placeholder = { Text(placeholder) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = imeAction),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        shape = RoundedCornerShape(12.dp),
    )
}

@Composable
private fun ErrorText(message: String?) {
    if (message == null) return
    Spacer(Modifier.height(12.dp))
    Text(
        text = message,
        color = error,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun PrimaryButton(text: String, isLoading: Boolean, enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled && !isLoading,
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = Color.White),
    ) {
        if (isLoading) {
            IOSActivityIndicator(color = Color.White, indicatorSize = 20.dp)
        } else {
            Text(text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** A notice (reset link sent, check your email) with one way back to the sign-in form. */
@Composable
private fun ColumnScope.AuthNotice(title: String, message: String, action: String, onAction: () -> Unit) {
    Text(text = title, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    Spacer(Modifier.height(10.dp))
    Text(
        text = message,
        color = textSecondary,
        fontSize = 15.sp,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(Modifier.height(28.dp))
    PrimaryButton(text = action, isLoading = false, enabled = true, onClick = onAction)
}
