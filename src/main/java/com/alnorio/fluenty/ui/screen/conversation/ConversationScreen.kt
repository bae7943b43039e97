/*
 * Renders a spoken English practice chat: the view model supplies the current state, the list of
 * conversation entries, and a flow of short messages, each of which is shown as a toast. Entries
 * are drawn newest-first in a bottom-anchored list. Each entry appears as a right-aligned bubble
 * with a retry icon when it failed. A single full-width button at the bottom starts or stops
 * listening depending on the state. Its label is the state's own text.
 */
package com.alnorio.fluenty.ui.screen.conversation

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alnorio.fluenty.ui.utils.AppTopBar
import com.alnorio.fluenty.ui.utils.collectInLaunchedEffectWithLifecycle

/**
 * By default the view model is built through its factory with the application context.
 */
@Composable
fun ConversationScreen(
    viewModel: ConversationScreenViewModel = viewModel(
        factory = ConversationScreenViewModel.getFactory(LocalContext.current.applicationContext)
    ),
    onBack: () -> Unit
) {
    val context = LocalContext.current
    viewModel.messageChannelFlow.collectInLaunchedEffectWithLifecycle { message ->
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
    val state = viewModel.state
    // The list is reversed because the list below uses reverseLayout, which draws index 0 at the
    // bottom. For example, entries [a, b, c] become [c, b, a], so c, the newest, sits at the
    // bottom next to the button. A fresh copy is made on every recomposition.
    val conversationList = viewModel.conversationList.reversed()
    val lazyListState = rememberLazyListState()
    // Newest message sits at index 0 of the reversed layout; bring it into view when the list grows.
    LaunchedEffect(conversationList.size) {
        // When nothing is laid out yet, firstOrNull gives null, which also counts as not at the
        // newest item. The effect is keyed on size only, so replacing an entry without changing
        // the count does not scroll.
        if (lazyListState.layoutInfo.visibleItemsInfo.firstOrNull()?.index != 0) {
            lazyListState.animateScrollToItem(0)
        }
    }

    Scaffold(
        modifier = Modifier
            .background(color = Color.Black)
            .statusBarsPadding(),
        topBar = {
            AppTopBar(
                title = "English Practice",
                navigationIcon = Icons.AutoMirrored.Rounded.KeyboardArrowLeft,
                onNavigationClick = onBack
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .background(color = Color.Black)
                .padding(innerPadding)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(20.dp))
            // weight(1f) makes the list take all height left over after the spacer and button,
            // which keeps the button pinned at the bottom. Arrangement.Bottom keeps a short list
            // hugging the button instead of the top bar.
            LazyColumn(
                modifier = Modifier
                    .background(color = Color.Black)
                    .padding(horizontal = 20.dp)
                    .weight(1f)
                    .fillMaxWidth(),
                state = lazyListState,
                reverseLayout = true,
                verticalArrangement = Arrangement.Bottom
            ) {
                // Keying by id keeps each row's identity, including its size animation state,
                // while the reversed list changes. Ids must be unique, because LazyColumn throws
                // on duplicate keys.
                items(
                    items = conversationList,
                    key = { item -> item.id }
                ) { item ->
                    UserMessage(
                        modifier = Modifier,
                        message = item.message,
                        isResponseError = item.isError,
                        onRetryClick = { viewModel.retry(item) }
                    )
                }
            }
            Button(
                onClick = {
                    when (state) {
                        // Retry and Initial both start a new listening session.
                        ConversationScreenState.Retry,
                        ConversationScreenState.Initial -> viewModel.startListening()

                        // In ProcessingSpeech and ListeningToResponse the click does nothing, so
                        // the user cannot interrupt these phases from here.
                        ConversationScreenState.ProcessingSpeech -> {

                        }

                        is ConversationScreenState.RecognizingSpeech -> viewModel.stopListening()
                        is ConversationScreenState.ListeningToResponse -> {

                        }
                    }
                },
                modifier = Modifier
                    .padding(20.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.DarkGray
                ),
            ) {
                // The label is whatever the state's toString returns.
                Text(text = state.toString())
            }
        }
    }
}

/**
 * Draws one user message: a "You" header with an optional red retry icon, above a rounded dark
 * bubble aligned to the right edge.
 */
@Composable
private fun UserMessage(
    modifier: Modifier,
    message: String,
    isResponseError: Boolean,
    onRetryClick: () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .animateContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End
    ) {
        Row(
            modifier = Modifier.animateContentSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "You",
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
            // The retry icon fades in only while isResponseError is true. Its click is the only
            // way to call onRetryClick from this row.
            AnimatedVisibility(visible = isResponseError) {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .clickable(
                            onClick = { onRetryClick() }
                        ),
                    tint = Color.Red
                )
            }
        }
        Spacer(modifier = Modifier.height(5.dp))
        // The outer box spans 90% of the width and aligns its content to CenterEnd. Long messages
        // therefore wrap before reaching the left edge, and short ones hug the right edge.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .animateContentSize(),
            contentAlignment = Alignment.CenterEnd
        ) {
            Box(
                modifier = Modifier
                    .clip(
                        shape = RoundedCornerShape(
                            topStart = 10.dp,
                            topEnd = 0.dp,
                            bottomStart = 10.dp,
                            bottomEnd = 10.dp
                        )
                    )
                    .animateContentSize()
                    .background(
                        color = Color.DarkGray
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = message,
                    modifier = Modifier.padding(10.dp),
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
        }
    }
}
