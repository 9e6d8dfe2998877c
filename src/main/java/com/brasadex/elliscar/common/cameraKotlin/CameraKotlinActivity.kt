package com.brasadex.elliscar.common.cameraKotlin

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.Navigator

import com.brasadex.elliscar.R

import java.io.File

/**
 * Camera mode screen: the permissions screen, then the camera (CameraKotlinFragment), in
 * R.id.fragment_kotlin_container.
 */
class CameraKotlinActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_kotlin)
        hostCameraGraph(supportFragmentManager, findViewById<View>(R.id.fragment_kotlin_container)!!)
    }

    companion object {
        /**
         * The DashCamRecordings folder on external storage, where the dash-cam player looks for
         * clips. It is created if missing.
         */
        fun getOutputDirectory(context: Context): File {
            val mediaDir = File(Environment.getExternalStorageDirectory(), "DashCamRecordings")
            mediaDir.mkdirs()
            return mediaDir
        }

        /**
         * Shows the camera navigation graph (R.xml.nav_graph_camera) in the container
         * and makes it the container's NavController.
         */
        @JvmStatic
        fun hostCameraGraph(fragmentManager: FragmentManager, container: View) {
            val navController = NavController(container.context)
            navController.navigatorProvider.addNavigator(ContainerFragmentNavigator(fragmentManager, container.id))
            Navigation.setViewNavController(container, navController)
            navController.setGraph(R.xml.nav_graph_camera)
        }
    }

    /**
     * Navigator for the graph's fragment destinations: each one replaces the fragment in the
     * container. Every action of the graph pops the screen it leaves, so no back stack is kept.
     */
    @Navigator.Name("fragment")
    class ContainerFragmentNavigator(
        private val fragmentManager: FragmentManager,
        private val containerId: Int
    ) : Navigator<ContainerFragmentNavigator.Destination>() {

        override fun createDestination(): Destination = Destination(this)

        override fun navigate(destination: Destination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Navigator.Extras?): NavDestination? {
            val fragment = fragmentManager.fragmentFactory.instantiate(javaClass.classLoader!!, destination.className)
            fragment.arguments = args
            fragmentManager.beginTransaction().replace(containerId, fragment).commit()
            return destination
        }

        override fun popBackStack(): Boolean = true

        /**
         * A fragment destination; its class comes from android:name in the graph.
         */
        class Destination(navigator: Navigator<out NavDestination>) : NavDestination(navigator) {
            lateinit var className: String

            override fun onInflate(context: Context, attrs: AttributeSet) {
                super.onInflate(context, attrs)
                val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.name))
                className = a.getString(0)!!
                a.recycle()
            }
        }
    }
}
