/*
 * Gates the camera screen on PERMISSIONS_REQUIRED. When created, it moves straight to the camera
 * if every permission is granted; otherwise it asks for them and moves on only when the answer
 * comes back granted. CameraKotlinFragment uses hasPermissions in onResume to send the user back
 * here.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.brasadex.elliscar.R

class PermissionsFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Request camera permissions
        if (hasPermissions(requireContext())) {

            // Takes the user to the camera when permission has already been granted
            Navigation.findNavController(requireActivity(), R.id.fragment_kotlin_container)
                    .navigate(PermissionsFragmentDirections.actionPermissionsToCamera())
        } else {
            requestPermissions(PERMISSIONS_REQUIRED, PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Only the first result is checked, which covers the single permission requested. An
            // empty result array gives null and counts as denied.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(context, "Permission request granted", Toast.LENGTH_LONG).show()
                Navigation.findNavController(requireActivity(), R.id.fragment_kotlin_container)
                        .navigate(PermissionsFragmentDirections.actionPermissionsToCamera())
            } else {
                // On denial the user stays on this screen, and nothing asks again until this
                // fragment is created anew.
                Toast.makeText(context, "Permission request denied", Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        fun hasPermissions(context: Context) = PERMISSIONS_REQUIRED.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
