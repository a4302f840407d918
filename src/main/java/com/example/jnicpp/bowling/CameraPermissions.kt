/*
 * Lists the runtime permissions needed for camera capture with audio and checks them against a
 * context. Both checks walk the same REQUIRED list, which is built once, on first use of the
 * object.
 */
package com.example.jnicpp.bowling

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

object CameraPermissions {
    val REQUIRED: Array<String> = buildList {
        add(Manifest.permission.CAMERA)
        add(Manifest.permission.RECORD_AUDIO)
        // Storage write permission is added only on Android 9 (API 28) and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }.toTypedArray()

    fun allGranted(context: Context): Boolean {
        // True only if every entry is granted.
        return REQUIRED.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun missing(context: Context): List<String> {
        // Returns the denied entries in REQUIRED order; an empty list means all are granted.
        return REQUIRED.filter { permission ->
            ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
        }
    }
}
