/*
 * Acts as a headless share target. An ACTION_SEND intent's text, or else its stream URI string,
 * becomes a PendingImport tagged URL or TEXT and is written through PendingImportStore inside
 * lifecycleScope. Only after that write is MainActivity started with the record id and this
 * activity finished. When nothing usable was shared, MainActivity is started without an id
 * straight away. An enqueue failure is only printed to stderr, and the relaunch with the id still
 * follows.
 */
package com.example.pullit.ui.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.example.pullit.MainActivity
import com.example.pullit.data.share.PendingImport
import com.example.pullit.data.share.PendingImportStore
import kotlinx.coroutines.launch

/**
 * 系统分享目标：把分享内容存为 [PendingImport]，再把 [MainActivity] 拉到前台，
 * 并把待导入记录的 `id` 通过 [EXTRA_PENDING_IMPORT_ID] 传过去。
 *
 * 自身**不显示 UI**：入库完成后立即 finish。
 */
class ShareReceiverActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val payload = extractPayload(intent)
        if (payload == null) {
            relaunchMainAndFinish(pendingId = null)
            return
        }

        // looksLikeUrl picks the kind: "Look at v.douyin.com/abc" has no scheme but contains
        // "douyin", so it becomes URL, while "two eggs" stays TEXT.
        val import = PendingImport(
            kind = if (looksLikeUrl(payload)) PendingImport.Kind.URL else PendingImport.Kind.TEXT,
            content = payload,
        )
        val repo = PendingImportStore(applicationContext)
        // 必须等入库完成再 finish —— 否则 MainActivity 的 intent 里带 pending id 但存储里还没有这条记录。
        lifecycleScope.launch {
            runCatching { repo.enqueue(import) }
                .onFailure { e ->
                    System.err.println("[ShareReceiverActivity] enqueue failed: ${e.message}")
                }
            // Runs after enqueue has returned or thrown, so the id is sent only once the write
            // attempt is over.
            relaunchMainAndFinish(pendingId = import.id)
        }
    }

    /**
     * 提取分享 payload。**不**做 URL 校验——有的「复制链接」返回裸 URL，
     * 有的附带说明文字；统一原样返回（去掉首尾空白）。
     */
    private fun extractPayload(intent: Intent?): String? {
        if (intent == null) return null
        // Any other action, including ACTION_SEND_MULTIPLE, yields null.
        if (intent.action != Intent.ACTION_SEND) return null
        // 1. 优先 EXTRA_TEXT
        intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        // 2. 否则用 EXTRA_STREAM 的 URI 字符串作为内容
        @Suppress("DEPRECATION")
        val stream: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
        // Reached only when EXTRA_TEXT is missing or blank after trimming.
        if (stream != null) return stream.toString().takeIf { it.isNotEmpty() }
        return null
    }

    /**
     * 软校验：空串不算 URL；带 http/https/www 前缀、包含已知分享平台关键字，
     * 或能匹配 [Patterns.WEB_URL] 的输入都认定为 URL。
     * 不带 scheme 的短链（如 `v.douyin.com/abc`）靠平台关键字兜底，避免误判为纯文字。
     */
    private fun looksLikeUrl(text: String): Boolean {
        val t = text.trim()
        if (t.isEmpty()) return false
        val lower = t.lowercase()
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.")) return true
        // 已知分享平台域名
        val keywords = listOf(
            "xhslink", "xiaohongshu",
            "douyin", "v.douyin",
            "bilibili", "b23.tv",
            "xiachufang",
            "tiktok",
            "instagram",
            "youtube", "youtu.be",
            "pinterest", "pin.it",
        )
        // This is a plain substring match, so ordinary prose such as "saw it on youtube" also
        // counts as a URL.
        if (keywords.any { lower.contains(it) }) return true
        // 兜底：文本中能找到形如网址的片段也认定为 URL（覆盖自定义域名 / 不常见短链）
        @Suppress("DEPRECATION")
        return Patterns.WEB_URL.matcher(t).find()
    }

    private fun relaunchMainAndFinish(pendingId: String?) {
        val main = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK：从分享入口启动 MainActivity；CLEAR_TOP：若已存在则清掉其上的 Activity。
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Without an id the extra is left out entirely rather than stored as null.
            if (pendingId != null) putExtra(EXTRA_PENDING_IMPORT_ID, pendingId)
        }
        startActivity(main)
        // Called right after startActivity, so this activity closes as soon as MainActivity has
        // been requested.
        finish()
    }

    companion object {
        const val EXTRA_PENDING_IMPORT_ID = "com.example.pullit.extra.PENDING_IMPORT_ID"
    }
}
