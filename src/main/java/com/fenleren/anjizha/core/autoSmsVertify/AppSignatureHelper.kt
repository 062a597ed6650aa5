package com.fenleren.anjizha.core.autoSmsVertify

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import timber.log.Timber
import java.security.MessageDigest

/**
 * The 11-character app hash that the SMS retriever needs at the end of the code message: the
 * first 9 bytes of SHA-256("<package> <signing certificate>") in base64.
 */
class AppSignatureHelper(private val context: Context) {

    /**
     * The hash of the first signing certificate; "" when the app has none.
     */
    val signatures: String
        get() = appSignatures().firstOrNull()?.let { hash(context.packageName, it.toCharsString()) } ?: ""

    @Suppress("DEPRECATION")
    private fun appSignatures(): List<Signature> {
        val packageManager = context.packageManager
        val signatures: Array<Signature>? = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo?.apkContentsSigners
            else
                packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e)
            null
        }
        return signatures?.toList() ?: emptyList()
    }

    private fun hash(packageName: String, signature: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$packageName $signature".toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(digest.copyOfRange(0, 9), Base64.NO_PADDING or Base64.NO_WRAP)
            .substring(0, 11)
    }
}
