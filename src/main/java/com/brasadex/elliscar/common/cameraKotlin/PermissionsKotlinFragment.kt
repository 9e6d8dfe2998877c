/*
 * Request code and permission list shared by PermissionsFragment's request and check.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.Manifest

internal const val PERMISSIONS_REQUEST_CODE = 10
internal val PERMISSIONS_REQUIRED = arrayOf(Manifest.permission.CAMERA)
